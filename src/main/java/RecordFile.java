import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One RecordStore of the game, read and written a whole record at a time (GameCanvas.recordStore).
 * The store is opened for each call and closed again.
 */
public class RecordFile {
    private String name;

    public RecordFile(String name) {
        this.name = name;
    }

    /**
     * Writes data into a record. Empty records are added first until the record id exists, so
     * record 1 can be written into a new store.
     */
    public void write(int recordId, byte[] data) {
        RecordStore store = open();
        try {
            while (store.getNextRecordID() <= recordId) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new RuntimeException(name + ": " + e.toString());
        } finally {
            close(store);
        }
    }

    /** The data of a record, or null when the record does not exist or holds nothing. */
    public byte[] read(int recordId) {
        RecordStore store = open();
        try {
            return store.getRecord(recordId);
        } catch (InvalidRecordIDException e) {
            return null;
        } catch (RecordStoreException e) {
            throw new RuntimeException(name + ": " + e.toString());
        } finally {
            close(store);
        }
    }

    private RecordStore open() {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
    }

    private static void close(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
