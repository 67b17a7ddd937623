/*
 * Collects values into a growable NativeArray, tracks how many slots are in use, and can sort the
 * values before handing them out. The backing array grows through NativeArrayAllocator.grow, so
 * capacity roughly doubles when full, and count marks the end of the used prefix. Comparators
 * given to sorted are applied only when buffer or toArray is called, and then each time over the
 * first count elements.
 */
package net.aldadex.assira.collection.arrays;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class NativeArrayBuilder {

    private static final int INITIAL_SIZE = 8;
    /**
     * Number of slots filled; slots from count up to the array's size are spare capacity.
     */
    private int count;
    private NativeArray array;
    /**
     * Null until sorted is called; after that it holds the chain of every comparator given so far.
     */
    private Comparator<Object> cmp;

    public NativeArrayBuilder(final Class<?> component) {
        this(component, INITIAL_SIZE);
    }

    public <A> NativeArrayBuilder(final IntFunction<A[]> generator) {
        this(generator, INITIAL_SIZE);
    }

    public NativeArrayBuilder(final Class<?> component, final int size) {
        this.array = NativeArray.allocate(component, size);
        this.count = 0;
    }

    /**
     * The generator fixes the component type through the array it creates; for example
     * String[]::new yields a String[] with size slots.
     */
    public <A> NativeArrayBuilder(final IntFunction<A[]> generator, final int size) {
        this.array = NativeArray.wrap(generator.apply(size));
        this.count = 0;
    }

    /**
     * Returns the whole backing array, spare slots included, so callers must stop at size(); any
     * sort is applied in place first.
     */
    public NativeArray buffer() {
        if (cmp != null) {
            NativeArraySort.quickSort(array, 0, count, cmp);
        }
        return array;
    }

    public int size() {
        return this.count;
    }

    public <A> A toArray() {
        if (cmp != null) {
            NativeArraySort.quickSort(array, 0, count, cmp);
        }
        // Trims to count; when count equals the capacity, resize returns the backing array itself
        // without copying.
        return NativeArrayAllocator.resize(array, count).$array();
    }

    public NativeArrayBuilder value(final Object value) {
        // grow returns the same array while there is room, so this assignment only changes the
        // array when a bigger copy was made.
        array = NativeArrayAllocator.grow(array, count + 1);
        array.set(count++, value);
        return this;
    }

    /**
     * Reserves space for the first value plus every extra one in a single grow call before
     * writing.
     */
    public final NativeArrayBuilder values(final Object value, final Object... values) {
        final int ds = values.length;
        array = NativeArrayAllocator.grow(array, count + ds + 1);
        array.set(count++, value);
        for (final Object v : values) {
            array.set(count++, v);
        }
        return this;
    }

    public NativeArrayBuilder values(final Object[] values) {
        final int ds = values.length;
        array = NativeArrayAllocator.grow(array, count + ds);

        for (final Object v : values) {
            array.set(count++, v);
        }

        return this;
    }

    public NativeArrayBuilder values(final Collection<?> values) {
        final int ds = values.size();
        array = NativeArrayAllocator.grow(array, count + ds);

        for (final Object v : values) {
            array.set(count++, v);
        }

        return this;
    }

    /**
     * The number of elements is not known in advance, so growth is checked for each element.
     */
    public NativeArrayBuilder values(final Iterable<?> values) {
        for (final Object v : values) {
            array = NativeArrayAllocator.grow(array, count + 1);
            array.set(count++, v);
        }
        return this;
    }

    /**
     * Each element goes through value, so the array grows one slot at a time, with doubling.
     */
    public NativeArrayBuilder values(final Stream<?> values) {
        values.spliterator().forEachRemaining(this::value);
        return this;
    }

    public <P> NativeArrayBuilder valueIf(final Predicate<P> predicate, final P value) {
        if (predicate.test(value)) {
            value(value);
        }
        return this;
    }

    @SafeVarargs
    public final <P> NativeArrayBuilder valuesIf(final Predicate<P> predicate, final P value, final P... values) {
        // Reserves room for every candidate even though the predicate may reject some, so capacity
        // can exceed what is used.
        array = NativeArrayAllocator.grow(array, count + 1 + values.length);
        return this.valueIf(predicate, value).valuesIf(predicate, values);
    }

    public <P> NativeArrayBuilder valuesIf(final Predicate<P> predicate, final P[] values) {
        array = NativeArrayAllocator.grow(array, count + values.length);

        for (final P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }

        return this;
    }

    public <P> NativeArrayBuilder valuesIf(final Predicate<P> predicate, final Collection<P> values) {
        array = NativeArrayAllocator.grow(array, count + 1 + values.size());

        for (final P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }

        return this;
    }

    public <P> NativeArrayBuilder values(final Predicate<P> predicate, final Iterable<P> values) {

        for (final P value : values) {
            if (predicate.test(value)) {
                value(value);
            }
        }
        return this;
    }

    /**
     * Later comparators only break ties left by earlier ones: sorted(byLength).sorted(natural)
     * orders by length, then alphabetically within equal lengths.
     */
    public NativeArrayBuilder sorted(final Comparator<?> cmp) {
        if (this.cmp != null) {
            this.cmp = this.cmp.thenComparing((Comparator<? super Object>) cmp);
        } else {
            this.cmp = (Comparator<Object>) cmp;
        }
        return this;
    }
}
