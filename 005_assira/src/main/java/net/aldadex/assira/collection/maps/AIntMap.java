package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.sets.IntSet;

/**
 * Base of the {@link IntMap}s: the boxed Map methods go to the int-keyed ones, and the entry set is
 * the fast entry set. A key that is not an Integer is never present.
 *
 * @param <V> value type
 */
public abstract class AIntMap<V> extends AMap<Integer, V> implements IntMap<V> {

    private static final long serialVersionUID = 1L;

    @Override
    public abstract IntSet keySet();

    @Override
    public V get(Object key) {
        // A key that is not an Integer, null included, reads as absent and never reaches the int
        // lookup.
        return key instanceof Integer ? get(((Integer) key).intValue()) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return key instanceof Integer && containsKey(((Integer) key).intValue());
    }

    /**
     * A null key throws NullPointerException.
     */
    @Override
    public V put(Integer key, V value) {
        return put(key.intValue(), value);
    }

    @Override
    public V remove(Object key) {
        return key instanceof Integer ? remove(((Integer) key).intValue()) : null;
    }

    @Override
    public boolean remove(Object key, Object value) {
        return key instanceof Integer && remove(((Integer) key).intValue(), value);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Set<Map.Entry<Integer, V>> entrySet() {
        // The raw cast shows the fast entry set as the boxed view as is, with no copy; its
        // elements are int-keyed entries, which are Map entries keyed by Integer.
        return (Set) fastEntrySet();
    }

    /**
     * Base of int-keyed entries.
     *
     * @param <V> value type
     */
    public abstract static class AIntEntry<V> extends AEntry<Integer, V> implements IntEntry<V> {
    }
}
