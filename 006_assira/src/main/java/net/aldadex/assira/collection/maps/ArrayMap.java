/*
 * Fixed-size map over parallel key and value arrays kept sorted by key, with get and containsKey
 * answered by binary search. The array constructor clones both arrays and sorts them together,
 * swapping the same positions in each so pairs stay aligned. The SortedMap constructor copies
 * entries in iteration order, which is already sorted, so it skips sorting. The contents can
 * change only by replacing values, through entries or the values list.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArraySort;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.generic.CompareUtils;

public class ArrayMap<K,V> extends AMap<K,V> {

    private static final long serialVersionUID = 1L;

    /**
     * Component type of the key array; get and containsKey reject keys that are not instances of
     * it before searching. It is Object for maps copied from a SortedMap.
     */
    private final Class<?> type;
    private final K[] keys;
    private final V[] vars;
    private final Comparator<? super K> cmp;

    
    public ArrayMap(K[] keys, V[] vars) {
        this(keys, vars, CompareUtils.comparator());
    }
    
    @SuppressWarnings("unchecked")
    public ArrayMap(K[] keys, V[] vars, Comparator<? super K> comparator) {
        this.type = keys.getClass().getComponentType();
        // The clones keep sort() from reordering the caller's arrays. vars is expected to run
        // parallel to keys.
        this.keys = keys.clone();
        this.vars = vars.clone();
        this.cmp = comparator;
        this.sort();
    }
    
    @SuppressWarnings("unchecked")
    public ArrayMap(SortedMap<K,V> map) {
        final int n = map.size();
        final Object[] k = new Object[n];
        final Object[] v = new Object[n];

        int i = 0;

        // The entry set iterates in key order, so the arrays come out sorted without sort().
        for(Map.Entry<K,V> e : map.entrySet()) {
            k[i] = e.getKey();
            v[i] = e.getValue();
            i++;
        }
        
        this.type = Object.class;
        this.keys = (K[]) k;
        this.vars = (V[]) v;
        this.cmp = map.comparator();
    }

    @SuppressWarnings("unchecked")
    private void sort() {
        // Quicksorts positions: comparisons read keys, and each swap exchanges both arrays at the
        // same indices. keys [b, a] with vars [2, 1] become [a, b] with [1, 2].
        NativeArraySort.quickSort(0, keys.length, 
             (a, b) -> cmp.compare(keys[a], keys[b]), 
             (a, b) -> {
                swap(keys, a, b);
                swap(vars, a, b);
            }
        );
    }

    private static <T> void swap(T[] array, int a, int b) {
        final T t = array[a];
        array[a] = array[b];
        array[b] = t;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new AIterator(0);
            }

            @Override
            public int size() {
                return keys.length;
            }            
        };
    }

    @Override
    public Collection<V> values() {
        // Arrays.asList is a fixed-size list backed by vars, so setting through it changes the
        // map.
        return Arrays.asList(vars);
    }

    @Override
    public Set<K> keySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                return ArrayUtils.iterator(keys);
            }

            @Override
            public int size() {
                return keys.length;
            }

            @Override
            public boolean contains(Object o) {            
                return containsKey(o);
            }            
        };
    }

    @Override
    public V get(Object key) {
        if(!type.isInstance(key)) {
            return null;
        }
        // binarySearch returns a negative insertion point when the key is absent, and it relies on
        // keys being sorted by the same cmp.
        final int i = Arrays.binarySearch(keys, (K) key, cmp);
        return i < 0 ? null : vars[i];
    }

    @Override 
    public boolean containsKey(Object key) {    
        if(!type.isInstance(key)) {
            return false;
        }
        final int i = Arrays.binarySearch(keys, (K) key, cmp);
        return i >= 0;
    }

    @Override 
    public boolean containsValue(Object value) {    
        // null is matched by identity and any other value by equals.
        if(value == null) {
            for(int i=0; i<vars.length; i++) {
                if(vars[i] == null) {
                    return true;
                }
            }
        } else {
            for(int i=0; i<vars.length; i++) {
                if(value.equals(vars[i])) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public int size() {
        return keys.length;
    }

    /**
     * Each step builds a new index-based entry over the live arrays.
     */
    private class AIterator extends RandomAccessIterator<Entry<K, V>> {

        public AIterator(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return keys.length;
        }

        @Override
        protected Entry<K, V> get(int index) {
            return new AMEntry(index);
        }
    }

    private class AMEntry extends AEntry<K, V> {

        private final int index;

        public AMEntry(int index) {
            this.index = index;
        }

        @Override
        public K getKey() {
            return ArrayMap.this.keys[index];
        }

        @Override
        public V getValue() {
            return ArrayMap.this.vars[index];
        } 

        @Override
        public V setValue(V value) {
            // Writes straight into vars, so the change shows in get and values().
            final V prev = ArrayMap.this.vars[index];
            ArrayMap.this.vars[index] = value;
            return prev;
        }
    }
    
}
