/*
 * Base for read-only int lists whose size and elements come from functions rather than from
 * storage; the factories wrap an IntSupplier and an IntUnaryOperator in an anonymous subclass.
 * Bulk containsAll, removeAll and retainAll first copy the argument into an IntOpenSet and then
 * walk this list with its list iterator, testing each value against the set. subList returns a
 * view that forwards every call to the parent with indices shifted by begin and tracks its own end
 * as elements are added or removed through it.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.RandomAccess;
import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.sets.IntOpenSet;
import net.aldadex.assira.collection.sets.IntSet;

public abstract class IntVirtualList extends AIntList implements RandomAccess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String NSE = "Not supported by immutable virtual lists.";

    /**
     * The intersection cast makes the constant-size lambda Serializable, so the supplier can be
     * serialized along with the list.
     */
    public static IntList of(int size, IntUnaryOperator function) {
        return IntVirtualList.of((IntSupplier & Serializable) () -> size, function);
    }

    /**
     * Size is read from the supplier on every call, so the list can change length when the
     * supplier does. getInt hands the index to the function unchecked; of(3, i -> i * i) reads as
     * 0, 1, 4.
     */
    public static IntList of(IntSupplier size, IntUnaryOperator function) {
        return new IntVirtualList() {
            @Override
            public int size() {
                return size.getAsInt();
            }

            @Override
            public int getInt(int index) {
                return function.applyAsInt(index);
            }
        };
    }
    
    @Override
    public abstract int size();

    @Override
    public abstract int getInt(int index);

    @Override
    public void add(int index, int element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public int set(int index, int element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public int removeInt(int index) {
        throw new UnsupportedOperationException(NSE);
    }
    
    @Override
    public boolean containsAll(Collection<?> values) {
        // A non-Integer element stops the set early, and any non-Integer element makes the
        // answer false.
        IntSet set = this.iset(values, true);
        // Because && evaluates left to right, the scan of this list runs only when every element
        // is an Integer; the set has already been built by then.
        return values.stream().allMatch(Integer.class::isInstance) && this.icontainsAll(set);
    }

    @Override
    public boolean containsAll(IntCollection values) {
        return this.icontainsAll(new IntOpenSet(values));
    }

    @Override
    public boolean removeAll(Collection<?> values) {
        return this.iremoveAll(this.iset(values, false));
    }

    @Override
    public boolean removeAll(IntCollection values) {
        return this.iremoveAll(new IntOpenSet(values));
    }

    @Override
    public boolean retainAll(Collection<?> values) {
        return this.iretainAll(this.iset(values, false));
    }

    @Override
    public boolean retainAll(IntCollection values) {
        return this.iretainAll(new IntOpenSet(values));
    }
    
    /**
     * Drops every value not in the set through the iterator's remove and reports whether anything
     * was removed.
     */
    private boolean iretainAll(IntSet set) {
        boolean modified = false;
        IntListIterator iterator = listIterator();
        while (iterator.hasNext()) {
            int value = iterator.nextInt();
            if (!set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Consumes the set: each list value found is removed, and the method returns true as soon as
     * the set empties. For list [1, 2, 3] and set {2, 3} it returns after reading 3. An empty set
     * gives true, and duplicates in the list are harmless. Callers pass a freshly built set
     * because it is mutated.
     */
    private boolean icontainsAll(IntSet set) {
        IntListIterator iterator = listIterator();
        while (iterator.hasNext()) {
            set.remove(iterator.nextInt());
            if (set.isEmpty()) {
                return true;
            }
        }
        return set.isEmpty();
    }

    private boolean iremoveAll(IntSet set) {
        boolean modified = false;
        IntListIterator iterator = listIterator();
        while (iterator.hasNext()) {
            int value = iterator.nextInt();
            if (set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Copies the Integer elements into a new set. With failfast it stops at the first non-Integer,
     * otherwise non-Integers are skipped; removeAll and retainAll use the skipping form.
     */
    private IntSet iset(final Collection<?> values, boolean failfast) {
        IntSet set = new IntOpenSet(values.size());
        for (Object o : values) {
            if (o instanceof Integer) {
                set.add(((Integer) o).intValue());
            } else if (failfast) {
                break;
            }
        }
        return set;
    }

    @Override
    public IntList subList(int begin, int end) {
        return new SubList(this, begin, end);
    }

    /**
     * end is mutable because adds and removes through this view shift the parent's elements and
     * move the view's upper boundary.
     */
    private static class SubList extends IntVirtualList {
        private final IntList list;
        private final int begin;
        private int end;

        public SubList(IntList list, int begin, int end) {
            // Passes the parent's size and the requested bounds to
            // NativeArrayAllocator.ensureFromTo before any field is stored.
            NativeArrayAllocator.ensureFromTo(list.size(), begin, end);
            this.list = list;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public int size() {
            // Clamped against the parent's current size so a shrunken parent never yields a
            // negative size: with begin 2, end 5 and a parent shrunk to 3 elements this gives 1.
            return Math.max(0, Math.min(this.end, this.list.size()) - this.begin);
        }

        @Override
        public int getInt(int index) {
            return this.list.get(this.begin + index);
        }

        @Override
        public void add(int index, int element) {
            // end is bumped only after the parent call returns, so a parent that throws leaves
            // this view's bounds unchanged.
            this.list.add(this.begin + index, element);
            this.end++;
        }

        @Override
        public int set(int index, int element) {
            return this.list.set(this.begin + index, element);
        }

        @Override
        public int removeInt(int index) {
            // As with add, end shrinks only once the parent removal has succeeded.
            int prev = this.list.remove(this.begin + index);
            this.end--;
            return prev;
        }
    }
}
