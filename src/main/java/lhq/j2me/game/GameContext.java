/*
 * Keeps a save table in memory and stores it as one record in a RecordStore. The constructor loads
 * record 1 if the store has any records; put, clear and the getters work only on memory; commit
 * serialises the whole table and writes it back over record 1, or adds it when the store is empty.
 * Only String, int[] and String[] values are admitted, and read and commit use the same tagged
 * format.
 */
package lhq.j2me.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The save store: a table of String, int[] and String[] values kept as the single record of a
 * RecordStore. Changes stay in memory until commit().
 */
public class GameContext {
    /**
     * These tags are written into the record before each value, so changing them makes existing
     * saves unreadable.
     */
    private static final byte TYPE_STRING = 0;
    private static final byte TYPE_INTS = 1;
    private static final byte TYPE_STRINGS = 2;

    private final String name;
    /**
     * put admits only the three tagged types, which commit relies on when it casts anything else
     * to String[].
     */
    private Hashtable table = new Hashtable();

    public GameContext(String name) {
        this.name = name;
        RecordStore store = null;
        try {
            // The first record added to a store gets id 1, which is why getRecord and setRecord
            // use that id.
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                read(store.getRecord(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // read puts entries in as it goes, so a failure part way through is reset to an empty
            // table instead of keeping a partial one.
            table = new Hashtable();
        } finally {
            closeStore(store);
        }
    }

    /**
     * Format: an int count, then for each entry a UTF key, a type byte and the value; arrays are
     * prefixed by an int length.
     */
    private void read(byte[] data) throws Exception {
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            byte type = in.readByte();
            if (type == TYPE_STRING) {
                table.put(key, in.readUTF());
            } else if (type == TYPE_INTS) {
                int[] values = new int[in.readInt()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = in.readInt();
                }
                table.put(key, values);
            } else if (type == TYPE_STRINGS) {
                String[] values = new String[in.readInt()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = in.readUTF();
                }
                table.put(key, values);
            } else {
                // The constructor catches this and starts from an empty table.
                throw new Exception("bad save entry type " + type);
            }
        }
        in.close();
    }

    public String getString(String key) {
        Object value = table.get(key);
        // Missing keys and values of another type both give null; arrays are returned as the
        // stored objects, so changing one changes what commit writes.
        return value instanceof String ? (String) value : null;
    }

    public int[] getIntArray(String key) {
        Object value = table.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    public String[] getStringArray(String key) {
        Object value = table.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    // A null value removes the key; values of other types are ignored.
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            table.remove(key);
        } else if (value instanceof String || value instanceof int[] || value instanceof String[]) {
            table.put(key, value);
        }
    }

    /**
     * Only memory is cleared; the saved record stays until the next commit.
     */
    public void clear() {
        table.clear();
    }

    public void commit() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count comes first, matching the loop bound in read.
            out.writeInt(table.size());
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Object value = table.get(key);
                out.writeUTF(key);
                if (value instanceof String) {
                    out.writeByte(TYPE_STRING);
                    out.writeUTF((String) value);
                } else if (value instanceof int[]) {
                    int[] values = (int[]) value;
                    out.writeByte(TYPE_INTS);
                    out.writeInt(values.length);
                    for (int i = 0; i < values.length; i++) {
                        out.writeInt(values[i]);
                    }
                } else {
                    String[] values = (String[]) value;
                    out.writeByte(TYPE_STRINGS);
                    out.writeInt(values.length);
                    for (int i = 0; i < values.length; i++) {
                        // Null elements are saved as "", so they come back as empty strings.
                        out.writeUTF(values[i] == null ? "" : values[i]);
                    }
                }
            }
            out.close();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(name, true);
            // Overwriting record 1 keeps the store at a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            // On failure the stored record is left as it was and the in-memory changes remain.
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
