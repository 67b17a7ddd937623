/*
 * Accumulates elements into a growing Object array whose first count slots are filled, through
 * chained calls that each return the same builder cast to a narrower element type. sorted stacks
 * comparators so that later ones break ties left by earlier ones. list() sorts the filled prefix
 * with the combined comparator and wraps the builder's array, not a copy, in a fixed-size
 * read-only view.
 */
package net.aldadex.assira.collection.lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArraySort;
import net.aldadex.assira.collection.arrays.ArrayUtils;

public class ListBuilder<T> {
    
    /**
     * Number of filled slots; slots from count onward are spare capacity.
     */
    private int count = 0;
    private Object[] list = new Object[8];
    /**
     * Null means list() returns elements in insertion order.
     */
    private Comparator<T> cmp;

    @SuppressWarnings("unchecked")
    public List<T> list() {
        if(this.cmp != null) {
            // Only the filled prefix [0, count) is sorted, and it is sorted again on every list()
            // call.
            ArraySort.quickSort(list, 0, count, (Comparator<Object>) this.cmp);
        }
        
        return (List<T>) new Slice(list, count);
    }

    @SuppressWarnings("unchecked")
    private <P extends T> ListBuilder<P> that() {
        return (ListBuilder<P>) this;
    }
    
    public <P extends T> ListBuilder<P> value(P value) {
        // Asks ArrayAllocator.grow for room for count + 1 elements and keeps whatever array it
        // returns.
        list = ArrayAllocator.grow(list, count + 1);
        list[count++] = value;
        return that();
    }

    @SafeVarargs
    public final <P extends T> ListBuilder<P> values(P value, P... values) {
        int ds = values.length;
        list = ArrayAllocator.grow(list, count + ds + 1);
        list[count++] = value;
        ArrayUtils.copy(values, 0, list, count, ds);
        count += ds;
        return that();
    }

    public <P extends T> ListBuilder<P> values(P[] values) {
        int ds = values.length;
        list = ArrayAllocator.grow(list, count + ds);
        ArrayUtils.copy(values, 0, list, count, ds);
        count += ds;
        return that();
    }

    public <P extends T> ListBuilder<P> values(Collection<P> values) {
        int ds = values.size();
        list = ArrayAllocator.grow(list, count + ds);
        for (Object v : values) {
            list[count++] = v;
        }
        return that();
    }

    public <P extends T> ListBuilder<P> values(Iterable<P> values) {
        // The size of an Iterable is unknown, so capacity is requested one element at a time.
        for (Object v : values) {
            list = ArrayAllocator.grow(list, count + 1);
            list[count++] = v;
        }
        return that();
    }
    
    public <P extends T> ListBuilder<P> values(Stream<P> values) {
        // Each stream element goes through value, growing one slot per element.
        values.spliterator().forEachRemaining(this::value);
        return that();
    }

    public <P extends T> ListBuilder<P> valueIf(Predicate<P> predicate, P value) {
        if (predicate.test(value)) {
            value(value);
        }
        return that();
    }

    @SafeVarargs
    public final <P extends T> ListBuilder<P> valuesIf(Predicate<P> predicate, P value, P... values) {
        // Capacity is reserved for the case where every value passes; values that fail the
        // predicate leave the reserved slots unused.
        list = ArrayAllocator.grow(list, count + 1 + values.length);
        return valueIf(predicate, value).valuesIf(predicate, values);
    }

    public <P extends T> ListBuilder<P> valuesIf(Predicate<P> predicate, P[] values) {
        list = ArrayAllocator.grow(list, count + values.length);
        for (P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }
        return that();
    }

    public <P extends T> ListBuilder<P> valuesIf(Predicate<P> predicate, Collection<P> values) {
        list = ArrayAllocator.grow(list, count + 1 + values.size());
        for (P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }
        return that();
    }

    public <P extends T> ListBuilder<P> values(Predicate<P> predicate, Iterable<P> values) {
        for (P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }
        return that();
    }
    
    /**
     * Chains with thenComparing: sorted(byName).sorted(byAge) orders by name and then by age among
     * equal names.
     */
    public ListBuilder<T> sorted(Comparator<T> cmp) {
        if(this.cmp != null) {
            this.cmp = this.cmp.thenComparing(cmp);
        } else {
            this.cmp = cmp;
        }
        
        return that();
    }

    @RequiredArgsConstructor
    private static final class Slice extends VirtualList<Object> {
        private final Object[] data;
        private final int size;

        @Override
        public int size() {
            return this.size;
        }

        @Override
        public Object get(int index) {
            return data[index];
        }
    }
}
