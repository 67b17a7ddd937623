/*
 * Narrows MapAdapter to transformations whose source and target value types are the same.
 */
package net.aldadex.assira.collection.map;

import java.util.Map;

public abstract class MapAdapterTT<K, V> extends MapAdapter<K, V, V> {

    public MapAdapterTT(Map<K, V> map) {
        super(map);
    }
}
