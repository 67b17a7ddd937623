/*
 * Base for object lists defined by a subclass's size() and get(int). add, set and remove throw
 * UnsupportedOperationException unless a subclass overrides them, as the mapping views in
 * ListUtils do. Iteration is final and index-based: IIterator forwards every read and write to
 * this list's own methods. containsAll, removeAll and retainAll copy their argument into an
 * OpenSet and then walk the list once. subList returns a view that offsets indexes by begin into
 * this list and tracks its own end.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Set;

import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.collection.sets.OpenSet;

public abstract class VirtualList<T> extends AbstractList<T> implements RandomAccess, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String NSE = "Not supported by immutable virtual lists.";

    @Override
    public abstract int size();

    @Override
    public abstract T get(int index);

    @Override
    public void add(final int index, final T element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public T set(final int index, final T element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public T remove(final int index) {
        throw new UnsupportedOperationException(NSE);
    }

    
    @Override
    public final Iterator<T> iterator() {
        // Returns the list iterator, so plain iteration also reads through get(int).
        return listIterator();
    }
    
     // -------- --------- Java Collection
    
    @Override
    public final boolean containsAll(final Collection<?> values) {
        // The copy is consumed: each list element is struck off, and the loop returns once nothing
        // is left; values [2, 5] over [5, 9, 2, 7] returns true after the third element.
        final Set<?> set = new OpenSet<>(values);
        final ListIterator<? extends T> iterator = listIterator();
        while (iterator.hasNext()) {
            set.remove(iterator.next());
            if (set.isEmpty()) {
                return true;
            }
        }
        return set.isEmpty();
    }

    // -------- --------- Core Collection
    
    @Override
    public final boolean removeAll(final Collection<?> values) {
        boolean modified = false;
        final Set<?> set = new OpenSet<>(values);
        // Removals go through the iterator, whose remove hook calls this list's remove(int), so
        // the throwing default applies unless a subclass overrides it.
        final ListIterator<? extends T> iterator = listIterator();
        while (iterator.hasNext()) {
            final T value = iterator.next();
            if (set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final boolean retainAll(final Collection<?> values) {
        boolean modified = false;
        // Keeps only elements found in values; modified reports whether anything was removed.
        final Set<?> set = new OpenSet<>(values);
        final ListIterator<? extends T> iterator = listIterator();
        while (iterator.hasNext()) {
            final T value = iterator.next();
            if (!set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }
        
    // -------- --------- Core List
    
    @Override
    public final ListIterator<T> listIterator() {
        return new IIterator(0);
    }

    /** {@inheritDoc} */
    @Override
    public final ListIterator<T> listIterator(final int index) {
        return new IIterator(index);
    }

    /** {@inheritDoc} */
    @Override
    public final List<T> subList(final int begin, final int end) {
        return new SubList<>(this, begin, end);
    }

    /**
     * Binds RandomAccessIterator's index hooks to the enclosing list, so the iterator reads the
     * list's size afresh through size().
     */
    private class IIterator extends RandomAccessIterator<T> {

        public IIterator(final int index) {
            super(index);
        }

        @Override
        protected void remove(final int index) {
            VirtualList.this.remove(index);
        }

        @Override
        protected void add(final int index, final T value) {
            VirtualList.this.add(index, value);
        }

        @Override
        protected void set(final int index, final T value) {
            VirtualList.this.set(index, value);
        }

        @Override
        protected T get(final int index) {
            return VirtualList.this.get(index);
        }

        @Override
        protected int size() {
            return VirtualList.this.size();
        }

    }

    private static class SubList<Q> extends VirtualList<Q> {

        private static final long serialVersionUID = 1L;
        
        public SubList(final List<Q> list, final int begin, final int end) {
            // The range is checked against the backing list's size only when the view is built.
            NativeArrayAllocator.ensureFromTo(list.size(), begin, end);
            this.list = list;
            this.begin = begin;
            this.end = end;
        }
        
        private final List<Q> list;
        private final int begin;
        private int end;

        @Override
        public int size() {
            // begin 2 and end 5 over a backing list shrunk to 3 gives 1, and the floor at zero
            // keeps the size from going negative.
            return Math.max(0, Math.min(end, list.size()) - begin);
        }

        @Override
        public Q get(final int index) {
            return list.get(begin + index);
        }

        @Override
        public void add(final int index, final Q element) {
            list.add(begin + index, element);
            // end follows inserts and removals made through this view, so size() counts them.
            end++;
        }

        @Override
        public Q set(final int index, final Q element) {
            return list.set(begin + index, element);
        }

        @Override
        public Q remove(final int index) {
            final Q prev = list.remove(begin + index);
            end--;
            return prev;
        }

    }

}
