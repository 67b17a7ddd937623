package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Iterator;

/**
 * The name {@link OpenSet} goes by in newer callers.
 *
 * @param <T> element type
 */
public class HashSet<T> extends OpenSet<T> {

    private static final long serialVersionUID = 1L;

    public HashSet() {
        super();
    }

    public HashSet(int expected) {
        super(expected);
    }

    public HashSet(Collection<? extends T> values) {
        super(values);
    }

    public HashSet(Iterator<? extends T> values) {
        super(values);
    }

    public HashSet(T[] values) {
        super(values);
    }
}
