/*
 * Plays pool on one phone in the headless emulator, with one midlet shared by every test. Each
 * test reaches a table through play, sets a position with Phone.setBalls, shoots with Phone.shoot,
 * then checks the table's fields or the messages it shows before returning to the menu. Covered
 * are winning and losing on the black, a missed shot and the phone's reply, placing the cue ball
 * after it is potted, group assignment, the phone's aim, sound, a single game loop after the table
 * is covered, and one check of ImageUtils.reshapeFrames. Tests share the menu's state, so sound is
 * switched back on at the end of its test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pool on one phone, from the menu to the end of a game and back. */
public class PoolGameTest {

    /**
     * Table positions are scaled by 65536.
     */
    private static final int UNIT = 1 << 16;
    private static Billiards midlet;
    private static AdManager menu;

    @BeforeClass
    public static void startPhone() throws Exception {
        midlet = Phone.start();
        menu = midlet.screen;
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == menu));
    }

    /** Touches a menu item and waits for its table to be ready to aim. */
    private static PoolCanvas play(int item) throws Exception {
        // Waits for the menu first, as the previous test may still be leaving its game.
        backToMenu();
        // y=30+40*item falls in that item's row. For example, item 1 gives y=70 and (70-20)/40=1.
        menu.pointerPressed(320, 30 + item * 40);
        // The item's table must be on display and in mode 1, ready to aim.
        assertTrue(Phone.waitFor(5000, () -> menu.poolCanvas != null && Phone.current(midlet) == menu.poolCanvas
                && menu.poolCanvas.mode == 1));
        return menu.poolCanvas;
    }

    private static void backToMenu() throws Exception {
        // Allows up to 15 seconds, as the end-of-game messages are shown before the menu returns.
        assertTrue("the menu is back", Phone.waitFor(15000, () -> Phone.current(midlet) == menu
                && menu.menuVisible && menu.nextScreen == 4));
    }

    /** Collects each message the table shows until the condition holds. */
    private static Vector messagesUntil(final PoolCanvas table, long millis, Phone.Condition condition)
            throws Exception {
        final Vector seen = new Vector();
        // On every poll the table's current lines are joined and recorded once, in first-seen
        // order.
        Phone.waitFor(millis, () -> {
            String[] lines = table.messageLines;
            if (lines != null) {
                StringBuffer text = new StringBuffer();
                for (int i = 0; i < lines.length; i++) {
                    text.append(lines[i]);
                }
                String message = text.toString().trim();
                if (!seen.contains(message)) {
                    seen.addElement(message);
                }
            }
            return condition.holds();
        });
        return seen;
    }

    /** The threads running a table's game loop. */
    private static int gameLoops() {
        int loops = 0;
        // Counts threads with a PoolCanvas.run frame; break keeps each thread to one count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("PoolCanvas") && frame.getMethodName().equals("run")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    /** Puts the black between the cue ball and the upper left pocket and pots it. */
    private static void potTheBlack(PoolCanvas table) throws Exception {
        int[] pocket = Phone.pocket(table, 0);
        // The black (ball 5) lies 12 units from pocket 0 and the cue ball 40 units, both on the
        // same diagonal. A shot along (-1,-1) at strength 6 or more drives the black in.
        Phone.setBalls(table, pocket[0] + 40 * UNIT, pocket[1] + 40 * UNIT,
                new int[][] { { 5, 0, pocket[0] + 12 * UNIT, pocket[1] + 12 * UNIT } });
        Phone.shoot(table, -1, -1, 6);
    }

    @Test
    public void againstThePhoneAPlayerOnTheBlackWinsByPottingIt() throws Exception {
        PoolCanvas table = play(0);
        assertEquals("the second player is the phone", 1, table.players[1][0]);
        // With this value 0 the first player is expected to win by potting the black.
        table.players[0][1] = 0;
        potTheBlack(table);
        Vector messages = messagesUntil(table, 15000, () -> Phone.current(midlet) == menu);
        assertTrue(messages.toString(), messages.contains("YOU WON"));
        backToMenu();
    }

    @Test
    public void twoPlayersOnOnePhoneEndWithTheWinnersNumber() throws Exception {
        PoolCanvas table = play(1);
        assertEquals("both players are people", 0, table.players[1][0]);
        // A Form covers the table, as a call would, and then the table is shown again. After this
        // exactly one game loop may run it.
        midlet.display.setCurrent(new Form("a call"));
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) instanceof Form));
        midlet.display.setCurrent(table);
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == table));
        assertTrue("shown again, one game loop runs the table", Phone.waitFor(3000, () -> gameLoops() == 1));
        // Player 2 is on turn with group 0 and one shot, and the message expected is "Player 2
        // wins".
        table.currentPlayer = 1;
        table.players[1][1] = 0;
        table.players[1][2] = 1;
        potTheBlack(table);
        Vector messages = messagesUntil(table, 15000, () -> Phone.current(midlet) == menu);
        assertTrue(messages.toString(), messages.contains("Player 2 wins"));
        backToMenu();
    }

    @Test
    public void pottingTheBlackBeforeTheGroupIsAFoulThatLoses() throws Exception {
        PoolCanvas table = play(0);
        // Both players still hold a group, so potting the black is the losing foul.
        table.players[0][1] = 1;
        table.players[1][1] = 2;
        potTheBlack(table);
        Vector messages = messagesUntil(table, 15000, () -> Phone.current(midlet) == menu);
        assertTrue(messages.toString(), messages.contains("Foul! Player 1 potted the black too early and loses."));
        assertTrue(messages.toString(), messages.contains("YOU LOST"));
        backToMenu();
    }

    @Test
    public void aMissIsAFoulThenThePhoneShootsAndTheRightSoftKeyLeaves() throws Exception {
        final PoolCanvas table = play(0);
        int[] pocket = Phone.pocket(table, 0);
        // Ball 1 and the black both lie right of the cue ball's column, so a straight shot down
        // along (0,1) at strength 2 touches nothing.
        Phone.setBalls(table, pocket[0] + 60 * UNIT, pocket[1] + 30 * UNIT,
                new int[][] { { 1, 1, pocket[0] + 120 * UNIT, pocket[1] + 60 * UNIT },
                              { 5, 0, pocket[0] + 150 * UNIT, pocket[1] + 60 * UNIT } });
        Phone.shoot(table, 0, 1, 2);
        Vector messages = messagesUntil(table, 10000, () -> table.mode != 3);
        // Polls one more second, as the foul message may still appear after the mode changes.
        messages.addAll(messagesUntil(table, 1000, () -> false));
        assertTrue(messages.toString(), messages.contains("Foul! Player 1 did not hit any ball."));
        assertEquals("the turn passes", 1, table.currentPlayer);
        // After the foul the phone, player 1, holds two shots.
        assertEquals("two shots after a foul", 2, table.players[1][2]);
        assertNotNull("the phone plans its shot", Phone.field(table, "computerMove"));
        assertTrue("the phone shoots", Phone.waitFor(15000, () -> table.mode == 3));

        // The right soft key leaves the game while the phone is still playing.
        table.keyPressed(-7);
        backToMenu();
    }

    @Test
    public void afterTheCueBallIsPottedTheNextPlayerPlacesItWithTheKeys() throws Exception {
        final PoolCanvas table = play(1);
        int[] pocket = Phone.pocket(table, 0);
        // The cue ball lies 20 units from pocket 0 and goes in. Mode 4 then lets player 2 place
        // it.
        Phone.setBalls(table, pocket[0] + 20 * UNIT, pocket[1] + 20 * UNIT,
                new int[][] { { 5, 0, pocket[0] + 150 * UNIT, pocket[1] + 60 * UNIT } });
        Phone.shoot(table, -1, -1, 6);
        assertTrue("the next player places the cue ball",
                Phone.waitFor(10000, () -> table.mode == 4 && table.currentPlayer == 1));
        final int x = table.balls[0][2];
        final int y = table.balls[0][3];
        // 8 moves the ball while held, releasing it stops the move, and 5 puts the ball down and
        // returns to aiming.
        table.keyPressed('8');
        assertTrue("8 moves it", Phone.waitFor(5000, () -> table.balls[0][2] != x || table.balls[0][3] != y));
        table.keyReleased('8');
        table.keyPressed('5');
        assertTrue("5 puts it down", Phone.waitFor(3000, () -> table.mode == 1));
        table.keyPressed(-7);
        backToMenu();
    }

    @Test
    public void aStatusImageWithALongPaletteKeepsItsHeader() {
        // a header of 510 bytes: width, height, flags, 168 colours
        byte[] data = new byte[512 + 10 * 12];
        // The first two bytes are 0x01FE, which is 510, and the pixels start at 512. They run in
        // rows of 10, and byte i holds the low byte of i so copies can be traced.
        data[0] = 0x01;
        data[1] = (byte) 0xFE;
        data[3] = 10;
        data[5] = 12;
        data[7] = (byte) 168;
        for (int i = 512; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Asks for 3 columns from column 2 of 12 rows. The result keeps the 512-byte front and 3
        // bytes a row, so row 1 starts from 512+10+2.
        byte[] strip = ImageUtils.reshapeFrames(data, 2, 0, 3, 12);
        assertEquals(512 + 3 * 12, strip.length);
        assertEquals(data[512 + 2], strip[512]);
        assertEquals(data[512 + 10 + 2], strip[512 + 3]);
    }

    @Test
    public void theFirstBallPottedGivesItsGroupAndAnotherShot() throws Exception {
        final PoolCanvas table = play(0);
        int[] pocket = Phone.pocket(table, 0);
        // Ball 3 (group 2) lies by the pocket on the shot's line, with ball 4 (group 2), ball 1
        // (group 1) and the black elsewhere. Potting 3 gives player 0 group 2, the phone group 1,
        // and another shot.
        Phone.setBalls(table, pocket[0] + 40 * UNIT, pocket[1] + 40 * UNIT,
                new int[][] { { 3, 2, pocket[0] + 12 * UNIT, pocket[1] + 12 * UNIT },
                              { 4, 2, pocket[0] + 150 * UNIT, pocket[1] + 30 * UNIT },
                              { 1, 1, pocket[0] + 150 * UNIT, pocket[1] + 60 * UNIT },
                              { 5, 0, pocket[0] + 120 * UNIT, pocket[1] + 60 * UNIT } });
        Phone.shoot(table, -1, -1, 6);
        assertTrue(Phone.waitFor(10000, () -> table.mode != 3));
        assertNull("the ball is in the pocket", table.balls[3]);
        assertEquals(2, table.players[0][1]);
        assertEquals(1, table.players[1][1]);
        assertEquals("the player shoots again", 0, table.currentPlayer);
        table.keyPressed(-7);
        backToMenu();
    }

    @Test
    public void thePhoneAimsAtABallOfItsGroupThatItCanPot() throws Exception {
        final PoolCanvas table = play(0);
        // Groups are set in advance. The weak shot along (1,1) passes the turn, after which the
        // phone must pot ball 1, its group, lying by pocket 0.
        table.players[0][1] = 2;
        table.players[1][1] = 1;
        int[] pocket = Phone.pocket(table, 0);
        Phone.setBalls(table, pocket[0] + 40 * UNIT, pocket[1] + 40 * UNIT,
                new int[][] { { 1, 1, pocket[0] + 12 * UNIT, pocket[1] + 12 * UNIT },
                              { 3, 2, pocket[0] + 150 * UNIT, pocket[1] + 15 * UNIT },
                              { 5, 0, pocket[0] + 150 * UNIT, pocket[1] + 60 * UNIT } });
        Phone.shoot(table, 1, 1, 1);
        assertTrue(Phone.waitFor(10000, () -> table.mode != 3 && table.currentPlayer == 1));
        assertTrue("the phone shoots", Phone.waitFor(15000, () -> table.mode == 3));
        assertTrue(Phone.waitFor(10000, () -> table.mode != 3));
        assertNull("the phone potted its ball", table.balls[1]);
        table.keyPressed(-7);
        backToMenu();
    }

    @Test
    public void withSoundOffNoSoundIsPlayed() throws Exception {
        // y=150 is row 3, which toggles sound. A table that then plays a shot must never create
        // its player field.
        menu.pointerPressed(320, 30 + 3 * 40);
        assertFalse(menu.soundOn);
        PoolCanvas table = play(0);
        Phone.shoot(table, 1, 0, 6);
        assertTrue(Phone.waitFor(10000, () -> table.mode != 3));
        assertNull(Phone.field(table, "player"));
        table.keyPressed(-7);
        backToMenu();

        // Toggled back so later tests run with sound on, and a shot must then create the player.
        menu.pointerPressed(320, 30 + 3 * 40);
        assertTrue(menu.soundOn);
        final PoolCanvas loud = play(0);
        Phone.shoot(loud, 1, 0, 6);
        assertTrue(Phone.waitFor(10000, () -> Phone.field(loud, "player") != null));
        loud.keyPressed(-7);
        backToMenu();
    }
}
