/*
 * Keeps int keys and their values in two parallel arrays, sorted by the comparator, and finds keys
 * by binary search over the first size slots. The constructor copies and sorts its inputs. put
 * inserts at the search's insertion point and shifts later slots right, while removal shifts them
 * left and clears the freed slot. The keys, values and entries views, their iterators and the
 * entries all read the live arrays by index, and their removals go through $remove.
 */
package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArraySearch;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArraySort;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIntIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.collection.sets.AIntSet;
import net.aldadex.assira.collection.sets.IntSet;
import net.aldadex.assira.generic.CompareUtils;

public class IntArrayMap<V> extends AIntMap<V> implements BlockMap<Integer, V> {

    private static final long serialVersionUID = 1L;

    /**
     * vars[i] is the value for keys[i]. Only the first size slots count, and they stay sorted by
     * cmp so that binary search works.
     */
    private int[] keys;
    private V[] vars;
    private int size;

    /**
     * Used both to sort in the constructor and for every binary search, so the search always sees
     * the same order the arrays were sorted in.
     */
    private final IntComparator cmp;

    public IntArrayMap(int[] keys, V[] vars) {
        this(keys, vars, IntComparator.ASC);
    }

    public IntArrayMap(int[] keys, V[] vars, IntComparator comparator) {
        this.keys = keys.clone();
        this.vars = vars.clone();
        // size comes from the values array, and sorting covers only slots 0 to size.
        this.size = vars.length;
        this.cmp = comparator;
        sort();
    }

    /**
     * Sorts index positions: the comparator looks at keys, and the swapper exchanges both arrays
     * at once so each key stays beside its value. Duplicate keys from the constructor are kept and
     * end up adjacent.
     */
    private void sort() {
        NativeArraySort.quickSort(0, size,
            (IntComparator & Serializable) (a, b) -> cmp.compare(keys[a], keys[b]),
            (a, b) -> {
                swap(keys, a, b);
                swap(vars, a, b);
            }
        );
    }
    
    private static <T> void swap(int keys[], int a, int b) {
        int t = keys[a];
        keys[a] = keys[b];
        keys[b] = t;
    }

    private static <T> void swap(T vars[], int a, int b) {
        T t = vars[a];
        vars[a] = vars[b];
        vars[b] = t;
    }

    /**
     * The allocated length, which can exceed size after $add has grown the arrays.
     */
    public int capacity() {
        return keys.length;
    }

    public boolean trim() {
        return trim(size);
    }

    /**
     * Returns false and changes nothing when n exceeds capacity, and throws when n would drop live
     * slots. For example, with size 3 and capacity 8, trim() cuts both arrays to length 3, and
     * trim(10) returns false.
     */
    public boolean trim(int n) {
        if (n > capacity()) {
            return false;
        }

        if (n < size) {
            throw new IllegalArgumentException(String.format("n= %d is too small (size=%d)", n, size));
        }

        keys = ArrayUtils.slice(keys, 0, n);
        vars = ArrayUtils.slice(vars, 0, n);

        return true;
    }

    @Override
    public Set<IntEntry<V>> fastEntrySet() {

        // Backed by the map: removal passes the entry's key and value to the map's two-argument
        // remove, so only an exact pair is removed.
        return new AbstractSet<IntEntry<V>>() {

            @Override
            public Iterator<IntEntry<V>> iterator() {
                return new EntryIterator(0);
            }

            @Override
            public int size() {
                return size;
            }

            @Override
            public boolean remove(Object object) {
                if (object instanceof Map.Entry) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
                    return IntArrayMap.this.remove(entry.getKey(), entry.getValue());
                }

                return false;
            }

            @Override
            public void clear() {
                IntArrayMap.this.clear();
            }
        };
    }

    @Override
    public Collection<V> values() {

        // A list in key order. get checks the index against size rather than capacity, so unused
        // tail slots are never exposed.
        return new AbstractList<V>() {

            @Override
            public Iterator<V> iterator() {
                return new ValueIterator(0);
            }

            @Override
            public ListIterator<V> listIterator(int index) {
                return new ValueIterator(index);
            }

            @Override
            public int size() {
                return size;
            }

            @Override
            public V get(int index) {
                if (index >= 0 && index < size) {
                    return vars[index];
                }
                throw new IndexOutOfBoundsException(index + " out of bound " + size);
            }
        };
    }

    @Override
    public IntSet keySet() {

        return new AIntSet() {

            @Override
            public IntIterator iterator() {
                return new KeyIterator(0);
            }

            @Override
            public int size() {
                return size;
            }

            @Override
            public boolean contains(Object o) {
                return containsKey(o);
            }

            // The change is detected through size because the removed value itself may be null.
            @Override
            public boolean remove(Object o) {
                int prev = size;
                IntArrayMap.this.remove(o);
                return prev != size;
            }

            @Override
            public void clear() {
                IntArrayMap.this.clear();
            }
        };
    }

    @Override
    public V get(int key) {

        // A negative result means the key is absent; put decodes the same result into an insertion
        // point.
        int i = ArraySearch.binarySearch(keys, 0, size, key, cmp);

        return i < 0 ? null : vars[i];
    }

    @Override
    public boolean containsKey(int key) {
        int i =  ArraySearch.binarySearch(keys, 0, size, key, cmp);
        return i >= 0;
    }

    @Override
    public boolean containsValue(Object value) {

        if (value == null) {
            for (int i = 0; i < size; i++) {
                if (vars[i] == null) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (value.equals(vars[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public V remove(int key) {

        int pos = ArraySearch.binarySearch(keys, 0, size, key, cmp);
        if (pos < 0) {
            return null;
        }

        V prev = vars[pos];
        $remove(pos);
        return prev;
    }

    @Override
    public boolean remove(int key, Object value) {

        int pos = ArraySearch.binarySearch(keys, 0, size, key, cmp);
        if (pos < 0) {
            return false;
        }

        // With duplicate keys, the search may land on any slot of the run, so the matching value
        // may sit next to it. It checks the hit, then scans left, then right, while keys are
        // equal. For example, with keys [2,5,5,5] and a hit at 2, removing (5, value of slot 3)
        // checks 2, then 1, then 3.
        if (CompareUtils.equals(value, vars[pos])) {
            $remove(pos);
            return true;
        }

        for (int s = pos - 1; s >= 0 && keys[s] == key; s--) {
            if (CompareUtils.equals(value, vars[s])) {
                $remove(s);
                return true;
            }
        }

        for (int s = pos + 1; s < size && keys[s] == key; s++) {
            if (CompareUtils.equals(value, vars[s])) {
                $remove(s);
                return true;
            }
        }

        return false;
    }

    @Override
    public V put(int key, V value) {

        // An existing key has its value replaced in place with no change to size. Otherwise the
        // pair is inserted at -pos-1: for keys [1,4,9], put(5) gets -3 from the search and inserts
        // at 2, giving [1,4,5,9].
        int pos = ArraySearch.binarySearch(keys, 0, size, key, cmp);

        if (pos >= 0) {
            V prev = vars[pos];
            vars[pos] = value;
            return prev;
        }

        $add(-pos - 1, key, value);
        return null;
    }

    @Override
    public void clear() {
        // Clears the whole arrays, not just the live part, and keeps the capacity.
        size = 0;
        Arrays.fill(keys, 0);
        Arrays.fill(vars, null);
    }

    private void $remove(int index) {

        // shift is the number of slots after index; for example, size 5 and index 1 give 3 slots
        // moved left by one. The vacated last slot is then cleared so that it keeps no old value.
        int shift = size - index - 1;
        if (shift > 0) {

            System.arraycopy(keys, index + 1, keys, index, shift);
            System.arraycopy(vars, index + 1, vars, index, shift);

        }
        
        size--;
        keys[size] = 0;
        vars[size] = null;
    }

    private void $add(int index, int key, V value) {

        // Room for size + 1 slots is requested from ArrayAllocator.grow before the shift, because
        // the shift writes up to slot size.
        keys = ArrayAllocator.grow(keys, size + 1);
        vars = ArrayAllocator.grow(vars, size + 1);

        int shift = size - index;
        if (shift > 0) {

            System.arraycopy(keys, index, keys, index + 1, shift);
            System.arraycopy(vars, index, vars, index + 1, shift);

        }

        keys[index] = key;
        vars[index] = value;
        size++;

    }

    /**
     * Yields a PEntry that reads the arrays at its index when used, and removes through $remove,
     * so the map shifts and shrinks exactly as it does for remove(key).
     */
    private class EntryIterator extends RandomAccessIterator<IntEntry<V>> {

        public EntryIterator(int index) {
            super(index);
        }

        protected int size() {
            return size;
        }

        @Override
        protected IntEntry<V> get(int index) {
            return new PEntry(index);
        }

        protected void remove(int index) {
            $remove(index);
        }
    }

    private class KeyIterator extends RandomAccessIntIterator {

        public KeyIterator(int index) {
            super(index);
        }

        protected int size() {
            return size;
        }

        protected int get(int index) {
            return keys[index];
        }

        protected void remove(int index) {
            $remove(index);
        }
    }

    private class ValueIterator extends RandomAccessIterator<V> {

        public ValueIterator(int index) {
            super(index);
        }

        protected int size() {
            return size;
        }

        @Override
        protected V get(int index) {
            return vars[index];
        }

        protected void remove(int index) {
            $remove(index);
        }
    }

    /**
     * Bound to a slot index rather than a pair, so a later insert or removal that shifts slots
     * changes what it reads. setValue writes in place and leaves the key, and so the order,
     * unchanged.
     */
    private class PEntry extends AIntEntry<V> {

        private final int index;

        public PEntry(int index) {
            this.index = index;
        }

        @Override
        public int getIntKey() {
            return keys[index];
        }

        @Override
        public V getValue() {
            return vars[index];
        }

        @Override
        public V setValue(V value) {
            V prev = vars[index];
            vars[index] = value;
            return prev;
        }

    }

}
