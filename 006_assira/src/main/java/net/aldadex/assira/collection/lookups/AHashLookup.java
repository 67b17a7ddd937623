package net.aldadex.assira.collection.lookups;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.maps.AOpenTable;

/**
 * Hash {@link Lookup} with linear open addressing over a power-of-two table, and backward-shift
 * deletion, so no tombstones are kept (the table is an {@link AOpenTable}, as for the open maps).
 * Subclasses decide the hash of a key and when two keys match.
 *
 * @param <K> key type
 */
public abstract class AHashLookup<K> extends ALookup<K> {

    private static final long serialVersionUID = 1L;

    /**
     * The factor is not transient, so readObject can rebuild the table with the same load factor.
     */
    private final float factor;

    /**
     * The arrays of the table, kept here as well for the subclasses.
     */
    protected transient K[] keys;
    /**
     * Slot i holds an entry only where used[i] is true. Keys and values at other slots are not
     * entries.
     */
    protected transient int[] values;
    protected transient boolean[] used;

    /**
     * Transient: the table is written entry by entry and rebuilt on read.
     */
    private transient Table table;

    /**
     * @param expected expected number of entries
     * @param factor   load factor, greater than 0 and at most 1
     */
    protected AHashLookup(int expected, float factor) {
        this.factor = factor;
        // The Table's allocate override keeps keys, values and used pointing at the table's
        // current arrays.
        this.table = new Table(expected, factor);
    }

    /**
     * Hash of a key; the low bits choose the home slot, so they should be well mixed.
     */
    protected abstract int hash(K key);

    /**
     * Whether the two keys match.
     */
    protected abstract boolean compare(K key1, K key2);

    /**
     * Reads what a subclass keeps besides the entries; called before the entries are read.
     */
    protected void readObjectDetails(ObjectInputStream istream) throws IOException, ClassNotFoundException {
    }

    /**
     * Writes what a subclass keeps besides the entries; called before the entries are written.
     */
    protected void writeObjectDetails(ObjectOutputStream ostream) throws IOException {
    }

    // -------- Lookup

    @Override
    public int size() {
        // The count comes from the table, not from scanning the used array.
        return table.size();
    }

    @Override
    public boolean isEmpty() {
        return table.size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // ifind gives either the key's slot or the free slot that ends its chain, so the used flag
        // at that slot alone tells whether the key is present.
        return used[ifind(key)];
    }

    @Override
    public boolean containsValue(int value) {
        // Scans every slot, free ones included, so the cost grows with the table's capacity rather
        // than with the number of entries.
        for (int i = 0; i < used.length; i++) {
            if (used[i] && values[i] == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getInt(Object key) {
        int pos = ifind(key);
        return used[pos] ? values[pos] : defRetValue;
    }

    /**
     * Returns the previous value, or the default return value when the key was missing.
     */
    @Override
    public int put(K key, int value) {
        int pos = ifind(key);

        // The key is already present: only the value changes, and the table layout stays as it is.
        if (used[pos]) {
            int prev = values[pos];
            values[pos] = value;
            return prev;
        }

        // The value goes into the free slot first, so the entry is whole by the time table.add
        // takes the slot for the key.
        values[pos] = value;
        table.add(pos, key);
        return defRetValue;
    }

    /**
     * Returns the removed value, or the default return value when the key was missing.
     */
    @Override
    public int removeInt(Object key) {
        int pos = ifind(key);
        // For a missing key the table is left untouched.
        return used[pos] ? ishift(pos) : defRetValue;
    }

    @Override
    public void clear() {
        table.clear();
    }

    @Override
    public Set<LookupEntry<K>> fastEntrySet() {
        return new EntryView();
    }

    // -------- Table

    /**
     * The slot of the key, or the free slot that ends its probe chain.
     */
    @SuppressWarnings("unchecked")
    private int ifind(Object key) {
        // The cast is unchecked, so a key of another type still reaches hash and compare; those
        // must accept it.
        return table.find((K) key);
    }

    /**
     * Removes the entry at {@code pos} and returns its value; later entries of the probe chain move
     * back into the gap.
     */
    private int ishift(int pos) {
        // The value is read before the removal, because later entries of the chain move back into
        // this slot.
        final int prev = values[pos];
        table.remove(pos);
        return prev;
    }

    /**
     * The table of this lookup; its arrays are also set to keys, values and used.
     */
    private final class Table extends AOpenTable<K, int[]> {

        Table(int expected, float factor) {
            super(expected, factor);
        }

        @Override
        protected int hash(K key) {
            return AHashLookup.this.hash(key);
        }

        @Override
        protected boolean matches(K key, int pos) {
            // Tests the probe key against the key stored at pos. The subclass's compare decides
            // what counts as equal.
            return compare(key, keys[pos]);
        }

        @Override
        protected int[] newValues(int n) {
            return new int[n];
        }

        @Override
        protected void moveValue(int[] from, int i, int[] to, int j) {
            to[j] = from[i];
        }

        @Override
        protected Object value(int pos) {
            return values[pos];
        }

        @Override
        protected void writeValue(ObjectOutputStream ostream, int pos) throws IOException {
            ostream.writeInt(values[pos]);
        }

        @Override
        protected void allocate(int n) {
            // The super call creates the arrays, so it must run first. The outer fields are then
            // pointed at the new arrays, and code reading keys, values or used sees the current
            // ones.
            super.allocate(n);
            AHashLookup.this.keys = keys;
            AHashLookup.this.values = values;
            AHashLookup.this.used = used;
        }
    }

    // -------- Serialization

    private void writeObject(ObjectOutputStream ostream) throws IOException {
        // This order must match readObject: default fields, then subclass details, then the entry
        // count, then each key followed by its int value.
        ostream.defaultWriteObject();
        writeObjectDetails(ostream);
        table.write(ostream);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream istream) throws IOException, ClassNotFoundException {
        istream.defaultReadObject();
        readObjectDetails(istream);
        int n = istream.readInt();
        // The table is sized for the stored entry count, with the saved factor.
        table = new Table(n, factor);
        for (int i = 0; i < n; i++) {
            // Entries go back in through put, so each slot is recomputed from hash. The slots need
            // not match the ones in the stream's source.
            put((K) istream.readObject(), istream.readInt());
        }
    }

    // -------- Views

    private final class EntryView extends AbstractSet<LookupEntry<K>> {

        @Override
        public Iterator<LookupEntry<K>> iterator() {
            // Each entry is bound to a slot and reads that slot whenever it is asked.
            return table.iterator(SlotEntry::new);
        }

        @Override
        public int size() {
            return table.size();
        }

        @Override
        public void clear() {
            AHashLookup.this.clear();
        }

        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            int pos = ifind(e.getKey());
            // The value must be an Integer equal to the stored int. A null or Long value never
            // matches, and the instanceof test comes before the unboxing.
            return used[pos] && e.getValue() instanceof Integer && values[pos] == (Integer) e.getValue();
        }

        @Override
        public boolean remove(Object o) {
            // contains runs first, so a key that holds a different value is not removed.
            if (!contains(o)) {
                return false;
            }
            ishift(ifind(((Map.Entry<?, ?>) o).getKey()));
            return true;
        }
    }

    /**
     * Entry bound to a slot; reads and setValue go to the table.
     */
    private final class SlotEntry extends ALookupEntry<K> {

        /**
         * The slot is fixed. If entries shift or the table is reallocated, this entry reads
         * whatever then sits at pos.
         */
        private final int pos;

        SlotEntry(int pos) {
            this.pos = pos;
        }

        @Override
        public K getKey() {
            return keys[pos];
        }

        @Override
        public int getIntValue() {
            return values[pos];
        }

        @Override
        public int setValue(int value) {
            int prev = values[pos];
            values[pos] = value;
            return prev;
        }
    }
}
