/*
 * Map from each key to a collection of items, adding item-level lookup, insertion and removal,
 * bulk insertion and a total item count.
 */
package net.aldadex.assira.collection.map;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MultiMap<K, V> extends Map<K, Collection<V>> {


    boolean containsItem(V value);

    V getFirst(K key);

    V getLast(K key);

    void putItem(K key, V value);

    V removeFirst(K key);

    V removeLast(K key);

    boolean removeItem(K key, V value);

    void putItems(Map<? extends K, ? extends V> map);

    void putItems(MultiMap<? extends K, ? extends V> map);

    List<V> items();

    int multiSize();
}
