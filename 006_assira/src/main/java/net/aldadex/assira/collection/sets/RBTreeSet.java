package net.aldadex.assira.collection.sets;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Sorted set on a red-black tree, ordered by the given comparator.
 *
 * @param <T> element type
 */
public class RBTreeSet<T> extends TreeSet<T> {

    private static final long serialVersionUID = 1L;

    public RBTreeSet(Comparator<? super T> comparator) {
        super(comparator);
    }

    public RBTreeSet(Iterator<? extends T> values, Comparator<? super T> comparator) {
        super(comparator);
        // Adds elements one by one. An element that compares equal to one already held is dropped,
        // and the first is kept.
        values.forEachRemaining(this::add);
    }
}
