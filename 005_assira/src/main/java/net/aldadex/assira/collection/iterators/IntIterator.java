/*
 * Iterator of Integer whose primary method is the unboxed nextInt, with next boxing its result and
 * remove unsupported by default. wrap returns an existing IntIterator unchanged. Otherwise it
 * adapts any Integer iterator, unboxing each element, so a null throws NullPointerException, and
 * forwarding remove to the source.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Iterator;

public interface IntIterator extends Iterator<Integer> {

    int nextInt();

    @Override
    default Integer next() {
        return nextInt();
    }

    @Override
    default void remove() {
        throw new UnsupportedOperationException();
    }

    static IntIterator wrap(Iterator<? extends Integer> iterator) {
        if (iterator instanceof IntIterator) {
            return (IntIterator) iterator;
        }

        return new IntIterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public void remove() {
                iterator.remove();
            }

            @Override
            public int nextInt() {
                return iterator.next();
            }
        };
    }

    /**
     * Unchecked variant of {@link #wrap(Iterator)} for iterators of unknown element type.
     */
    static IntIterator $wrap(Iterator<?> iterator) {
        return wrap((Iterator) iterator);
    }
}
