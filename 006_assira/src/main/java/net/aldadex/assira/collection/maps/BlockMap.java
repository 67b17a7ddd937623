/*
 * Map with a capacity that can be read and trimmed.
 */
package net.aldadex.assira.collection.maps;

import java.util.Map;

public interface BlockMap<K, V> extends Map<K, V> {

    int capacity();

    boolean trim();

    boolean trim(int newCapacity);

}
