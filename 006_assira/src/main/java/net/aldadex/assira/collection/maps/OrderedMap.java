package net.aldadex.assira.collection.maps;

import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.sets.OrderedSet;

/**
 * Map interface that enables value access that resembles array access.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface OrderedMap<K, V> extends Map<K, V> {

    /**
     * Values come as a List, so they can be read by position like an array.
     */
    @Override
    List<V> values();

    @Override
    OrderedSet<Entry<K, V>> entrySet();

    @Override
    OrderedSet<K> keySet();

}
