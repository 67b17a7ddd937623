/*
 * Keeps ints unboxed in a growable array `data`, where only the first `size` slots are list
 * elements and any later slots are spare capacity. Insertions ask ArrayAllocator for room and then
 * shift the tail right with System.arraycopy. Removals shift the tail left, and clear only resets
 * the count. The inner fragment class is a live view over a slice of the same array: it forwards
 * edits to the outer list with its `begin` offset and moves its own `end`. Serialization writes
 * only the live elements and rebuilds an array of exact size on read.
 */
package net.aldadex.assira.collection.lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.collection.BlockCollection;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IntIterator;

public class IntArrayList extends AIntList implements BlockCollection<Integer>, RandomAccess {

    private static final int[] EMPTY = new int[0];
    private static final long serialVersionUID = 2L;
    protected static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Transient because writeObject streams only the first size slots by hand; slots at or past
     * size may hold stale values left by remove or clear.
     */
    protected transient int[] data;
    /**
     * Number of live elements at the front of data.
     */
    protected int size;

    public IntArrayList(final int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Initial capacity (" + capacity + ") is negative");
        }
        if (capacity == 0) {
            data = EMPTY;
        }
        data = new int[capacity];
    }

    public IntArrayList() {
        this(DEFAULT_INITIAL_CAPACITY);
    }

    /**
     * The array is pre-sized to the collection's size, and the live count is whatever
     * ArrayUtils.collect reports it stored.
     */
    public IntArrayList(final Collection<? extends Integer> values) {
        this(values.size());
        size = ArrayUtils.collect(values.iterator(), data);
    }

    public IntArrayList(final IntCollection values) {
        this(values.size());
        size = ArrayUtils.collect(values.iterator(), data);
    }

    public IntArrayList(final IntList list) {
        this(list.size());
        // size is assigned inside the call, so the copy length and the new size are the same
        // value.
        list.getElements(0, data, 0, size = list.size());
    }

    public IntArrayList(final int... array) {
        this(array, 0, array.length);
    }

    public IntArrayList(final int[] array, final int offset, final int length) {
        this(length);
        System.arraycopy(array, offset, data, 0, length);
        size = length;
    }

    /**
     * Starts at the default capacity of 16 and appends one value at a time, so the array grows as
     * the iterator yields values.
     */
    public IntArrayList(final Iterator<? extends Integer> iterator) {
        this();
        while (iterator.hasNext()) {
            this.add(iterator.next());
        }
    }

    public IntArrayList(final IntIterator iterator) {
        this();
        while (iterator.hasNext()) {
            this.add(iterator.nextInt());
        }
    }

    /**
     * Hands out the backing array itself, so writes through it change the list, and entries at or
     * past size() are not elements.
     */
    @Meta.Unsafe
    @SuppressFBWarnings(value = "EI_EXPOSE_REP")
    public int[] elements() {
        return data;
    }

    @Override
    public boolean reserve(final int capacity) {
        data = ArrayAllocator.ensureCapacity(data, capacity, size);
        return true;
    }

    private void grow(final int capacity) {
        data = ArrayAllocator.grow(data, capacity, size);
    }

    /**
     * Example: with data [1,2,3] and size 3, add(1, 9) grows room for 4, shifts 2 and 3 one slot
     * right, stores 9 at index 1, giving [1,9,2,3]; appending at index == size skips the shift.
     */
    @Override
    public void add(int index, final int k) {
        this.checkIndex(index);
        this.grow(size + 1);

        if (index != size) {
            System.arraycopy(data, index, data, index + 1, size - index);
        }

        data[index] = k;
        size++;
    }

    @Override
    public int getInt(final int index) {
        this.checkIndexElement(index);
        return data[index];
    }

    @Override
    public int indexOf(final int k) {
        // Scans only the live slots, so stale values beyond size never match.
        for (int i = 0; i < size; i++) {
            if (k == data[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(final int k) {
        // The condition tests and then decrements, so the body sees size-1 down to 0 and an empty
        // list runs no iterations.
        for (int i = size; i-- != 0;) {
            if (k == data[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int removeInt(final int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(
                    "Index (" + index + ") is greater than or equal to list size (" + size + ")");
        }

        final int old = data[index];
        // size is decremented first so that size - index counts the elements after the removed
        // one; removing index 1 of 4 moves 2 elements left, and the old last slot keeps a stale
        // copy.
        size--;
        if (index != size) {
            System.arraycopy(data, index + 1, data, index, size - index);
        }
        return old;
    }

    @Override
    public int set(final int index, final int k) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(
                    "Index (" + index + ") is greater than or equal to list size (" + size + ")");
        }

        final int old = data[index];
        data[index] = k;
        return old;
    }

    @Override
    public void clear() {
        // The array and its capacity are kept; old values stay in the slots and are hidden only by
        // the count.
        this.size = 0;
    }

    @Override
    public int size() {
        return size;
    }

    public void resize(final int size) {
        if (size > data.length) {
            reserve(size);
        }
        if (size > this.size) {
            // Slots between the old and new size may hold stale values, so growing zero-fills
            // them; shrinking just lowers the count.
            ArrayUtils.fill(data, this.size, size, 0);
        }
        this.size = size;
    }

    @Override
    public int capacity() {
        return data.length;
    }

    @Override
    public boolean trim() {
        return trim(size);
    }

    @Override
    public boolean trim(final int n) {
        // Returns true with no change when n is not below the current capacity or the array is
        // already full.
        if (n >= data.length || size == data.length) {
            return true;
        }
        if (n < size) {
            throw new IllegalArgumentException(String.format("n= %d is too small (size=%d)", n, size));
        }
        try {
            // Because n >= size here, the new array is exactly n long; for size 3, capacity 16 and
            // trim(5) it holds 5 slots. An OutOfMemoryError while allocating leaves data unchanged
            // and returns false.
            final int[] t = new int[Math.max(n, size)];
            System.arraycopy(data, 0, t, 0, size);
            data = t;
            return true;
        } catch (final OutOfMemoryError e) {
            return false;
        }
    }

    @Override
    public void getElements(final int from, final int[] a, final int offset, final int length) {
        // Only the destination range is checked here; the source slice is read directly from data.
        ArrayAllocator.ensureOffsetLength(a, offset, length);
        System.arraycopy(data, from, a, offset, length);
    }

    @Override
    public void removeElements(final int from, final int to) {
        NativeArrayAllocator.ensureFromTo(size, from, to);
        // Example: size 6 and removeElements(1, 3) move the 3 elements from index 3 to index 1,
        // leaving size 4.
        System.arraycopy(data, to, data, from, size - to);
        size -= to - from;
    }

    @Override
    public void addElements(int index, final int[] a, final int offset, final int length) {
        this.checkIndex(index);
        ArrayAllocator.ensureOffsetLength(a, offset, length);
        this.grow(size + length);
        // The tail is shifted before the new values are copied in, so the gap at index is opened
        // first and no live value is overwritten.
        System.arraycopy(data, index, data, index + length, size - index);
        System.arraycopy(a, offset, data, index, length);
        size += length;
    }

    @Override
    public int[] toIntArray(int[] a) {
        // A caller array that is long enough is reused, and its slots past size are left
        // untouched.
        if (a == null || a.length < size) {
            a = new int[size];
        }
        System.arraycopy(data, 0, a, 0, size);
        return a;
    }

    @Override
    public boolean addAll(int index, final IntCollection c) {
        this.checkIndex(index);
        int n = c.size();

        if (n == 0) {
            return false;
        }

        this.grow(size + n);
        if (index != size) {
            System.arraycopy(data, index, data, index + n, size - index);
        }

        final IntIterator itr = c.iterator();
        // Exactly n values, where n is c.size() read before growing, are pulled from the iterator
        // into the gap.
        size += n;

        while (n-- != 0) {
            data[index++] = itr.nextInt();
        }

        return true;
    }

    @Override
    public boolean addAll(int index, final IntList list) {
        this.checkIndex(index);
        int n = list.size();
        if (n == 0) {
            return false;
        }

        this.grow(size + n);
        if (index != size) {
            System.arraycopy(data, index, data, index + n, size - index);
        }

        // Copies the source list straight into the gap that was opened at index.
        list.getElements(0, data, index, n);
        size += n;

        return true;
    }

    @Override
    public IntList subList(int from, int to) {
        this.checkIndex(from);
        this.checkIndex(to);

        if (from > to) {
            throw new IllegalArgumentException(
                    "Start index (" + from + ") is greater than end index (" + to + ")");
        }

        // The returned fragment shares this list's array, so its edits show up here.
        return new IntArrayFragment(from, to);
    }

    @Override
    public int compareTo(final List<? extends Integer> list) {
        // Two IntArrayLists are compared directly on their arrays; any other list goes to the
        // general comparison.
        return (list instanceof IntArrayList) ? compareTo((IntArrayList) list) : super.compareTo(list);
    }

    @SuppressFBWarnings(value = "CO_SELF_NO_OBJECT")
    public int compareTo(final IntArrayList list) {
        final int s1 = this.size();
        final int s2 = list.size();
        final int[] a1 = data;
        final int[] a2 = list.data;
        int i;

        for (i = 0; i < s1 && i < s2; i++) {
            int e1 = a1[i];
            int e2 = a2[i];
            int r;

            if ((r = Integer.compare(e1, e2)) != 0) {
                return r;
            }
        }

        // Lists equal over their shared prefix are ordered by length; for [1,2] against [1,2,5]
        // the loop stops at i=2 and returns -1.
        return i < s2 ? -1 : (i < s1 ? 1 : 0);
    }

    private void writeObject(final ObjectOutputStream ostream) throws IOException {
        // The default write stores size (data is transient), and exactly size ints follow.
        ostream.defaultWriteObject();

        for (int i = 0; i < size; i++) {
            ostream.writeInt(data[i]);
        }
    }

    private void readObject(final ObjectInputStream istream) throws IOException, ClassNotFoundException {
        istream.defaultReadObject();

        // size has already been restored by defaultReadObject, so the rebuilt array has no spare
        // capacity.
        data = new int[size];
        for (int i = 0; i < size; i++) {
            data[i] = istream.readInt();
        }
    }

    /**
     * View over indexes [begin, end) of the outer list, where fragment index i maps to outer index
     * begin + i.
     */
    private final class IntArrayFragment extends AIntList implements RandomAccess {

        private static final long serialVersionUID = 2L;

        protected int begin;
        protected int end;

        protected IntArrayFragment(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void add(final int index, final int k) {
            IntArrayList.this.add(begin + index, k);
            // end is moved after forwarding so the view still covers the element it just inserted.
            end++;
        }

        @Override
        public int getInt(final int index) {
            return IntArrayList.this.getInt(begin + index);
        }

        @Override
        public int indexOf(final int k) {
            for (int i = begin; i < end; i++) {
                if (k == IntArrayList.this.data[i]) {
                    // Scans the outer array directly and subtracts begin to return a
                    // fragment-relative index.
                    return i - begin;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(final int k) {
            for (int i = end; i-- != begin;) {
                if (k == IntArrayList.this.data[i]) {
                    return i - begin;
                }
            }
            return -1;
        }

        @Override
        public int removeInt(final int index) {
            int old = IntArrayList.this.removeInt(begin + index);
            end--;
            return old;
        }

        @Override
        public int set(final int index, final int k) {
            return IntArrayList.this.set(begin + index, k);
        }

        @Override
        public void clear() {
            // Removes the whole slice from the outer list and collapses the view to empty at
            // begin.
            IntArrayList.this.removeElements(begin, end);
            end = begin;
        }

        @Override
        public int size() {
            return end - begin;
        }

        @Override
        public void getElements(final int from, final int[] a,
                                              final int offset, final int length) {
            // The length is clamped to the fragment's size before copying from the outer array.
            IntArrayList.this.getElements(begin + from, a, offset, Math
                    .min(this.size(), length));
        }

        @Override
        public void removeElements(final int from, final int to) {
            IntArrayList.this.removeElements(begin + from, begin + to);
            end -= to - from;
        }

        @Override
        public void addElements(final int index, final int[] a,
                                               final int offset, final int length) {
            IntArrayList.this.addElements(begin + index, a, offset, length);
            end += length;
        }

        @Override
        public int[] toIntArray(int[] a) {
            // Gets an array of at least size() slots from ArrayAllocator, then copies the slice
            // into it from index 0.
            a = ArrayAllocator.ensureCapacity(a, this.size(), 0);
            System.arraycopy(IntArrayList.this.data, begin, a, 0, this
                    .size());
            return a;
        }

        @Override
        public boolean addAll(final int index, final IntCollection c) {
            IntArrayList.this.addAll(index + begin, c);
            end += c.size();
            return true;
        }

        @Override
        public boolean addAll(final int index, final IntList list) {
            IntArrayList.this.addAll(index + begin, list);
            end += list.size();
            return true;
        }
    }
}
