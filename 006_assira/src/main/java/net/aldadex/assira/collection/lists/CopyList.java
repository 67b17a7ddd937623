package net.aldadex.assira.collection.lists;

import java.util.Collection;

/**
 * A list made as a copy of the given values; changes to either side do not reach the other.
 *
 * @param <T> type of elements
 * @see RTList
 */
public class CopyList<T> extends RTList<T> {

    private static final long serialVersionUID = 1L;

    public CopyList(T[] values) {
        super(values);
    }

    public CopyList(Collection<? extends T> values) {
        super(values);
    }
}
