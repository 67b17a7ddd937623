package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Set;

/**
 * Set that keeps members equal to each other as separate members.
 *
 * @param <T> element type
 */
public interface MultiSet<T> extends Set<T> {

    /**
     * The members equal to value; empty when there is none.
     */
    Collection<T> getAll(Object value);
}
