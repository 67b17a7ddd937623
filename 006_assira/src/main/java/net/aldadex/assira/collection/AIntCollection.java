/*
 * Builds the int collection operations on iterator() and size() alone, scanning an IntIterator for
 * lookups and using its remove() for deletions. A subclass gets a read-only collection from those
 * two, and becomes mutable by overriding add(int) and supplying an iterator that removes. The
 * Object overloads unbox Integer arguments and route them to the int forms, while null or
 * non-Integer arguments count as absent.
 */
package net.aldadex.assira.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.IntStream;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.IntIteratorUtils;

public abstract class AIntCollection extends ACollection<Integer> implements IntCollection {

    /**
     * Zero-length prototype for toIntArray(), so a non-empty collection gets a fresh array of
     * exactly size() ints, while an empty one gets this shared array back.
     */
    private static final int[] EMPTY = new int[0];

    protected AIntCollection() {}

    @Override
    public boolean contains(int k) {
        IntIterator iterator = iterator();
        while(iterator.hasNext()) {
            if(k == iterator.nextInt()) return true;
        }
        return false;
    }

    @Override
    public boolean contains(Object value) {
        if(!(value instanceof Integer)) return false;
        return contains(((Integer) value).intValue());
    }

    @Override
    public boolean containsAll(IntCollection values) {
        IntIterator iterator = values.iterator();
        while(iterator.hasNext()) {
            if(!this.contains(iterator.nextInt()))
                return false;
        }
        return true;
    }

    @Override
    public boolean containsAll(Collection<?> values) {
        // Loops size() times instead of asking hasNext(), so the size of values must match what
        // its iterator yields; an empty values returns true at once.
        int n = values.size();
        Iterator<?> iterator = values.iterator();
        while(n-- != 0) {
            if(!this.contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean add(int k) {
        // By default every insertion is rejected, so add(Integer) and both addAll forms throw on
        // their first element; a mutable subclass overrides this one method.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean add(Integer value) {
        // Final so each boxed insertion funnels into add(int); a null value throws
        // NullPointerException when unboxed.
        return add(value.intValue());
    }

    @Override
    public boolean addAll(IntCollection values) {
        // Reports true when at least one add changed the collection; an empty values returns false
        // without calling add.
        boolean modified = false;
        IntIterator iterator = values.iterator();
        while(iterator.hasNext()) {
            if(this.add(iterator.nextInt()))
                modified = true;
        }
        return modified;
    }

    @Override
    public boolean addAll(Collection<? extends Integer> values) {
        boolean modified = false;
        Iterator<? extends Integer> iterator = values.iterator();
        while(iterator.hasNext()) {
            if(this.add(iterator.next())) {
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public boolean rem(int k) {
        IntIterator iterator = iterator();
        while(iterator.hasNext()) {
            if(k == iterator.nextInt()) {
                // Only the first equal element is removed, and the iterator must support remove().
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean rem(Object value) {
        if(!(value instanceof Integer)) return false;
        return rem(((Integer) value).intValue());
    }

    @Override
    public boolean remove(Object value) {
        if(!(value instanceof Integer)) return false;
        return rem(((Integer) value).intValue());
    }

    @Override
    public boolean removeAll(IntCollection values) {
        boolean modified = false;
        IntIterator iterator = values.iterator();
        while(iterator.hasNext()) {
            // Each element of values removes one occurrence through rem; for this [3, 3] and
            // values [3], the result is [3] and the call returns true.
            if(rem(iterator.nextInt()))
                modified = true;
        }
        return modified;
    }

    @Override
    public boolean removeAll(Collection<?> values) {
        boolean modified = false;
        Iterator<?> iterator = values.iterator();
        while(iterator.hasNext()) {
            if(this.remove(iterator.next()))
                modified = true;
        }
        return modified;
    }

    @Override
    public boolean retainAll(IntCollection values) {
        boolean modified = false;
        IntIterator iterator = iterator();
        while(iterator.hasNext()) {
            // Walks this collection's own iterator, so every element absent from values is removed
            // in place, duplicates included.
            if(!values.contains(iterator.nextInt())) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> values) {
        boolean modified = false;
        Iterator<?> iterator = iterator();
        while(iterator.hasNext()) {
            if(!values.contains(iterator.next())) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public IntStream intstream() {
        return IntIteratorUtils.stream(iterator());
    }

    @Override
    public int[] toIntArray() {
        return toIntArray(EMPTY);
    }

    @Override
    public int[] toIntArray(final int[] target) {
        int[] result = target;

        // A null or too short target is replaced by a new int[size()]; otherwise the caller's
        // array is filled and returned.
        if(result == null || result.length < size()) {
            result = new int[size()];
        }
        ArrayUtils.collect(iterator(), result);
        return result;
    }

    @Override
    public int[] toArray(final int[] a) {
        return toIntArray(a);
    }

    @Override
    public Object[] toArray() {
        Object[] target = new Object[size()];
        ArrayUtils.collect(iterator(), target);
        return target;
    }

    @Override
    public <T> T[] toArray(T[] target) {
        T[] result = target;
        int n = size();

        if(result.length < n) {
            result = ArrayAllocator.forPrototype(result, n);
        }

        ArrayUtils.collect(iterator(), result);
        return result;
    }

    @Override
    public String toString() {
        IntIterator itr = iterator();
        if(!itr.hasNext()) return "[]";

        StringBuilder builder = new StringBuilder();

        builder.append('[');

        for(;;) {
            // nextInt() appends the primitive directly, and no self check is needed because an int
            // element can never be this collection.
            builder.append(itr.nextInt());
            if(!itr.hasNext()) {
                return builder.append(']').toString();
            }
            builder.append(", ");
        }
    }

}
