/*
 * Keeps a map from keys to primitive int values as two parallel arrays, keys and vars, sorted by
 * the comparator, with only the first size slots in use. Lookups binary-search keys over that
 * prefix and read vars at the same index. Insertions and removals shift both arrays together so
 * each key stays paired with its value. The entry, key and value views, the iterators and the
 * entries all read the live arrays by index rather than holding copies, so changes made through
 * them reach the lookup directly.
 */
package net.aldadex.assira.collection.lookups;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Spliterator;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArraySort;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIntIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.collection.iterators.RandomAccessSpliterator;
import net.aldadex.assira.collection.lists.AIntList;
import net.aldadex.assira.collection.maps.BlockMap;
import net.aldadex.assira.generic.CompareUtils;

public class ArrayLookup<K> extends ALookup<K> implements BlockMap<K, Integer> {

    private static final long serialVersionUID = 1L;
    private static final Object[] EMPTY = new Object[]{};
    private static final int[] EMPTY_INT = new int[]{};
    
    /**
     * Runtime class that a key must be an instance of before lookup methods search for it; only
     * the array constructor narrows it below Object, and a null key never passes the check.
     */
    private final Class<?> type;
    private K[] keys;
    private int[] vars;
    private int size;
    private final Comparator<? super K> cmp;

    /**
     * Starts empty with capacity 0; the first put allocates room through $add.
     */
    public ArrayLookup() {
        this(CompareUtils.comparator());
    }
    
    public ArrayLookup(Comparator<? super K> cmp) {
        this.type = Object.class;
        this.keys = (K[]) EMPTY;
        this.vars = EMPTY_INT;
        this.size = 0;
        this.cmp = cmp;
    }

    public ArrayLookup(K[] keys, int[] vars) {
        this(keys, vars, CompareUtils.<K>comparator());
    }
    
    /**
     * Takes the runtime class from the key array, clones both arrays so later caller edits cannot
     * disturb the order, then sorts both arrays as pairs. The entry count is taken from the length
     * of vars.
     */
    public ArrayLookup(K[] keys, int[] vars, Comparator<? super K> comparator) {
        this.type = keys.getClass().getComponentType();
        this.keys = keys.clone();
        this.vars = vars.clone();
        this.size = vars.length;
        this.cmp = comparator;
        this.sort();
    }

    /**
     * Copies entries in the map's iteration order, then sorts them with the default comparator. A
     * null value throws NullPointerException when it is unboxed into the int array.
     */
    public ArrayLookup(Map<? extends K, ? extends Integer> values) {
        int n = values.size();
        Object[] k = new Object[n];
        int[] v = new int[n];
        int i = 0;
        for(Map.Entry<? extends K, ? extends Integer> e : values.entrySet()) {
            k[i] = e.getKey();
            v[i] = e.getValue();
            ++i;
        }
        
        this.type = Object.class;
        this.keys = (K[])k;
        this.vars = v;
        this.size = vars.length;
        this.cmp = CompareUtils.comparator();
        this.sort();
    }

    /**
     * Does not sort: it relies on the sorted map iterating in the order of its own comparator,
     * which is then kept for later searches.
     */
    public ArrayLookup(SortedMap<K, Integer> map) {
        int n = map.size();
        Object[] k = new Object[n];
        int[] v = new int[n];
        int i = 0;
        for(Map.Entry<K, Integer> e : map.entrySet()) {
            k[i] = e.getKey();
            v[i] = e.getValue();
            ++i;
        }
        
        this.type = Object.class;
        this.keys = (K[])k;
        this.vars = v;
        this.size = vars.length;
        this.cmp = map.comparator();
    }

    /**
     * Like the SortedMap constructor, takes entries in fast-entry order and keeps the source
     * comparator without re-sorting.
     */
    public ArrayLookup(SortedLookup<K> map) {
        int n = map.size();
        Object[] k = new Object[n];
        int[] v = new int[n];
        int i = 0;
        for(Lookup.LookupEntry<K> e : map.fastEntrySet()) {
            k[i] = e.getKey();
            v[i] = e.getIntValue();
            ++i;
        }
        
        this.type = Object.class;
        this.keys = (K[])k;
        this.vars = v;
        this.size = vars.length;
        this.cmp = map.comparator();
    }
    
    /**
     * Sorts by index. The comparator compares the keys at two positions, and the swapper exchanges
     * the same two slots in both arrays so the pairs stay aligned. The intersection cast makes the
     * comparator lambda serializable.
     */
    private void sort() {
        NativeArraySort.quickSort(0, size,
            (IntComparator & Serializable)(a,b) -> cmp.compare(keys[a], keys[b]),
            (a,b) -> {swap(keys, a, b); swap(vars, a, b);}
        );
    }
    
    private static void swap(int[] array, int a, int b) {
        int t = array[a];
        array[a] = array[b];
        array[b] = t;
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
        return trim(size);
    }
    
    /**
     * Resizes both arrays to exactly n slots. It returns false without change when n exceeds the
     * current capacity and rejects n below size. For example, with size 3 and capacity 8, trim(5)
     * leaves both arrays with length 5.
     */
    @Override
    public boolean trim(int n) {
        if ( n > capacity() ) return false;
        if ( n < size ) throw new IllegalArgumentException(
            String.format("n= %d is too small (size=%d)", n, size)
        );

        this.keys = ArrayUtils.slice(keys, 0, n);
        this.vars = ArrayUtils.slice(vars, 0, n);
        return true;
    }
    
    @Override
    public Set<Lookup.LookupEntry<K>> fastEntrySet() {
        // Live view: size, removal and clear all delegate to the lookup, and each entry is an
        // index-based AMEntry.
        return new AbstractSet<LookupEntry<K>>() {

            @Override
            public Iterator<LookupEntry<K>> iterator() {
                return new EntryIterator(0);
            }
            
            @Override
            public Spliterator<LookupEntry<K>> spliterator() {
                return RandomAccessSpliterator.of(size, AMEntry::new);
            }
            
            @Override
            public int size() {
                return size;
            }
            
            @Override
            @SuppressWarnings("unchecked")
            public boolean remove(Object object) {
                if(object instanceof Map.Entry) {
                    final Map.Entry<?, ?> entry = (Map.Entry<?, ?>)object;
                    // Removes only when both key and value match, using the two-argument remove.
                    return ArrayLookup.this.remove(entry.getKey(), entry.getValue());
                }
                return false;
            }
            
            @Override
            public void clear() {
                ArrayLookup.this.clear();
            }
        };
    }
    
    @Override
    public IntCollection values() {
        // List view over vars in key order. Adding and setting by index are unsupported because a
        // value cannot stand without its key, but removeInt drops the whole key/value pair at that
        // index.
        return new AIntList() {

            @Override
            public IntListIterator iterator() {
                return new ValueIterator(0);
            }
            
            @Override
            public IntListIterator listIterator(int index) {
                return new ValueIterator(index);
            }
            
            @Override
            public Spliterator<Integer> spliterator() {
                return RandomAccessSpliterator.of(size, i -> vars[i]);
            }
            
            @Override
            public int size() {
                return size;
            }
            
            @Override
            public int getInt(int index) {
                if(index< 0 || index>=size) throw new IndexOutOfBoundsException(index + " out of bound "+size);
                return vars[index];
            }
            
            @Override
            public void add(int index, int k) {
                throw new UnsupportedOperationException();
            }
            
            @Override
            public int removeInt(int index) {
                if(index< 0 || index>=size) throw new IndexOutOfBoundsException(index + " out of bound "+size);
                int prev = vars[index];
                $remove(index);
                return prev;
            }
            
            @Override
            public int set(int index, int k) {
                throw new UnsupportedOperationException();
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
            public Spliterator<K> spliterator() {
                return RandomAccessSpliterator.of(size, i -> keys[i]);
            }
            
            @Override
            public int size() {
                return size;
            }
            
            @Override
            public boolean contains(Object o) {
                return ArrayLookup.this.containsKey(o);
            }
            
            // The lookup's remove returns an int and cannot report success, so this compares size
            // before and after the call.
            @Override
            public boolean remove(Object o) {
                int prev = size;
                ArrayLookup.this.remove(o);
                return prev != size;
            }
            
            @Override
            public void clear() {
                ArrayLookup.this.clear();
            }
        };
    }

    @Override
    public int getInt(Object key) {
        // Keys of the wrong class return the default value without being passed to the comparator.
        if (!type.isInstance(key)) return defaultReturnValue();
        
        // Searches only the used prefix of the array; slots from size to capacity are null.
        int i = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
        return i < 0 ? defaultReturnValue() : vars[i];
    }

    @Override
    public boolean containsKey(Object key) {
        if (!type.isInstance(key)) return false;
        
        int i = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
        return i >= 0;
    }

    /**
     * Linear scan, because the arrays are ordered by key and not by value.
     */
    @Override
    public boolean containsValue(int value) {
        for (int i = 0; i < size; ++i) {
            if (value == vars[i]) return true;
        }
        return false;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int removeInt(Object key) {
        if (!type.isInstance(key)) return defaultReturnValue();

        int pos = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
        if (pos < 0) return defaultReturnValue();

        int prev = vars[pos];
        $remove(pos);
        return prev;
    }

    /**
     * Removes the first slot whose key matches and whose value equals the given object, after
     * boxing the stored int for the equals check.
     */
    public boolean remove(Object key, Object value) {
        if (!type.isInstance(key)) return false;

        int pos = Arrays.binarySearch(keys, 0, size, (K) key, cmp);
        if (pos < 0) return false;

        // Tries the position found by the binary search first.
        if(CompareUtils.equals(value, vars[pos])) {
            $remove(pos);
            return true;
        }

        // equal keys may lie on either side of the position found by the search
        for(int s = pos - 1; s >= 0 && keys[s].equals(key); --s) {
            if(CompareUtils.equals(value, vars[s])) {
                $remove(s);
                return true;
            }
        }
        
        for(int s = pos + 1; s < size && keys[s].equals(key); ++s) {
            if(CompareUtils.equals(value, vars[s])) {
                $remove(s);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Has no type check, so the comparator receives the key as it is. An existing key has its
     * value replaced in place and the old value returned; otherwise the key is inserted at the
     * point the search reports.
     */
    @Override
    public int put(K key, int value) {
        int pos = Arrays.binarySearch(keys, 0, size, key, cmp);
        if (pos >= 0) {
            int prev = vars[pos];
            vars[pos] = value;
            return prev;
        }
        // binarySearch returns -(insertion point) - 1 for a missing key. For example, with keys
        // [b, d], searching for c returns -2, so c goes in at index 1.
        $add(-pos - 1, key, value);
        return defaultReturnValue();
    }

    /**
     * Keeps the allocated capacity and resets every slot, not only the first size slots.
     */
    @Override
    public void clear() {
        size = 0;
        Arrays.fill(keys, null);
        Arrays.fill(vars, defaultReturnValue());
    }

    /**
     * Shifts the entries after index one place left in both arrays, then clears the freed last
     * slot. For example, with size 4 and index 1, the entries at 2 and 3 move to 1 and 2, and slot
     * 3 is reset.
     */
    private void $remove(int index) {
        int shift = size - index - 1;
        if (shift > 0) {
            System.arraycopy(this.keys, index + 1, this.keys, index, shift);
            System.arraycopy(this.vars, index + 1, this.vars, index, shift);
        }
        this.size--;
        this.keys[this.size] = null;
        this.vars[this.size] = defaultReturnValue();
    }

    private void $add(int index, K key, int value) {
        // Ensures both arrays have room for one more entry before shifting; any reallocation
        // replaces the fields, so callers must not keep the old arrays.
        this.keys = ArrayAllocator.grow(keys, this.size + 1);
        this.vars = ArrayAllocator.grow(vars, this.size + 1);

        // Entries from index up to size move one place right. When inserting at the end, shift is
        // 0 and nothing moves.
        int shift = this.size - index;
        if (shift > 0) {
            System.arraycopy(this.keys, index, this.keys, index + 1, shift);
            System.arraycopy(this.vars, index, this.vars, index + 1, shift);
        }

        this.keys[index] = key;
        this.vars[index] = value;
        this.size++;
    }
    
    /**
     * Supplies the size, get and remove hooks for the shared random-access iterator over the live
     * arrays; removal goes through $remove so both arrays shift together.
     */
    private class EntryIterator extends RandomAccessIterator<Lookup.LookupEntry<K>> {
        public EntryIterator(int index) {
            super(index);
        }
        
        @Override
        protected int size() {
            return size;
        }
        
        @Override
        protected Lookup.LookupEntry<K> get(int index) {
            return new AMEntry(index);
        }
        
        @Override
        protected void remove(int index) {
            $remove(index);
        }
    }
    
    /**
     * Iterates the keys prefix; its remove deletes the whole pair.
     */
    private class KeyIterator extends RandomAccessIterator<K> {
        
        public KeyIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return size;
        }

        @Override
        protected K get(int index) {
            return keys[index];
        }

        @Override
        protected void remove(int index) {
            $remove(index);
        }
    }
    
    /**
     * Iterates the vars prefix and backs the values list's iterators.
     */
    private class ValueIterator extends RandomAccessIntIterator {
        
        public ValueIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return size;
        }

        @Override
        protected int get(int index) {
            return vars[index];
        }

        @Override
        protected void remove(int index) {
            $remove(index);
        }
    }
    
    /**
     * Entry bound to a position rather than to a key: after an insertion or removal before that
     * index, it reads whatever pair now occupies the slot.
     */
    private class AMEntry extends ALookupEntry<K> {
  
        private final int index;
        
        public AMEntry(int index) {
            this.index = index;
        }
        
        @Override
        public K getKey() {
            return keys[index];
        }

        @Override
        public int getIntValue() {
            return vars[index];
        }

        /**
         * Writes through to vars, so it changes the lookup's value without touching the key order.
         */
        @Override
        public int setValue(int value) {
            int prev = vars[index];
            vars[index] = value;
            return prev;
        }
    }
}
