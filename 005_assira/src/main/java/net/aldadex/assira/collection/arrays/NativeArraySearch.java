/*
 * Linear and binary searches over a NativeArray. Each has a whole-array form that delegates to a
 * ranged form covering begin inclusive to end exclusive. Equality and ordering come from
 * predicates and comparators that the array itself produces through cmp and rcmp.
 */
package net.aldadex.assira.collection.arrays;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class NativeArraySearch {

    public static <T> Optional<T> first(final NativeArray array, final Predicate<? super T> predicate) {
        return first(array, 0, array.size(), predicate);
    }

    /**
     * Scans forward and returns the first matching element; elements are cast unchecked to T, so a
     * predicate that expects another type fails with ClassCastException when it runs.
     */
    public static <T> Optional<T> first(final NativeArray array, final int begin, final int end, final Predicate<? super T> predicate) {
        for (int i = begin; i < end; ++i) {
            T v = (T) array.get(i);
            if (predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    public static <T> Optional<T> last(final NativeArray array, final Predicate<? super T> predicate) {
        return last(array, 0, array.size(), predicate);
    }

    /**
     * Scans from end - 1 down to begin, so the match nearest the end wins.
     */
    public static <T> Optional<T> last(final NativeArray array, final int begin, final int end, final Predicate<? super T> predicate) {
        for (int i = end - 1; i >= begin; --i) {
            T v = (T) array.get(i);
            if (predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    public static <T> boolean contains(final NativeArray array, final T value) {
        return contains(array, 0, array.size(), value);
    }

    public static <T> boolean contains(final NativeArray array, final int begin, final int end, final T value) {
        return indexOf(array, begin, end, value) >= 0;
    }

    public static <T> int indexOf(final NativeArray array, final T value) {
        return indexOf(array, 0, array.size(), value);
    }

    public static <T> int indexOf(final NativeArray array, final int begin, final int end, final T value) {
        // The predicate is built once for value and then tested per index; index i matches when it
        // returns true.
        IntPredicate ip = array.cmp(value);
        for (int i = begin; i < end; ++i) {
            if (ip.test(i)) {
                return i;
            }
        }
        return -1;
    }

    public static <T> int lastIndexOf(final NativeArray array, final T value) {
        return lastIndexOf(array, 0, array.size(), value);
    }

    public static <T> int lastIndexOf(final NativeArray array, final int begin, final int end, final T value) {
        IntPredicate ip = array.cmp(value);
        for (int i = end - 1; i >= begin; --i) {
            if (ip.test(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The range must already be sorted in the order rcmp compares by; otherwise the result of the
     * loop below is not meaningful.
     */
    public static <T> int binarySearch(final NativeArray array, final T key) {
        return binarySearch(array.rcmp(key), 0, array.size());
    }

    public static <T> int binarySearch(final NativeArray array, final int begin, final int end, final T key) {
        return binarySearch(array.rcmp(key), begin, end);
    }

    public static <T> int binarySearch(final NativeArray array, final T key, final Comparator<? super T> comp) {
        return binarySearch(array.rcmp(key, comp), 0, array.size());
    }

    public static <T> int binarySearch(final NativeArray array, final int begin, final int end, final T key, final Comparator<? super T> comp) {
        return binarySearch(array.rcmp(key, comp), begin, end);
    }

    /**
     * Binary search over the closed range b..e: a negative comparison moves the search right and a
     * positive one moves it left.
     */
    public static int binarySearch(final NativeArray.NativeComparator comp, final int begin, final int end) {
        int b = begin, e = end - 1;

        while (b <= e) {
            // The + binds before >>>, and the unsigned shift keeps the midpoint correct even if b
            // + e exceeds Integer.MAX_VALUE.
            final int mid = b + e >>> 1;
            final int cmp = comp.compare(mid);
            if (cmp < 0) {
                b = mid + 1;
            } else if (cmp > 0) {
                e = mid - 1;
            } else {
                return mid;
            }
        }

        // b is the insertion point, encoded so that a miss is always negative: if the key belongs
        // before index 2 the result is -3, and an empty range returns -(begin + 1).
        return -(b + 1);
    }
}
