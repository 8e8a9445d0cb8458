/*
 * Drives the menu's banner on a started Billiards MIDlet. Standard output is captured to see each
 * SMS, and the send time is read back from the record store. A blank address must then bring an
 * error Alert before the menu returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Selecting the menu's ad banner sends the ad by SMS through the WMA stand-in. */
public class SmsTest {

    @Test
    public void theBannerSendsItsTextToItsAddressAndAFailedSendShowsAnAlert() throws Exception {
        final Billiards midlet = Phone.start();
        final AdManager menu = midlet.screen;
        assertTrue(Phone.waitFor(3000, () -> Phone.current(midlet) == menu));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The send is seen only through what it prints, so output goes to an autoflushing buffer
        // until the finally block restores the console.
        System.setOut(new PrintStream(printed, true));
        try {
            menu.pointerPressed(320, 280);
            Thread.sleep(500);
            // With no ad set, pressing the banner point must print nothing within half a second.
            assertTrue("no ad, no SMS", printed.toString().indexOf("SMS to") == -1);

            menu.adText = "Billiards: play the new tables";
            menu.clickUrl = "5550101";
            menu.adImage = Image.createImage(300, 50);
            menu.pointerPressed(320, 280);
            assertTrue(Phone.waitFor(3000, () -> printed.toString().contains(
                    "SMS to 5550101 : Billiards: play the new tables")));
        } finally {
            System.setOut(console);
        }
        // Waits until any record store exists, then opens the ad's store with create off, which
        // throws if it is missing.
        assertTrue(Phone.waitFor(3000, () -> RecordStore.listRecordStores() != null));
        RecordStore times = RecordStore.openRecordStore(AdManager.recordKey, false);
        assertEquals(1, times.getNumRecords());
        // Record 1 holds the send time as decimal milliseconds text, and that time must be within
        // ten seconds of now.
        long sent = Long.parseLong(new String(times.getRecord(1)));
        assertTrue(System.currentTimeMillis() - sent < 10000);
        times.closeRecordStore();

        // An empty address makes the send fail, so the error Alert shows and then gives way to the
        // menu.
        menu.clickUrl = "";
        menu.pointerPressed(320, 280);
        assertTrue("the error alert", Phone.waitFor(3000, () -> Phone.current(midlet) instanceof Alert));
        assertEquals("The SMS could not be sent.", ((Alert) Phone.current(midlet)).getString());
        assertTrue("then the menu", Phone.waitFor(10000, () -> Phone.current(midlet) == menu));
    }
}
