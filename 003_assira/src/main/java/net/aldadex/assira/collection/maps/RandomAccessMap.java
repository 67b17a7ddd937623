/*
 * Keeps key-value pairs in insertion order by pairing an ArrayList of keys, which fixes each key's
 * position, with a HashMap that holds the values and answers lookups. put appends only keys not
 * yet present, so updating a value keeps its position, while removal drops the key from both
 * structures. The key, value and entry views are live lists over the same two fields. They turn an
 * index into a key through the list and then into a value through the map, so writes through any
 * view change the map itself.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import net.aldadex.assira.collection.sets.OrderedSet;
import net.aldadex.assira.generic.CompareUtils;

/**
 * A map that provides random access.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class RandomAccessMap<K, V> extends AMap<K, V> implements OrderedMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Must hold exactly the keys of map, each once, because size and every index operation read
     * this list while lookups read the map.
     */
    private final List<K> keys;
    private final Map<K, V> map;

    public RandomAccessMap() {
        this.keys = new ArrayList<>();
        this.map = new HashMap<>();
    }

    @Override
    public OrderedSet<K> keySet() {
        return new KeyListAdapter();
    }

    @Override
    public List<V> values() {
        return new ValueListAdapter();
    }

    @Override
    public OrderedSet<Map.Entry<K, V>> entrySet() {
        return new EntryListAdapter();
    }

    @Override
    public int size() {
        return keys.size();
    }

    @Override
    public boolean isEmpty() {
        return this.keys.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return this.map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return this.map.get(key);
    }

    @Override
    public V put(K key, V value) {
        // An existing key keeps its list position; only its value is replaced, and the previous
        // value is returned.
        if (this.map.containsKey(key)) {
            return this.map.put(key, value);
        }

        this.keys.add(key);
        this.map.put(key, value);

        return null;
    }

    @Override
    public V remove(Object key) {
        // Presence is decided by containsKey rather than by a null result, so a key mapped to null
        // is still removed from both structures.
        if (!this.map.containsKey(key)) {
            return null;
        }

        // The key is typed Object, so this is List.remove(Object), a linear scan that drops the
        // first equal key and shifts every later index down by one.
        this.keys.remove(key);
        return this.map.remove(key);
    }

    @Override
    public void clear() {
        this.keys.clear();
        this.map.clear();
    }

    private class ValueListAdapter extends AbstractList<V> implements OrderedSet<V>, RandomAccess {

        @Override
        public int size() {
            return map.size();
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public V get(int index) {
            // An index becomes a key by position and then a value through the map; an index
            // outside 0 to size-1 fails in keys.get.
            return map.get(keys.get(index));
        }

        @Override
        public V set(int index, V element) {
            return map.put(keys.get(index), element);
        }

        @Override
        public V remove(int index) {
            return map.remove(keys.remove(index));
        }

        @Override
        public boolean contains(Object value) {
            return map.containsValue(value);
        }
    }

    private class KeyListAdapter extends AbstractList<K> implements OrderedSet<K>, RandomAccess {

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public boolean remove(Object key) {
            return null != RandomAccessMap.this.remove(key);
        }

        @Override
        public K remove(int index) {
            K key = keys.remove(index);
            map.remove(key);
            return key;
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public K get(int index) {
            return keys.get(index);
        }

        @Override
        public K set(int index, K element) {
            // Any other key already present is rejected; setting the key already at index is
            // allowed.
            if (!CompareUtils.equals(keys.get(index), element) && map.containsKey(element)) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }
            K prev = keys.get(index);
            // The value leaves the old key and is stored under the new one; if element equals
            // prev, the remove and put restore the same mapping, e.g. set(0, "a") with "a" already
            // at 0 leaves map and order unchanged.
            map.put(element, map.remove(prev));
            keys.set(index, element);
            return prev;
        }
    }

    private class EntryListAdapter extends AbstractList<Map.Entry<K, V>> implements OrderedSet<Map.Entry<K, V>> ,RandomAccess {

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public boolean contains(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }

            Map.Entry<?, ?> element = (Map.Entry<?, ?>) object;
            Object key = element.getKey();
            Object val = element.getValue();

            // A null from get means either no key or a key mapped to null; the check below tells
            // the two apart.
            V found = map.get(key);

            if (null == found) {
                return null == val && map.containsKey(key);
            }

            return found.equals(val);
        }

        @Override
        public boolean add(Map.Entry<K, V> entry) {
            // Adding an entry is a put: an existing key keeps its position and takes the new
            // value, and a new key goes last; true is returned either way.
            RandomAccessMap.this.put(entry.getKey(), entry.getValue());
            return true;
        }

        @Override
        public boolean remove(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }

            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            Object key = entry.getKey();
            if (!CompareUtils.equals(entry.getValue(), map.get(key))) {
                return false;
            }

            keys.remove(key);
            map.remove(key);

            return true;
        }

        @Override
        public Map.Entry<K, V> remove(int index) {
            K key = keys.get(index);
            V val = map.get(key);

            keys.remove(key);
            map.remove(key);

            // A detached snapshot is returned because a live entry is bound to an index, and after
            // this removal that index names the following key.
            return new AbstractMap.SimpleImmutableEntry<>(key, val);
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public Map.Entry<K, V> get(int index) {
            // The entry is tied to the position, not the key: after an earlier key is removed, the
            // same object reports the key that moved into this index.
            return new EntryAdapter<>(RandomAccessMap.this, index);
        }

        @Override
        public Map.Entry<K, V> set(int index, Map.Entry<K, V> element) {
            K pkey = keys.get(index);

            // Giving this position a key already stored elsewhere would put that key in the list
            // twice, so it is refused; reusing the key already at the index is allowed.
            if (!pkey.equals(element.getKey()) && map.containsKey(element.getKey())) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }

            V pval = map.remove(keys.get(index));
            map.put(element.getKey(), element.getValue());
            keys.set(index, element.getKey());

            return new AbstractMap.SimpleImmutableEntry<>(pkey, pval);
        }
    }

    private static class EntryAdapter<K, V> extends AEntry<K, V> {

        private final RandomAccessMap<K, V> parent;
        private final int index;

        public EntryAdapter(RandomAccessMap<K, V> parent, int index) {
            this.parent = parent;
            this.index = index;

            // Only an index at or past the current size is rejected here; each later read calls
            // keys.get again, so the entry follows whatever key holds that position at the time.
            if (index >= parent.keys.size()) {
                throw new NoSuchElementException();
            }
        }

        @Override
        public K getKey() {
            return parent.keys.get(index);
        }

        @Override
        public V getValue() {
            return parent.map.get(parent.keys.get(index));
        }

        @Override
        public V setValue(V value) {
            return parent.map.put(parent.keys.get(index), value);
        }
    }
}
