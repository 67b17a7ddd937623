/*
 * Generates indexed test values for collection tests. A subclass supplies value(index, n), an
 * ordering and a hash, and the shared HashComparator forwards to the last two. Items pair a value
 * with the index that produced it. TItems holds an ordered list of items built by list, range or
 * urange, which can be sorted, shuffled, dumped or copied into arrays and collections. asIdentity
 * wraps the collection so that each index yields one cached object, compared by index and hashed
 * by identity.
 */
package net.aldadex.assira.test;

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

public abstract class TCollection<T> implements Serializable { // NOPMD
    /**
     * Delegates to the abstract hash and cmp, so the comparator follows whichever subclass is in
     * use, including the identity wrapper.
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

    public static final class TItem<T> {
        private final int index;
        private final T value;

        protected TItem(int index, T value) {
            this.index = index;
            this.value = value;
        }

        public int index() {
            return this.index;
        }

        public T value() {
            return this.value;
        }

        /**
         * Only valid when the value is an Integer. Otherwise the cast throws ClassCastException,
         * and a null value throws NullPointerException on unboxing.
         */
        public int valueInt() {
            return (Integer) this.value;
        }

        public <C extends Collection<T>> C into(C target) {
            target.add(this.value());
            return target;
        }

        public <C extends IntCollection> C intoInt(C target) {
            target.add(this.valueInt());
            return target;
        }
    }

    public static final class TItems<T> implements Iterable<TItem<T>> {
        protected final TCollection<T> that;
        protected final List<TItem<T>> data = new ArrayList<>();

        protected TItems(TCollection<T> that) {
            this.that = that;
        }

        public int[] indexes() {
            int[] array = new int[this.data.size()];
            int n = this.data.size();
            for (int i = 0; i < n; i++) {
                array[i] = this.data.get(i).index();
            }
            return array;
        }

        @SuppressWarnings("unchecked")
        public T[] values() {
            // The array's component type is the runtime class of the owning collection's value at
            // index 0, so that value is read even when the list is empty.
            T[] array = (T[]) ArrayAllocator.forComponent(this.that.value(0).getClass(), this.data.size());
            int n = this.data.size();
            for (int i = 0; i < n; i++) {
                array[i] = this.data.get(i).value();
            }
            return array;
        }

        public int[] valuesInt() {
            int[] array = new int[this.data.size()];
            int n = this.data.size();
            for (int i = 0; i < n; i++) {
                array[i] = this.data.get(i).valueInt();
            }
            return array;
        }

        /**
         * Returns a sorted copy and leaves this list unchanged, unlike shuffle, which reorders
         * this list in place.
         */
        public TItems<T> sort(Comparator<T> cmp) {
            TItems<T> items = new TItems<>(this.that);
            items.data.addAll(this.data);
            items.data.sort((a, b) -> cmp.compare(a.value(), b.value()));
            return items;
        }

        public TItems<T> shuffle(long seed) {
            // A fixed seed gives the same order on every run.
            NativeArrayUtils.shuffle(new Random(seed), this.data.size(), ListUtils.swapper(this.data));
            return this;
        }

        public TItems<T> item(int item) {
            this.data.add(this.that.item(item, 0));
            return this;
        }

        public TItems<T> item(int item, int n) {
            this.data.add(this.that.item(item, n));
            return this;
        }

        @Override
        public Iterator<TItem<T>> iterator() {
            return this.data.iterator();
        }

        public TItem<T> at(int index) {
            return this.data.get(index);
        }

        public <C extends Collection<T>> C into(C target) {
            for (TItem<T> item : this.data) {
                target.add(item.value());
            }
            return target;
        }

        public List<T> intoList() {
            return into(new ArrayList<>());
        }

        public <C extends IntCollection> C intoInt(C target) {
            for (TItem<T> item : this.data) {
                target.add(item.valueInt());
            }
            return target;
        }

        public void dump(PrintStream out) {
            // The positions printed are list positions, not the items' generating indexes.
            out.printf("TItems(%d)%n", this.data.size());
            int n = this.data.size();
            for (int i = 0; i < n; i++) {
                out.printf(" - %3d. %s%n", i, this.data.get(i).value());
            }
        }
    }

    protected abstract T value(int index, int n);

    protected abstract int cmp(T a, T b);

    protected abstract int hash(T value);

    protected T value(int index) {
        return this.value(index, 0);
    }

    public HashComparator<T> comparator() {
        return this.kcmp;
    }

    public TItem<T> item(int index) {
        return this.item(index, 0);
    }

    public TItem<T> item(int index, int n) {
        return new TItem<>(index, this.value(index, n));
    }

    public TItems<T> list(int... indexes) {
        TItems<T> ret = new TItems<>(this);
        for (int i = 0; i < indexes.length; i++) {
            ret.data.add(this.item(indexes[i]));
        }

        return ret;
    }

    /**
     * Indexes run from begin inclusive to end exclusive, so begin >= end yields an empty list.
     */
    public TItems<T> range(int begin, int end) {
        TItems<T> ret = new TItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(this.item(i));
        }

        return ret;
    }

    public TItems<T> range(int count) {
        return range(0, count);
    }

    /**
     * Each index contributes three items: variant 0 twice, then variant 1. For example, urange(2)
     * holds indexes 0,0,0,1,1,1 with variants 0,0,1,0,0,1.
     */
    public TItems<T> urange(int begin, int end) {
        TItems<T> ret = new TItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(this.item(i, 0));
            ret.data.add(this.item(i, 0));
            ret.data.add(this.item(i, 1));
        }

        return ret;
    }

    public TItems<T> urange(int count) {
        return urange(0, count);
    }

    public TCollection<T> asIdentity() {
        return new TIdentityCollection();
    }

    /**
     * For n = 3 the function returns the values for indexes 0, 1 and 2.
     */
    public IntFunction<T[]> asRangeGenerator() {
        return n -> range(n).values();
    }

    private class TIdentityCollection extends TCollection<T> {

        private final OpenMap<Integer, TItem<T>> emap = new OpenMap<>();
        private final OpenMap<T, Integer> imap = new OpenMap<>();

        /**
         * Builds the outer item for an index once and caches it. It also records the value's index
         * so that cmp can find it, and later calls return the same object.
         */
        private TItem<T> iitem(int index, int n) {

            // Only variant 0 is available here; any other n throws.
            if (n != 0) throw new UnsupportedOperationException("NO TEST");

            if (!this.emap.containsKey(index)) {
                this.emap.put(index, TCollection.this.item(index));
                this.imap.put(this.emap.get(index).value(), index);
            }

            return this.emap.get(index);
        }

        @Override
        protected T value(int index, int n) {
            return iitem(index, n).value();
        }

        @Override
        protected int cmp(T a, T b) {
            // Orders values by their generating index; for example, values from indexes 5 and 2
            // compare as 3. A value never produced by this wrapper has no recorded index, and
            // unboxing that null lookup throws NullPointerException.
            return this.imap.get(a) - this.imap.get(b);
        }

        @Override
        protected int hash(T value) {
            // Hashing by identity matches the cache, which hands out one object per index.
            return System.identityHashCode(value);
        }

    }

}
