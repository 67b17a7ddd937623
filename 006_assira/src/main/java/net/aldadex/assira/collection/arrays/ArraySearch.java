package net.aldadex.assira.collection.arrays;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import net.aldadex.assira.collection.IntComparator;

/**
 * Searching in plain java arrays. Ranges run from begin (inclusive) to end (exclusive) and must lie
 * within the array; found indexes count from the start of the array. Binary searches follow the
 * {@link java.util.Arrays#binarySearch(int[], int)} contract on a sorted range, and a null key
 * throws NullPointerException.
 *
 * @see NativeArraySearch
 */
public final class ArraySearch {

    private ArraySearch() {
    }

    // BINARY SEARCH

    public static int binarySearch(byte[] array, Byte key) {
        return binarySearch(array, 0, array.length, key);
    }

    public static int binarySearch(byte[] array, int begin, int end, Byte key) {
        // The range is checked before the search, so bad bounds fail even on an empty range.
        ArrayAllocator.ensureFromTo(array, begin, end);
        return NativeArraySearch.binarySearch(NativeArray.wrap(array), begin, end, key);
    }

    public static int binarySearch(byte[] array, Byte key, Comparator<? super Byte> comp) {
        return binarySearch(array, 0, array.length, key, comp);
    }

    public static int binarySearch(byte[] array, int begin, int end, Byte key, Comparator<? super Byte> comp) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        // requireNonNull makes a null key fail here, before any comparator sees it.
        return NativeArraySearch.binarySearch(NativeArray.wrap(array), begin, end, Objects.requireNonNull(key), comp);
    }

    public static int binarySearch(int[] array, Integer key) {
        return binarySearch(array, 0, array.length, key);
    }

    public static int binarySearch(int[] array, int begin, int end, Integer key) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        return NativeArraySearch.binarySearch(NativeArray.wrap(array), begin, end, key);
    }

    public static int binarySearch(int[] array, Integer key, IntComparator comp) {
        return binarySearch(array, 0, array.length, key, comp);
    }

    public static int binarySearch(int[] array, int begin, int end, Integer key, IntComparator comp) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        // Unboxing here throws NullPointerException for a null key. It also happens once, so the
        // comparisons work on primitives.
        final int k = key;
        // The lambda takes an index and compares the element there against the key. A negative
        // result means the element is smaller, so the search moves to higher indexes.
        return NativeArraySearch.binarySearch(index -> comp.compare(array[index], k), begin, end);
    }

    // LINEAR SEARCH

    public static <T> Optional<T> first(T[] array, Predicate<? super T> predicate) {
        return first(array, 0, array.length, predicate);
    }

    public static <T> Optional<T> first(T[] array, int begin, int end, Predicate<? super T> predicate) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        for (int i = begin; i < end; i++) {
            if (predicate.test(array[i])) {
                // ofNullable makes a matching null element come back as empty, the same as no
                // match.
                return Optional.ofNullable(array[i]);
            }
        }
        return Optional.empty();
    }

    public static <T> Optional<T> last(T[] array, Predicate<? super T> predicate) {
        return last(array, 0, array.length, predicate);
    }

    public static <T> Optional<T> last(T[] array, int begin, int end, Predicate<? super T> predicate) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        // Scans downward, so the first hit is the match with the highest index.
        for (int i = end - 1; i >= begin; i--) {
            if (predicate.test(array[i])) {
                return Optional.ofNullable(array[i]);
            }
        }
        return Optional.empty();
    }

    public static <T> boolean contains(T[] array, T value) {
        return indexOf(array, value) >= 0;
    }

    public static <T> boolean contains(T[] array, int begin, int end, T value) {
        return indexOf(array, begin, end, value) >= 0;
    }

    /**
     * Index of the first element equal to value, or -1.
     */
    public static <T> int indexOf(T[] array, T value) {
        return indexOf(array, 0, array.length, value);
    }

    public static <T> int indexOf(T[] array, int begin, int end, T value) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        for (int i = begin; i < end; i++) {
            // Objects.equals lets a null value find the first null element.
            if (Objects.equals(value, array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the last element equal to value, or -1.
     */
    public static <T> int lastIndexOf(T[] array, T value) {
        return lastIndexOf(array, 0, array.length, value);
    }

    public static <T> int lastIndexOf(T[] array, int begin, int end, T value) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        for (int i = end - 1; i >= begin; i--) {
            if (Objects.equals(value, array[i])) {
                return i;
            }
        }
        return -1;
    }
}
