package net.aldadex.assira.collection.sets;

import java.util.Collection;

/**
 * The name {@link IntOpenSet} goes by in newer callers.
 */
public class IntHashSet extends IntOpenSet {

    private static final long serialVersionUID = 1L;

    public IntHashSet() {
        super();
    }

    public IntHashSet(int expected) {
        super(expected);
    }

    public IntHashSet(Collection<? extends Integer> values) {
        super(values);
    }
}
