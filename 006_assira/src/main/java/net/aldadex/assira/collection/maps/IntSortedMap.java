/*
 * Narrows the SortedMap contract for int keys: the comparator, key set, entry views and range
 * views are re-declared to return int-specialised types. Primitive int overloads for first and
 * last key and for sub, head and tail maps sit beside the Integer ones, so callers can pass and
 * receive int directly.
 */
package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.SortedMap;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.sets.ASortedSet;
import net.aldadex.assira.collection.sets.IntSortedSet;

/**
 * Map optimized for int primitives.
 *
 * @param <V> value type
 */
public interface IntSortedMap<V> extends IntMap<V>, SortedMap<Integer, V> {

    @Override
    IntComparator comparator();

    @Override
    ASortedSet<IntEntry<V>> fastEntrySet();

    @Override
    ASortedSet<Entry<Integer, V>> entrySet();

    @Override
    IntSortedSet keySet();

    @Override
    IntSortedMap<V> subMap(Integer fromKey, Integer toKey);

    @Override
    IntSortedMap<V> headMap(Integer toKey);

    @Override
    IntSortedMap<V> tailMap(Integer fromKey);

    /**
     * Primitive counterpart of firstKey(), returning the lowest key as an int.
     */
    int firstIntKey();

    @Override
    Integer lastKey();

    int lastIntKey();

    IntSortedMap<V> subMap(int fromKey, int toKey);

    IntSortedMap<V> headMap(int toKey);

    IntSortedMap<V> tailMap(int fromKey);
}
