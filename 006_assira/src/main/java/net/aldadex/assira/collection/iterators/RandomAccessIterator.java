/*
 * A generic ListIterator over any indexed source: a subclass supplies size and get, and overrides
 * the index-based remove, add and set to allow changes, which otherwise throw. index is the cursor
 * gap between elements. last is the position of the element most recently returned by next or
 * previous, or -1, and set and remove depend on it. hasNext reads size each time, so it sees size
 * changes made through the subclass.
 */
package net.aldadex.assira.collection.iterators;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterator that uses direct random access interface
 */
public abstract class RandomAccessIterator<T> implements ListIterator<T> {
    private int index;
    private int last;

    protected abstract int size();

    protected abstract T get(int index);

    protected void remove(int index) {
        throw new UnsupportedOperationException();
    }

    protected void add(int index, T value) {
        throw new UnsupportedOperationException();
    }

    protected void set(int index, T value) {
        throw new UnsupportedOperationException();
    }

    public RandomAccessIterator() {
        this(0);
    }

    /**
     * Allows starting mid-sequence, and the value is not checked against size.
     */
    public RandomAccessIterator(final int index) {
        this.index = index;
        this.last = -1;
    }

    @Override
    public boolean hasNext() {
        return this.index < size();
    }

    @Override
    public boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        final int index = this.index;
        this.index = index + 1;
        last = index;

        return get(index);
    }

    @Override
    public T previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = index - 1;
        this.index = i;
        last = i;
        return get(i);
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public int previousIndex() {
        return index - 1;
    }

    @Override
    public void add(T k) {
        // The value is inserted before the cursor and the cursor moves past it. last is reset, so
        // set and remove are not allowed until next or previous is called again.
        add(index++, k);
        last = -1;
    }


    @Override
    public void set(T k) {
        if (last == -1) {
            throw new IllegalStateException();
        }
        set(last, k);
    }

    @Override
    public void remove() {
        if (last == -1) {
            throw new IllegalStateException();
        }
        remove(last);

        // After next, last sits one place before the cursor, so the removal shifts the cursor
        // down. For example, with index 5 and last 4, index becomes 4. After previous, last equals
        // index and the cursor stays put.
        if (last < index) {
            index--;
        }

        last = -1;
    }
}
