package net.aldadex.assira.collection.iterators;

import java.util.ListIterator;

/**
 * Base of read-only list iterators: add, set and remove throw UnsupportedOperationException unless
 * a subclass overrides them.
 *
 * @param <T> element type
 */
public abstract class AListIterator<T> implements ListIterator<T> {

    @Override
    public void remove() {
        // Only a subclass that overrides this makes removal possible. ListIterator allows the
        // exception for optional operations.
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(T value) {
        throw new UnsupportedOperationException();
    }
}
