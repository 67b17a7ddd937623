package net.aldadex.assira.collection.arrays;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * @see NativeArray
 */
 public final class NativeArraySearch {

    private NativeArraySearch() {
    }

    /**
     * Finds first element in {@code array} matching {@code predicate}.
     *
     * @param array the input array
     * @param predicate the condition to test
     * @return the first matching element, or empty if none matches
     */
     public static <T> Optional<T> first(NativeArray array, Predicate<? super T> predicate) {
        return first(array, 0, array.size(), predicate);
    }

    /**
     * Finds first element in {@code array} matching {@code predicate}.
     *
     * @param array the input array
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     * @param predicate the condition to test
     * @return the first matching element, or empty if none matches
     */
     public static <T> Optional<T> first(NativeArray array, int begin, int end, Predicate<? super T> predicate) {
        // The range is not validated here, so bounds errors come from array.get. A match on a null
        // element throws NullPointerException, because Optional.of rejects null.
        for(int i = begin; i < end; i++) {
            T v = (T) array.get(i);
            if(predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds last element in {@code array} matching {@code predicate}.
     *
     * @param array the input array
     * @param predicate the condition to test
     * @return the last matching element, or empty if none matches
     */
     public static <T> Optional<T> last(NativeArray array, Predicate<? super T> predicate) {
        return last(array, 0, array.size(), predicate);
    }

    /**
     * Finds last element in {@code array} matching {@code predicate}.
     *
     * @param array the input array
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     * @param predicate the condition to test
     * @return the last matching element, or empty if none matches
     */
     public static <T> Optional<T> last(NativeArray array, int begin, int end, Predicate<? super T> predicate) {
        // Scans from end-1 down to begin, so the match nearest the end wins.
        for(int i = end - 1; i >= begin; i--) {
            T v = (T) array.get(i);
            if(predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    /**
     * Checks if {@code array} contains {@code value}.
     *
     * @param <T> the type array elements type
     * @param array array to look at
     * @param value value to find
     * @return true if value is in array, false otherwise
     */
     public static <T> boolean contains(NativeArray array, T value) {
        return contains(array, 0, array.size(), value);
    }

    /**
     * Checks if {@code array} contains {@code value}.
     *
     * @param <T> the type array elements type
     * @param array array to look at
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     * @param value value to find
     * @return true if value is in array, false otherwise
     */
     public static <T> boolean contains(NativeArray array, int begin, int end, T value) {
        return indexOf(array, begin, end, value) >= 0;
    }

    /**
     * See {@link java.util.List#indexOf(java.lang.Object) }
     */
     public static <T> int indexOf(NativeArray array, T value) {
        return indexOf(array, 0, array.size(), value);
    }

    /**
     * See {@link java.util.List#indexOf(java.lang.Object) }
     *
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     */
     public static <T> int indexOf(NativeArray array, int begin, int end, T value) {
        // The predicate tests an index, not a value, so equality is whatever array.cmp defines for
        // this component. An empty range returns -1.
        IntPredicate ip = array.cmp(value);
        for(int i = begin; i < end; i++) {
            if(ip.test(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * See {@link java.util.List#lastIndexOf(java.lang.Object) }
     */
     public static <T> int lastIndexOf(NativeArray array, T value) {
        return lastIndexOf(array, 0, array.size(), value);
    }

    /**
     * See {@link java.util.List#lastIndexOf(java.lang.Object) }
     *
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     */
     public static <T> int lastIndexOf(NativeArray array, int begin, int end, T value) {
        IntPredicate ip = array.cmp(value);
        for(int i = end - 1; i >= begin; i--) {
            if(ip.test(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches array using binary search algorithm. This method works
     * approximately like
     * {@link java.util.Arrays#binarySearch(java.lang.Object[], java.lang.Object)
     * }
     *
     * @param array the array to search
     * @param key the key to find
     */
     public static <T> int binarySearch(NativeArray array, T key) {
        return binarySearch(array.rcmp(key), 0, array.size());
    }

    /**
     * Searches array using binary search algorithm. This method works
     * approximately like
     * {@link java.util.Arrays#binarySearch(java.lang.Object[], java.lang.Object)
     * }
     *
     * @param array the array to search
     * @param begin the initial position (inclusive)
     * @param end end position (exclusive)
     * @param key the key to find
     */
     public static <T> int binarySearch(NativeArray array, int begin, int end, T key) {
        return binarySearch(array.rcmp(key), begin, end);
    }

    /**
     * Searches array using binary search algorithm. This method works
     * approximately like
     * {@link java.util.Arrays#binarySearch(java.lang.Object[], java.lang.Object)
     * }
     *
     * @param array the array to search
     * @param key the key to find
     * @param comp the comparator determining the order
     */
     public static <T> int binarySearch(NativeArray array,
                                       T key,
                                       Comparator<? super T> comp) {
        return binarySearch(array.rcmp(key, comp), 0, array.size());
    }

    /**
     * Searches array using binary search algorithm. This method works
     * approximately like
     * {@link java.util.Arrays#binarySearch(java.lang.Object[], java.lang.Object)
     * }
     *
     * @param array the array to search
     * @param begin the initial position (inclusive)
     * @param end end position (exclusive)
     * @param key the key to find
     * @param comp the comparator determining the order
     */
     public static <T> int binarySearch(NativeArray array,
                                       int begin, int end,
                                       T key,
                                       Comparator<? super T> comp) {
        return binarySearch(array.rcmp(key, comp), begin, end);
    }

    /**
     * The range must be sorted in the order the NativeComparator assumes. With duplicate keys, any
     * matching index may be returned.
     */
    private static int binarySearch(NativeArray.NativeComparator comp, int begin, int end) {
        int cmp;
        int mid;
        // From here end is inclusive. An empty range makes end < begin, so the loop is skipped and
        // -(begin + 1) is returned.
        --end;
        while(begin <= end) {
            // The unsigned shift keeps the midpoint correct even when begin + end exceeds
            // Integer.MAX_VALUE.
            mid = (begin + end) >>> 1;
            cmp = comp.compare(mid);
            // A negative result means the element at mid sorts before the key, so the search
            // continues to the right.
            if(cmp < 0) {
                begin = mid + 1;
            } else if(cmp > 0) {
                end = mid - 1;
            } else {
                return mid;
            }
        }
        // Encodes the insertion point the way java.util.Arrays.binarySearch does. For [1, 3, 5]
        // and key 4, begin ends at 2 and the result is -3.
        return -(begin + 1);
    }
}
