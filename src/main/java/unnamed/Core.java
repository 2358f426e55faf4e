package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.MultiME;

/**
 * Program-wide flags, the MIDlet's properties and what is saved in record stores.
 */
final class Core {
    static boolean debugMode;
    // Read by Browser; nothing here sets it.
    static boolean timerStopped;

    /**
     * An absent property compares unequal; value itself must not be null.
     */
    static boolean propertyEquals(String name, String value) {
        return value.equals(Browser.instance.getAppProperty(name));
    }

    // Record store name holds the value as 4 bytes.
    static void storeValue(String name, int value) {
        // Big-endian, high byte first: 258 is stored as 0, 0, 1, 2.
        byte[] data = { (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value };
        // A failed write is dropped without notice.
        try {
            writeRecord(name, data, 4);
        } catch (RecordStoreException e) {
        }
    }

    // Record store "state" holds the path of the page shown.
    static void saveState(boolean exiting) {
        String path = App.navigator.path;
        // Nothing is written until a page has been opened, so an older saved path stays.
        if (path == null) {
            return;
        }
        try {
            byte[] data = path.getBytes("UTF-8");
            writeRecord("state", data, data.length);
        } catch (UnsupportedEncodingException e) {
        } catch (RecordStoreException e) {
        }
    }

    // Makes data the one record of the store, replacing what it held.
    static void writeRecord(String name, byte[] data, int length) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, length);
            } else {
                // The record last added is overwritten: its id is one below the next id.
                store.setRecord(store.getNextRecordID() - 1, data, 0, length);
            }
        } finally {
            // Closed even when the write throws, so every open is matched by a close.
            store.closeRecordStore();
        }
    }

    public static void staticClinitSuperClone(){
        MultiME.classLoaded("Core");
    }
    static{
        MultiME.classLoaded("Core");
    }
    public static void staticSuperCleaningRoutine(){
        debugMode = false;
        timerStopped = false;
    }
}
