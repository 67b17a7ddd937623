package net.aldadex.assira.collection.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Iterator written as one step: {@link #next(Consumer)} hands the next element to the action and
 * returns true, or returns false at the end. hasNext runs a step ahead and keeps its element until
 * next is called.
 *
 * @param <T> element type
 */
public abstract class ForwardIterator<T> implements Iterator<T> {

    /**
     * buffered is kept apart from buffer so that a null element passed to the action still counts
     * as present.
     */
    private T buffer;
    private boolean buffered;

    /**
     * Gives the next element to {@code action}; false when there is none.
     */
    public abstract boolean next(Consumer<? super T> action);

    @Override
    public boolean hasNext() {
        if (!buffered) {
            // Only one step is taken until next consumes it, so repeated hasNext calls return the
            // same answer.
            buffered = next(value -> buffer = value);
        }
        return buffered;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T value = buffer;
        // Clears the reference so the iterator does not keep the handed-out element alive.
        buffer = null;
        buffered = false;
        return value;
    }

    /**
     * Yields {@code seed}, then {@code next} applied to the previous element, and so on until an
     * element is null; a null seed gives an empty iterator.
     */
    public static <T> Iterator<T> produce(T seed, Function<? super T, ? extends T> next) {
        return new ForwardIterator<T>() {
            private T current = seed;

            @Override
            public boolean next(Consumer<? super T> action) {
                // A null element ends the sequence. A null seed therefore gives an empty iterator.
                if (current == null) {
                    return false;
                }
                action.accept(current);
                // The following element is computed as soon as this one is handed out. So the
                // function runs once per element, and its last call is the one that returns null.
                current = next.apply(current);
                return true;
            }
        };
    }
}
