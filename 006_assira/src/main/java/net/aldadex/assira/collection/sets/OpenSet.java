package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Hash set that can also be filled from an iterator or an array.
 *
 * @param <T> element type
 */
public class OpenSet<T> extends java.util.HashSet<T> {

    private static final long serialVersionUID = 1L;

    public OpenSet() {
        super();
    }

    /**
     * @param expected expected number of elements
     */
    public OpenSet(int expected) {
        // Sizes the table so that expected elements fit under the 0.75 load factor; for example,
        // 100 gives 134, and 16 is the floor.
        super(Math.max((int) (expected / .75f) + 1, 16));
    }

    public OpenSet(Collection<? extends T> values) {
        super(values);
    }

    public OpenSet(Iterator<? extends T> values) {
        this();
        // Uses up the iterator. Equal elements collapse into one.
        values.forEachRemaining(this::add);
    }

    public OpenSet(T[] values) {
        // Sizes the table for the array length before adding.
        this(values.length);
        Collections.addAll(this, values);
    }
}
