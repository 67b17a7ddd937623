/*
 * Keeps elements in an Object[] whose length is the list's size. Each insert or removal therefore
 * allocates a new array and copies the kept elements around the changed position. A shared EMPTY
 * array marks the empty state and is tested by identity so that the first insert needs no copy.
 * clear, and removing the only element, return to it. Ranges are served by ListUtils.sublist.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

import net.aldadex.assira.collection.arrays.ArrayUtils;

/**
 * List backed by an array that is reallocated on every structural change.
 *
 * @param <T> type of elements
 */
public class RTList<T> extends AbstractList<T> implements RandomAccess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Object[] EMPTY = new Object[0];

    private Object[] content;

    public RTList() {
        content = EMPTY;
    }

    public RTList(final T... values) {
        content = new Object[values.length];
        ArrayUtils.copy(values, 0, content, 0, values.length);
    }

    public RTList(final Collection<? extends T> values) {
        // Adopts whatever array toArray returns as the content.
        content = values.toArray();
    }

    @Override
    public T get(final int index) {
        return (T) content[index];
    }

    @Override
    public int size() {
        return content.length;
    }

    @Override
    public void clear() {
        content = EMPTY;
    }

    @Override
    public T set(final int index, final T element) {
        final T prev = (T) content[index];
        content[index] = element;
        return prev;
    }

    @Override
    public void add(final int index, final T element) {
        // checkIndex allows index up to size inclusive, so index == size appends.
        checkIndex(index);

        if (content == EMPTY) {
            content = new Object[]{element};
            return;
        }

        merge(index, element);
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends T> c) {
        checkIndex(index);
        if (c.isEmpty()) {
            return false;
        }

        if (content == EMPTY) {
            // The collection's toArray result becomes the content with no further copy.
            content = c.toArray();
            return true;
        }

        return merge(index, c.toArray());
    }

    public boolean addAll(final int index, final T[] array) {
        checkIndex(index);
        if (0 == array.length) {
            return false;
        }

        if (content == EMPTY) {
            content = ArrayUtils.copy(array);
            return true;
        }

        return merge(index, array);
    }

    private void merge(final int index, final T element) {
        // Inserting x at 1 into [a, b, c] copies a, shifts b and c to slots 2 and 3, then writes x
        // to slot 1, giving [a, x, b, c].
        final Object[] buffer = new Object[content.length + 1];

        if (index > 0) {
            System.arraycopy(content, 0, buffer, 0, index);
        }

        if (index < content.length) {
            System.arraycopy(content, index, buffer, index + 1, content.length - index);
        }

        buffer[index] = element;
        content = buffer;
    }

    private boolean merge(final int index, final Object[] array) {
        // Returns true unconditionally, because both callers reject empty input first. [a, b] with
        // [x, y] at 1 gives [a, x, y, b]: a is copied, the tail b lands at 1 + 2 = 3, then x and y
        // fill slots 1 and 2.
        final int n = array.length;
        final Object[] buffer = new Object[content.length + n];

        if (index > 0) {
            System.arraycopy(content, 0, buffer, 0, index);
        }

        final int tail = content.length - index;
        if (tail > 0) {
            System.arraycopy(content, index, buffer, index + n, tail);
        }

        System.arraycopy(array, 0, buffer, index, n);
        content = buffer;
        return true;
    }

    private void checkIndex(final int index) throws IndexOutOfBoundsException {
        // Only index > size is rejected; a negative index goes on to the array operations, which
        // throw.
        if (index > content.length) {
            throw new IndexOutOfBoundsException(index + " out of bound " + content.length);
        }
    }

    @Override
    public boolean addAll(final Collection<? extends T> values) {
        return addAll(content.length, values);
    }

    public boolean addAll(final T[] values) {
        return addAll(content.length, values);
    }

    @Override
    public T remove(final int index) {
        checkIndex(index);
        final T prev = (T) content[index];

        // Removing the only element restores the shared EMPTY array instead of allocating a
        // zero-length one.
        if (content.length == 1) {
            content = EMPTY;
            return prev;
        }

        final Object[] buffer = new Object[content.length - 1];
        if (index > 0) {
            System.arraycopy(content, 0, buffer, 0, index);
        }

        // The tail copy is skipped when index is the last slot; removing index 1 from [a, b, c]
        // copies a, then c into slot 1, giving [a, c].
        if (content.length - index > 1) {
            System.arraycopy(content, index + 1, buffer, index, content.length - index - 1);
        }

        this.content = buffer;
        return prev;
    }

    @Override
    public List<T> subList(final int begin, final int end) {
        return ListUtils.sublist(this, begin, end);
    }

}
