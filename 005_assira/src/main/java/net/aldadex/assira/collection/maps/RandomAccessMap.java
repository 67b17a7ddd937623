/*
 * An insertion-ordered map with index access. It keeps a list of keys for the order and a HashMap
 * for lookups, and every mutation must update both so that they hold the same keys and the same
 * size. keySet, values and entrySet each return a new adapter that is a live list view: positional
 * calls resolve the index through the keys list, and lookups go through the map. Removing by key
 * calls keys.remove(Object), which scans the list, so it costs linear time in the size.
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
 * Map that is ordered by insertion/or indicies and provides fast random acess
 *
 * @param <K> key
 * @param <V> value
 *
 */
public class RandomAccessMap<K, V> extends AMap<K, V> implements OrderedMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Holds each key once, in insertion order, and defines the index of every entry.
     */
    private final List<K> keys = new ArrayList<>();
    private final Map<K, V> map = new HashMap<>();

    @Override
    public OrderedSet<K> keySet() {
        return new KeyListAdapter();
    }

    @Override
    public List<V> values() {
        return new ValueListAdapter();
    }

    @Override
    public OrderedSet<Entry<K, V>> entrySet() {
        return new EntryListAdapter();
    }

    @Override
    public int size() {
        return keys.size();
    }

    @Override
    public boolean isEmpty() {
        return keys.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        // An existing key keeps its position and only its value changes. Only a new key is
        // appended, so put a, put b, put a leaves the order a, b.
        if (map.containsKey(key)) {
            return map.put(key, value);
        }
        keys.add(key);
        map.put(key, value);
        return null;
    }

    @Override
    public V remove(Object key) {
        // containsKey rather than a null test on get, so a key mapped to null is still removed.
        // The absent case returns before the list is scanned.
        if (!map.containsKey(key)) {
            return null;
        }
        keys.remove(key);
        return map.remove(key);
    }

    @Override
    public void clear() {
        keys.clear();
        map.clear();
    }

    /**
     * Presents the values as a list in key order, where index i gives the value of the i-th key.
     */
    private class ValueListAdapter extends AbstractList<V> implements OrderedSet<V>, RandomAccess {

        @Override
        public int size() {
            // Reads the map's size, which equals the key list's size while the two stay in step.
            return RandomAccessMap.this.map.size();
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public V get(int index) {
            return RandomAccessMap.this.map.get(RandomAccessMap.this.keys.get(index));
        }

        @Override
        public V set(int index, V element) {
            // Replaces the value of the key at index without moving it, returning the old value.
            return RandomAccessMap.this.map.put(RandomAccessMap.this.keys.get(index), element);
        }

        @Override
        public V remove(int index) {
            // Takes the key out of the list first and uses it to remove the map entry, returning
            // the value.
            return RandomAccessMap.this.map.remove(RandomAccessMap.this.keys.remove(index));
        }

        @Override
        public boolean contains(Object value) {
            // Delegates to HashMap.containsValue, which scans all values.
            return RandomAccessMap.this.map.containsValue(value);
        }

    }

    private class KeyListAdapter extends AbstractList<K> implements OrderedSet<K>, RandomAccess {

        @Override
        public int size() {
            return RandomAccessMap.this.keys.size();
        }

        @Override
        public boolean remove(Object key) {
            // Goes through the outer remove so that the list and the map change together; the
            // result depends on the removed value being non-null.
            return null != RandomAccessMap.this.remove(key);
        }

        @Override
        public K remove(int index) {
            // Removes by position from the list, then drops the same key from the map.
            K key = RandomAccessMap.this.keys.remove(index);
            RandomAccessMap.this.map.remove(key);
            return key;
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public K get(int index) {
            return RandomAccessMap.this.keys.get(index);
        }

        @Override
        public K set(int index, K element) {
            // Renames the key at index while keeping its position and value. Setting a key to
            // itself is allowed, but a key already present elsewhere throws: with keys [a, b],
            // set(0, c) gives [c, b] with a's value under c, while set(0, b) throws.
            if (!CompareUtils.equals(RandomAccessMap.this.keys.get(index), element) && RandomAccessMap.this.map.containsKey(element)) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }
            K prev = RandomAccessMap.this.keys.get(index);
            // The old entry is removed first so its value moves to the new key in one step.
            RandomAccessMap.this.map.put(element, RandomAccessMap.this.map.remove(prev));
            RandomAccessMap.this.keys.set(index, element);
            return prev;
        }
    }

    private class EntryListAdapter extends AbstractList<Entry<K, V>> implements OrderedSet<Entry<K, V>>, RandomAccess {

        @Override
        public int size() {
            return RandomAccessMap.this.keys.size();
        }

        @Override
        public boolean contains(Object object) {
            // Anything that is not an Entry is never contained.
            if (!(object instanceof Entry)) {
                return false;
            }

            final Entry<?, ?> element = (Entry<?, ?>) object;
            final Object key = element.getKey();
            final Object val = element.getValue();
            final V found = RandomAccessMap.this.map.get(key);
            // A null lookup is ambiguous, so containsKey decides whether the key maps to null or
            // is absent.
            if (null == found) {
                return null == val && RandomAccessMap.this.map.containsKey(key);
            } else {
                return found.equals(val);
            }
        }

        @Override
        public boolean add(Entry<K, V> entry) {
            // Always returns true; an existing key keeps its position and only takes the new
            // value.
            RandomAccessMap.this.put(entry.getKey(), entry.getValue());
            return true;
        }

        @Override
        public boolean remove(Object object) {
            if (!(object instanceof Entry)) {
                return false;
            }

            final Entry<?, ?> entry = (Entry<?, ?>) object;
            final Object key = entry.getKey();

            // Removes only when the entry's value equals the current value for its key, as Map
            // entry removal requires.
            if (!CompareUtils.equals(entry.getValue(), RandomAccessMap.this.map.get(key))) {
                return false;
            }

            RandomAccessMap.this.keys.remove(key);
            RandomAccessMap.this.map.remove(key);
            return true;
        }

        @Override
        public Entry<K, V> remove(int index) {
            // The key and value are read before removal so that an immutable snapshot of the
            // removed pair can be returned.
            K key = RandomAccessMap.this.keys.get(index);
            V val = RandomAccessMap.this.map.get(key);
            RandomAccessMap.this.keys.remove(key);
            RandomAccessMap.this.map.remove(key);
            return new AbstractMap.SimpleImmutableEntry<K, V>(key, val);
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public Entry<K, V> get(int index) {
            // Returns a live entry bound to the position, not to the key, so it reads through the
            // map on each call.
            return new EntryAdapter<>(RandomAccessMap.this, index);
        }

        @Override
        public Entry<K, V> set(int index, Entry<K, V> element) {
            K pkey = RandomAccessMap.this.keys.get(index);
            // Uses the same conflict rule as the key set's set: a different key that already
            // exists throws.
            if (!pkey.equals(element.getKey()) && RandomAccessMap.this.map.containsKey(element.getKey())) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }
            // The old value comes out of the map under the old key before the new pair goes in,
            // and the list slot is overwritten, so the size stays the same.
            V pval = RandomAccessMap.this.map.remove(RandomAccessMap.this.keys.get(index));
            RandomAccessMap.this.map.put(element.getKey(), element.getValue());
            RandomAccessMap.this.keys.set(index, element.getKey());
            return new AbstractMap.SimpleImmutableEntry<>(pkey, pval);
        }
    }

    /**
     * An entry bound to a position in its parent map. getKey, getValue and setValue resolve that
     * index at call time, so after a removal shifts the list they see whichever key now sits
     * there. The constructor rejects an index at or beyond the current size with
     * NoSuchElementException.
     */
    private static class EntryAdapter<K, V> extends AEntry<K, V> {

        private final RandomAccessMap<K, V> parent;
        private final int index;

        public EntryAdapter(RandomAccessMap<K, V> parent, int index) {
            this.parent = parent;
            this.index = index;
            if (index >= parent.keys.size()) {
                throw new NoSuchElementException();
            }
        }

        @Override
        public K getKey() {
            return this.parent.keys.get(index);
        }

        @Override
        public V getValue() {
            return this.parent.map.get(this.parent.keys.get(index));
        }

        @Override
        public V setValue(V value) {
            // Writes to the map under the key now at index and returns the previous value.
            return this.parent.map.put(this.parent.keys.get(index), value);
        }

    }

}
