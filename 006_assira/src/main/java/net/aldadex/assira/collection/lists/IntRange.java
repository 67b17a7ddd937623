/*
 * Represents the consecutive ints from begin up to but not including end as an unmodifiable list
 * that computes each value from its index and stores none. Every mutator, on the list and on its
 * iterator, throws UnsupportedOperationException. The iterator moves a cursor over the values
 * themselves and converts to indexes by subtracting begin.
 */
package net.aldadex.assira.collection.lists;

import java.util.NoSuchElementException;
import java.util.RandomAccess;

import net.aldadex.assira.collection.iterators.IntListIterator;

public class IntRange extends AIntList implements RandomAccess {

    private static final String E_IMMUTABLE = "Immutable.";

    private final int begin;
    private final int end;

    /**
     * end is exclusive: IntRange(3, 6) holds 3, 4, 5 with size 3.
     */
    public IntRange(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    @Override
    public int size() {
        return end - begin;
    }

    @Override
    public void add(int index, int k) {
        throw new UnsupportedOperationException(E_IMMUTABLE);
    }

    @Override
    public void addElements(int size, int[] array, int offset, int length) {
        throw new UnsupportedOperationException(E_IMMUTABLE);
    }

    @Override
    public void getElements(int from, int[] a, int offset, int length) {
        // Writes length consecutive values starting at begin + from into a from offset on; e.g.
        // from 1 on IntRange(3, 6) writes 4, 5, ...
        int v = begin + from;
        int n = v + length;

        while (v < n) {
            a[offset++] = v++;
        }
    }

    @Override
    public int getInt(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException(index + " out of " + size());
        }

        return begin + index;
    }

    @Override
    public IntListIterator listIterator(int index) {
        return new IntRangeIterator(index);
    }

    @Override
    public int removeInt(int index) {
        throw new UnsupportedOperationException(E_IMMUTABLE);
    }

    @Override
    public int set(int index, int k) {
        throw new UnsupportedOperationException(E_IMMUTABLE);
    }

    private class IntRangeIterator implements IntListIterator {

        /**
         * Holds the value the next nextInt call returns, not an index.
         */
        private int current;

        public IntRangeIterator(int index) {
            current = begin + index;
        }

        @Override
        public boolean hasNext() {
            return current < end;
        }

        @Override
        public int nextInt() {
            if (hasNext()) {
                return current++;
            }

            throw new NoSuchElementException();
        }

        @Override
        public boolean hasPrevious() {
            return current > begin;
        }

        @Override
        public int previousInt() {
            if (hasPrevious()) {
                // Decrements before returning, so it yields the value just before the cursor and
                // leaves the cursor on it.
                return --current;
            }

            throw new NoSuchElementException();
        }

        @Override
        public int nextIndex() {
            return current - begin;
        }

        @Override
        public int previousIndex() {
            // Gives -1 when the cursor is at begin.
            return current - begin - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(E_IMMUTABLE);
        }

        @Override
        public void set(int e) {
            throw new UnsupportedOperationException(E_IMMUTABLE);
        }

        @Override
        public void add(int e) {
            throw new UnsupportedOperationException(E_IMMUTABLE);
        }
    }
}
