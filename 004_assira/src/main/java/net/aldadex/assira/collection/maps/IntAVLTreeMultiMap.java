package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.generic.CompareUtils;

/**
 * A type-specific AVL tree map with int keys, allowing many values per key.
 */
public class IntAVLTreeMultiMap<V> extends AIntAVLTreeMap<V> implements IntMultiMap<V> {

    private static final long serialVersionUID = 1L;

    public IntAVLTreeMultiMap() {
        this((IntComparator) null);
    }

    public IntAVLTreeMultiMap(final Comparator<? super Integer> c) {
        // Passing false is what separates this class from IntAVLTreeMap.
        super(c, false);
    }

    public IntAVLTreeMultiMap(final Map<? extends Integer, ? extends V> m) {
        this();
        putAll(m);
    }

    public IntAVLTreeMultiMap(final SortedMap<Integer, V> m) {
        this(m.comparator());
        putAll(m);
    }

    public IntAVLTreeMultiMap(final IntMap<? extends V> m) {
        this();
        putAll(m);
    }

    public IntAVLTreeMultiMap(final IntSortedMap<V> m) {
        this(m.comparator());
        putAll(m);
    }

    public IntAVLTreeMultiMap(final int[] k, final V[] v, final Comparator<? super Integer> c) {
        this(c);
        if (k.length != v.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths ("
                + k.length + " and " + v.length + ")");
        }
        for (int i = 0; i < k.length; i++) {
            $put(k[i], v[i]);
        }
    }

    public IntAVLTreeMultiMap(final int[] k, final V[] v) {
        this(k, v, null);
    }

    @Override
    public Collection<V> getAll(int key) {
        // The range is [key, next distinct key) in the map's order, or open at the top when no
        // later key exists. For example, for keys 7, 7, 3 in descending order getAll(7) spans [7, 3).
        IntSortedMap<V> tail = tailMap(key);
        for (int next : tail.keySet()) {
            if (CompareUtils.cmp(comparator(), key, next) != 0) {
                return tail.headMap(next).values();
            }
        }
        return tail.values();
    }

}
