/*
 * Stand-in for the ad servers (the game's banner server and the ad SDK's
 * server), run on this machine: java stubs/server/AdServer.java [port] [folder]
 *
 * It serves the files of its folder (stubs/ads) over HTTP: "link" is what
 * GAME-LINK points at, "sdk/request" and "sdk/image" answer the ad SDK, the
 * banners are images. /adinfo answers the line of "adinfo" that follows the
 * one the client names with lastad (the first line when it names none), so
 * that each refresh shows the next ad.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/ads");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
        System.out.println("Ad server on http://localhost:" + port + "/ from " + folder);
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        System.out.println("Ad server: " + path + (query == null ? "" : "?" + query));
        byte[] body = null;
        if (path.equals("/adinfo")) {
            body = nextAd(new File(folder, "adinfo"), parameter(query, "lastad"));
        } else {
            File file = new File(folder, path.substring(1));
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] nextAd(File adinfo, String lastAd) throws IOException {
        List<String> ads = Files.readAllLines(adinfo.toPath(), StandardCharsets.UTF_8);
        ads.removeIf(line -> line.trim().isEmpty());
        if (ads.isEmpty()) {
            return " ".getBytes(StandardCharsets.UTF_8);
        }
        int next = 0;
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).startsWith(lastAd + "~")) {
                next = (i + 1) % ads.size();
            }
        }
        return ads.get(next).getBytes(StandardCharsets.UTF_8);
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }
}
