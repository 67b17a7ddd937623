/*
 * Helpers over int collections: first and last hand an iterator to the iterator helpers, filter
 * and map return lazy views over the source, and equivalent tests whether two collections hold the
 * same values.
 */
package net.aldadex.assira.collection;

import java.util.Arrays;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.IntIteratorUtils;

public final class IntCollectionUtils {

    private IntCollectionUtils() {
    }

    public static int first(IntCollection values) {
        return IntIteratorUtils.first(values.iterator());
    }

    public static int first(IntCollection values, IntPredicate predicate) {
        return IntIteratorUtils.first(values.iterator(), predicate);
    }

    public static int last(IntCollection values) {
        return IntIteratorUtils.last(values.iterator());
    }

    public static int last(IntCollection values, IntPredicate predicate) {
        return IntIteratorUtils.last(values.iterator(), predicate);
    }

    public static IntCollection filter(IntCollection values, IntPredicate predicate) {
        return new AIntCollection() {
            @Override
            public IntIterator iterator() {
                return IntIteratorUtils.filter(values.iterator(), predicate);
            }

            // Counts by walking the filtered iterator on every call, so the cost grows with the
            // size of the source.
            @Override
            public int size() {
                return IntIteratorUtils.size(iterator());
            }

            @Override
            public boolean contains(int k) {
                return values.contains(k) && predicate.test(k);
            }
        };
    }

    public static <S, T> IntCollection map(IntCollection values, IntUnaryOperator function) {
        return new AIntCollection() {
            @Override
            public int size() {
                // Reports the source size even when the function maps several values to one.
                return values.size();
            }

            @Override
            public IntIterator iterator() {
                return IntIteratorUtils.map(values.iterator(), function);
            }
        };
    }

    public static boolean equivalent(IntCollection a, IntCollection b) {
        if (a.size() != b.size()) {
            return false;
        }

        // Once sizes match, a set is decided by mutual containment; {1, 2} against [1, 1] fails
        // because the list lacks 2.
        if (a instanceof Set) {
            return a.containsAll(b) && b.containsAll(a);
        }

        if (b instanceof Set) {
            return b.containsAll(a) && a.containsAll(b);
        }

        if (a.equals(b) || b.equals(a)) {
            return true;
        }

        // Otherwise the two are compared as multisets through sorted arrays, so [3, 1, 1] matches
        // [1, 3, 1] but [1, 1, 2] does not match [1, 2, 2].
        int[] asort = a.toIntArray();
        int[] bsort = b.toIntArray();

        Arrays.sort(asort);
        Arrays.sort(bsort);
        return Arrays.equals(asort, bsort);
    }
}
