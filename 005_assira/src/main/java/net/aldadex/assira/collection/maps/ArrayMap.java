/*
 * Sorted-array map: keys and values sit in two parallel arrays kept in comparator order. Lookups,
 * puts and removals find a slot by binary search over the first size elements, then shift the tail
 * with System.arraycopy. The key, value and entry views and their iterators read the live arrays
 * by index and delete through removeAt, so changes made through them show in the map at once. The
 * array constructor copies and sorts its inputs, while the SortedMap constructor takes the
 * source's iteration order as already sorted. Capacity can exceed size, and trim shrinks the
 * arrays.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedMap;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArraySort;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.generic.CompareUtils;

public class ArrayMap<K, V> extends AMap<K, V> implements BlockMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Runtime component type of the key array. get, containsKey and both remove methods test the
     * argument against it before the unchecked cast to K, so a key of another type, or null, is a
     * miss and never reaches the comparator. The SortedMap constructor sets it to Object, which
     * accepts every non-null key.
     */
    private final Class<?> type;
    private K[] keys;
    private V[] vars;
    /**
     * Number of live entries; slots from size up to capacity hold null.
     */
    private int size;
    private final Comparator<? super K> cmp;

    public ArrayMap(K[] keys, V[] vars) {
        this(keys, vars, (Comparator<? super K>) CompareUtils.comparator());
    }

    @SuppressWarnings("uncheked")
    public ArrayMap(K[] keys, V[] vars, Comparator<? super K> comparator) {
        this.type = keys.getClass().getComponentType();
        this.keys = keys.clone();
        this.vars = vars.clone();
        // Size is taken from the value array, so both arrays are expected to have the same length.
        this.size = vars.length;
        this.cmp = comparator;

        // Sorting once here is what makes every later binarySearch over [0, size) valid.
        this.sort();
    }

    @SuppressWarnings("uncheked")
    public ArrayMap(SortedMap<K, V> map) {
        final int n = map.size();
        final Object[] k = new Object[n], v = new Object[n];

        int i = 0;

        for (Entry<K, V> e : map.entrySet()) {
            k[i] = e.getKey();
            v[i] = e.getValue();
            i++;
        }

        // Entries arrive already in the source map's comparator order, so no sort is done.
        this.type = Object.class;
        this.keys = (K[]) k;
        this.vars = (V[]) v;
        this.size = vars.length;
        // A SortedMap in natural order reports a null comparator, and Arrays.binarySearch then
        // falls back to natural ordering.
        this.cmp = map.comparator();
    }

    private void sort() {
        // Sorts the index range [0, size) with an index-based comparator. The swap callback moves
        // a key and its value together, so the pairs stay aligned.
        NativeArraySort.quickSort(0, size,
                (a, b) -> cmp.compare(keys[a], keys[b]),
                (a, b) -> {
                    swap(keys, a, b);
                    swap(vars, a, b);
                });
    }

    private static <T> void swap(T[] array, int a, int b) {
        T t = array[a];
        array[a] = array[b];
        array[b] = t;
    }

    @Override
    public int capacity() {
        return keys.length;
    }

    @Override
    public boolean trim() {
        return this.trim(size);
    }

    @Override
    public boolean trim(int n) {
        // Example: with capacity 10 and size 4, trim() slices both arrays to length 4 and returns
        // true. trim(12) returns false and leaves the arrays alone, and trim(3) throws.
        if (n > capacity()) {
            return false;
        }

        if (n < size) {
            throw new IllegalArgumentException(String.format("n= %d is too small (size=%d)", n, size));
        }

        this.keys = ArrayUtils.slice(keys, 0, n);
        this.vars = ArrayUtils.slice(vars, 0, n);

        return true;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new EntryIterator(0);
            }

            @Override
            public int size() {
                return ArrayMap.this.size;
            }

            @Override
            public boolean remove(Object object) {
                // An entry is removed only when both its key and its value match, through
                // remove(key, value).
                if (object instanceof Entry<?, ?>) {
                    Entry<?, ?> entry = (Entry<?, ?>) object;
                    return ArrayMap.this.remove(entry.getKey(), entry.getValue());
                }

                return false;
            }

            @Override
            public void clear() {
                ArrayMap.this.clear();
            }
        };
    }

    @Override
    public Collection<V> values() {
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
                return ArrayMap.this.size;
            }

            @Override
            public V get(int index) {
                if ((index < 0) || (index >= ArrayMap.this.size)) {
                    throw new IndexOutOfBoundsException(index + " out of bound " + ArrayMap.this.size);
                }

                return ArrayMap.this.vars[index];
            }
        };
    }

    @Override
    public Set<K> keySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                return new KeyIterator(0);
            }

            @Override
            public int size() {
                return ArrayMap.this.size;
            }

            @Override
            public boolean contains(Object o) {
                return ArrayMap.this.containsKey(o);
            }

            @Override
            public boolean remove(Object o) {
                // Map.remove returns the old value, which may itself be null, so success is judged
                // by whether size dropped.
                int prev = ArrayMap.this.size;
                ArrayMap.this.remove(o);
                return prev != ArrayMap.this.size;
            }

            @Override
            public void clear() {
                ArrayMap.this.clear();
            }
        };
    }

    @Override
    public V get(Object key) {
        if (!type.isInstance(key)) {
            return null;
        }

        // Searches only the live prefix [0, size), since the slots beyond it are null.
        int i = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
        return i < 0 ? null : vars[i];
    }

    @Override
    public boolean containsKey(Object key) {
        if (!type.isInstance(key)) {
            return false;
        }

        int i = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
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
    public V remove(Object key) {
        if (!type.isInstance(key)) {
            return null;
        }

        final int pos = Arrays.binarySearch(keys, 0, size, (K) key, cmp);

        if (pos < 0) {
            return null;
        }

        final V prev = vars[pos];
        removeAt(pos);
        return prev;
    }

    @Override
    public boolean remove(Object key, Object value) {
        if (!type.isInstance(key)) {
            return false;
        }

        final int pos = Arrays.binarySearch(keys, 0, size, (K) key, cmp);

        if (pos < 0) {
            return false;
        }

        // The search may land on any one of several adjacent equal keys. After checking the hit,
        // the code scans left and then right while keys stay equal, and removes the first slot
        // whose value matches.
        if (CompareUtils.equals(value, vars[pos])) {
            removeAt(pos);
            return true;
        }

        for (int s = pos - 1; (s >= 0) && keys[s].equals(key); s--) {
            if (CompareUtils.equals(value, vars[s])) {
                removeAt(s);
                return true;
            }
        }

        for (int s = pos + 1; (s < size) && keys[s].equals(key); s++) {
            if (CompareUtils.equals(value, vars[s])) {
                removeAt(s);
                return true;
            }
        }

        return false;
    }

    @Override
    public V put(K key, V value) {
        // Example: with keys [a, c], put(b) makes binarySearch return -2, so -pos - 1 = 1 and b is
        // inserted at index 1 with c shifted right. An existing key only has its value replaced,
        // and the old value is returned.
        int pos = Arrays.binarySearch(keys, 0, size, key, cmp);

        if (pos >= 0) {
            final V prev = vars[pos];
            vars[pos] = value;
            return prev;
        }

        addAt(-pos - 1, key, value);
        return null;
    }

    @Override
    public void clear() {
        // Nulls the whole capacity, not just the live prefix, and keeps the arrays' length.
        size = 0;
        Arrays.fill(keys, null);
        Arrays.fill(vars, null);
    }

    /**
     * Example: with size 5, removeAt(1) gives shift = 3, moving indices 2..4 down to 1..3. The
     * stale slot 4 is then nulled and size becomes 4.
     */
    private void removeAt(int index) {
        final int shift = size - index - 1;

        if (shift > 0) {
            System.arraycopy(keys, index + 1, keys, index, shift);
            System.arraycopy(vars, index + 1, vars, index, shift);
        }

        size -= 1;
        keys[size] = null;
        vars[size] = null;
    }

    private void addAt(int index, K key, V value) {
        // Requests room for one more entry before the shift; the returned arrays replace the
        // fields.
        keys = ArrayAllocator.grow(keys, size + 1);
        vars = ArrayAllocator.grow(vars, size + 1);

        // shift is 0 when appending at the end, so no copy is made.
        final int shift = size - index;

        if (shift > 0) {
            System.arraycopy(keys, index, keys, index + 1, shift);
            System.arraycopy(vars, index, vars, index + 1, shift);
        }

        keys[index] = key;
        vars[index] = value;
        size += 1;
    }

    /**
     * Supplies size, element access and removal to RandomAccessIterator by index. Removal calls
     * removeAt, which shifts every later entry down by one.
     */
    private class EntryIterator extends RandomAccessIterator<Entry<K, V>> {

        public EntryIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return ArrayMap.this.size;
        }

        @Override
        protected Entry<K, V> get(int index) {
            return new AMEntry(index);
        }

        @Override
        protected void remove(int index) {
            ArrayMap.this.removeAt(index);
        }
    }

    private class KeyIterator extends RandomAccessIterator<K> {

        public KeyIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return ArrayMap.this.size;
        }

        @Override
        protected K get(int index) {
            return ArrayMap.this.keys[index];
        }

        @Override
        protected void remove(int index) {
            ArrayMap.this.removeAt(index);
        }
    }

    private class ValueIterator extends RandomAccessIterator<V> {

        public ValueIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return ArrayMap.this.size;
        }

        @Override
        protected V get(int index) {
            return ArrayMap.this.vars[index];
        }

        @Override
        protected void remove(int index) {
            ArrayMap.this.removeAt(index);
        }
    }

    /**
     * Entry view bound to an array index, not a copy. getKey, getValue and setValue read and write
     * whatever the slot holds at the time of the call, so after an insertion or removal shifts
     * entries, the same object refers to a different pair.
     */
    private class AMEntry extends AEntry<K, V> {

        private final int index;

        public AMEntry(int index) {
            this.index = index;
        }

        @Override
        public K getKey() {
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
