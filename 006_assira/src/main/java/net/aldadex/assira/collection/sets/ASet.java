package net.aldadex.assira.collection.sets;

import java.util.AbstractSet;

/**
 * Base of the sets of this library; a subclass gives iterator and size, and add or remove where it
 * is writable.
 *
 * @param <T> element type
 */
public abstract class ASet<T> extends AbstractSet<T> {

    /**
     * Protected, so only subclasses create instances. It adds nothing to AbstractSet.
     */
    protected ASet() {
    }
}
