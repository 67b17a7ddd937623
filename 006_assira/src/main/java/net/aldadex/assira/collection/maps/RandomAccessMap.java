/*
 * Insertion-ordered map: a key list fixes each key's position and a HashMap holds the values. The
 * mutating methods keep the two in step, so the list holds each mapped key exactly once. The key,
 * value and entry views are fresh list adapters over that shared state, indexed by position, and
 * changes made through them write back to the map.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import net.aldadex.assira.collection.sets.OrderedSet;
import net.aldadex.assira.generic.CompareUtils;

/**
 * Mutable map with order.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class RandomAccessMap<K, V> extends AMap<K, V> implements OrderedMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the order; index i here is index i in every view.
     */
    private final List<K> keys = new ArrayList<>();
    private final Map<K, V> map = new java.util.HashMap<>();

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
        // An existing key keeps its position and only its value changes; a new key goes to the
        // end.
        if (map.containsKey(key)) {
            return map.put(key, value);
        }

        keys.add(key);
        map.put(key, value);

        return null;
    }

    @Override
    public V remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }

        // keys.remove(Object) scans the list, so removal takes time linear in the size.
        keys.remove(key);
        return map.remove(key);
    }

    @Override
    public void clear() {
        keys.clear();
        map.clear();
    }

    /**
     * Values in key order; contains scans all values through containsValue.
     */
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
        public V get(final int index) {
            return map.get(keys.get(index));
        }

        @Override
        public V set(final int index, final V element) {
            return map.put(keys.get(index), element);
        }

        @Override
        public V remove(final int index) {
            // Removes the key at the index first, then drops its mapping and returns the value.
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
        public K remove(final int index) {
            K key = keys.remove(index);
            map.remove(key);
            return key;
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public K get(final int index) {
            return keys.get(index);
        }

        @Override
        public K set(final int index, final K element) {

            // Renaming a position to a key held elsewhere would leave that key twice in the list,
            // so it is rejected; setting the same key again is allowed.
            if (!CompareUtils.equals(keys.get(index), element) && map.containsKey(element)) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }

            K prev = keys.get(index);
            // Moves the value from the old key to the new one so the position keeps its value. For
            // example, keys [a, b] with set(0, c) gives keys [c, b], and c maps to a's value.
            map.put(element, map.remove(prev));
            keys.set(index, element);

            return prev;
        }

    }

    private class EntryListAdapter extends AbstractList<Entry<K, V>> implements OrderedSet<Entry<K, V>>, RandomAccess {

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public boolean contains(Object object) {

            if (!(object instanceof Entry)) {
                return false;
            }

            Entry<?, ?> element = (Entry<?, ?>) object;
            Object key = element.getKey();
            Object val = element.getValue();
            V found = map.get(key);

            // A null lookup is ambiguous, so containsKey separates a key mapped to null from an
            // absent key.
            if (null == found) {
                return null == val && map.containsKey(key);
            }

            return found.equals(val);
        }

        @Override
        public boolean add(Entry<K, V> entry) {
            // Always reports true; an existing key has its value replaced in place instead of
            // being appended.
            RandomAccessMap.this.put(entry.getKey(), entry.getValue());
            return true;
        }

        @Override
        public boolean remove(Object object) {

            if (!(object instanceof Entry)) {
                return false;
            }

            Entry<?, ?> entry = (Entry<?, ?>) object;
            Object key = entry.getKey();

            // Removes only when the entry's value matches the current value for its key.
            if (!CompareUtils.equals(entry.getValue(), map.get(key))) {
                return false;
            }

            keys.remove(key);
            map.remove(key);
            return true;

        }

        @Override
        public Entry<K, V> remove(final int index) {
            K key = keys.get(index);
            V val = map.get(key);

            keys.remove(key);
            map.remove(key);

            // Returns an immutable snapshot, since the removed pair no longer exists in the map.
            return new AbstractMap.SimpleImmutableEntry<>(key, val);
        }

        @Override
        public void clear() {
            RandomAccessMap.this.clear();
        }

        @Override
        public Entry<K, V> get(final int index) {
            // The entry is bound to the index, not the key, so after removals before that index it
            // reads whatever key then sits there.
            return new EntryAdapter<>(RandomAccessMap.this, index);
        }

        @Override
        public Entry<K, V> set(final int index, final Entry<K, V> element) {

            K pkey = keys.get(index);

            if (!pkey.equals(element.getKey()) && map.containsKey(element.getKey())) {
                throw new IllegalArgumentException("key conflict. Key already exists");
            }

            // Drops the old key's mapping before adding the new pair, then replaces the key at the
            // same position; the old pair is returned as a snapshot.
            V pval = map.remove(keys.get(index));
            map.put(element.getKey(), element.getValue());

            keys.set(index, element.getKey());

            return new AbstractMap.SimpleImmutableEntry<>(pkey, pval);
        }
    }

    /**
     * Index-bound entry: every call re-reads the key at the index, so value reads and writes go
     * through whatever key is there now.
     */
    private static class EntryAdapter<K, V> extends AEntry<K, V> {

        private final RandomAccessMap<K, V> parent;
        private final int index;

        public EntryAdapter(RandomAccessMap<K, V> parent, int index) {
            this.parent = parent;
            this.index = index;
            // Rejects an index past the end when the entry is built.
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
