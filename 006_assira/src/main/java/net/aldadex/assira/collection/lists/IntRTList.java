/*
 * Keeps ints in an array whose length is always the list's size, with no spare capacity. Each add
 * or remove allocates a new array one slot longer or shorter and copies the parts before and after
 * the index. Clearing, or removing the last element, switches back to the shared empty array.
 */
package net.aldadex.assira.collection.lists;

import java.util.RandomAccess;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.ArrayUtils;

public class IntRTList extends AIntList implements RandomAccess {

    private static final int[] EMPTY = new int[0];

    private int[] content;

    public IntRTList() {
        content = EMPTY;
    }

    public IntRTList(IntCollection values) {
        // The list starts with the collection's values as returned by its toIntArray.
        content = values.toIntArray();
    }

    public IntRTList(int[] values) {
        content = ArrayUtils.copy(values);
    }

    @Override
    public int getInt(int index) {
        return content[index];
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
    public int set(int index, int element) {
        int prev = content[index];
        content[index] = element;
        return prev;
    }

    @Override
    public void add(int index, int element) {
        // index == content.length is allowed and appends at the end.
        if (index > content.length) {
            throw new IndexOutOfBoundsException(index + " out of bound " + content.length);
        }

        if (content == EMPTY) {
            content = new int[]{element};
            return;
        }

        // Example: for [4,7] and add(1, 5), the new array of 3 gets 4 at index 0, 7 moved to index
        // 2, and 5 at index 1, giving [4,5,7].
        int[] buffer = new int[content.length + 1];

        if (index > 0) {
            System.arraycopy(content, 0, buffer, 0, index);
        }

        if (index < content.length) {
            System.arraycopy(content, index, buffer, index + 1, content.length - index);
        }

        buffer[index] = element;
        content = buffer;
    }

    @Override
    public int removeInt(int index) {
        if (index > content.length) {
            throw new IndexOutOfBoundsException(index + " out of bound " + content.length);
        }

        int prev = content[index];

        if (content.length == 1) {
            content = EMPTY;
            return prev;
        }

        // Example: removing index 1 from [4,5,7] copies 4 and then moves 7 down to index 1, giving
        // [4,7].
        int[] buffer = new int[content.length - 1];

        if (index > 0) {
            System.arraycopy(content, 0, buffer, 0, index);
        }

        if (content.length - index > 1) {
            System.arraycopy(content, index + 1, buffer, index, content.length - index - 1);
        }

        content = buffer;

        return prev;

    }

    @Override
    public IntList subList(int begin, int end) {
        return IntListUtils.sublist(this, begin, end);
    }

}
