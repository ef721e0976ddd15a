/*
 * Stores one int, the trial stage, in a record store so it survives a restart. getStage and
 * setStage each open the store, creating it if absent, work only on record 1, and close it again
 * in a finally block. Any failure is printed and swallowed: a failed read reports stage 0, and a
 * failed write leaves the old value.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the trial stage (how many games were started) in a record store, so it survives a restart.
 */
public class SaveData {
    private static final String STORE_NAME = "mjsave";

    public int getStage() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // A freshly created, empty store reads as stage 0, the same as an error.
                if (store.getNumRecords() == 0) {
                    return 0;
                }
                // Record IDs start at 1, so this is the record setStage added. Its first four
                // bytes are read as an int.
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("read stage error");
            return 0;
        }
    }

    public void setStage(int stage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(stage);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // The first write adds the record, which gets ID 1 in a new store; later writes
                // overwrite it in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("save stage error");
        }
    }
}
