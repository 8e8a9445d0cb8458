/*
 * Runs the game in the headless emulator against an in-process HTTP server that answers the game
 * link, two ad descriptions, an ad SDK request and PNG images. The one test checks that the first
 * banner loads and that a 300 ms refreshDelay swaps it for the second ad. It also checks that the
 * SDK load requests its image and fills its slots, and that once the server stops the banner goes
 * away while the six-item menu still wraps and answers touch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** The menu's ad banner and the ad SDK's load, against the test's own HTTP peer. */
public class AdBannerTest {

    /**
     * Holds each request's path and query in arrival order. A Vector is used because the server
     * thread adds to it while the test reads it.
     */
    private final Vector requests = new Vector();
    /**
     * /adinfo waits on this latch, so no ad is served before the test has shortened refreshDelay.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    private HttpServer server;

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.addElement(path + (query == null ? "" : "?" + query));
        byte[] body;
        if (path.equals("/link")) {
            body = url("/adinfo").getBytes();
        } else if (path.equals("/adinfo")) {
            try {
                ready.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // The ad is chosen by the lastad query. The first answer ends in flag 0, with no
            // update notice, and the second in flag 1, which shows the notice.
            body = (query.endsWith("lastad=0") ? "1~101~" + url("/one.png") + "~5550101~Text one~0~"
                    : "2~102~" + url("/two.png") + "~5550102~Text two~1~").getBytes();
        } else if (path.equals("/sdk/request")) {
            // The test later looks for the image request this answer leads to and for the two
            // image lists it creates.
            body = "7|1|0|0|0|0|2|0\n1|icon|11|12\n1|icon|13|-1\n".getBytes();
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Every other path is an ad picture: 200 wide for /two.png and 300 otherwise, so the
            // banner's width tells which ad is showing.
            ImageIO.write(new BufferedImage(path.equals("/two.png") ? 200 : 300, 50, BufferedImage.TYPE_INT_RGB),
                    "png", png);
            body = png.toByteArray();
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void theBannerLoadsRefreshesToTheNextAdAndTheMenuWorksWithoutIt() throws Exception {
        // Port 0 takes any free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        Billiards midlet = Phone.start("GAME-LINK", url("/link"), "AD-SDK-URL", url("/sdk/"));
        final AdManager menu = midlet.screen;
        // Set before ready is released, so even the first banner is followed by a quick refresh.
        menu.refreshDelay = 300;
        ready.countDown();

        assertTrue(Phone.waitFor(5000, () -> menu.adImage != null));
        assertEquals(300, menu.adImage.getWidth());
        assertEquals("Text one", menu.adText);
        assertEquals("5550101", menu.clickUrl);
        assertNull("no update notice for flag 0", menu.updateImage);
        assertTrue(requests.toString(), requests.contains("/adinfo?appname=Billiards&appversion=1.0.0&lastad=0"));

        assertTrue("the next ad replaces it", Phone.waitFor(5000, () -> menu.adImage != null
                && menu.adImage.getWidth() == 200));
        assertEquals("Text two", menu.adText);
        assertNotNull("the update notice for flag 1", menu.updateImage);
        assertTrue(requests.toString(), requests.contains("/adinfo?appname=Billiards&appversion=1.0.0&lastad=1"));

        assertTrue("the SDK's load delivered its slot", Phone.waitFor(5000, () -> requests.toString().contains(
                "/sdk/image?cn=Billiards&ca=7&ii=11&w=640&h=360")));
        assertEquals("7", AdLoader.settings[0]);
        final Vector images = (Vector) Phone.field(AdController.dataStore, "images");
        assertTrue("a slot with no alternate image keeps its own image alone", Phone.waitFor(5000, () -> {
            // The loader fills this Vector on another thread, so it is read under its lock.
            synchronized (images) {
                return images.size() == 2 && ((Vector) images.elementAt(1)).size() == 1;
            }
        }));

        server.stop(0);
        // With the server gone, the refresh clears the banner and no new one loads. The sleep
        // checks it stays cleared.
        assertTrue("no banner without the ad server", Phone.waitFor(5000, () -> menu.adImage == null));
        Thread.sleep(500);
        assertNull(menu.adImage);
        // Without a banner there are six slots, so six DOWN presses return to 0; with a banner
        // they would end on 6.
        for (int i = 0; i < 6; i++) {
            menu.keyPressed(menu.getKeyCode(AdManager.DOWN));
        }
        assertEquals("the menu's six items wrap without a banner", 0, ((Integer) Phone.field(menu, "selected")).intValue());
        // y=190 falls in row (190-20)/40=4, Help.
        menu.pointerPressed(320, 30 + 4 * 40);
        assertEquals(5, menu.nextScreen);
    }
}
