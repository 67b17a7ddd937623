/*
 * Supplies test values by integer index and variant number, and leaves the value, comparison and
 * hash logic to subclasses. item, list, range and urange wrap computed values as TItem records in
 * a TItems list that stays bound to its source collection. TItems turns that list into arrays,
 * lists or int collections, and can sort or shuffle it. The comparator exposes the subclass cmp
 * and hash as one HashComparator. asIdentity returns a view that caches each value on first
 * request and orders values by the index they were first asked for.
 */
package net.aldadex.test.data;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.HashComparator;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.maps.OpenMap;

public abstract class TCollection<T> implements Serializable {

    /**
     * Forwards to the overridable hash and cmp, so each subclass defines the equality and ordering
     * this comparator reports.
     */
    private final HashComparator<T> kcmp = new HashComparator<T>() {
        @Override
        public int hashCode(T object) {
            return TCollection.this.hash(object);
        }

        @Override
        public int compare(T a, T b) {
            return TCollection.this.cmp(a, b);
        }
    };

    /**
     * n picks a variant of the value at index; urange is the only caller here that asks for n = 1,
     * and the subclasses shown reject any nonzero n.
     */
    protected abstract T value(int index, int n);

    protected abstract int cmp(T a, T b);

    protected abstract int hash(T key);

    protected T value(int index) {
        return value(index, 0);
    }

    public HashComparator<T> comparator() {
        return this.kcmp;
    }

    public TItem<T> item(int index) {
        return item(index, 0);
    }

    public TItem<T> item(int index, int n) {
        return new TItem<>(index, this.value(index, n));
    }

    /**
     * Items appear in argument order, and repeated indexes produce repeated items.
     */
    public TItems<T> list(int... indexes) {
        TItems<T> ret = new TItems<>(this);
        for (int i = 0; i < indexes.length; i++) {
            ret.data.add(item(indexes[i]));
        }
        return ret;
    }

    public TItems<T> range(int begin, int end) {
        TItems<T> ret = new TItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(item(i));
        }
        return ret;
    }

    public TItems<T> range(int count) {
        return range(0, count);
    }

    /**
     * Adds three items per index: two with variant 0, then one with variant 1. For example,
     * urange(0, 2) gives (0,0), (0,0), (0,1), (1,0), (1,0), (1,1). It only works with subclasses
     * whose value accepts n = 1.
     */
    public TItems<T> urange(int begin, int end) {
        TItems<T> ret = new TItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(item(i, 0));
            ret.data.add(item(i, 0));
            ret.data.add(item(i, 1));
        }
        return ret;
    }

    @SuppressWarnings("SuspiciousGetterSetter")
    public TItems<T> urange(int count) {
        return urange(0, count);
    }

    public TCollection<T> asIdentity() {
        return new TIdentityCollection();
    }

    /**
     * The returned function maps n to an array of the values at indexes 0 through n-1.
     */
    public IntFunction<T[]> asRangeGenerator() {
        return n -> this.range(n).values();
    }

    public static final class TItems<T> implements Iterable<TItem<T>> {

        protected final TCollection<T> that;
        protected final List<TItem<T>> data = new ArrayList<>();

        protected TItems(TCollection<T> that) {
            this.that = that;
        }

        public int[] indexes() {
            int[] array = new int[data.size()];
            for (int i = 0, n = data.size(); i < n; i++) {
                array[i] = data.get(i).index();
            }
            return array;
        }

        @SuppressWarnings("unchecked")
        public T[] values() {
            // The array component type is the runtime class of value(0), not T. Every stored value
            // must be assignable to that class or the store fails. value(0) is computed even when
            // the list is empty.
            T[] array = (T[]) ArrayAllocator.forComponent(that.value(0).getClass(), data.size());
            for (int i = 0, n = data.size(); i < n; i++) {
                array[i] = data.get(i).value();
            }
            return array;
        }

        public int[] valuesInt() {
            int[] array = new int[data.size()];
            for (int i = 0, n = data.size(); i < n; i++) {
                array[i] = data.get(i).valueInt();
            }
            return array;
        }

        /**
         * Sorts a copy by item value and returns it; the receiver keeps its order.
         */
        public TItems<T> sort(Comparator<T> cmp) {
            TItems<T> items = new TItems<>(this.that);
            items.data.addAll(this.data);
            items.data.sort((a, b) -> cmp.compare(a.value(), b.value()));
            return items;
        }

        /**
         * Unlike sort, reorders this list in place and returns it. The same seed always gives the
         * same permutation for a list of the same size.
         */
        public TItems<T> shuffle(long seed) {
            NativeArrayUtils.shuffle(new Random(seed), this.data.size(), ListUtils.swapper(this.data));
            return this;
        }

        /**
         * Appends to this list rather than building a new one, so calls can be chained.
         */
        public TItems<T> item(int item) {
            this.data.add(that.item(item, 0));
            return this;
        }

        public TItems<T> item(int item, int n) {
            this.data.add(that.item(item, n));
            return this;
        }

        @Override
        public Iterator<TItem<T>> iterator() {
            return data.iterator();
        }

        public TItem<T> at(int index) {
            return data.get(index);
        }

        /**
         * Adds values in list order; target decides what happens to duplicates.
         */
        public <C extends Collection<T>> C into(C target) {
            for (TItem<T> item: this.data) {
                target.add(item.value());
            }
            return target;
        }

        public List<T> intoList() {
            return this.into(new ArrayList<>());
        }

        public <C extends IntCollection> C intoInt(C target) {
            for (TItem<T> item: this.data) {
                target.add(item.valueInt());
            }
            return target;
        }

        public void dump(PrintStream out) {
            out.printf("TItems(%d)%n", data.size());
            for (int i = 0, n = data.size(); i < n; i++) {
                out.printf(" - %3d. %s%n", i, data.get(i).value());
            }
        }

    }

    /**
     * Pairs a value with the index it was produced from, so tests can trace an item back after
     * sorting or shuffling.
     */
    public static final class TItem<T> {

        private final int index;
        private final T value;

        protected TItem(int index, T value) {
            this.index = index;
            this.value = value;
        }

        public int index() {
            return index;
        }

        public T value() {
            return value;
        }

        public int valueInt() {
            // Casts the generic value to int. This works only when the value is an Integer; any
            // other value makes the cast throw.
            return (int) value;
        }

        public <C extends Collection<T>> C into(C target) {
            target.add(value());
            return target;
        }

        public <C extends IntCollection> C intoInt(C target) {
            target.add(valueInt());
            return target;
        }
    }

    /**
     * Serves each index from a cache filled on first request, and keeps a reverse map from value
     * to index for ordering. Hashes use object identity.
     */
    private class TIdentityCollection extends TCollection<T> {

        private final OpenMap<Integer, TItem<T>> emap = new OpenMap<>();
        private final OpenMap<T, Integer> imap = new OpenMap<>();

        private TItem<T> iitem(int index, int n) {
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }
            // Caching means repeated requests for an index return the same object. Without it, the
            // identity hash would differ between calls for that index.
            if (!emap.containsKey(index)) {
                TItem<T> item = TCollection.this.item(index);
                emap.put(index, item);
                imap.put(item.value(), index);
            }
            return emap.get(index);
        }

        @Override
        protected T value(int index, int n) {
            return iitem(index, n).value();
        }

        @Override
        protected int cmp(T a, T b) {
            // Orders by first-request index; a value never produced by this view counts as index
            // 0. For example, values from indexes 3 and 5 compare as -2.
            return imap.getOrDefault(a, 0) - imap.getOrDefault(b, 0);
        }

        @Override
        protected int hash(T key) {
            return System.identityHashCode(key);
        }
    }
}
