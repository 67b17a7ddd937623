/*
 * Concrete AVL tree map with int keys. It passes true as the second argument to AIntAVLTreeMap's
 * constructor, while the multi-map variant passes false. Every constructor chains to the
 * comparator constructor and then fills the tree from the given map or arrays.
 */
package net.aldadex.assira.collection.maps;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

import net.aldadex.assira.collection.IntComparator;

/**
 * A type-specific AVL tree map with int keys.
 */
public class IntAVLTreeMap<V> extends AIntAVLTreeMap<V> {

    private static final long serialVersionUID = 1L;

    public IntAVLTreeMap() {
        // The cast selects the comparator constructor among the overloads that a bare null would
        // otherwise make ambiguous.
        this((IntComparator) null);
    }

    public IntAVLTreeMap(final Comparator<? super Integer> c) {
        super(c, true);
    }

    public IntAVLTreeMap(final Map<? extends Integer, ? extends V> m) {
        this();
        putAll(m);
    }

    /**
     * Reuses the source's comparator, so the copy orders its keys the same way.
     */
    public IntAVLTreeMap(final SortedMap<Integer, V> m) {
        this(m.comparator());
        putAll(m);
    }

    public IntAVLTreeMap(final IntMap<? extends V> m) {
        this();
        putAll(m);
    }

    public IntAVLTreeMap(final IntSortedMap<V> m) {
        this(m.comparator());
        putAll(m);
    }

    /**
     * The lengths are checked before any insert, so a mismatch leaves nothing half-built. Pairs
     * are then inserted in array order through $put.
     */
    public IntAVLTreeMap(final int[] k, final V[] v, final Comparator<? super Integer> c) {
        this(c);
        if (k.length != v.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths ("
                + k.length
                + " and "
                + v.length
                + ")");
        }
        for (int i = 0; i < k.length; i++) {
            $put(k[i], v[i]);
        }
    }

    public IntAVLTreeMap(final int[] k, final V[] v) {
        this(k, v, null);
    }

}
