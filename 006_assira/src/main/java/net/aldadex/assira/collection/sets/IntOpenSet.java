/*
 * Stores the ints boxed in a java.util.HashSet; each int method boxes its argument and delegates,
 * and the iterator wraps the boxed one as an IntIterator.
 */
package net.aldadex.assira.collection.sets;

import java.io.Serializable;
import java.util.Collection;

import net.aldadex.assira.collection.iterators.IntIterator;

/**
 * Hash set of ints.
 */
public class IntOpenSet extends AIntSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final java.util.HashSet<Integer> set;

    public IntOpenSet() {
        this.set = new java.util.HashSet<>();
    }

    /**
     * @param expected expected number of elements
     */
    public IntOpenSet(int expected) {
        // The capacity keeps the expected elements under the 0.75 default load factor, with a
        // floor of 16: expected 100 gives (int) 133.3 + 1 = 134, while 10 gives 14, which is
        // raised to 16.
        this.set = new java.util.HashSet<>(Math.max((int) (expected / .75f) + 1, 16));
    }

    public IntOpenSet(Collection<? extends Integer> values) {
        this(values.size());
        addAll(values);
    }

    @Override
    public boolean add(int value) {
        return set.add(value);
    }

    @Override
    public boolean contains(int value) {
        return set.contains(value);
    }

    @Override
    public boolean rem(int value) {
        return set.remove(value);
    }

    @Override
    public void clear() {
        set.clear();
    }

    @Override
    public IntIterator iterator() {
        return IntIterator.wrap(set.iterator());
    }

    @Override
    public int size() {
        return set.size();
    }
}
