/*
 * Provides the shared behavior of a list of primitive ints, reducing most operations to a few that
 * subclasses supply: size, getInt, set, add at an index and removeInt. Bulk additions, searches,
 * stack operations, clearing and comparison walk the list with a list iterator or a loop over
 * indices through those methods. Boxed List methods unwrap Integer arguments and wrap results, so
 * callers can also use it as a List of Integer. Sublists are live views that shift indices into
 * the backing list, and the default iterator reads and writes through the outer list's indexed
 * methods.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import net.aldadex.assira.collection.AIntCollection;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIntIterator;
import net.aldadex.assira.generic.CompareUtils;

public abstract class AIntList extends AIntCollection implements IntList, Comparable<List<? extends Integer>>,
        RandomAccess, Serializable {

    /**
     * Validates a position for insertion or for starting an iterator, where size() itself is
     * allowed because it names the slot just past the last element; for a list of 3, indices 0 to
     * 3 pass and 4 throws.
     */
    protected void checkIndex(int i) {
        if (i < 0) {
            throw new IndexOutOfBoundsException("Index (" + i + ") is negative");
        }
        if (i > size()) {
            throw new IndexOutOfBoundsException("Index (" + i + ") is greater than list size (" + (size()) + ")");
        }
    }

    /**
     * Validates a position that must hold an existing element, so size() is rejected; for a list
     * of 3 only 0 to 2 pass.
     */
    protected void checkIndexElement(int i) {
        if (i < 0) {
            throw new IndexOutOfBoundsException("Index (" + i + ") is negative");
        }
        if (i >= size()) {
            throw new IndexOutOfBoundsException("Index (" + i + ") is greater than or equal to list size (" + (size()) + ")");
        }
    }

    @Override
    public boolean add(final int k) {
        // Appends by inserting at size(), so subclasses need only implement the indexed add.
        add(size(), k);
        return true;
    }

    @Override
    public boolean addAll(int index, final Collection<? extends Integer> c) {
        checkIndex(index);
        if (c.isEmpty()) {
            return false;
        }

        for (final Iterator<? extends Integer> i = c.iterator(); i.hasNext();) {
            add(index++, i.next());
        }

        return true;
    }

    @Override
    public boolean addAll(final Collection<? extends Integer> c) {
        return addAll(size(), c);
    }

    @Override
    public IntListIterator iterator() {
        return listIterator();
    }

    @Override
    public IntListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public IntListIterator listIterator(int index) {
        // Uses the insertion rule, so an iterator may start at size(), positioned after the last
        // element.
        checkIndex(index);
        return new IIterator(index);
    }

    @Override
    public boolean contains(int k) {
        return indexOf(k) >= 0;
    }

    @Override
    public void addElements(final int index, final int a[]) {
        addElements(index, a, 0, a.length);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        final List<?> l = (List<?>) o;

        int s = size();

        if (s != l.size()) {
            return false;
        }
        final ListIterator<?> i1 = listIterator();
        final ListIterator<?> i2 = l.listIterator();

        while (s-- != 0) {
            if (!CompareUtils.equals(i1.next(), i2.next())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Orders lexicographically: the first differing element decides, and when one list is a prefix
     * of the other the shorter sorts first, so [1,2] is less than [1,2,3]. Another IntList is
     * compared through primitive iterators, which avoids boxing.
     */
    @Override
    public int compareTo(final List<? extends Integer> l) {
        if (l == this) {
            return 0;
        }
        if (l instanceof IntList) {
            return compareTo(listIterator(), ((IntList) l).listIterator());
        } else {
            return compareTo(listIterator(), l.listIterator());
        }
    }

    private static int compareTo(final ListIterator<? extends Integer> i1, final ListIterator<? extends Integer> i2) {
        while (i1.hasNext() && i2.hasNext()) {
            final Integer e1 = i1.next();
            final Integer e2 = i2.next();
            final int r;
            if ((r = e1.compareTo(e2)) != 0) {
                return r;
            }
        }

        // Returns -1 when only the other list has elements left, 1 when only this one does, and 0
        // when both ran out together.
        return i2.hasNext() ? -1 : (i1.hasNext() ? 1 : 0);
    }

    private static int compareTo(final IntListIterator i1, final IntListIterator i2) {
        while (i1.hasNext() && i2.hasNext()) {
            final int e1 = i1.nextInt();
            final int e2 = i2.nextInt();
            final int r;
            if ((r = CompareUtils.cmp(e1, e2)) != 0) {
                return r;
            }
        }

        return i2.hasNext() ? -1 : (i1.hasNext() ? 1 : 0);
    }

    @Override
    public int hashCode() {
        IntIterator i = iterator();
        int h = 1, s = size(), k;

        while (s-- != 0) {
            k = i.nextInt();
            h = 31 * h + k;
        }

        return h;
    }

    @Override
    public void push(final int o) {
        add(o);
    }

    @Override
    public int pop() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return removeInt(size() - 1);
    }

    @Override
    public int top() {
        if (isEmpty()) {
            throw new java.util.NoSuchElementException();
        }
        return getInt(size() - 1);
    }

    @Override
    public int peek(int i) {
        i = size() - 1 - i;

        if (i < 0) {
            throw new java.util.NoSuchElementException();
        }
        return getInt(i);
    }

    @Override
    public boolean remove(final Object ok) {
        return rem(((((Integer) (ok))).intValue()));
    }

    @Override
    public boolean addAll(final IntCollection c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(final IntList l) {
        return addAll(size(), l);
    }

    @Override
    public void addElements(int index, final int a[], int offset, int length) {
        checkIndex(index);
        addAll(index, NativeArrayList.wrap(a, offset, length));
    }

    @Override
    public void add(final int index, final Integer ok) {
        add(index, ok.intValue());
    }

    @Override
    public Integer set(final int index, final Integer ok) {
        return Integer.valueOf(set(index, ok.intValue()));
    }

    @Override
    public Integer get(final int index) {
        return Integer.valueOf(getInt(index));
    }

    @Override
    public int indexOf(final Object ok) {
        return indexOf(((((Integer) (ok))).intValue()));
    }

    @Override
    public int lastIndexOf(final Object ok) {
        return lastIndexOf((((Integer) (ok)).intValue()));
    }

    @Override
    public Integer remove(final int index) {
        return Integer.valueOf(removeInt(index));
    }

    @Override
    public int indexOf(final int k) {
        final IntListIterator i = listIterator();
        int e;

        for (int n = size(), j = 0; j < n; j++) {
            e = i.nextInt();
            if (k == e) {
                return j;
            }
        }

        return -1;
    }

    @Override
    public int lastIndexOf(final int k) {
        // Starts an iterator at the end and walks backward; j is decremented before each read so
        // it equals the index of the element previousInt returns, and the first hit is the last
        // occurrence.
        final int n = size();
        final IntListIterator i = listIterator(n);
        int e;

        for (int j = n; j-- != 0;) {
            e = i.previousInt();
            if (k == e) {
                return j;
            }
        }

        return -1;
    }

    @Override
    public boolean rem(int k) {
        int index = indexOf(k);
        if (index == -1) {
            return false;
        }
        removeInt(index);
        return true;
    }

    @Override
    public void clear() {
        IntIterator i = listIterator();

        while (i.hasNext()) {
            i.nextInt();
            i.remove();
        }
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public void removeElements(int from, int to) {
        NativeArrayAllocator.ensureFromTo(size(), from, to);
        IntIterator i = listIterator(from);
        for (int j = 0, n = to - from; j < n; j++) {
            i.nextInt();
            i.remove();
        }
    }

    @Override
    public int[] toIntArray(int[] b) {
        b = ArrayAllocator.ensureCapacity(b, size());
        ArrayUtils.collect(listIterator(), b);
        return b;
    }

    @Override
    public void getElements(int from, int[] a, int offset, int length) {
        ArrayUtils.collect(listIterator(from), a, offset, length);
    }

    @Override
    public boolean addAll(int index, IntCollection c) {
        checkIndex(index);
        final int n = c.size();
        if (n == 0) {
            return false;
        }
        IntIterator i = c.iterator();
        while (i.hasNext()) {
            add(index++, i.nextInt());
        }
        return true;
    }

    @Override
    public boolean addAll(int index, IntList list) {
        return addAll(index, (IntCollection) list);
    }

    @Override
    public IntList subList(int from, int to) {
        checkIndex(from);
        checkIndex(to);
        if (from > to) {
            throw new IllegalArgumentException("Start index (" + from + ") is greater than end index (" + to + ")");
        }
        return new SubList(this, from, to);
    }

    /**
     * A live view of the range from begin up to end of another IntList, where every index is
     * shifted by begin before reaching the backing list. begin stays fixed, while end grows or
     * shrinks with each insertion or removal made through this view or its iterators; changes made
     * directly to the backing list do not update end.
     */
    protected static class SubList extends AIntList implements Serializable {

        private static final long serialVersionUID = 2L;

        protected final IntList data;
        protected final int begin;
        protected int end;

        public SubList(IntList l, int from, int to) {
            this.data = l;
            this.begin = from;
            this.end = to;
        }

        @Override
        public void add(int index, int k) {
            data.add(begin + index, k);
            end++;
        }

        @Override
        public boolean addAll(int index, final Collection<? extends Integer> c) {
            if (data.addAll(begin + index, c)) {
                // Grows end by the collection's size, but only when the backing list reports that
                // it changed.
                end += c.size();
                return true;
            }

            return false;
        }

        @Override
        public int getInt(int index) {
            return data.getInt(begin + index);
        }

        @Override
        public int removeInt(int index) {
            final int prev = data.removeInt(begin + index);
            end--;
            return prev;
        }

        @Override
        public int set(int index, int k) {
            return data.set(begin + index, k);
        }

        @Override
        public void clear() {
            // Removes the whole range from the backing list, leaving end equal to begin.
            removeElements(0, size());
            end = begin;
        }

        @Override
        public int size() {
            return end - begin;
        }

        @Override
        public void getElements(int from, final int[] a, final int offset, final int length) {
            data.getElements(begin + from, a, offset, length);
        }

        @Override
        public void removeElements(int begin, int end) {
            data.removeElements(this.begin + begin, this.begin + end);
            this.end -= end - begin;
        }

        @Override
        public void addElements(int index, final int a[], int offset, int length) {
            data.addElements(begin + index, a, offset, length);
            this.end += length;
        }

        /**
         * Wraps a backing-list iterator and confines it to the view: hasNext and hasPrevious
         * compare the delegate's absolute positions with end and begin, and the reported indices
         * subtract begin.
         */
        protected final class SIterator implements IntListIterator {

            private final IntListIterator delegate;

            public SIterator(int index) {
                this.delegate = data.listIterator(begin + index);
            }

            @Override
            public boolean hasNext() {
                return delegate.nextIndex() < end;
            }

            @Override
            public int nextInt() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return delegate.nextInt();
            }

            @Override
            public boolean hasPrevious() {
                return delegate.previousIndex() >= begin;
            }

            @Override
            public int previousInt() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }
                return delegate.previousInt();
            }

            @Override
            public int nextIndex() {
                return delegate.nextIndex() - begin;
            }

            @Override
            public int previousIndex() {
                return delegate.previousIndex() - begin;
            }

            @Override
            public void remove() {
                delegate.remove();
                // Keeps end in step with the backing list, since each removal or insertion through
                // this iterator shifts later elements.
                end--;
            }

            @Override
            public void set(int e) {
                delegate.set(e);
            }

            @Override
            public void add(int e) {
                delegate.add(e);
                end++;
            }
        }

        @Override
        public IntListIterator listIterator(int index) {
            return new SIterator(index);
        }

        @Override
        public IntList subList(int from, int to) {
            // The nested view is built over this sublist, so offsets compose: for a view starting
            // at 2, subList(1, 3) reads backing indices 3 and 4.
            NativeArrayAllocator.ensureFromTo(size(), from, to);
            return new SubList(this, from, to);
        }

        @Override
        public boolean addAll(int index, IntCollection c) {
            if (data.addAll(begin + index, c)) {
                end += c.size();
                return true;
            }
            return false;
        }

        @Override
        public boolean addAll(int index, IntList list) {
            if (data.addAll(begin + index, list)) {
                end += list.size();
                return true;
            }
            return false;
        }
    }

    /**
     * Adapts the random-access iterator to this list by routing its size, get, set, add and remove
     * calls to the outer list's indexed methods, so it reflects changes made through the list.
     */
    protected class IIterator extends RandomAccessIntIterator {

        public IIterator(int pos) {
            super(pos);
        }

        @Override
        protected int size() {
            return AIntList.this.size();
        }

        @Override
        protected int get(int index) {
            return AIntList.this.get(index);
        }

        @Override
        protected void set(int index, int value) {
            AIntList.this.set(index, value);
        }

        @Override
        protected void add(int index, int value) {
            AIntList.this.add(index, value);
        }

        @Override
        protected void remove(int index) {
            AIntList.this.remove(index);
        }
    }
}
