/*
 * An int list cursor over any indexed source: subclasses supply size and get, and may override the
 * index-based remove, add and set, which otherwise refuse. index is the gap the cursor sits in.
 * last holds the position of the element most recently returned by nextInt or previousInt, or -1
 * when there is none, and set and remove require it. size is read on every hasNext, so changes the
 * subclass makes are seen at once.
 */
package net.aldadex.assira.collection.iterators;

import java.util.NoSuchElementException;

/**
 * Int iterator that uses direct random access interface
 */
public abstract class RandomAccessIntIterator implements IntListIterator {
    private int index;
    private int last;

    protected abstract int size();

    protected abstract int get(int index);

    protected void remove(int index) {
        throw new UnsupportedOperationException();
    }

    protected void add(int index, int value) {
        throw new UnsupportedOperationException();
    }

    protected void set(int index, int value) {
        throw new UnsupportedOperationException();
    }

    public RandomAccessIntIterator() {
        this(0);
    }

    /**
     * The starting index is not checked against size.
     */
    public RandomAccessIntIterator(final int index) {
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
    public int nextInt() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        final int index = this.index;
        this.index = index + 1;
        last = index;

        return get(index);
    }

    @Override
    public int previousInt() {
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
    public void add(int k) {
        // The value is inserted before the cursor and the cursor moves past it. set and remove
        // are not allowed until the next call to nextInt or previousInt.
        add(index++, k);
        last = -1;
    }


    @Override
    public void set(int k) {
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

        // After nextInt, last is index - 1, so removing it shifts the cursor back one place. For
        // example, with cursor 3 after returning index 2, it becomes 2. After previousInt, last
        // equals index, so the cursor stays.
        if (last < index) {
            index--;
        }

        last = -1;
    }
}
