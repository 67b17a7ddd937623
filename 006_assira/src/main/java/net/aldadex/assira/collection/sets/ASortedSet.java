package net.aldadex.assira.collection.sets;

import java.util.Comparator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * Base of sorted sets that walk their elements with a list iterator in either direction. A
 * subclass gives the iterators, size and {@link #subset(Object, boolean, Object, boolean)}, which
 * makes the range views.
 *
 * @param <T> element type
 */
public abstract class ASortedSet<T> extends ASet<T> implements SortedSet<T> {

    /**
     * Null means natural ordering, as SortedSet.comparator specifies.
     */
    private final Comparator<? super T> comparator;

    protected ASortedSet(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    /**
     * The elements in order, from the first.
     */
    @Override
    public abstract ListIterator<T> iterator();

    /**
     * The elements in order, from the first one not less than {@code from}.
     */
    public abstract ListIterator<T> iterator(T from);

    /**
     * View of the elements from {@code begin} (inclusive) to {@code end} (exclusive); a bound whose
     * flag ({@code bottom} or {@code top}) is true is open.
     */
    protected abstract ASortedSet<T> subset(T begin, boolean bottom, T end, boolean top);

    @Override
    public Comparator<? super T> comparator() {
        return comparator;
    }

    @Override
    public T first() {
        ListIterator<T> iterator = iterator();
        // An empty set throws NoSuchElementException, as SortedSet requires.
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        return iterator.next();
    }

    @Override
    public T last() {
        ListIterator<T> iterator = iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        // Walks forward over every element, so the cost is a full pass. A subclass may override
        // this.
        T last = iterator.next();
        while (iterator.hasNext()) {
            last = iterator.next();
        }
        return last;
    }

    @Override
    public ASortedSet<T> subSet(T begin, T end) {
        // Both flags are false: begin is inclusive and end is exclusive.
        return subset(begin, false, end, false);
    }

    @Override
    public ASortedSet<T> headSet(T end) {
        // The bottom bound is open, so the null begin is only a placeholder.
        return subset(null, true, end, false);
    }

    @Override
    public ASortedSet<T> tailSet(T begin) {
        return subset(begin, false, null, true);
    }
}
