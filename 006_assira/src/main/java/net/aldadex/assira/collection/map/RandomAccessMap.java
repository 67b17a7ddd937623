/*
 * Map whose entries live in a commons ListOrderedMap, which gives access by index. A TreeSet of
 * the same keys finds where each new key goes. Every insertion takes the floor key from the
 * TreeSet and places the entry right after it in the list. The removal and clear methods update
 * both structures so they keep the same keys. The value, key and entry list views work on the
 * ListOrderedMap by position, while keySet iterates the TreeSet in sorted order.
 */
package net.aldadex.assira.collection.map;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import java.util.TreeSet;

import net.aldadex.assira.collection.iterators.RemoveIterator;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * map implementation that keeps its entries in a list,
 * so values, keys and entries can be accessed by index.
 *
 * put and putAll insert a new entry right after the entry
 * with the greatest key not greater than the new one;
 * if there is no such key, the entry is added to the end of the list.
 * 
 * @param <K> - type of the key
 * @param <V> - type of the value
 */
public class RandomAccessMap<K, V> implements ListableMap<K, V> {


    /**
     * Raw commons map holding entries in list order; commonsKey and commonsValue cast what it
     * returns back to K and V.
     */
    private final ListOrderedMap data = new ListOrderedMap();
    /**
     * The same keys as data, in natural order; it finds insertion points and backs keySet, so keys
     * must be mutually Comparable and non-null.
     */
    private final TreeSet<K> keys = new TreeSet<K>();
    /**
     * Each view is created once, so every call to asListAdapter, keysList or entryList returns the
     * same live object.
     */
    private final ListAdapter vaList = new ListAdapter();
    private final KeyListAdapter keyList = new KeyListAdapter();
    private final EntryListAdapter entryList = new EntryListAdapter();

    /**
     * default constructor
     */
    public RandomAccessMap() {
    }

    /**
     * copy constructor
     *
     * @param map - source map to be copied
     */
    public RandomAccessMap(Map<? extends K, ? extends V> map) {
        // Entries go in one at a time through insertEntry, so the resulting list order depends on
        // the source's iteration order.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            insertEntry(entry);
        }
    }

    @Override
    public List<V> asListAdapter() {
        return this.vaList;
    }

    /**
     * Unchecked cast: because of erasure, a value of the wrong type only fails where the caller
     * uses it.
     */
    private V commonsValue(Object object) {
        return (V) object;
    }

    private K commonsKey(Object object) {
        return (K) object;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{");
        boolean isFirst = true;

        // Walks entries in list order, not key order; String.valueOf prints nulls as null, giving
        // for example {10=a, 20=b}.
        for (Object o : data.entrySet()) {
            if (!isFirst) {
                result.append(", ");
            }

            Entry<K, V> entry = (Entry<K, V>) o;
            result.append(String.valueOf(entry.getKey()));
            result.append("=");
            result.append(String.valueOf(entry.getValue()));

            isFirst = false;
        }

        result.append("}");
        return result.toString();
    }

    /**
     * get value at n-th place on the list
     *
     * @param index - n-th value of the list data
     * @return n-th value of the list data
     */
    @Override
    public V at(int index) {
        // The index is a list position, so at(0) is the first entry in list order, not the
        // smallest key.
        return commonsValue(data.getValue(index));
    }

    @Override
    public Iterator<V> iterator() {
        return vaList.iterator();
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return data.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return data.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return commonsValue(data.get(key));
    }

    @Override
    public V put(K key, V value) {
        return insertEntry(key, value);
    }

    private V insertEntry(K key, V value) {
        // Example: with list [10, 30], putting 20 finds floor 10 at index 0 and inserts at 1,
        // giving [10, 20, 30]; putting 5 finds no floor and appends, giving [10, 20, 30, 5].
        K left = keys.floor(key);

        if (null == left) {
            keys.add(key);
            return commonsValue(data.put(key, value));
        } else {
            keys.add(key);
            // indexOf(left) + 1 is the slot right after the floor entry, so later entries move up
            // by one.
            return commonsValue(data.put(data.indexOf(left) + 1, key, value));
        }
    }

    private V insertEntry(Map.Entry<? extends K, ? extends V> entry) {
        return insertEntry(entry.getKey(), entry.getValue());
    }

    @Override
    public V remove(Object key) {
        return removeEntry(key);
    }

    private V removeEntry(Object key) {
        // The key also leaves the TreeSet, so a later floor lookup cannot return a key that data
        // no longer holds.
        keys.remove(commonsKey(key));
        return commonsValue(data.remove(key));
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            insertEntry(entry);
        }
    }

    @Override
    public void clear() {
        data.clear();
        keys.clear();
    }

    @Override
    public Set<K> keySet() {
        // Removing through the sorted key set removes the entry from data too, so the two stay
        // in step.
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                // Iterates the TreeSet, so keys come in ascending order, which can differ from the
                // list order of keysList.
                final Iterator<K> itr = keys.iterator();
                return new RemoveIterator<>(itr, key -> {
                    itr.remove();
                    data.remove(key);
                });
            }

            @Override
            public boolean contains(Object key) {
                return keys.contains(key);
            }

            @Override
            public int size() {
                return keys.size();
            }
        };
    }

    @Override
    public Collection<V> values() {
        // values and entrySet are views of data itself and iterate in list order.
        return data.values();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return data.entrySet();
    }

    @Override
    public List<K> keysList() {
        return keyList;
    }

    @Override
    public List<Map.Entry<K, V>> entryList() {
        return entryList;
    }

    private class ListAdapter extends AbstractList<V> implements RandomAccess {


        public ListAdapter() {
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public V get(int index) {
            return commonsValue(data.getValue(index));
        }

        @Override
        public V set(int index, V value) {
            // data.get(index) returns the key at that position, so the put replaces only the value
            // and keeps both key and position.
            return commonsValue(data.put(index, data.get(index), value));
        }

        @Override
        public V remove(int index) {
            // The key is read and dropped from the TreeSet before data.remove shifts later entries
            // down.
            keys.remove(commonsKey(data.get(index)));
            return commonsValue(data.remove(index));
        }

        @Override
        public void clear() {
            keys.clear();
            data.clear();
        }
    }

    private class KeyListAdapter extends AbstractList<K> implements RandomAccess {


        public KeyListAdapter() {
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public K get(int index) {
            return commonsKey(data.get(index));
        }

        @Override
        public K set(int index, K value) {
            // Keys cannot be replaced here; entryList().set is the only way to swap the key at a
            // position.
            throw new UnsupportedOperationException("immutable");
        }

        @Override
        public K remove(int index) {
            // Read first, because after data.remove(index) that position holds the next key.
            K key = commonsKey(data.get(index));
            keys.remove(key);
            data.remove(index);
            return key;
        }

        @Override
        public void clear() {
            keys.clear();
            data.clear();
        }
    }

    /**
     * Snapshot of a key and its value taken at construction, so it keeps reporting them after the
     * entry is removed or replaced.
     */
    private class EntryCopy implements Map.Entry<K, V> {


        private final K key;
        private final V value;

        public EntryCopy(K key) {
            this.key = key;
            this.value = commonsValue(RandomAccessMap.this.data.get(key));
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("immutable");
        }
    }

    /**
     * Live entry that stores only the key and reads data on every call, so it reflects later value
     * changes.
     */
    private class EntryAdapter implements Map.Entry<K, V> {


        private final K key;

        public EntryAdapter(K key) {
            this.key = key;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return commonsValue(RandomAccessMap.this.data.get(key));
        }

        @Override
        public V setValue(V value) {
            // The position is looked up again on each call, because inserts and removals can move
            // the key.
            int index = RandomAccessMap.this.data.indexOf(key);
            return commonsValue(RandomAccessMap.this.data.put(index, RandomAccessMap.this.data.get(index), value));
        }
    }

    private class EntryListAdapter extends AbstractList<Map.Entry<K, V>> implements RandomAccess {


        public EntryListAdapter() {
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public Map.Entry<K, V> get(int index) {
            return new EntryAdapter(commonsKey(data.get(index)));
        }

        @Override
        public Map.Entry<K, V> set(int index, Map.Entry<K, V> value) {
            K key = commonsKey(data.get(index));
            // The old entry is copied before data changes so it can be returned.
            Map.Entry<K, V> copy = new EntryCopy(key);

            K newKey = value.getKey();
            V newValue = value.getValue();
            // The new entry takes the same position wherever its key would sort; the TreeSet then
            // swaps the old key for the new one.
            data.remove(index);
            data.put(index, newKey, newValue);

            keys.remove(copy.getKey());
            keys.add(newKey);

            return copy;
        }

        @Override
        public Map.Entry<K, V> remove(int index) {
            // The snapshot is taken before removal, because afterwards the key and value are gone
            // from data.
            Map.Entry<K, V> copy = new EntryCopy(commonsKey(data.get(index)));
            keys.remove(commonsKey(data.get(index)));
            data.remove(index);
            return copy;
        }

        @Override
        public void clear() {
            keys.clear();
            data.clear();
        }
    }
}
