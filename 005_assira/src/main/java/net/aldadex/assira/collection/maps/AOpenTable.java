package net.aldadex.assira.collection.maps;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.utils.HashCollection;

/**
 * The table behind {@link AOpenMap} and the hash lookups: linear open addressing over a power-of-two
 * table, and backward-shift deletion, so no tombstones are kept. The values sit in an array of type
 * {@code A} (an object array or a primitive one) that a subclass creates and moves; the owner of
 * the table stores a value at the slot before it adds the key there.
 *
 * @param <K> key type
 * @param <A> type of the value array
 */
public abstract class AOpenTable<K, A> {

    private final float factor;

    protected K[] keys;
    protected A values;
    protected boolean[] used;

    /**
     * mask = table length - 1 turns a hash into a slot index.
     */
    private int mask;
    /**
     * The size at which the table grows.
     */
    private int capacity;
    private int size;

    /**
     * @param expected expected number of entries
     * @param factor   load factor, greater than 0 and at most 1
     */
    protected AOpenTable(int expected, float factor) {
        if (factor <= 0 || factor > 1) {
            throw new IllegalArgumentException("Load factor must be greater than 0 and smaller than or equal to 1");
        }
        if (expected < 0) {
            throw new IllegalArgumentException("The expected number of elements must be nonnegative");
        }
        this.factor = factor;
        // find and next stop only at a free slot, so the growth in add must always leave at least
        // one slot free.
        allocate(HashCollection.arraysize(expected, factor));
    }

    /**
     * Hash of a key; the low bits choose the home slot, so they should be well mixed.
     */
    protected abstract int hash(K key);

    /**
     * Whether the key matches the key stored at {@code pos}.
     */
    protected abstract boolean matches(K key, int pos);

    /**
     * Whether the pair matches the entry stored at {@code pos}; by default the key alone decides.
     */
    protected boolean matches(K key, Object value, int pos) {
        return matches(key, pos);
    }

    /**
     * A value array of length n.
     */
    protected abstract A newValues(int n);

    /**
     * Copies the value at {@code i} of {@code from} to {@code j} of {@code to}.
     */
    protected abstract void moveValue(A from, int i, A to, int j);

    /**
     * The value at {@code pos}, boxed if need be.
     */
    protected abstract Object value(int pos);

    /**
     * Writes the value at {@code pos}.
     */
    protected abstract void writeValue(ObjectOutputStream ostream, int pos) throws IOException;

    /**
     * Lets go of the value at a slot that becomes free; nothing by default.
     */
    protected void clearValue(int pos) {
    }

    /**
     * Replaces the arrays with empty ones of length n (a power of two). A subclass that keeps the
     * arrays elsewhere as well takes them from here after calling this.
     */
    @SuppressWarnings("unchecked")
    protected void allocate(int n) {
        // The length is a power of two, so masking is the modulo: with n = 16 the mask is 15, and
        // hash 37 gives slot 5.
        mask = n - 1;
        capacity = HashCollection.factorsize(n, factor);
        keys = (K[]) new Object[n];
        values = newValues(n);
        used = new boolean[n];
    }

    public int size() {
        return size;
    }

    /**
     * The slot of the first entry whose key matches, or the free slot that ends the probe chain;
     * callers tell them apart by used[pos].
     */
    public int find(K key) {
        int pos = hash(key) & mask;
        // Ends only at a matching entry or a free slot; a full table would loop forever.
        while (used[pos] && !matches(key, pos)) {
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * The slot of the entry that matches the pair, or the free slot that ends the probe chain.
     */
    public int find(K key, Object value) {
        int pos = hash(key) & mask;
        while (used[pos] && !matches(key, value, pos)) {
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * The first slot after {@code last} that is free or holds an entry allowed to fill a gap at
     * {@code last}: one whose home slot is not cyclically within (last, pos]. All entries of a
     * probe chain that starts at or before {@code last} are met on the way.
     */
    public int next(int last) {
        int pos = (last + 1) & mask;
        while (used[pos]) {
            int slot = hash(keys[pos]) & mask;
            // The entry at pos may move back to last only if its home is not within (last, pos],
            // with wrap-around. With mask 7, last 6 and pos 1, an entry whose home is 7 stays, and
            // one whose home is 3 moves.
            if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                break;
            }
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    /**
     * Adds the key at the free slot {@code pos}, whose value is already stored, and grows the
     * table when it is full.
     */
    public void add(int pos, K key) {
        used[pos] = true;
        keys[pos] = key;
        // Keys and used are set first, because rehash copies them from the current arrays.
        if (++size >= capacity) {
            rehash(HashCollection.arraysize(size + 1, factor));
        }
    }

    /**
     * Removes the entry at {@code pos}; later entries of the probe chain move back into the gap.
     */
    public void remove(int pos) {
        shift(pos, null);
    }

    public void clear() {
        // An empty table skips the pass over every slot.
        if (size == 0) {
            return;
        }
        size = 0;
        for (int i = 0; i < used.length; i++) {
            used[i] = false;
            keys[i] = null;
            clearValue(i);
        }
    }

    /**
     * Iterates the entries, each made by {@code entry} from its slot; the iterator removes too.
     */
    public <E> Iterator<E> iterator(IntFunction<? extends E> entry) {
        return new SlotIterator<>(entry);
    }

    /**
     * Writes the size and then each entry as its key and its value.
     */
    public void write(ObjectOutputStream ostream) throws IOException {
        ostream.writeInt(size);
        for (int i = 0; i < used.length; i++) {
            if (used[i]) {
                ostream.writeObject(keys[i]);
                writeValue(ostream, i);
            }
        }
    }

    /**
     * As {@link #remove(int)}; an entry that moves from a lower slot to a higher one (around the
     * end of the table) is also added to {@code wrapped} as a (key, value) pair.
     */
    private void shift(int pos, List<Object[]> wrapped) {
        // One entry leaves; the loop below only moves the others.
        --size;

        while (true) {
            int last = pos;
            pos = next(last);
            // A free slot ends the chain; the last gap is cleared and nothing more moves.
            if (!used[pos]) {
                used[last] = false;
                keys[last] = null;
                clearValue(last);
                return;
            }
            // pos below last means the entry comes back around the end of the table, into a slot
            // the downward scan has passed.
            if (wrapped != null && pos < last) {
                wrapped.add(new Object[]{keys[pos], value(pos)});
            }
            // The entry at pos fills the gap, and pos becomes the new gap.
            keys[last] = keys[pos];
            moveValue(values, pos, values, last);
        }
    }

    private void rehash(int n) {
        final K[] okeys = keys;
        final A ovalues = values;
        final boolean[] oused = used;

        allocate(n);
        for (int i = 0; i < oused.length; i++) {
            if (oused[i]) {
                // Keys in the old table are distinct entries already, so only a free slot is
                // sought and no match is tested.
                int pos = hash(okeys[i]) & mask;
                while (used[pos]) {
                    pos = (pos + 1) & mask;
                }
                used[pos] = true;
                keys[pos] = okeys[i];
                moveValue(ovalues, i, values, pos);
            }
        }
    }

    /**
     * Scans the table from the highest slot down. A removal moves entries back into the gap; those
     * that come from below the scan, around the end of the table, land in slots already passed, so
     * they are kept in {@code wrapped} and returned after the scan.
     */
    private final class SlotIterator<E> implements Iterator<E> {

        private final IntFunction<? extends E> entry;
        /**
         * The scan goes down from the top; the first next starts at the highest slot.
         */
        private int pos = used.length;
        private int last = -1;
        /**
         * Counts the entries not yet returned; removals do not change it, since the removed entry
         * was returned already.
         */
        private int count = size;
        private final List<Object[]> wrapped = new ArrayList<>(0);

        SlotIterator(IntFunction<? extends E> entry) {
            this.entry = entry;
        }

        @Override
        public boolean hasNext() {
            return count != 0;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E next() {
            if (count == 0) {
                throw new NoSuchElementException();
            }
            --count;
            // After the scan pos keeps falling below 0 on each call, and from then on it indexes
            // wrapped.
            while (--pos >= 0) {
                if (used[pos]) {
                    return entry.apply(last = pos);
                }
            }
            // pos -1 reads wrapped[0], -2 reads wrapped[1], and so on
            Object[] e = wrapped.get(-pos - 1);
            // Looked up by the pair, since later removals may have moved this entry again.
            return entry.apply(last = find((K) e[0], e[1]));
        }

        @Override
        public void remove() {
            if (last == -1) {
                throw new IllegalStateException();
            }
            // After the scan every entry left is either returned already or in wrapped, so nothing
            // more is tracked.
            shift(last, pos >= 0 ? wrapped : null);
            last = -1;
        }
    }
}
