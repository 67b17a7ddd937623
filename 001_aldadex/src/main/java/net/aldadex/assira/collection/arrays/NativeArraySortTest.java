/*
 * Checks NativeArraySort quick sort and merge sort in two forms. The first sorts a NativeArray by
 * element comparator or natural order. The second sorts positions from-to through an IntComparator
 * on indices plus a swapper that performs each exchange. Inputs are the integers 100 to 199
 * shuffled with a fixed seed, so every run sees the same order. Results are compared against
 * ascending or descending lists built by the helpers.
 */
package net.aldadex.assira.collection.arrays;

import java.io.Serializable;
import java.util.Random;

import net.aldadex.assira.collection.IntComparator;

import org.junit.Assert;
import org.junit.Test;

public class NativeArraySortTest {

    @Test
    public void testQuickSort_cmp() {
        NativeArray input3 = rangeR(100, 200);
        NativeArray input4 = rangeR(100, 200);

        // Subtraction gives a correct sign here because values lie in 100..199 and cannot
        // overflow; the reversed subtraction gives descending order.
        NativeArraySort.quickSort(input3, (a, b) -> ((int) a) - ((int) b));
        Assert.assertEquals(rangeA(100, 200), input3);

        NativeArraySort.quickSort(input4, (a, b) -> ((int) b) - ((int) a));
        Assert.assertEquals(rangeD(100, 200), input4);
    }

    @Test
    public void testQuickSort_range() {
        NativeArray input3 = rangeR(100, 200);
        NativeArray input4 = rangeR(100, 200);

        // The range 0..100 spans all 100 elements, so the result must match a full sort.
        NativeArraySort.quickSort(input3, 0, 100, (a, b) -> ((int) a) - ((int) b));
        Assert.assertEquals(rangeA(100, 200), input3);

        NativeArraySort.quickSort(input4, 0, 100, (a, b) -> ((int) b) - ((int) a));
        Assert.assertEquals(rangeD(100, 200), input4);
    }

    @Test
    public void testQuickSort_swapper() {
        Integer[] input3 = rangeR(100, 200).$array();
        Integer[] input4 = rangeR(100, 200).$array();

        // The comparator reads input3 directly while the wrapped array is passed as the swapper.
        // The assertion on input3 therefore holds only if the wrapper's swaps land in input3
        // itself.
        NativeArraySort.quickSort(0, input3.length, (IntComparator & Serializable) (a, b) -> input3[a] - input3[b], NativeArray.wrap(input3));
        Assert.assertArrayEquals(rangeA(100, 200).$array(), input3);

        NativeArraySort.quickSort(0, input4.length, (IntComparator & Serializable) (a, b) -> input4[b] - input4[a], NativeArray.wrap(input4));
        Assert.assertArrayEquals(rangeD(100, 200).$array(), input4);
    }

    @Test
    public void testQuickSort_indirect() {
        NativeArray input1 = NativeArray.wrap(new Integer[]{2, 4, 1, 3});
        NativeArray input2 = NativeArray.wrap(new String[]{"1B", "2D", "3A", "4C"});

        // Comparison looks only at input1, but every swap is applied to both arrays, so input2
        // follows the same permutation. The sorted 1, 2, 3, 4 come from positions 2, 0, 3, 1,
        // which reorders input2 to 3A, 1B, 4C, 2D.
        NativeArraySort.quickSort(0, input1.size(), input1.comparator(), (a, b) -> {
            input1.swap(a, b);
            input2.swap(a, b);
        });

        Assert.assertEquals("[1, 2, 3, 4]", input1.toString());
        Assert.assertEquals("[3A, 1B, 4C, 2D]", input2.toString());
    }

    @Test
    public void testMergeSort_indirect() {
        NativeArray input1 = NativeArray.wrap(new Integer[]{2, 4, 1, 3});
        NativeArray input2 = NativeArray.wrap(new String[]{"1B", "2D", "3A", "4C"});

        // Merge sort must reach its result through this swap callback alone; any other route would
        // leave input2 out of step with input1.
        NativeArraySort.mergeSort(0, input1.size(), input1.comparator(), (a, b) -> {
            input1.swap(a, b);
            input2.swap(a, b);
        });

        Assert.assertEquals("[1, 2, 3, 4]", input1.toString());
        Assert.assertEquals("[3A, 1B, 4C, 2D]", input2.toString());
    }

    @Test
    public void testMergeSort() {
        NativeArray input1 = rangeR(100, 200);

        NativeArraySort.mergeSort(input1);
        Assert.assertEquals(rangeA(100, 200), input1);
    }

    @Test
    public void testMergeSort_range() {
        NativeArray input1 = rangeR(100, 200);

        NativeArraySort.mergeSort(input1, 0, 100);
        Assert.assertEquals(rangeA(100, 200), input1);
    }

    @Test
    public void testMergeSort_cmp() {
        NativeArray input1 = rangeR(100, 200);
        NativeArray input2 = rangeR(100, 200);

        NativeArraySort.mergeSort(input1, (a, b) -> ((int) a) - ((int) b));
        Assert.assertEquals(rangeA(100, 200), input1);

        NativeArraySort.mergeSort(input2, (a, b) -> ((int) b) - ((int) a));
        Assert.assertEquals(rangeD(100, 200), input2);
    }

    @Test
    public void testMergeSort_swapper() {
        Integer[] input3 = rangeR(100, 200).$array();
        Integer[] input4 = rangeR(100, 200).$array();

        NativeArraySort.mergeSort(0, input3.length, (IntComparator & Serializable) (a, b) -> input3[a] - input3[b], NativeArray.wrap(input3));
        Assert.assertArrayEquals(rangeA(100, 200).$array(), input3);

        NativeArraySort.mergeSort(0, input4.length, (IntComparator & Serializable) (a, b) -> input4[b] - input4[a], NativeArray.wrap(input4));
        Assert.assertArrayEquals(rangeD(100, 200).$array(), input4);
    }

    private static NativeArray rangeR(int begin, int end) {
        // Random(333) fixes the shuffle, so a failing order reproduces on every run.
        return NativeArrayUtils.shuffle(new Random(333), rangeA(begin, end));
    }

    private static NativeArray rangeA(int begin, int end) {
        Integer[] array = new Integer[end - begin];
        for (int i = 0; i < array.length; i++) {
            array[i] = i + begin;
        }
        return NativeArray.wrap(array);
    }

    /**
     * Counts down from end-1 to begin, e.g. rangeD(100, 200) is 199, 198, ..., 100.
     */
    private static NativeArray rangeD(int begin, int end) {
        Integer[] array = new Integer[end - begin];
        for (int i = 0; i < array.length; i++) {
            array[i] = end - i - 1;
        }
        return NativeArray.wrap(array);
    }
}
