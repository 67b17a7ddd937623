package net.aldadex.test.mockup.collection;

import java.util.TreeMap;

import net.aldadex.assira.collection.HashComparator;

/**
 * A TreeMap sorted by a HashComparator that answers get, containsKey and remove of a key its
 * comparator cannot take (a foreign object) as for an absent key, where TreeMap would throw
 * ClassCastException.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class SafeTreeMap<K, V> extends TreeMap<K, V> {

    private static final long serialVersionUID = 1L;

    public SafeTreeMap(HashComparator<? super K> comparator) {
        super(comparator);
    }

    @Override
    public V get(Object key) {
        // Only ClassCastException becomes an absent key; anything else the comparator throws still
        // passes through.
        try {
            return super.get(key);
        } catch (ClassCastException cause) {
            return null;
        }
    }

    @Override
    public boolean containsKey(Object key) {
        try {
            return super.containsKey(key);
        } catch (ClassCastException cause) {
            return false;
        }
    }

    @Override
    public V remove(Object key) {
        // When the cast fails nothing is removed, so the answer is null, as for an absent key.
        try {
            return super.remove(key);
        } catch (ClassCastException cause) {
            return null;
        }
    }
}
