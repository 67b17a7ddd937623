/*
 * Checks ArraySort's quick sort and merge sort on int arrays. Each test shuffles the values 100 to
 * 199 with a fixed seed, sorts them in place, and compares the result with an ascending or
 * descending reference array. The range variants pass 0 to 100, the whole array, so they expect
 * the same result as the plain calls.
 */
package net.aldadex.assira.collection.arrays;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import net.aldadex.assira.collection.IntComparator;

import org.junit.Test;

public class ArraySortTest {

    @Test
    public void testQuickSort_cmp() {

        int[] input3 = rangeR(100, 200);
        int[] input4 = rangeR(100, 200);

        // ASC and DESC must produce opposite orders, checked against rangeA and rangeD
        // respectively.
        ArraySort.quickSort(input3, IntComparator.ASC);
        assertArrayEquals(rangeA(100, 200), input3);

        ArraySort.quickSort(input4, IntComparator.DESC);
        assertArrayEquals(rangeD(100, 200), input4);

    }

    @Test
    public void testQuickSort_range() {

        int[] input3 = rangeR(100, 200);
        int[] input4 = rangeR(100, 200);

        ArraySort.quickSort(input3, 0, 100, IntComparator.ASC);
        assertArrayEquals(rangeA(100, 200), input3);

        ArraySort.quickSort(input4, 0, 100, IntComparator.DESC);
        assertArrayEquals(rangeD(100, 200), input4);
    }

    @Test
    public void testMergeSort() {

        int[] input1 = rangeR(100, 200);

        // Merge sort with no comparator must produce ascending order.
        ArraySort.mergeSort(input1);
        assertArrayEquals(rangeA(100, 200), input1);

    }

    @Test
    public void testMergeSort_range() {

        int[] input1 = rangeR(100, 200);

        ArraySort.mergeSort(input1, 0, 100);

        assertArrayEquals(rangeA(100, 200), input1);

    }

    @Test
    public void testMergeSort_cmp() {

        int[] input1 = rangeR(100, 200);
        int[] input2 = rangeR(100, 200);

        ArraySort.mergeSort(input1, IntComparator.ASC);
        assertArrayEquals(rangeA(100, 200), input1);

        ArraySort.mergeSort(input2, IntComparator.DESC);
        assertArrayEquals(rangeD(100, 200), input2);

    }

    @Test
    public void testMergeSort_cmp_range() {

        int[] input1 = rangeR(100, 200);
        int[] input2 = rangeR(100, 200);

        ArraySort.mergeSort(input1, 0, 100, IntComparator.ASC);
        assertArrayEquals(rangeA(100, 200), input1);

        ArraySort.mergeSort(input2, 0, 100, IntComparator.DESC);
        assertArrayEquals(rangeD(100, 200), input2);
    }

    private static int[] rangeR(int begin, int end) {
        // The fixed seed 333 makes every run shuffle the same way, so a failure repeats.
        return ArrayUtils.shuffle(new Random(333L), rangeA(begin, end));
    }

    /**
     * Ascending values from begin to end - 1; for 100, 200 that is 100 through 199.
     */
    private static int[] rangeA(int begin, int end) {
        int[] array = new int[end - begin];
        for (int i = 0; i < array.length; i++) {
            array[i] = i + begin;
        }
        return array;
    }

    private static int[] rangeD(int begin, int end) {
        int[] array = new int[end - begin];
        for (int i = 0; i < array.length; i++) {
            // Descending from end - 1: for 100, 200, index 0 holds 199 and index 99 holds 100.
            array[i] = end - i - 1;
        }
        return array;
    }

}
