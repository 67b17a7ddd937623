/*
 * Makes MapAdapter writable: put turns the target value back into a source value with inverse,
 * stores it in content, and transforms any replaced source value for the return.
 */
package net.aldadex.assira.collection.map;

import java.util.Map;

import net.aldadex.assira.generic.CoFunction;

public abstract class MapBiAdapter<K, VS, VT> extends MapAdapter<K, VS, VT> implements CoFunction<Map.Entry<K, VT>, VS> {

    private final EntrySource<K, VT> invEntry = new EntrySource<>();

    public MapBiAdapter(Map<K, VS> content) {
        super(content);
    }

    @Override
    public VT put(K key, VT value) {
        var result = this.content.put(key, this.inverse(invEntry.set(key, value)));
        // When no source value was replaced, null is returned without calling apply.
        return null == result ? null : apply(new EntryConst<>(key, result));
    }
}
