/*
 * Builds the full SortedMap API over a few abstract hooks that subclasses supply: key lookup,
 * first and last entry, and ordered entry iterators. Lookups, first and last keys, value search,
 * conditional removal and range views are all answered through those hooks. The key set, entry set
 * and values collection are inner classes that read and write through the enclosing map. Range
 * views are ASubmap instances holding a begin and end key plus flags, where a true flag means that
 * side has no bound. Several entries may share a key, which remove(key, value) and after() both
 * handle.
 */
package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.function.Predicate;

import net.aldadex.assira.collection.ACollection;
import net.aldadex.assira.collection.iterators.AListIterator;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.sets.ASortedSet;
import net.aldadex.assira.generic.CompareUtils;

public abstract class ASortedMap<K, V> extends AMap<K, V> implements SortedMap<K, V> {

    private static final long serialVersionUID = 2L;

    /**
     * Key comparator handed to every key set, entry set and submap built from this map, so all
     * views order keys the same way.
     */
    private final Comparator<? super K> acmp;

    protected transient boolean modified;

    protected ASortedMap(Comparator<? super K> comparator) {
        this.acmp = comparator;
    }

    /* ---------------------------------------------------- PROTECTED --- */

    protected abstract Entry<K, V> findEntry(K key);

    protected abstract Entry<K, V> firstEntry();

    protected abstract Entry<K, V> lastEntry();

    protected abstract ListIterator<Entry<K, V>> entryIterator();

    /**
     * remove(key, value) and after() rely on this iterator yielding entries in key order from the
     * given key onward.
     */
    protected abstract ListIterator<Entry<K, V>> entryIterator(K key);

    /**
     * The unchecked cast lets callers that hold keys as Object, such as a multimap lookup, reach
     * submap.
     */
    protected final ASortedMap<K, V> $submap(Object begin, boolean bottom, Object end, boolean top) {
        return submap((K) begin, bottom, (K) end, top);
    }

    /**
     * A true bottom means no lower bound and a true top means no upper bound; as headMap, tailMap
     * and subMap show, begin is inclusive and end is exclusive.
     */
    protected abstract ASortedMap<K, V> submap(K begin, boolean bottom, K end, boolean top);

    /**
     * A ClassCastException becomes -1, so a key the comparator cannot handle counts as smaller
     * instead of throwing, and lookups and range tests never see it as equal.
     */
    protected final int compare(K key1, K key2) {
        try {
            return CompareUtils.cmp(acmp, key1, key2);
        } catch (ClassCastException ex) {
            return -1;
        }
    }

    protected final K lower(K key1, K key2) {
        return CompareUtils.lower(acmp, key1, key2);
    }

    protected final K higher(K key1, K key2) {
        return CompareUtils.higher(acmp, key1, key2);
    }

    /* ---------------------------------------------------- PUBLIC   --- */
    @Override
    public final Comparator<? super K> comparator() {
        return acmp;
    }

    @Override
    public final ASortedSet<Entry<K, V>> entrySet() {
        return new EntrySet();
    }

    @Override
    public final ASortedSet<K> keySet() {
        return new KeySet();
    }

    @Override
    public final Collection<V> values() {
        return new ValuesCollection();
    }

    @Override
    public final K firstKey() {
        // A null first entry means the map is empty, which SortedMap requires to be reported with
        // NoSuchElementException.
        Entry<K, V> entry = firstEntry();
        if (null == entry) {
            throw new NoSuchElementException();
        }
        return entry.getKey();
    }

    @Override
    public final K lastKey() {
        Entry<K, V> entry = lastEntry();
        if (null == entry) {
            throw new NoSuchElementException();
        }
        return entry.getKey();
    }

    @Override
    public final boolean containsKey(Object key) {
        return findEntry((K) key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        Iterator<Entry<K, V>> i = entryIterator();

        // The loop calls next() exactly size() times without hasNext(), so it depends on the
        // iterator yielding exactly size() entries; the search is linear.
        for (int j = size(); j-- != 0;) {
            Entry<K, V> entry = i.next();
            if (CompareUtils.equals(value, entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final V get(Object key) {
        Entry<K, V> entry = findEntry((K) key);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public ASortedMap<K, V> headMap(K end) {
        // A true bottom leaves the view unbounded below, and end stays exclusive.
        return submap(null, true, end, false);
    }

    @Override
    public ASortedMap<K, V> tailMap(K begin) {
        // begin stays inclusive and the true top leaves the view unbounded above.
        return submap(begin, false, null, true);
    }

    @Override
    public ASortedMap<K, V> subMap(K begin, K end) {
        return submap(begin, false, end, false);
    }

    protected final K $after(Object value) {
        return after((K) value);
    }

    /**
     * Walks entries from entryIterator(value), skips those whose key compares equal, and returns
     * the first different key, or null when none is left. With keys 1, 2, 2, 3 and value 2 it
     * returns 3; with value 3 it returns null. That key serves as an exclusive upper bound that
     * covers every duplicate of value.
     */
    protected final K after(K value) {
        Iterator<Entry<K, V>> i = entryIterator(value);
        while (i.hasNext()) {
            K next = i.next().getKey();
            if (compare(value, next) != 0) {
                return next;
            }
        }
        return null;
    }

    /**
     * Removes at most one entry, the first under a key that compares equal to key whose value
     * matches. With duplicate keys, other entries under the same key stay.
     */
    @Override
    public boolean remove(Object key, Object value) {
        Predicate<Object> ev = CompareUtils.predicate(value);

        Iterator<Entry<K, V>> i = entryIterator((K) key);
        while (i.hasNext()) {
            Entry<K, V> e = i.next();
            // Entries come in key order, so once a key compares unequal no later entry can match.
            if (compare((K) key, e.getKey()) != 0) {
                return false;
            }
            if (ev.test(e.getValue())) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Live key view whose ordering comes from the map's comparator; every change goes through the
     * enclosing map.
     */
    protected class KeySet extends ASortedSet<K> {

        public KeySet() {
            super(ASortedMap.this.acmp);
        }

        @Override
        public boolean contains(Object key) {
            return ASortedMap.this.containsKey(key);
        }

        @Override
        public int size() {
            return ASortedMap.this.size();
        }

        @Override
        public boolean remove(Object key) {
            // The sizes are compared because map remove returns the old value, and that value can
            // be null even for a present key, so the return alone cannot tell whether anything was
            // removed.
            final int prev = ASortedMap.this.size();

            ASortedMap.this.remove(key);

            return prev != ASortedMap.this.size();
        }

        @Override
        public void clear() {
            ASortedMap.this.clear();
        }

        @Override
        public K first() {
            return ASortedMap.this.firstKey();
        }

        @Override
        public K last() {
            return ASortedMap.this.lastKey();
        }

        @Override
        protected ASortedSet<K> subset(K begin, boolean bottom, K end, boolean top) {
            // The range is built from the submap's key set, so the subset stays backed by this
            // map.
            return ASortedMap.this.submap(begin, bottom, end, top).keySet();
        }

        @Override
        public ListIterator<K> iterator(K from) {
            return IteratorUtils.map(ASortedMap.this.entryIterator(from), (entry) -> entry.getKey());
        }

        @Override
        public ListIterator<K> iterator() {
            return IteratorUtils.map(ASortedMap.this.entryIterator(), (entry) -> entry.getKey());
        }

    }

    /**
     * Live values in key order; contains goes through the linear containsValue scan.
     */
    protected class ValuesCollection extends ACollection<V> {

        public ValuesCollection() {
        }

        @Override
        public Iterator<V> iterator() {
            return new ValuesIterator<>(ASortedMap.this.entryIterator());
        }

        @Override
        public boolean contains(Object key) {
            return ASortedMap.this.containsValue(key);
        }

        @Override
        public int size() {
            return ASortedMap.this.size();
        }

        @Override
        public void clear() {
            ASortedMap.this.clear();
        }

    }

    /**
     * Adapts an entry iterator to its values. Index calls and remove pass straight through, so
     * remove deletes the whole entry from the underlying map.
     */
    protected static class ValuesIterator<K, V> extends AListIterator<V> {

        private final ListIterator<Entry<K, V>> adapter;

        public ValuesIterator(ListIterator<Entry<K, V>> riv) {
            this.adapter = riv;
        }

        @Override
        public V next() {
            return adapter.next().getValue();
        }

        @Override
        public V previous() {
            return adapter.previous().getValue();
        }

        @Override
        public boolean hasNext() {
            return adapter.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return adapter.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return adapter.nextIndex();
        }

        @Override
        public int previousIndex() {
            return adapter.previousIndex();
        }

        @Override
        public void remove() {
            adapter.remove();
        }

    }

    protected class EntrySet extends ASortedSet<Entry<K, V>> {

        public EntrySet() {
            this(ASortedMap.this);
        }

        public EntrySet(ASortedMap<K, V> that) {
            // Entries are ordered by key alone through the map's compare, and values never affect
            // the order.
            super((a, b) -> that.compare(a.getKey(), b.getKey()));
        }

        @Override
        public ListIterator<Entry<K, V>> iterator() {
            return ASortedMap.this.entryIterator();
        }

        @Override
        public ListIterator<Entry<K, V>> iterator(Entry<K, V> from) {
            return ASortedMap.this.entryIterator(from.getKey());
        }

        @Override
        public boolean contains(Object object) {
            if (!(object instanceof Entry<?, ?>)) {
                return false;
            }
            Entry<K, V> entry = (Entry<K, V>) object;
            // True only when the stored entry for that key equals the given one, key and value
            // alike; a missing key makes findEntry return null.
            return entry.equals(ASortedMap.this.findEntry(entry.getKey()));
        }

        @Override
        public boolean remove(Object object) {
            if (!(object instanceof Entry<?, ?>)) {
                return false;
            }
            Entry<K, V> entry = (Entry<K, V>) object;
            // The entry is removed by key, and only after its value matches the stored entry's
            // value.
            Entry<K, V> found = ASortedMap.this.findEntry(entry.getKey());
            if (found != null && CompareUtils.equals(entry.getValue(), found.getValue())) {
                ASortedMap.this.remove(found.getKey());
                return true;
            }

            return false;
        }

        @Override
        public int size() {
            return ASortedMap.this.size();
        }

        @Override
        public void clear() {
            ASortedMap.this.clear();
        }

        @Override
        public Entry<K, V> first() {
            Entry<K, V> entry = ASortedMap.this.firstEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        public Entry<K, V> last() {
            Entry<K, V> entry = ASortedMap.this.lastEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        protected ASortedSet<Entry<K, V>> subset(Entry<K, V> begin, boolean bottom, Entry<K, V> end, boolean top) {
            // Null entry bounds become null keys, which submap reads together with the bottom and
            // top flags.
            final K begkey = null == begin ? null : begin.getKey();
            final K endkey = null == end ? null : end.getKey();
            return ASortedMap.this.submap(begkey, bottom, endkey, top).entrySet();
        }
    }

    /**
     * Range view over the enclosing map. Subclasses supply lookups and iterators limited to the
     * range, while writes are checked with inside and then passed to the enclosing map.
     */
    protected abstract class ASubmap extends ASortedMap<K, V> implements Serializable {

        private static final long serialVersionUID = 1L;

        K begin, end;

        boolean bottom, top;

        public ASubmap(K begin, boolean bottom, K end, boolean top) {
            super(ASortedMap.this.acmp);

            // Order is checked only when both sides are bounded. begin equal to end is allowed and
            // gives an empty range.
            if (!bottom && !top && CompareUtils.cmp(ASortedMap.this.acmp, begin, end) > 0) {
                throw new IllegalArgumentException("Start key (" + begin + ") is larger than end key (" + end + ")");
            }
            this.begin = begin;
            this.bottom = bottom;
            this.end = end;
            this.top = top;
        }

        @Override
        protected abstract Entry<K, V> findEntry(K key);

        @Override
        protected abstract Entry<K, V> firstEntry();

        @Override
        protected abstract Entry<K, V> lastEntry();

        @Override
        protected abstract ListIterator<Entry<K, V>> entryIterator();

        @Override
        protected abstract ListIterator<Entry<K, V>> entryIterator(K key);

        /**
         * Tests the half-open range [begin, end). With begin 10 and end 20, keys 10 and 19 are
         * inside and 20 is not; a ClassCastException counts as outside.
         */
        protected final boolean inside(K key) {
            try {
                return (bottom || compare(key, begin) >= 0) && (top || compare(key, end) < 0);
            } catch (ClassCastException ex) {
                return false;
            }
        }

        @Override
        public final void clear() {
            // Removing through the submap's own iterator deletes only in-range entries of the
            // parent.
            ListIterator<Entry<K, V>> iterator = entryIterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }

        @Override
        public final V put(K key, V value) {
            if (!inside(key)) {
                // The message writes "-" for an unbounded side, for example "[10, -)".
                throw new IllegalArgumentException("Key (" + key + ") out of range [" + (bottom ? "-" : String.valueOf(begin)) + ", " + (top ? "-" : String.valueOf(end)) + ")");
            }
            return ASortedMap.this.put(key, value);
        }

        @Override
        public final V remove(Object key) {
            // Out-of-range keys return null without touching the parent, so this view cannot
            // delete outside its range.
            if (!inside((K) key)) {
                return null;
            }
            return ASortedMap.this.remove(key);
        }

        @Override
        public final int size() {
            // The size is counted by walking the iterator on every call, so it costs time linear
            // in the range.
            return IteratorUtils.size(entryIterator());
        }

        @Override
        public final boolean isEmpty() {
            return !entryIterator().hasNext();
        }

        @Override
        protected final ASortedMap<K, V> submap(K begin, boolean bottom, K end, boolean top) {
            if (this.top && this.bottom) {
                // This submap is unbounded, so the parent map builds the result directly.
                return ssubmap(begin, bottom, end, top);
            }

            // The result is unbounded on a side only when both this submap and the request are
            // unbounded there.
            boolean rbottom = this.bottom && bottom,
                    rtop = this.top && top;

            // Each side that stays bounded combines the requested key with this submap's own
            // bound, through lower for end and higher for begin.
            if (!rtop) {
                end = lower(end, this.end);
            }

            if (!rbottom) {
                begin = higher(begin, this.begin);
            }

            // A fully bounded submap whose combined bounds are the very same key objects returns
            // itself instead of building a new view.
            if (!this.top && !this.bottom && begin == this.begin && end == this.end) {
                return this;
            }

            // If combining leaves begin above end, for example begin 25 and end 20, end is moved
            // to begin, giving the empty range [25, 25) instead of the constructor throwing.
            if (!rbottom && !rtop && compare(begin, end) > 0) {
                end = begin;
            }

            // Construct the return submap.
            return ssubmap(begin, rbottom, end, rtop);
        }

        private ASortedMap<K, V> ssubmap(K begin, boolean bottom, K end, boolean top) {
            return ASortedMap.this.submap(begin, bottom, end, top);
        }
    }

}
