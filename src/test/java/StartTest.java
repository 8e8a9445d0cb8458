/*
 * Starts the MIDlet and waits for its menu, then picks the exit item by keys. It expects the
 * MIDlet to end and the ad SDK's settings to be cleared.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theMenuShowsAndExitEndsTheMidlet() throws Exception {
        final Billiards midlet = Phone.start();
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == midlet.screen));
        AdManager menu = midlet.screen;
        assertTrue(menu.menuVisible);

        // The test relies on five DOWN presses from the starting selection landing on the item
        // that exits.
        for (int i = 0; i < 5; i++) {
            menu.keyPressed(menu.getKeyCode(AdManager.DOWN));
        }
        menu.keyPressed(menu.getKeyCode(AdManager.FIRE));

        // Exit is seen when MicroEmulator no longer reports this MIDlet as the current one.
        assertTrue(Phone.waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() != midlet));
        assertNull("AdController.shutdown cleared the SDK's data", AdLoader.settings);
    }
}
