package net.aldadex.assira.collection.maps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Hash map with linear open addressing over a power-of-two table, and backward-shift deletion,
 * so no tombstones are kept (the table is an {@link AOpenTable}). Subclasses decide the hash of a
 * key and when two entries match.
 * When {@link #compare(Object, Object, Object, Object)} looks at the values too, a key may hold
 * several values: put then adds each new pair, and get reads the first one found.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AOpenMap<K, V> extends AMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Not transient, so readObject can rebuild the table with the same load factor.
     */
    private final float factor;

    /**
     * The arrays of the table, kept here as well for the subclasses.
     */
    protected transient K[] keys;
    protected transient V[] values;
    protected transient boolean[] used;

    /**
     * Transient: writeObject writes the entries one by one, and readObject builds a new table from
     * them.
     */
    private transient Table table;

    /**
     * @param expected expected number of entries
     * @param factor   load factor, greater than 0 and at most 1
     */
    protected AOpenMap(int expected, float factor) {
        this.factor = factor;
        // The Table constructor calls the overridden allocate, which also sets keys, values and
        // used here before this constructor returns.
        this.table = new Table(expected, factor);
    }

    /**
     * Hash of a key; the low bits choose the home slot, so they should be well mixed.
     */
    protected abstract int hash(K key);

    /**
     * Whether the entry (key1, value1) matches the stored entry (key2, value2).
     */
    protected abstract boolean compare(K key1, V value1, K key2, V value2);

    /**
     * Whether the two keys match, whatever the values.
     */
    protected boolean compare(K key1, K key2) {
        // Both values are null, so a compare that also looks at values sees them equal and only
        // the keys decide.
        return compare(key1, null, key2, null);
    }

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

    // -------- Map

    @Override
    public int size() {
        return table.size();
    }

    @Override
    public boolean isEmpty() {
        return table.size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // A missing key leads to the free slot that ends the chain, where used is false.
        return used[$ifind(key)];
    }

    @Override
    public boolean containsValue(Object value) {
        // Scans every slot, so it takes time in proportion to the table length, not the size.
        for (int i = 0; i < used.length; i++) {
            if (used[i] && Objects.equals(value, values[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V get(Object key) {
        int pos = $ifind(key);
        return used[pos] ? values[pos] : null;
    }

    @Override
    public V put(K key, V value) {
        // With a compare that looks at values, a new pair ends at a free slot and is added beside
        // the other values of the key.
        int pos = $ifind(key, value);

        if (used[pos]) {
            V prev = values[pos];
            values[pos] = value;
            return prev;
        }

        // The value goes in before add, because add may rehash: after that pos no longer names
        // this entry's slot, and the value must already be there to move with its key.
        values[pos] = value;
        table.add(pos, key);
        return null;
    }

    @Override
    public V remove(Object key) {
        int pos = $ifind(key);
        return used[pos] ? ishift(pos) : null;
    }

    @Override
    public boolean remove(Object key, Object value) {
        int pos = $ifind(key, value);
        // The pair lookup may match on the key alone, so the value is checked again.
        if (used[pos] && Objects.equals(value, values[pos])) {
            ishift(pos);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        table.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntryView();
    }

    // -------- Table

    /**
     * The slot of the first entry whose key matches, or the free slot that ends the probe chain;
     * callers tell them apart by used[pos].
     */
    protected int ifind(K key) {
        return table.find(key);
    }

    @SuppressWarnings("unchecked")
    protected int $ifind(Object key) {
        return ifind((K) key);
    }

    /**
     * The slot of the entry that matches the pair, or the free slot that ends the probe chain.
     */
    @SuppressWarnings("unchecked")
    protected int $ifind(Object key, Object value) {
        return table.find((K) key, value);
    }

    /**
     * The first slot after {@code last} that is free or holds an entry allowed to fill a gap at
     * {@code last}; see {@link AOpenTable#next(int)}.
     */
    protected int inext(int last) {
        return table.next(last);
    }

    /**
     * Removes the entry at {@code pos} and returns its value. Later entries of the probe chain move
     * back into the gap.
     */
    protected V ishift(int pos) {
        final V prev = values[pos];
        table.remove(pos);
        return prev;
    }

    /**
     * The table of this map; its arrays are also set to {@link #keys}, {@link #values} and
     * {@link #used}.
     */
    private final class Table extends AOpenTable<K, V[]> {

        Table(int expected, float factor) {
            super(expected, factor);
        }

        @Override
        protected int hash(K key) {
            return AOpenMap.this.hash(key);
        }

        @Override
        protected boolean matches(K key, int pos) {
            return compare(key, keys[pos]);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean matches(K key, Object value, int pos) {
            return compare(key, (V) value, keys[pos], values[pos]);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected V[] newValues(int n) {
            return (V[]) new Object[n];
        }

        @Override
        protected void moveValue(V[] from, int i, V[] to, int j) {
            to[j] = from[i];
        }

        @Override
        protected Object value(int pos) {
            return values[pos];
        }

        @Override
        protected void writeValue(ObjectOutputStream ostream, int pos) throws IOException {
            ostream.writeObject(values[pos]);
        }

        @Override
        protected void clearValue(int pos) {
            values[pos] = null;
        }

        @Override
        protected void allocate(int n) {
            super.allocate(n);
            AOpenMap.this.keys = keys;
            AOpenMap.this.values = values;
            AOpenMap.this.used = used;
        }
    }

    // -------- Serialization

    private void writeObject(ObjectOutputStream ostream) throws IOException {
        ostream.defaultWriteObject();
        writeObjectDetails(ostream);
        table.write(ostream);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream istream) throws IOException, ClassNotFoundException {
        istream.defaultReadObject();
        // Details come first so that hash and compare can rely on them when the entries are put
        // back.
        readObjectDetails(istream);
        int n = istream.readInt();
        // The table is sized for the n entries that follow, so reading them back does not grow it.
        table = new Table(n, factor);
        for (int i = 0; i < n; i++) {
            put((K) istream.readObject(), (V) istream.readObject());
        }
    }

    // -------- Views

    private final class EntryView extends AbstractSet<Map.Entry<K, V>> {

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return table.iterator(SlotEntry::new);
        }

        @Override
        public int size() {
            return table.size();
        }

        @Override
        public void clear() {
            AOpenMap.this.clear();
        }

        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            int pos = $ifind(e.getKey(), e.getValue());
            // As in remove, a pair lookup may stop at the key alone, so the value must be equal
            // too.
            return used[pos] && Objects.equals(e.getValue(), values[pos]);
        }

        @Override
        public boolean remove(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            return AOpenMap.this.remove(e.getKey(), e.getValue());
        }
    }

    /**
     * Entry made from a slot: it keeps its key and value, so it stays readable after the map
     * changes, and setValue writes through to the slot that still holds this pair.
     */
    private final class SlotEntry extends AEntry<K, V> {

        private final K key;
        private V value;

        SlotEntry(int pos) {
            // Key and value are copied now; the slot may later hold another entry after a removal
            // shifts the chain.
            this.key = keys[pos];
            this.value = values[pos];
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            // Looks the pair up again, since its slot may have moved; if the pair is gone, only
            // this entry's copy changes.
            int pos = $ifind(key, this.value);
            if (used[pos]) {
                values[pos] = value;
            }
            V prev = this.value;
            this.value = value;
            return prev;
        }
    }
}
