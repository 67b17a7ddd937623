package net.aldadex.assira.collection.arrays;

import java.util.Comparator;

import net.aldadex.assira.collection.IntComparator;

/**
 * Sorting of plain java arrays, in place.
 *
 * @see NativeArraySort
 */
public final class ArraySort {

    private ArraySort() {
    }

    public static void quickSort(int[] array, IntComparator comp) {
        quickSort(array, 0, array.length, comp);
    }

    /**
     * Sorts the elements from begin (inclusive) to end (exclusive).
     */
    public static void quickSort(int[] array, int begin, int end, IntComparator comp) {
        // The comparator takes indexes, not values, and reads the array at each call. That way it
        // sees the swaps made while sorting.
        NativeArraySort.quickSort(begin, end, (a, b) -> comp.compare(array[a], array[b]), NativeArray.wrap(array));
    }

    public static <T> void quickSort(T[] array, int begin, int end, Comparator<? super T> comp) {
        NativeArraySort.quickSort(NativeArray.wrap(array), begin, end, comp);
    }

    /**
     * Stable sort in natural order.
     */
    public static void mergeSort(int[] array) {
        // ASC is natural ascending order.
        mergeSort(array, 0, array.length, IntComparator.ASC);
    }

    public static void mergeSort(int[] array, int begin, int end) {
        mergeSort(array, begin, end, IntComparator.ASC);
    }

    public static void mergeSort(int[] array, IntComparator comp) {
        mergeSort(array, 0, array.length, comp);
    }

    /**
     * Stable sort of the elements from begin (inclusive) to end (exclusive).
     */
    public static void mergeSort(int[] array, int begin, int end, IntComparator comp) {
        // Stable: equal elements keep their order relative to each other.
        NativeArraySort.mergeSort(NativeArray.wrap(array), begin, end, comp);
    }
}
