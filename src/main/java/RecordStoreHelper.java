import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Provides RMS access for storing data.
 */
public final class RecordStoreHelper {

    /**
     * Package-private constructor.
     */
    RecordStoreHelper() {
    }

    /**
     * Open or create a Record Store for this MIDlet.
     * @param recordStoreName Name of the Record Store
     * @return Handle to the opened Record Store, or null on failure.
     */
    private static RecordStore openStore(String recordStoreName) {
        RecordStore recordStore = null;
        try {
            // true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception rse) {
            // On failure null is returned, and addData's addRecord call then throws into its own
            // catch.
            System.out.println("RMS:: Error in openStore : " + rse.toString());
        }
        return recordStore;
    }

    /**
     * Close Record Store opened with {@link #openStore(String)}.
     */
    private static boolean closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            return false;
        }
        return true;
    }

    /**
     * Add a blob of data to the RMS.
     *
     * @param dataName The name of the data.
     * @param data The blob of data to add.
     * @return The RecordStore ID (rid) of the stored entry.
     */
    final int addData(String dataName, byte[] data) {
        int rid = 0;
        RecordStore rs = null;

        try {
            rs = openStore(dataName);
            // Each dataName is its own store. Record ids start at 1, so the returned 0 can only
            // mean the add failed.
            rid = rs.addRecord(data, 0, data.length);

        } catch (Exception e) {
            String str = "Error in addData : " + e.toString();

            System.out.println("RMS:: " + str);
        } finally {
            if (rs != null) {
                // Closed on every path so each open is balanced by a close. The boolean result is
                // ignored.
                closeStore(rs);
            }
        }
        return rid;
    }
}
