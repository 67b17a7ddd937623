/*
 * A two-way adapter whose source and target value types are the same.
 */
package net.aldadex.assira.collection.map;

import java.util.Map;

public abstract class MapBiAdapterTT<K, V> extends MapBiAdapter<K, V, V> {

    public MapBiAdapterTT(Map<K, V> content) {
        super(content);
    }

}
