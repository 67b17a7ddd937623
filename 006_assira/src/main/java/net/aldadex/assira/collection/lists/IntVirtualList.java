/*
 * Base for int lists whose size and values come from a subclass's size() and getInt(int), with the
 * three index-based mutators throwing UnsupportedOperationException unless a subclass overrides
 * them. The bulk operations containsAll, removeAll and retainAll first turn their argument into an
 * IntOpenSet. They then walk the list once through listIterator() and test each element against
 * that set. subList returns a nested view that adds begin to each index on the backing list and
 * moves its own end with inserts and removals made through it.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.RandomAccess;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.sets.IntOpenSet;
import net.aldadex.assira.collection.sets.IntSet;

public abstract class IntVirtualList extends AIntList implements RandomAccess, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String NSE = "Not supported by immutable virtual lists.";

    @Override
    public abstract int size();

    @Override
    public abstract int getInt(int index);

    @Override
    public void add(final int index, final int element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public int set(final int index, final int element) {
        throw new UnsupportedOperationException(NSE);
    }

    @Override
    public int removeInt(final int index) {
        throw new UnsupportedOperationException(NSE);
    }
    
     // -------- --------- Java Collection
    
    @Override
    public boolean containsAll(final Collection<?> values) {
        // With failfast the copy stops at the first element that is not an Integer, and the stream
        // check below then fails, so a partial set never produces true.
        final IntSet set = iset(values, true);
        // every value has to be an Integer (fails on null), duplicates are allowed
        return values.stream().allMatch(Integer.class::isInstance) && icontainsAll(set);
    }

    @Override
    public boolean containsAll(final IntCollection values) {
        return icontainsAll(new IntOpenSet(values));
    }

    // -------- --------- Core Collection
    
    @Override
    public boolean removeAll(final Collection<?> values) {
        return iremoveAll(iset(values, false));
    }

    @Override
    public boolean removeAll(final IntCollection values) {
        return iremoveAll(new IntOpenSet(values));
    }

    @Override
    public boolean retainAll(final Collection<?> values) {
        return iretainAll(iset(values, false));
    }

    @Override
    public boolean retainAll(final IntCollection values) {
        return iretainAll(new IntOpenSet(values));
    }

    /**
     * Drops every element whose value is absent from set; modified becomes true only after the
     * first removal, so a list that already matches returns false.
     */
    private boolean iretainAll(final IntSet set) {
        final IntListIterator iterator = listIterator();
        boolean modified = false;
        while (iterator.hasNext()) {
            final int value = iterator.nextInt();
            if (!set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }
    
    /**
     * Consumes set: each list value is struck off, and the loop returns as soon as nothing is
     * left. For example, {3, 7} over [7, 1, 3, 9] empties at the third element and returns true
     * without reading 9; an empty set yields true.
     */
    private boolean icontainsAll(final IntSet set) {
        final IntListIterator iterator = listIterator();
        while (iterator.hasNext()) {
            set.remove(iterator.nextInt());
            if (set.isEmpty()) {
                return true;
            }
        }
        return set.isEmpty();
    }

    private boolean iremoveAll(final IntSet set) {
        final IntListIterator iterator = listIterator();
        boolean modified = false;
        while (iterator.hasNext()) {
            final int value = iterator.nextInt();
            if (set.contains(value)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Sized to values.size() up front. When failfast is false, non-Integer elements and nulls are
     * skipped and add nothing to the set; when it is true, the loop ends at the first one.
     */
    private IntSet iset(final Collection<?> values, final boolean failfast) {
        final IntSet set = new IntOpenSet(values.size());
        for (final Object o : values) {
            if (o instanceof Integer) {
                set.add(((Integer) o).intValue());
            } else if (failfast) {
                break;
            }
        }
        return set;
    }
    
    
    @Override
    public IntList subList(final int begin, final int end) {
        return new SubList(this, begin, end);
    }
    
    private static class SubList extends IntVirtualList {

        public SubList(final IntList list, final int begin, final int end) {
            // The range is checked against the backing list's current size before any field is
            // stored.
            NativeArrayAllocator.ensureFromTo(list.size(), begin, end);
            this.list = list;
            this.begin = begin;
            this.end = end;
        }
        
        private final IntList list;
        private final int begin;
        private int end;

        @Override
        public int size() {
            // Clamps end to the backing list's size and floors the result at zero: with begin 2
            // and end 5, a backing list now of size 3 gives 1, and one of size 1 gives 0.
            return Math.max(0, Math.min(end, list.size()) - begin);
        }

        @Override
        public int getInt(final int index) {
            return list.get(begin + index);
        }

        @Override
        public void add(final int index, final int element) {
            list.add(begin + index, element);
            // end follows the insert so the view keeps covering its elements plus the new one;
            // removeInt below shrinks end the same way.
            end++;
        }

        @Override
        public int set(final int index, final int element) {
            return list.set(begin + index, element);
        }

        @Override
        public int removeInt(final int index) {
            final int prev = list.remove(begin + index);
            end--;
            return prev;
        }

    }
    
}
