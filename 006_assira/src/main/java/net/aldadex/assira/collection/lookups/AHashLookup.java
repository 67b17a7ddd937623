package net.aldadex.assira.collection.lookups;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.aldadex.assira.collection.utils.HashCollection;

/**
 * Hash {@link Lookup} with linear open addressing over a power-of-two table, and backward-shift
 * deletion, so no tombstones are kept. Subclasses decide the hash of a key and when two keys
 * match.
 *
 * @param <K> key type
 */
public abstract class AHashLookup<K> extends ALookup<K> {

    private static final long serialVersionUID = 1L;

    private final float factor;

    protected transient K[] keys;
    protected transient int[] values;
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
    protected AHashLookup(int expected, float factor) {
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
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        return used[ifind(key)];
    }

    @Override
    public boolean containsValue(int value) {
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

        if (used[pos]) {
            int prev = values[pos];
            values[pos] = value;
            return prev;
        }

        used[pos] = true;
        keys[pos] = key;
        values[pos] = value;
        if (++size >= capacity) {
            irehash(HashCollection.arraysize(size + 1, factor));
        }
        return defRetValue;
    }

    /**
     * Returns the removed value, or the default return value when the key was missing.
     */
    @Override
    public int removeInt(Object key) {
        int pos = ifind(key);
        return used[pos] ? ishift(pos, null) : defRetValue;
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
        }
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
        final K k = (K) key;
        int pos = hash(k) & mask;
        while (used[pos] && !compare(k, keys[pos])) {
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * The first slot after {@code last} that is free or holds an entry allowed to fill a gap at
     * {@code last}: one whose home slot is not cyclically within (last, pos].
     */
    private int inext(int last) {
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
     * Removes the entry at {@code pos} and returns its value; later entries of the probe chain move
     * back into the gap. An entry that moves from a lower slot to a higher one (around the end of
     * the table) is also added to {@code wrapped} when it is given.
     */
    private int ishift(int pos, List<K> wrapped) {
        final int prev = values[pos];
        --size;

        while (true) {
            int last = pos;
            pos = inext(last);
            if (!used[pos]) {
                used[last] = false;
                keys[last] = null;
                return prev;
            }
            if (wrapped != null && pos < last) {
                wrapped.add(keys[pos]);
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
        values = new int[n];
        used = new boolean[n];
    }

    private void irehash(int n) {
        final K[] okeys = keys;
        final int[] ovalues = values;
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
                ostream.writeInt(values[i]);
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
            put((K) istream.readObject(), istream.readInt());
        }
    }

    // -------- Views

    private final class EntryView extends AbstractSet<LookupEntry<K>> {

        @Override
        public Iterator<LookupEntry<K>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return size;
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
            return used[pos] && e.getValue() instanceof Integer && values[pos] == (Integer) e.getValue();
        }

        @Override
        public boolean remove(Object o) {
            if (!contains(o)) {
                return false;
            }
            ishift(ifind(((Map.Entry<?, ?>) o).getKey()), null);
            return true;
        }
    }

    /**
     * Entry bound to a slot; reads and setValue go to the table.
     */
    private final class SlotEntry extends ALookupEntry<K> {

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

    /**
     * Scans the table from the highest slot down. A removal moves entries back into the gap; those
     * that come from below the scan, around the end of the table, land in slots already passed, so
     * they are kept in {@code wrapped} and returned after the scan.
     */
    private final class EntryIterator implements Iterator<LookupEntry<K>> {

        private int pos = used.length;
        private int last = -1;
        private int count = size;
        private final List<K> wrapped = new ArrayList<>(0);

        @Override
        public boolean hasNext() {
            return count != 0;
        }

        @Override
        public LookupEntry<K> next() {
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
            return new SlotEntry(last = ifind(wrapped.get(-pos - 1)));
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
