package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.sets.IntSet;

/**
 * Map with int keys; the int-typed methods avoid boxing.
 *
 * @param <V> value type
 */
public interface IntMap<V> extends Map<Integer, V> {

    /**
     * An int argument selects these overloads over the Object ones, since Java tries the overloads
     * that need no boxing first.
     */
    V get(int key);

    boolean containsKey(int key);

    V put(int key, V value);

    V remove(int key);

    boolean remove(int key, Object value);

    @Override
    IntSet keySet();

    /**
     * The entries, with unboxed access to the keys.
     */
    Set<IntEntry<V>> fastEntrySet();

    /**
     * Entry with an int key.
     *
     * @param <V> value type
     */
    interface IntEntry<V> extends Map.Entry<Integer, V> {

        int getIntKey();

        @Override
        default Integer getKey() {
            // This boxes on every call; callers that want no boxing use getIntKey.
            return getIntKey();
        }
    }
}
