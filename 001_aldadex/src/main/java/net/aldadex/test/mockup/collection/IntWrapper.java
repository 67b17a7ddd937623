package net.aldadex.test.mockup.collection;

import java.util.NoSuchElementException;

import net.aldadex.assira.collection.AIntCollection;
import net.aldadex.assira.collection.iterators.IntIterator;

/**
 * A read-only int collection over an int array, which is neither a list nor an IntArrayList: it
 * gives its values only through iterator() and size().
 */
public class IntWrapper extends AIntCollection {

    /**
     * The array is kept, not copied, so later changes to it show through.
     */
    private final int[] values;

    public IntWrapper(int[] values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator() {
            // Each iterator has its own position, starting at 0.
            private int index;

            @Override
            public boolean hasNext() {
                return index < values.length;
            }

            @Override
            public int nextInt() {
                // Reading past the end throws NoSuchElementException, as Iterator requires.
                if (index >= values.length) {
                    throw new NoSuchElementException();
                }
                return values[index++];
            }
        };
    }
}
