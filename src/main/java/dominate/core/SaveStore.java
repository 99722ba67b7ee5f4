package dominate.core;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Keeps string records in one RMS record store; open() before and close() after each use.
 */
public class SaveStore {

    private static SaveStore instance = new SaveStore();
    private static RecordStore store;

    public static SaveStore getInstance() {
        return instance;
    }

    public static void open() throws Exception {
        store = RecordStore.openRecordStore("settings", true);
    }

    /**
     * A record that is not there throws.
     */
    public String read(int id) throws Exception {
        return new String(store.getRecord(id));
    }

    /**
     * Adds the record when it is missing, else replaces it.
     */
    public void write(int id, String data) throws Exception {
        byte[] bytes = data.getBytes();
        try {
            store.setRecord(id, bytes, 0, bytes.length);
        } catch (InvalidRecordIDException e) {
            store.addRecord(bytes, 0, bytes.length);
        }
    }

    public static void close() throws Exception {
        store.closeRecordStore();
    }
}
