/*
 * Bridges int-based list iteration to ListIterator<Integer>: the boxed members delegate to their
 * primitive forms, and set and add refuse by default.
 */
package net.aldadex.assira.collection.iterators;

import java.util.ListIterator;

public interface IntListIterator extends IntIterator, ListIterator<Integer> {

    @Override
    default void remove() {
        IntIterator.super.remove();
    }

    @Override
    default Integer next() {
        return IntIterator.super.next();
    }

    default void set(int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void set(Integer value) {
        set(value.intValue());
    }

    default void add(int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void add(Integer value) {
        add(value.intValue());
    }

    /**
     * Unlike the other members here it has no default; previous boxes its result.
     */
    int previousInt();

    @Override
    default Integer previous() {
        return previousInt();
    }
}
