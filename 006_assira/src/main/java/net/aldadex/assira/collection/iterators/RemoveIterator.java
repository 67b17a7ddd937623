/*
 * Wraps an iterator, passing traversal straight through, and handles remove by giving the element
 * last returned by next to a consumer.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Iterator;
import java.util.function.Consumer;

/**
 * Decorator iterator that delegates removal of the last returned element to a consumer: {@code remover.accept(last)}
 */
public class RemoveIterator<T> implements Iterator<T> {

    private final Iterator<T> walker;
    private final Consumer<T> remover;
    private T last;

    public RemoveIterator(Iterator<T> walker, Consumer<T> remover) {
        this.walker = walker;
        this.remover = remover;
        last = null;
    }

    @Override
    public boolean hasNext() {
        return walker.hasNext();
    }

    @Override
    public T next() {
        return (last = walker.next());
    }

    @Override
    public void remove() {
        // null marks that there is nothing to remove, so remove throws before the first next,
        // after an earlier remove, and also when the walker returned a null element.
        if (last == null) {
            throw new IllegalStateException();
        }

        remover.accept(last);
        last = null;
    }
}
