/*
 * Red-black tree sorted map whose behaviour comes from ARBTreeMap; this class only adds
 * constructors, which pass true as the flag where RBTreeMultiMap passes false.
 */
package net.aldadex.assira.collection.maps;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

/**
 * A sorted map backed by a red-black tree.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class RBTreeMap<K, V> extends ARBTreeMap<K, V> {

    private static final long serialVersionUID = 1L;

    public RBTreeMap() {
        // The cast picks the Comparator constructor; a bare null would also match the Map and
        // SortedMap constructors.
        this((Comparator) null);
    }

    public RBTreeMap(final Comparator<? super K> comparator) {
        super(comparator, true);
    }

    public RBTreeMap(Map<? extends K, ? extends V> values) {
        this();
        putAll(values);
    }

    public RBTreeMap(SortedMap<K, V> values) {
        // Keeps the source's ordering by reusing its comparator.
        this(values.comparator());
        putAll(values);
    }

    public RBTreeMap(K[] keys, V[] values, Comparator<? super K> comparator) {
        this(comparator);
        // Pairs are inserted in index order, and only after the lengths are found equal.
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public RBTreeMap(K[] keys, V[] values) {
        this(keys, values, null);
    }

}
