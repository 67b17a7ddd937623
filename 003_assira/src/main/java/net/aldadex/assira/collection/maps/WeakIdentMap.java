/*
 * Maps keys to values by object identity in an open-addressing table with linear probing, where
 * each slot's entry is a weak reference to its key registered with one shared reference queue. A
 * parallel used array marks occupied slots, and lookups probe from the slot chosen by the mixed
 * identity hash until they meet the same key object or a free slot. Entries whose keys were
 * reclaimed are drained from the queue by size and put. They are removed by the same backward
 * shifting that remove uses, which keeps probe chains unbroken without tombstones. The entry set
 * walks the table from the highest slot down.
 */
package net.aldadex.assira.collection.maps;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.sets.ASet;
import net.aldadex.assira.collection.utils.HashCollection;
import net.aldadex.assira.generic.HashUtils;

/**
 * A map with weakly referenced keys, hashed by identity. Entries whose keys
 * have been collected by the garbage collector are removed.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class WeakIdentMap<K, V> extends AMap<K, V> {
    
    /**
     * used and entries are parallel arrays of length n; a slot is occupied exactly when its used
     * flag is true, and mask (n - 1) turns a hash into a slot index.
     */
    private boolean[] used;
    private WeakEntry<K, V>[] entries;
    private final float factor;
    private int n;
    /**
     * The size at which iinsert grows the table, derived from n and factor.
     */
    private int capacity;
    private int mask;
    private int size;
    private final ReferenceQueue<K> queue;

    public WeakIdentMap() {
        this(16, 0.75f);
    }

    public WeakIdentMap(int expected) {
        this(expected, 0.75f);
    }

    public WeakIdentMap(int expected, float factor) {
        if (factor <= 0 || factor > 1) {
            throw new IllegalArgumentException("Load factor must be greater" 
                    + " than 0 and smaller than or equal to 1");
        }
        if (expected < 0) {
            throw new IllegalArgumentException("The expected number of elements"
                    + " must be nonnegative");
        }
        this.factor = factor;
        this.n = HashCollection.arraysize(expected, factor);
        this.mask = n - 1;
        this.capacity = HashCollection.factorsize(n, factor);
        this.entries = new WeakEntry[n];
        this.used = new boolean[n];
        this.queue = new ReferenceQueue<>();
    }

    @Override
    public int size() {
        // Entries of reclaimed keys are removed first so the count excludes them.
        icleanup();
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntryView();
    }

    @Override
    public boolean containsKey(Object key) {
        // ifind returns either the key's slot or the free slot that ends its probe chain, so the
        // used flag alone tells presence.
        return used[ifind(key)];
    }

    @Override
    public boolean containsValue(Object value) {
        return entrySet().stream().anyMatch(e -> Objects.equals(value, e.getValue()));
    }

    @Override
    public V get(Object key) {
        int pos = ifind(key);
        return (used[pos]) ? entries[pos].value : null;
    }

    @Override
    public V put(K key, V value) {
        // Purging stale entries before probing keeps their slots from lengthening chains or
        // counting toward growth.
        icleanup();

        int pos = ifind(key);

        if (used[pos]) {
            V prev = entries[pos].value;
            entries[pos].value = value;
            return prev;
        } else {
            iinsert(pos, key, value);
            return null;
        }
    }

    @Override
    public V remove(Object key) {
        if (key == null) {
            return null;
        }

        int pos = ifind(key);

        if (!used[pos]) {
            return null;
        }

        V prev = entries[pos].value;
        // Later chain members are shifted back instead of leaving a hole, since a free slot ends
        // every probe.
        ishift(pos);
        return prev;
    }

    @Override
    public boolean remove(Object key, Object value) {
        int pos = ifind(key);

        if (used[pos] && Objects.equals(value, entries[pos].getValue())) {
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
        NativeArrayUtils.fill(NativeArray.wrap(used), Boolean.FALSE);
        ArrayUtils.fill(entries, null);
    }

    private static int hash(Object key) {
        int h = System.identityHashCode(key);
        // The identity hash is passed through the murmur finalizer so that the low bits kept by
        // mask depend on all of its bits.
        return HashUtils.murmurHash3(h);
    }

    private boolean icmp(WeakEntry entry1, Object k) {
        // Slots are chosen by identity hash, and a match within the probe chain is decided by
        // identity of the referent. A collected entry's key reads as null.
        return entry1.getKey() == k;
    }

    private void irehash(int newN) {
        int i = 0;
        boolean[] iused = used;
        WeakEntry ikeys[] = entries;

        int j = size;
        int pos;
        int newMask = newN - 1;
        WeakEntry[] newKey = new WeakEntry[newN];
        boolean[] newUsed = new boolean[newN];

        // Exactly size occupied slots are visited, scanning upward. Each is placed by its stored
        // hash, since a collected key cannot be hashed again, and probes linearly on collision in
        // the new table.
        while (j-- != 0) {
            while (!iused[i]) {
                i++;
            }
            WeakEntry cEntry = ikeys[i];
            pos = cEntry.hash & newMask;
            while (newUsed[pos]) {
                pos = (pos + 1) & newMask;
            }
            newUsed[pos] = true;
            newKey[pos] = cEntry;
            i++;
        }

        n = newN;
        mask = newMask;
        capacity = HashCollection.factorsize(n, factor);
        entries = newKey;
        used = newUsed;
    }

    private int ifind(Object k) {
        int h = hash(k);
        int i;
        for (i = h & mask; used[i]; i = (i + 1) & mask) {
            if (icmp(entries[i], k)) {
                return i;
            }
        }
        return i;
    }

    private boolean iinsert(int segment, K k, V v) {
        used[segment] = true;
        entries[segment] = new WeakEntry<>(queue, k, v);

        // Growth happens once size reaches capacity, to a table that HashCollection.arraysize
        // sizes for size + 1 entries.
        if (++size >= capacity) {
            irehash(HashCollection.arraysize(size + 1, factor));
        }
        return true;
    }

    private boolean ishift(int pos) {
        // Each later chain member that may legally occupy the freed slot is moved into it, and the
        // search repeats from its old slot, until inext reaches a free slot and the last vacated
        // slot is cleared.
        --size;

        while (true) {
            int last = pos;
            pos = inext(pos);
            if (!used[pos]) {
                iclear(last);
                return true;
            }
            imove(last, pos);
        }
    }

    private int inext(int last) {
        int pos = (last + 1) & mask;
        while (used[pos]) {
            int slot = (entries[pos].hash) & mask;
            // Skips an entry whose home slot lies cyclically in (last, pos], because moving it to
            // last would place it before its home, out of reach of its probe. With mask 7, last 2
            // and pos 3: home 2 breaks and is moved, while home 3 is skipped. The second form
            // covers pos having wrapped below last.
            if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                break;
            }
            pos = (pos + 1) & mask;
        }
        return pos;
    }

    private void imove(int target, int source) {
        entries[target] = entries[source];
    }

    private void iclear(int segment) {
        used[segment] = false;
        entries[segment] = null;
    }

    private void icleanup() {
        WeakEntry ref;
        // Each reference the collector enqueued names an entry whose key is gone; poll does not
        // block.
        while ((ref = (WeakEntry) queue.poll()) != null) {
            icleanup(ref);
        }
    }

    private void icleanup(WeakEntry entry) {
        // The stored hash locates the entry's chain, and the probe stops at the first slot with
        // that hash or with a collected key, which is then removed. If the probe reaches a free
        // slot, nothing is removed.
        int pos = entry.hash & mask;
        while (used[pos] && entries[pos].hash != entry.hash && entries[pos].getKey() != null) {
            pos = (pos + 1) & mask;
        }
        if (used[pos]) {
            ishift(pos);
        }
    }

    private class EntryView extends ASet<Map.Entry<K, V>> {

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return WeakIdentMap.this.size;
        }

        @Override
        public boolean remove(Object value) {
            if (value instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) value;
                return WeakIdentMap.this.remove(entry.getKey(), entry.getValue());
            }
            return false;
        }

        @Override
        public boolean add(Map.Entry<K, V> entry) {
            return null != WeakIdentMap.this.put(entry.getKey(), entry.getValue());
        }
    }

    private class EntryIterator implements Iterator<Map.Entry<K, V>> {
        int mpos;
        int mlast;
        int counter;
        ArrayList<WeakEntry<K, V>> wrapped;

        /**
         * Starts at the highest occupied slot and walks downward; counter holds how many entries
         * remain to be returned.
         */
        public EntryIterator() {
            mpos = n;
            mlast = -1;
            counter = WeakIdentMap.this.size;
            wrapped = null;
            boolean[] used = WeakIdentMap.this.used;
            if (counter != 0) {
                while (!used[--mpos]) {
                    ;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return counter != 0;
        }

        @Override
        public WeakEntry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            --counter;
            // negative positions index the entries that wrapped around during removal
            if (mpos < 0) {
                // After slot 0 the cursor turns negative: mpos -2 reads wrapped index 0, -3 reads
                // index 1, and so on.
                return wrapped.get(-(mlast = --mpos) - 2);
            }
            WeakEntry<K, V> retVal = WeakIdentMap.this.entries[mlast = mpos];
            if (counter != 0) {
                boolean[] used = WeakIdentMap.this.used;
                while (mpos-- != 0 && !used[mpos]) {
                    ;
                }
            }
            return retVal;
        }

        private int ishift(int pos) {
            while (true) {
                int last = pos;
                pos = WeakIdentMap.this.inext(last);
                if (!WeakIdentMap.this.used[pos]) {
                    WeakIdentMap.this.iclear(last);
                    return last;
                }
                // An entry moved from a lower slot to a higher one has wrapped into a slot the
                // downward walk already passed, so it is kept in wrapped to be returned at the
                // end.
                if (pos < last) {
                    if (wrapped == null) {
                        wrapped = new ArrayList<>();
                    }
                    WeakEntry[] entries = WeakIdentMap.this.entries;
                    wrapped.add(entries[pos]);
                }
                WeakIdentMap.this.imove(last, pos);
            }
        }

        @Override
        public void remove() {
            if (mlast == -1) {
                throw new IllegalStateException();
            }
            // The last entry came from wrapped, so it is removed through the map by key and its
            // list cell is set to null.
            if (mpos < -1) {
                WeakIdentMap.this.remove(wrapped.set(-mpos - 2, null).getKey());
                mlast = -1;
                return;
            }
            --WeakIdentMap.this.size;
            // The iterator's own ishift is used so that wrapped entries are recorded. If the slot
            // finally cleared is the one the cursor waits on, next runs with counter restored to
            // step past that empty slot.
            if (ishift(mlast) == mpos && counter > 0) {
                ++counter;
                next();
            }
            mlast = -1;
        }

    }

    private static final class WeakEntry<K, V> extends WeakReference<K> implements Map.Entry<K, V> {

        /**
         * Fixed at creation because a collected key cannot be hashed again; rehashing and cleanup
         * place entries by this value.
         */
        final int hash;
        V value;

        WeakEntry(ReferenceQueue<K> queue, K key, V value) {
            super(key, queue);
            this.hash = hash(key);
            this.value = value;
        }

        @Override
        public void clear() {
        }

        @Override
        public K getKey() {
            return this.get();
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V prev = this.value;
            this.value = value;
            return prev;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Map.Entry && equals((Map.Entry<?, ?>) obj);
        }

        boolean equals(Map.Entry<?, ?> e) {
            // Equality is key identity only; values are not compared.
            return this.getKey() == e.getKey();
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public String toString() {
            return "" + this.getKey() + "=" + this.getValue();
        }

    }

}
