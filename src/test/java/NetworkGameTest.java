/*
 * Plays network pool against a ServerSocket in the test that acts as the game server, with one
 * phone and one server started once for both tests. Each Peer accepts the connection made when a
 * room menu opens, reads each message as one UTF frame that must start with the expected chat
 * command, and answers with chat XML. The joiner test covers empty and two-room lists, joining,
 * receiving a shot and a turn, chat with an escaped ampersand, a winning shot sent back, the QUIT,
 * and the reader ending with the socket. The creator test covers refusing an empty name, NEWROOM
 * with an escaped name, starting first, sending a shot, leaving, and Back from a fresh room menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The network game against the test's own game server peer. */
public class NetworkGameTest {

    /**
     * Table positions are scaled by 65536, so pocket[0]+40*UNIT lies 40 units right of the pocket.
     */
    private static final int UNIT = 1 << 16;
    private static ServerSocket server;
    private static Billiards midlet;
    private static AdManager menu;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = new ServerSocket(0);
        // accept and reads give up after 10 seconds, so a phone that never connects or answers
        // fails the test instead of hanging it.
        server.setSoTimeout(10000);
        midlet = Phone.start("GAME-SERVER", "socket://localhost:" + server.getLocalPort());
        menu = midlet.screen;
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == menu));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** One phone's connection, as the game server sees it. */
    private static final class Peer {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        Peer() throws Exception {
            socket = server.accept();
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        String read(String command) throws Exception {
            String message = in.readUTF();
            // Every message the phone sends must begin with this chat command element.
            assertTrue(message, message.startsWith("<chat><command>" + command + "</command>"));
            return message;
        }

        void send(String message) throws Exception {
            out.writeUTF(message);
            out.flush();
        }
    }

    private static RoomMenu openRoomMenu() throws Exception {
        assertTrue(Phone.waitFor(15000, () -> Phone.current(midlet) == menu && menu.menuVisible));
        // y=110 is row 2, Multiplayer.
        menu.pointerPressed(320, 30 + 2 * 40);
        assertTrue(menu.poolCanvas.networkGame);
        return menu.game;
    }

    /** Selects a list item on a thread of its own, as the phone's event thread would. */
    private static void select(final RoomMenu rooms, final List list, int index) {
        // commandAction runs on a new thread, leaving the test thread free to read and answer the
        // peer meanwhile.
        list.setSelectedIndex(index, true);
        new Thread(() -> rooms.commandAction(List.SELECT_COMMAND, list)).start();
    }

    @Test
    public void aJoinerSeesTheRoomsPlaysBothWaysAndTheGameEndsForIt() throws Exception {
        final RoomMenu rooms = openRoomMenu();
        Peer peer = new Peer();
        // Index 0 of the room menu creates a room, as the second test shows, and index 1 lists
        // rooms.
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == rooms && rooms.size() == 2));

        select(rooms, rooms, 1);
        peer.read("ROOM");
        // An empty chat reply means no rooms, so the Join command that follows must send nothing.
        peer.send("<chat></chat>");
        assertTrue(Phone.waitFor(5000, () -> rooms.roomIds != null && rooms.roomIds.length == 0));
        rooms.commandAction((Command) Phone.field(rooms, "joinCommand"), rooms.roomListView);
        Thread.sleep(300);
        // No byte reached the peer within 300 ms.
        assertEquals("no room, nothing to join", 0, peer.in.available());
        rooms.commandAction((Command) Phone.field(rooms, "backCommand"), rooms.roomListView);
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == rooms));

        select(rooms, rooms, 1);
        peer.read("ROOM");
        // &amp; must reach the list as &, and roomIds keeps the ids in list order, 7 then 9.
        peer.send("<chat><room>7</room><display>Green &amp; Co</display><room>9</room><display>Blue</display></chat>");
        assertTrue(Phone.waitFor(5000, () -> rooms.roomListView != null && rooms.roomListView.size() == 2
                && rooms.roomIds != null && rooms.roomIds.length == 2 && rooms.roomIds[1] != null));
        assertEquals("Green & Co", rooms.roomListView.getString(0));
        assertEquals("Blue", rooms.roomListView.getString(1));
        assertEquals("9", rooms.roomIds[1]);

        select(rooms, rooms.roomListView, 1);
        assertTrue(peer.read("JOIN").contains("<room>9</room>"));
        // With members 0 and 1 in the reply, this phone takes id 1.
        peer.send("<chatResponce><memberID>0</memberID><memberID>1</memberID></chatResponce>");
        assertTrue(Phone.waitFor(5000, () -> menu.poolCanvas.myId == 1));
        peer.send("<chat><msg>start</msg></chat>");
        final PoolCanvas table = menu.poolCanvas;
        // Mode 1 is the state Phone.shoot waits for before aiming.
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == table && table.mode == 1));
        assertEquals("the other phone's player", 1, table.players[1][0]);

        int[] pocket = Phone.pocket(table, 0);
        // The cue ball sits 40 units down and right of pocket 0, with the black (ball 5) at 12
        // units on the same diagonal.
        Phone.setBalls(table, pocket[0] + 40 * UNIT, pocket[1] + 40 * UNIT,
                new int[][] { { 5, 0, pocket[0] + 12 * UNIT, pocket[1] + 12 * UNIT } });
        final int cueY = table.balls[0][3];
        // The peer's shot arrives in a SEND with prefix 2#. The cue ball's y growing shows it is
        // played on this table.
        peer.send("<chat><command>SEND</command><room>9</room><msg>2#0,60000,3,0,4,3</msg>"
                + "<memberID>0</memberID></chat>");
        assertTrue("the other phone's shot plays here", Phone.waitFor(5000, () -> table.balls[0][3] > cueY));
        assertTrue(Phone.waitFor(10000, () -> table.mode != 3));
        // After the shot ends, a 1# message gives the turn to player 1, this phone.
        peer.send("<chat><command>SEND</command><room>9</room><msg>1#1,0,0</msg><memberID>0</memberID></chat>");
        assertTrue("the turn passes here", Phone.waitFor(5000, () -> table.currentPlayer == 1));

        final Thread reader = menu.game.messenger.worker;
        final TextField chat = (TextField) Phone.field(reader, "txtField");
        peer.send("<chat><command>SEND</command><room>9</room><msg>8#Good shot &amp; well played</msg>"
                + "<memberID>0</memberID></chat>");
        peer.send("<chat><command>SEND</command><room>9</room><msg>8#Thanks</msg><memberID>0</memberID></chat>");
        // Each chat line is appended after a newline, with &amp; shown as &.
        assertTrue("the chat keeps both lines", Phone.waitFor(5000,
                () -> chat.getString().equals("\nGood shot & well played\nThanks")));

        Phone.setBalls(table, pocket[0] + 40 * UNIT, pocket[1] + 40 * UNIT,
                new int[][] { { 5, 0, pocket[0] + 12 * UNIT, pocket[1] + 12 * UNIT } });
        // Player 1's group field is set to 0 before the black is potted, after which the game
        // ends, the menu returns, game is null and QUIT names room 9.
        table.players[1][1] = 0;
        Phone.shoot(table, -1, -1, 6);
        assertTrue("the shot reaches the other phone", peer.read("SEND").contains("<msg>2#"));
        assertTrue(Phone.waitFor(15000, () -> Phone.current(midlet) == menu));
        assertNull(menu.game);
        assertTrue(peer.read("QUIT").contains("<room>9</room>"));

        peer.socket.close();
        // Closing the socket must end the reader thread.
        assertTrue("the reader stops with the connection", Phone.waitFor(5000, () -> !reader.isAlive()));
    }

    @Test
    public void aCreatorNamesItsRoomWaitsAndStartsFirst() throws Exception {
        final RoomMenu rooms = openRoomMenu();
        Peer peer = new Peer();
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == rooms && rooms.size() == 2));

        select(rooms, rooms, 0);
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) instanceof TextBox));
        final TextBox name = (TextBox) Phone.current(midlet);
        Command submit = (Command) Phone.field(rooms, "submitCommand");
        rooms.commandAction(submit, name);
        Thread.sleep(300);
        // An empty name leaves the TextBox showing and sends nothing.
        assertSame("an empty name is refused", name, Phone.current(midlet));
        assertEquals(0, peer.in.available());

        name.setString("Green & Blue");
        rooms.commandAction(submit, name);
        String request = peer.read("NEWROOM");
        // The display name arrives escaped, and the room is limited to two members.
        assertTrue(request, request.contains("<displayName>Green &amp; Blue</displayName><memberLimit>2</memberLimit>"));
        peer.send("<chat><room>7</room></chat>");
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) instanceof Form));
        // The room id reply sets currentRoomId and shows the waiting Form.
        assertEquals("7", RoomMenu.currentRoomId);

        peer.send("<chat><msg>start</msg></chat>");
        final PoolCanvas table = menu.poolCanvas;
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == table && table.mode == 1));
        // The creator has id 0 and shoots first, and its SEND names room 7.
        assertEquals(0, table.myId);
        Phone.shoot(table, 1, 0, 3);
        request = peer.read("SEND");
        assertTrue(request, request.contains("<room>7</room><msg>2#"));

        // The right soft key (-7) leaves the game.
        table.keyPressed(-7);
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == menu));

        final RoomMenu again = openRoomMenu();
        // Accepts the connection the reopened room menu makes, which is needed before its list
        // appears.
        new Peer();
        assertTrue(Phone.waitFor(5000, () -> Phone.current(midlet) == again && again.size() == 2));
        again.commandAction((Command) Phone.field(again, "backCommand"), again);
        assertTrue("Back leaves for the menu", Phone.waitFor(3000, () -> Phone.current(midlet) == menu));
        // After Back the table is no longer marked as a network game.
        assertFalse(menu.poolCanvas.networkGame);
    }
}
