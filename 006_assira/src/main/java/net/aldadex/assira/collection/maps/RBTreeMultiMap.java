/*
 * Uses the same constructors as RBTreeMap but passes false as the ARBTreeMap flag, and adds getAll
 * so the tree can serve as a MultiMap.
 */
package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

/**
 * A sorted multimap backed by a red-black tree.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class RBTreeMultiMap<K, V> extends ARBTreeMap<K, V> implements MultiMap<K, V> {

    private static final long serialVersionUID = 1L;

    public RBTreeMultiMap() {
        // The cast selects the Comparator constructor among the overloads.
        this((Comparator) null);
    }

    public RBTreeMultiMap(final Comparator<? super K> comparator) {
        super(comparator, false);
    }

    public RBTreeMultiMap(Map<? extends K, ? extends V> values) {
        this();
        putAll(values);
    }

    public RBTreeMultiMap(SortedMap<K, V> values) {
        this(values.comparator());
        putAll(values);
    }

    public RBTreeMultiMap(K[] keys, V[] values, Comparator<? super K> comparator) {
        this(comparator);
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public RBTreeMultiMap(K[] keys, V[] values) {
        this(keys, values, null);
    }

    @Override
    public Collection<V> getAll(Object key) {
        // Returns the values view of the range from key up to the key that after(key) yields; when
        // after yields null, last == null passes true as the final flag.
        K last = after((K) key);
        return submap((K) key, false, last, last == null).values();
    }

}
