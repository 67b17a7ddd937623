package net.aldadex.assira.collection.maps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import net.aldadex.assira.collection.utils.HashCollection;

/**
 * Hash map with linear open addressing over a power-of-two table, and backward-shift deletion,
 * so no tombstones are kept. Subclasses decide the hash of a key and when two entries match.
 * When {@link #compare(Object, Object, Object, Object)} looks at the values too, a key may hold
 * several values: put then adds each new pair, and get reads the first one found.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AOpenMap<K, V> extends AMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final float factor;

    protected transient K[] keys;
    protected transient V[] values;
    protected transient boolean[] used;

    /**
     * mask = table length - 1 turns a hash into a slot index.
     */
    private transient int mask;
    /**
     * The size at which the table grows.
     */
    private transient int capacity;
    private transient int size;

    /**
     * @param expected expected number of entries
     * @param factor   load factor, greater than 0 and at most 1
     */
    protected AOpenMap(int expected, float factor) {
        if (factor <= 0 || factor > 1) {
            throw new IllegalArgumentException("Load factor must be greater than 0 and smaller than or equal to 1");
        }
        if (expected < 0) {
            throw new IllegalArgumentException("The expected number of elements must be nonnegative");
        }
        this.factor = factor;
        iallocate(HashCollection.arraysize(expected, factor));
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
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        return used[$ifind(key)];
    }

    @Override
    public boolean containsValue(Object value) {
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
        int pos = $ifind(key, value);

        if (used[pos]) {
            V prev = values[pos];
            values[pos] = value;
            return prev;
        }

        used[pos] = true;
        keys[pos] = key;
        values[pos] = value;
        if (++size >= capacity) {
            irehash(HashCollection.arraysize(size + 1, factor));
        }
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
        if (used[pos] && Objects.equals(value, values[pos])) {
            ishift(pos);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        if (size == 0) {
            return;
        }
        size = 0;
        for (int i = 0; i < used.length; i++) {
            used[i] = false;
            keys[i] = null;
            values[i] = null;
        }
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
        int pos = hash(key) & mask;
        while (used[pos] && !compare(key, keys[pos])) {
            pos = (pos + 1) & mask;
        }
        return pos;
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
        final K k = (K) key;
        final V v = (V) value;
        int pos = hash(k) & mask;
        while (used[pos] && !compare(k, v, keys[pos], values[pos])) {
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * The first slot after {@code last} that is free or holds an entry allowed to fill a gap at
     * {@code last}: one whose home slot is not cyclically within (last, pos]. All entries of a
     * probe chain that starts at or before {@code last} are met on the way.
     */
    protected int inext(int last) {
        int pos = (last + 1) & mask;
        while (used[pos]) {
            int slot = hash(keys[pos]) & mask;
            if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                break;
            }
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * Removes the entry at {@code pos} and returns its value. Later entries of the probe chain move
     * back into the gap.
     */
    protected V ishift(int pos) {
        return ishift(pos, null);
    }

    /**
     * As {@link #ishift(int)}; an entry that moves from a lower slot to a higher one (around the end
     * of the table) is also added to {@code wrapped} as a (key, value) pair.
     */
    private V ishift(int pos, List<Object[]> wrapped) {
        final V prev = values[pos];
        --size;

        while (true) {
            int last = pos;
            pos = inext(last);
            if (!used[pos]) {
                used[last] = false;
                keys[last] = null;
                values[last] = null;
                return prev;
            }
            if (wrapped != null && pos < last) {
                wrapped.add(new Object[]{keys[pos], values[pos]});
            }
            keys[last] = keys[pos];
            values[last] = values[pos];
        }
    }

    @SuppressWarnings("unchecked")
    private void iallocate(int n) {
        mask = n - 1;
        capacity = HashCollection.factorsize(n, factor);
        keys = (K[]) new Object[n];
        values = (V[]) new Object[n];
        used = new boolean[n];
    }

    private void irehash(int n) {
        final K[] okeys = keys;
        final V[] ovalues = values;
        final boolean[] oused = used;

        iallocate(n);
        for (int i = 0; i < oused.length; i++) {
            if (oused[i]) {
                int pos = hash(okeys[i]) & mask;
                while (used[pos]) {
                    pos = (pos + 1) & mask;
                }
                used[pos] = true;
                keys[pos] = okeys[i];
                values[pos] = ovalues[i];
            }
        }
    }

    // -------- Serialization

    private void writeObject(ObjectOutputStream ostream) throws IOException {
        ostream.defaultWriteObject();
        writeObjectDetails(ostream);
        ostream.writeInt(size);
        for (int i = 0; i < used.length; i++) {
            if (used[i]) {
                ostream.writeObject(keys[i]);
                ostream.writeObject(values[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream istream) throws IOException, ClassNotFoundException {
        istream.defaultReadObject();
        readObjectDetails(istream);
        int n = istream.readInt();
        iallocate(HashCollection.arraysize(n, factor));
        for (int i = 0; i < n; i++) {
            put((K) istream.readObject(), (V) istream.readObject());
        }
    }

    // -------- Views

    private final class EntryView extends AbstractSet<Map.Entry<K, V>> {

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return size;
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
     * Entry bound to a slot; reads and setValue go to the table.
     */
    private final class SlotEntry extends AEntry<K, V> {

        private final int pos;

        SlotEntry(int pos) {
            this.pos = pos;
        }

        @Override
        public K getKey() {
            return keys[pos];
        }

        @Override
        public V getValue() {
            return values[pos];
        }

        @Override
        public V setValue(V value) {
            V prev = values[pos];
            values[pos] = value;
            return prev;
        }
    }

    /**
     * Scans the table from the highest slot down. A removal moves entries back into the gap; those
     * that come from below the scan, around the end of the table, land in slots already passed, so
     * they are kept in {@code wrapped} and returned after the scan.
     */
    private final class EntryIterator implements Iterator<Map.Entry<K, V>> {

        private int pos = used.length;
        private int last = -1;
        private int count = size;
        private final List<Object[]> wrapped = new ArrayList<>(0);

        @Override
        public boolean hasNext() {
            return count != 0;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (count == 0) {
                throw new NoSuchElementException();
            }
            --count;
            while (--pos >= 0) {
                if (used[pos]) {
                    return new SlotEntry(last = pos);
                }
            }
            // pos -1 reads wrapped[0], -2 reads wrapped[1], and so on
            Object[] e = wrapped.get(-pos - 1);
            return new SlotEntry(last = $ifind(e[0], e[1]));
        }

        @Override
        public void remove() {
            if (last == -1) {
                throw new IllegalStateException();
            }
            // After the scan every entry left is either returned already or in wrapped, so nothing
            // more is tracked.
            ishift(last, pos >= 0 ? wrapped : null);
            last = -1;
        }
    }
}
