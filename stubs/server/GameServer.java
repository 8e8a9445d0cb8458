/*
 * Stand-in for the game (chat) server, run on this machine:
 * java stubs/server/GameServer.java [port]
 *
 * Plain sockets, one writeUTF/readUTF message at a time, rooms in memory.
 * It answers the messages MessageBuilder builds in the forms SocketClient,
 * SendRequestThread and MemberListParser read: NEWROOM with the new <room>,
 * ROOM with each open room's <room> and <display>, JOIN and MEMBERS with the
 * room's <memberID>s in a <chatResponce>. SEND is relayed to the room's other
 * members; when a room is full (memberLimit), or on START, every member gets
 * <msg>start</msg>. QUIT leaves the room.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each connection gets its own thread, which reads messages and dispatches on the text between
 * command tags, and leaves the member's room when the connection drops. Rooms live in the static
 * map and in each member's room field, and both change only under the rooms lock. A room is
 * dropped once its last member leaves, and NEWROOM or JOIN first leave any current room. Start
 * notices go out after the lock is released, from a thread that waits one second. Member ids in
 * answers are positions 0 to n-1, and a missing tag reads as empty.
 */
public class GameServer {

    static final class Room {
        final String id;
        final String name;
        final int limit;
        final List<Member> members = new ArrayList<>();

        Room(String id, String name, int limit) {
            this.id = id;
            this.name = name;
            this.limit = limit;
        }
    }

    static final class Member {
        final DataOutputStream out;
        Room room;

        Member(DataOutputStream out) {
            this.out = out;
        }

        void send(String message) {
            try {
                synchronized (out) {
                    out.writeUTF(message);
                    out.flush();
                }
            } catch (IOException e) {
                System.out.println("Game server: send failed " + e);
            }
        }
    }

    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static int nextRoom = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5004;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Game server on socket://localhost:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void serve(Socket socket) {
        Member member = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            member = new Member(new DataOutputStream(socket.getOutputStream()));
            while (true) {
                String request = in.readUTF();
                System.out.println("Game server: " + request);
                handle(member, request);
            }
        } catch (IOException e) {
            System.out.println("Game server: client gone");
        } finally {
            if (member != null) {
                leave(member);
            }
        }
    }

    private static void handle(Member member, String request) {
        String command = tag(request, "command");
        List<Member> startNow = null;
        synchronized (rooms) {
            if ("NEWROOM".equals(command)) {
                leave(member);
                Room room = new Room(String.valueOf(nextRoom++), tag(request, "displayName"),
                        Integer.parseInt(tag(request, "memberLimit").trim()));
                rooms.put(room.id, room);
                room.members.add(member);
                member.room = room;
                member.send("<chat><room>" + room.id + "</room></chat>");
            } else if ("ROOM".equals(command)) {
                StringBuilder answer = new StringBuilder("<chat>");
                for (Room room : rooms.values()) {
                    if (room.members.size() < room.limit) {
                        answer.append("<room>").append(room.id).append("</room><display>")
                                .append(room.name).append("</display>");
                    }
                }
                member.send(answer.append("</chat>").toString());
            } else if ("JOIN".equals(command)) {
                Room room = rooms.get(tag(request, "room"));
                if (room != null && room.members.size() < room.limit && !room.members.contains(member)) {
                    leave(member);
                    room.members.add(member);
                    member.room = room;
                    if (room.members.size() == room.limit) {
                        startNow = new ArrayList<>(room.members);
                    }
                }
                member.send(members(room));
            } else if ("MEMBERS".equals(command)) {
                member.send(members(rooms.get(tag(request, "room"))));
            } else if ("SEND".equals(command)) {
                Room room = rooms.get(tag(request, "room"));
                if (room != null) {
                    for (Member other : room.members) {
                        if (other != member) {
                            other.send(request);
                        }
                    }
                }
            } else if ("START".equals(command)) {
                Room room = rooms.get(tag(request, "room"));
                if (room != null) {
                    startNow = new ArrayList<>(room.members);
                }
            } else if ("QUIT".equals(command)) {
                leave(member);
            }
        }
        if (startNow != null) {
            start(startNow);
        }
    }

    /* The joiner learns its place once JOIN is answered: give it a moment before the game starts. */
    private static void start(List<Member> members) {
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            for (Member member : members) {
                member.send("<chat><msg>start</msg></chat>");
            }
        }).start();
    }

    private static String members(Room room) {
        StringBuilder answer = new StringBuilder("<chatResponce>");
        if (room != null) {
            for (int i = 0; i < room.members.size(); i++) {
                answer.append("<memberID>").append(i).append("</memberID>");
            }
        }
        return answer.append("</chatResponce>").toString();
    }

    private static void leave(Member member) {
        synchronized (rooms) {
            if (member.room != null) {
                member.room.members.remove(member);
                if (member.room.members.isEmpty()) {
                    rooms.remove(member.room.id);
                }
                member.room = null;
            }
        }
    }

    private static String tag(String message, String name) {
        int start = message.indexOf("<" + name + ">");
        int end = message.indexOf("</" + name + ">");
        return start == -1 || end < start ? "" : message.substring(start + name.length() + 2, end);
    }
}
