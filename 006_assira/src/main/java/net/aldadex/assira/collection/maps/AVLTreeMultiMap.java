package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

/**
 * getAll returns every value stored under one key as a range view.
 */
public final class AVLTreeMultiMap<K, V> extends AAVLTreeMap<K, V> implements MultiMap<K, V> {

    private static final long serialVersionUID = 2L;

    /**
     * Creates a new empty tree multimap.
     */
    public AVLTreeMultiMap() {
        // The cast selects the Comparator constructor. A bare null would be ambiguous with the
        // SortedMap constructor.
        this((Comparator<? super K>) null);
    }

    /**
     * Creates a new empty tree multimap with the given comparator.
     *
     * @param comparator a (possibly {@code null}) comparator.
     */
    public AVLTreeMultiMap(final Comparator<? super K> comparator) {
        super(comparator, false);
    }

    /**
     * Creates a new tree multimap copying a given multimap.
     *
     * @param values a {@link Map} to be copied into the new multimap.
     */
    public AVLTreeMultiMap(final Map<? extends K, ? extends V> values) {
        this();
        putAll(values);
    }

    /**
     * Creates a new tree multimap copying a given sorted multimap (and its
     * {@link Comparator}).
     *
     * @param values a {@link SortedMap} to be copied into the new multimap.
     */
    public AVLTreeMultiMap(final SortedMap<K, V> values) {
        // The source comparator, possibly null, is reused so the copy keeps its order.
        this(values.comparator());
        putAll(values);
    }

    /**
     * Creates a new tree multimap using the elements of two parallel arrays and
     * the given comparator.
     *
     * @param keys the array of keys of the new multimap.
     * @param values the array of corresponding values in the new multimap.
     * @param comparator a (possibly {@code null}) comparator.
     * @throws IllegalArgumentException if the two arrays have different
     * lengths.
     */
    public AVLTreeMultiMap(final K[] keys, final V[] values, final Comparator<? super K> comparator) {
        this(comparator);
        // Checked before any put, so a mismatch leaves nothing inserted.
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    /**
     * Creates a new tree multimap using the elements of two parallel arrays.
     *
     * @param keys the array of keys of the new multimap.
     * @param values the array of corresponding values in the new multimap.
     * @throws IllegalArgumentException if the two arrays have different
     * lengths.
     */
    public AVLTreeMultiMap(final K[] keys, final V[] values) {
        this(keys, values, null);
    }

    @Override
    public Collection<V> getAll(Object key) {
        K last = $after(key);
        // The range is [key, next distinct key), or open at the top when no later key exists.
        // Example: for keys 1, 2, 2, 3, getAll(2) spans [2, 3) and holds both values for 2.
        return $submap(key, false, last, last == null).values();
    }

}
