/*
 * Stores Entry records by integer slot, in insertion order. An entry is either a start–end range,
 * which the two-int constructor marks as type 1, or an int array with a type chosen by the caller.
 * Putting into an occupied slot replaces the entry but keeps the slot's original place in the
 * order. getEntry returns null for an empty slot.
 */
package app.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntryStore implements Serializable {

    public static class Entry implements Serializable {
        public int type;
        public int start, end;
        public int values[];

        public Entry(int start, int end) {
            this.type = 1;
            this.start = start;
            this.end = end;
        }

        public Entry() {
        }

        public Entry(int[] values, int type) {
            this.type = type;
            this.values = values;
        }
    }
    public final Map<Integer, Entry> entries = new LinkedHashMap<>();

    public Entry getEntry(int slot) {
       return entries.get(slot);
    }
    public void putEntry(int slot, Entry entry) {
        entries.put(slot, entry);
    }
}
