/*
 * Presents the half-open interval [begin, end) as a read-only int list whose element at index i is
 * begin + i, computed on each access rather than stored. Reads go through getInt, getElements, a
 * bidirectional list iterator and a spliterator, all derived from the two bounds. Each mutator
 * overridden here, including those of the iterator, throws UnsupportedOperationException with the
 * same message. The constructor does not check that begin <= end.
 */
package net.aldadex.assira.collection.lists;

import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Spliterator;

import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.iterators.RandomAccessSpliterator;

public class IntRange extends AIntList implements RandomAccess {
    
    private static final String E_IMMUTABLE = "Immutable.";
    
    /**
     * Inclusive lower bound; also the value at index 0.
     */
    private final int begin;
    /**
     * Exclusive upper bound; size is end - begin, so IntRange(3, 7) holds 3, 4, 5, 6.
     */
    private final int end;
    
    public IntRange(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    @Override
    public int size() {
        return this.end - this.begin;
    }

    @Override
    public void add(int index, int k) {
        throw new UnsupportedOperationException(E_IMMUTABLE);        
    }

    @Override
    public void addElements(int index, int[] array, int offset, int length) {
        throw new UnsupportedOperationException(E_IMMUTABLE);    
    }

    @Override
    public void getElements(int from, int[] target, int offset, int length) {
        // Values are computed rather than read, so from and length are not checked against the
        // range here; only the target array's own bounds apply. For begin 10, from 2, length 3 it
        // writes 12, 13, 14 starting at target[offset].
        int v = this.begin + from;
        int n = v + length;
        while (v < n) {
            target[offset++] = v++;
        }
    }
    
    @Override
    public int getInt(int index) {
        // Bounds are checked against size, so IntRange(3, 7).getInt(4) throws while getInt(3)
        // returns 6.
        if (index < 0 || index >= this.size()) {
            throw new IndexOutOfBoundsException(index + " out of " + this.size());
        }
        return this.begin + index;
    }

    @Override
    public IntListIterator listIterator(int index) {
        return new IntRangeIterator(index);
    }

    @Override
    public Spliterator<Integer> spliterator() {
        // Passes the value bounds themselves, not 0 and size, with an identity mapping, so each
        // position the spliterator covers is reported as its own value.
        return RandomAccessSpliterator.of(this.begin, this.end, i -> i);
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
         * Holds the value that nextInt would return, not an index; the index is current - begin.
         */
        private int current;

        public IntRangeIterator(int index) {
            this.current = begin + index;
        }
        
        @Override
        public boolean hasNext() {
            return this.current < end;
        }

        @Override
        public int nextInt() {
            if (this.hasNext()) {
                return this.current++;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public boolean hasPrevious() {
            return current > begin;
        }

        @Override
        public int previousInt() {
            if (this.hasPrevious()) {
                // Pre-decrement moves the cursor back and returns the value now under it, so
                // calling nextInt right after previousInt returns the same value again.
                return --this.current;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public int nextIndex() {
            // With begin 5 and current 7 this gives 2, and previousIndex gives 1.
            return this.current - begin;
        }

        @Override
        public int previousIndex() {
            return this.current - begin - 1;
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
