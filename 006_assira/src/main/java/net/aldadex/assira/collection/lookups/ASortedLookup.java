/*
 * Provides the shared logic of lookups that map keys of type K to int values in comparator order.
 * It is built on a few abstract entry operations that a concrete subclass supplies: findEntry,
 * locateEntry, firstEntry, lastEntry, the entry iterators and submap. The public queries, the key,
 * value and entry views, and the boxed put and remove are all built from those operations, so
 * every view reads and writes the lookup itself. ASubmap limits a lookup to a key range and passes
 * writes to the enclosing lookup after a range check. The transient modified flag is shared state:
 * the boxed put and remove read it right after calling the primitive put and removeInt, so those
 * calls must leave it set for the call just made.
 */
package net.aldadex.assira.collection.lookups;

import java.io.Serializable;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

import net.aldadex.assira.collection.AIntCollection;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.sets.ASortedSet;
import net.aldadex.assira.generic.CompareUtils;

/**
 * Abstract sorted lookup.
 *
 * @param <K> keys for type
 */
public abstract class ASortedLookup<K> extends ALookup<K> implements SortedLookup<K> {

    private static final long serialVersionUID = 2L;

    /**
     * Key ordering for this lookup. The entry views also use it to compare entries by key only,
     * and each ASubmap receives it so a view orders keys the same way as its parent.
     */
    private final Comparator<? super K> acmp;

    /**
     * Set as a side effect of the primitive put and removeInt. The boxed put and remove read it to
     * choose between null and the returned int. It is transient, so it is not serialized.
     */
    protected transient boolean modified;

    protected ASortedLookup(Comparator<? super K> comparator) {
        this.acmp = comparator;
    }

    /**
     * Returns the entry mapped to the given key.
     *
     * @param key the key to look for
     * @return the entry for the key, or null if there is none
     */
    protected abstract LookupEntry<K> findEntry(K key);

    protected abstract LookupEntry<K> locateEntry(K key);

    /**
     * Returns null when the lookup is empty; firstKey, lastKey and the entry sets' first and last
     * turn that null into NoSuchElementException.
     */
    protected abstract LookupEntry<K> firstEntry();

    protected abstract LookupEntry<K> lastEntry();

    protected abstract ListIterator<LookupEntry<K>> entryIterator();

    /**
     * Iterator positioned by the given key; the key and entry views use it for iterator(from).
     */
    protected abstract ListIterator<LookupEntry<K>> entryIterator(final K key);

    /**
     * A true bottom means no lower bound and a true top means no upper bound. Where a bound is
     * set, begin is inclusive and end is exclusive, as ASubmap.inside checks.
     */
    protected abstract SortedLookup<K> submap(K begin, boolean bottom, K end, boolean top);

    /**
     * A ClassCastException from comparing incompatible keys is reported as -1, meaning the first
     * key is smaller, instead of propagating.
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

    @Override
    public final Comparator<? super K> comparator() {
        return acmp;
    }

    @Override
    public final ASortedSet<Map.Entry<K, Integer>> entrySet() {
        return new EntrySetAdapter<>(this);
    }

    @Override
    public final ASortedSet<LookupEntry<K>> fastEntrySet() {
        return new EntrySet<>(this);
    }

    @Override
    public final ASortedSet<K> keySet() {
        return new KeySet();
    }

    @Override
    public final IntCollection values() {
        return new ValuesCollection();
    }

    @Override
    public final K firstKey() {
        LookupEntry<K> entry = firstEntry();

        if (null == entry) {
            throw new NoSuchElementException();
        }

        return entry.getKey();
    }

    @Override
    public final K lastKey() {
        LookupEntry<K> entry = lastEntry();

        if (null == entry) {
            throw new NoSuchElementException();
        }
        return entry.getKey();
    }

    @Override
    public final boolean containsValue(int value) {
        // Linear scan that reads exactly size() values. An empty lookup returns false without
        // advancing the iterator, and the cost grows with the number of entries.
        ValueIterator iterator = new ValueIterator();
        int max = size();
        while (max-- != 0) {
            if (iterator.nextInt() == value) {
                return true;
            }
        }
        return false;

    }

    @Override
    public final boolean containsKey(Object key) {
        // Unchecked cast to a type variable, so a key of the wrong type reaches findEntry as is;
        // how it fails depends on that implementation.
        return findEntry((K) key) != null;
    }

    @Override
    public SortedLookup<K> subMap(K begin, K end) {
        // Both bounds are given, so bottom and top are false: keys run from begin inclusive up to
        // end exclusive.
        return submap(begin, false, end, false);
    }

    @Override
    public SortedLookup<K> headMap(K end) {
        // Unbounded below, so the null begin is ignored because bottom is true.
        return submap(null, true, end, false);
    }

    @Override
    public SortedLookup<K> tailMap(K begin) {
        return submap(begin, false, null, true);
    }

    @Override
    public final int getInt(Object key) {
        LookupEntry<K> entry = findEntry((K) key);
        // A missing key yields defRetValue, so a stored value equal to it can't be told apart from
        // absence here; containsKey can tell them apart.
        return entry == null ? defRetValue : entry.getIntValue();
    }

    @Override
    public final Integer get(Object key) {
        LookupEntry<K> entry = findEntry((K) key);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public final Integer put(K key, Integer value) {
        // value.intValue() throws NullPointerException for a null value. When the primitive put
        // leaves modified set, null is returned in place of oldValue.
        int oldValue = put(key, value.intValue());
        return modified ? null : oldValue;
    }

    @Override
    public final Integer remove(Object key) {
        int oldValue = removeInt(key);
        // Returns the old value only when removeInt set modified; otherwise returns null, as for a
        // missing key.
        return modified ? oldValue : null;
    }

    /**
     * View of a key range of the enclosing lookup.
     */
    protected abstract class ASubmap extends ASortedLookup<K> implements Serializable {

        private static final long serialVersionUID = 2L;

        K begin;

        K end;

        boolean bottom;

        boolean top;

        public ASubmap(K begin, boolean bottom, K end, boolean top) {
            super(ASortedLookup.this.acmp);

            // Checked only when both bounds are set. For example, begin 5 with end 3 throws, while
            // begin 3 with end 3 gives an empty range.
            if (!bottom && !top && CompareUtils.cmp(acmp, begin, end) > 0) {
                throw new IllegalArgumentException("Start key (" + begin + ") is larger than end key (" + end + ")");
            }

            this.begin = begin;
            this.bottom = bottom;
            this.end = end;
            this.top = top;
            // The default is copied at construction, so a later change to the parent's default
            // does not reach this view.
            this.defRetValue = ASortedLookup.this.defRetValue;
        }

        @Override
        public final void clear() {

            // Removes only the entries this view's iterator yields, which are those in range, and
            // removes them through the iterator so the parent lookup changes in place.
            ListIterator<LookupEntry<K>> iterator = entryIterator();

            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }

        protected final boolean inside(final K key) {
            try {
                // The lower bound is inclusive and the upper bound exclusive: for the range [2,
                // 5), keys 2 and 4 are inside and 5 is not. Keys that can't be compared count as
                // outside.
                return (bottom || CompareUtils.cmp(acmp, key, begin) >= 0) && (top || CompareUtils.cmp(acmp, key, end) < 0);
            } catch (ClassCastException ex) {
                return false;
            }
        }

        @Override
        protected abstract ListIterator<LookupEntry<K>> entryIterator();

        @Override
        protected abstract ListIterator<LookupEntry<K>> entryIterator(final K key);

        @Override
        protected abstract LookupEntry<K> findEntry(final K key);

        @Override
        protected abstract LookupEntry<K> locateEntry(final K key);

        @Override
        protected abstract LookupEntry<K> firstEntry();

        @Override
        protected abstract LookupEntry<K> lastEntry();

        @Override
        public final int put(K key, int value) {
            if (!inside(key)) {
                // The flag is cleared before throwing, so a boxed caller never sees a stale flag
                // left by an earlier write.
                modified = false;
                throw new IllegalArgumentException("Key (" + key + ") out of range [" + (bottom ? "-" : String.valueOf(begin)) + ", " + (top ? "-" : String.valueOf(end)) + ")");
            }

            // Writes go to the enclosing lookup. The parent's modified flag is then copied, so
            // this view's boxed put and remove read the result of this call.
            final int ret = ASortedLookup.this.put(key, value);
            modified = ASortedLookup.this.modified;
            return ret;
        }

        @Override
        public final int removeInt(final Object key) {
            if (!inside((K) key)) {
                // An out-of-range key is not removed. The default value is returned, and because
                // modified is false, the boxed remove returns null.
                modified = false;
                return defRetValue;
            }
            final int ret = ASortedLookup.this.removeInt(key);
            modified = ASortedLookup.this.modified;
            return ret;
        }

        @Override
        public final int size() {
            // Counted by walking the range, so each call costs time in proportion to the entries
            // in range.
            return IteratorUtils.size(entryIterator());
        }

        @Override
        public final boolean isEmpty() {
            return !entryIterator().hasNext();
        }

        @Override
        public final SortedLookup<K> headMap(K end) {
            // Unbounded above, so the new end simply becomes the bound.
            if (top) {
                return submap(begin, bottom, end, false);
            } else {
                // A bounded view only narrows: an end at or beyond the current end returns this
                // view unchanged.
                return CompareUtils.cmp(acmp, end, this.end) < 0 ? submap(begin, bottom, end, false) : this;
            }
        }

        @Override
        public final SortedLookup<K> tailMap(K from) {
            if (bottom) {
                return submap(from, false, end, top);
            } else {
                // A from at or below the current begin returns this view unchanged; only a larger
                // from narrows it.
                return CompareUtils.cmp(acmp, from, begin) > 0 ? submap(from, false, end, top) : this;
            }
        }

        @Override
        public final SortedLookup<K> subMap(K begin, K end) {
            // Delegates to submap, which combines the requested bounds with this view's own
            // bounds.
            return submap(begin, false, end, false);
        }

        @Override
        protected final SortedLookup<K> submap(K begin, boolean bottom, K end, boolean top) {
            // A view with neither bound spans the whole parent, so the request passes through
            // unchanged.
            if (this.top && this.bottom) {
                return ssubmap(begin, bottom, end, top);
            }

            // The result is unbounded on a side only when both this view and the request are
            // unbounded on that side.
            boolean rbottom = this.bottom && bottom;
            boolean rtop = this.top && top;

            if (!rtop) {
                // A bounded side merges the requested bound with this view's bound through lower
                // and higher.
                end = lower(end, this.end);
            }

            if (!rbottom) {
                begin = higher(begin, this.begin);
            }

            // Reference comparison: this view is reused only when lower and higher return this
            // view's own bound objects.
            if (!this.top && !this.bottom && begin == this.begin
                    && end == this.end) {
                return this;
            }

            // Bounds that cross collapse to an empty range instead of throwing in the ASubmap
            // constructor; for example, begin 7 and end 5 become [7, 7).
            if (!rbottom && !rtop && compare(begin, end) > 0) {
                end = begin;
            }

            return ssubmap(begin, rbottom, end, rtop);
        }

        /**
         * Builds the concrete view for bounds that submap has already merged.
         */
        protected abstract SortedLookup<K> ssubmap(K begin, boolean bottom, K end, boolean top);
    }

    /**
     * Key view of the lookup.
     */
    protected class KeySet extends ASortedSet<K> {

        public KeySet() {
            super(ASortedLookup.this.comparator());
        }

        @Override
        public boolean contains(Object key) {
            return ASortedLookup.this.containsKey(key);
        }

        @Override
        public int size() {
            return ASortedLookup.this.size();
        }

        @Override
        public void clear() {
            ASortedLookup.this.clear();
        }

        @Override
        public K first() {
            return ASortedLookup.this.firstKey();
        }

        @Override
        public K last() {
            return ASortedLookup.this.lastKey();
        }

        @Override
        protected ASortedSet<K> subset(K begin, boolean bottom, K end, boolean top) {
            // Key subsets are the key views of a submap, so they still read and write this lookup.
            return ASortedLookup.this.submap(begin, bottom, end, top).keySet();
        }

        @Override
        public ListIterator<K> iterator(final K from) {
            return IteratorUtils.map(ASortedLookup.this.entryIterator(from), e -> e.getKey());
        }

        @Override
        public ListIterator<K> iterator() {
            return IteratorUtils.map(ASortedLookup.this.entryIterator(), e -> e.getKey());
        }

        @Override
        public boolean remove(final Object value) {
            // Removal is detected by a change in size rather than by remove's return value, which
            // is null both for a missing key and whenever modified is not set.
            int prev = ASortedLookup.this.size();
            ASortedLookup.this.remove(value);
            return prev != ASortedLookup.this.size();
        }

    }

    /**
     * Value view of the lookup.
     */
    protected class ValuesCollection extends AIntCollection {

        @Override
        public IntIterator iterator() {
            return new ValueIterator();
        }

        @Override
        public boolean contains(int k) {
            // Delegates to containsValue, which is a linear scan over all entries.
            return ASortedLookup.this.containsValue(k);
        }

        @Override
        public int size() {
            return ASortedLookup.this.size();
        }

        @Override
        public void clear() {
            ASortedLookup.this.clear();
        }
    }

    /**
     * Iterator over the values, backed by the entry iterator.
     */
    protected class ValueIterator implements IntListIterator {

        private final ListIterator<LookupEntry<K>> delegate;

        public ValueIterator() {
            // Takes an entry iterator at construction; the index methods and remove pass straight
            // to this delegate.
            this.delegate = ASortedLookup.this.entryIterator();
        }

        @Override
        public int nextInt() {
            return this.delegate.next().getIntValue();
        }

        @Override
        public int previousInt() {
            return this.delegate.previous().getIntValue();
        }

        @Override
        public boolean hasNext() {
            return this.delegate.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return this.delegate.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return this.delegate.nextIndex();
        }

        @Override
        public int previousIndex() {
            return this.delegate.previousIndex();
        }

        @Override
        public void remove() {
            // Removes the entry last returned from the lookup itself.
            this.delegate.remove();
        }
    }

    /**
     * Entry view of the lookup as {@link Map.Entry} elements.
     *
     * @param <K> keys for type
     */
    protected static class EntrySetAdapter<K> extends ASortedSet<Map.Entry<K, Integer>> {

        private final ASortedLookup<K> that;

        public EntrySetAdapter(ASortedLookup<K> that) {
            // Entries are ordered by key alone through the lookup's comparator; values take no
            // part in the ordering.
            super((a, b) -> that.acmp.compare(a.getKey(), b.getKey()));
            this.that = that;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ListIterator<Entry<K, Integer>> iterator() {
            // The unchecked double cast reuses the entry iterator without wrapping its elements.
            return (ListIterator<Entry<K, Integer>>) (ListIterator<?>) that.entryIterator();
        }

        @Override
        @SuppressWarnings("unchecked")
        public ListIterator<Entry<K, Integer>> iterator(final Entry<K, Integer> from) {
            // Only the key of from is used to position the iterator.
            return (ListIterator<Entry<K, Integer>>) (ListIterator<?>) that.entryIterator(from.getKey());
        }

        @Override
        public boolean contains(final Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            final Map.Entry<K, Integer> entry = (Map.Entry<K, Integer>) object;
            final LookupEntry<K> found = that.findEntry(entry.getKey());
            // The entry is found by key and then compared through the given entry's equals, so a
            // matching key with a different value does not count as contained.
            return entry.equals(found);
        }

        @Override
        public boolean remove(final Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            final Map.Entry<K, Integer> entry = (Map.Entry<K, Integer>) object;
            // A null value is rejected first, because comparing it with getIntValue() would unbox
            // null and throw NullPointerException.
            if (null == entry.getValue()) {
                return false;
            }
            final LookupEntry<K> found = that.findEntry(entry.getKey());

            if (found != null && found.getIntValue() == entry.getValue()) {
                // Removes by the stored key only after both the key and the value match.
                that.removeInt(found.getKey());
                return true;
            }

            return false;
        }

        @Override
        public int size() {
            // Counted by a full iteration on each call.
            return IteratorUtils.size(iterator());
        }

        @Override
        public boolean isEmpty() {
            return !that.entryIterator().hasNext();
        }

        @Override
        public void clear() {
            that.clear();
        }

        @Override
        public LookupEntry<K> first() {
            final LookupEntry<K> entry = that.firstEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        public LookupEntry<K> last() {
            final LookupEntry<K> entry = that.lastEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        public ASortedSet<Entry<K, Integer>> subSet(final Entry<K, Integer> begin, final Entry<K, Integer> end) {
            return subset(begin, false, end, false);
        }

        @Override
        public ASortedSet<Entry<K, Integer>> headSet(final Entry<K, Integer> end) {
            // Only the key of the given entry sets the bound; its value is ignored.
            return that.headMap(end.getKey()).entrySet();
        }

        @Override
        public ASortedSet<Entry<K, Integer>> tailSet(final Entry<K, Integer> begin) {
            return that.tailMap(begin.getKey()).entrySet();
        }

        @Override
        protected ASortedSet<Entry<K, Integer>> subset(final Entry<K, Integer> begin, boolean bottom, final Entry<K, Integer> end, boolean top) {
            // A null entry marks an unbounded side, and submap then ignores that side's key.
            final K begkey = (null == begin ? null : begin.getKey());
            final K endkey = (null == end ? null : end.getKey());
            return that.submap(begkey, bottom, endkey, top).entrySet();
        }
    }

    /**
     * Entry view of the lookup as {@link LookupEntry} elements.
     *
     * @param <K> keys for type
     */
    protected static class EntrySet<K> extends ASortedSet<LookupEntry<K>> {

        private final ASortedLookup<K> that;

        public EntrySet(ASortedLookup<K> that) {
            // Uses the same key-only ordering as EntrySetAdapter. This view returns LookupEntry
            // elements directly, and its range views come from fastEntrySet.
            super((a, b) -> that.acmp.compare(a.getKey(), b.getKey()));
            this.that = that;
        }

        @Override
        public ListIterator<LookupEntry<K>> iterator() {
            return that.entryIterator();
        }

        @Override
        public ListIterator<LookupEntry<K>> iterator(final LookupEntry<K> from) {
            return that.entryIterator(from.getKey());
        }

        @Override
        public boolean contains(final Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            final Map.Entry<K, Integer> entry = (Map.Entry<K, Integer>) object;
            final LookupEntry<K> found = that.findEntry(entry.getKey());
            return entry.equals(found);
        }

        @Override
        public boolean remove(final Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            final Map.Entry<K, Integer> entry = (Map.Entry<K, Integer>) object;
            // Uses the same null guard as EntrySetAdapter.remove, so a null value is never
            // unboxed.
            if (null == entry.getValue()) {
                return false;
            }
            final LookupEntry<K> found = that.findEntry(entry.getKey());

            if (found != null && found.getIntValue() == entry.getValue()) {
                that.removeInt(found.getKey());
                return true;
            }

            return false;
        }

        @Override
        public int size() {
            return IteratorUtils.size(iterator());
        }

        @Override
        public boolean isEmpty() {
            return !that.entryIterator().hasNext();
        }

        @Override
        public void clear() {
            that.clear();
        }

        @Override
        public LookupEntry<K> first() {
            final LookupEntry<K> entry = that.firstEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        public LookupEntry<K> last() {
            final LookupEntry<K> entry = that.lastEntry();
            if (null == entry) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        @Override
        public ASortedSet<LookupEntry<K>> subSet(final LookupEntry<K> begin, final LookupEntry<K> end) {
            return subset(begin, false, end, false);
        }

        @Override
        public ASortedSet<LookupEntry<K>> headSet(final LookupEntry<K> end) {
            // Range views keep LookupEntry elements by taking fastEntrySet from the narrowed
            // lookup.
            return that.headMap(end.getKey()).fastEntrySet();
        }

        @Override
        public ASortedSet<LookupEntry<K>> tailSet(final LookupEntry<K> begin) {
            return that.tailMap(begin.getKey()).fastEntrySet();
        }

        @Override
        protected ASortedSet<LookupEntry<K>> subset(final LookupEntry<K> begin, boolean bottom, final LookupEntry<K> end, boolean top) {
            final K begkey = (null == begin ? null : begin.getKey());
            final K endkey = (null == end ? null : end.getKey());
            return that.submap(begkey, bottom, endkey, top).fastEntrySet();
        }
    }

}
