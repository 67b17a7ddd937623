/*
 * Pins down, through JUnit tests with fixed inputs and expected arrays, the behaviour of the
 * static ArrayUtils helpers: range extraction, collecting iterators into arrays, reversal,
 * equality, fill, copy, rotation, iteration and size. Most int cases build their input with the
 * local array helper, which yields consecutive ascending values, so the value-based overloads that
 * take CMP see sorted data. Each test method creates its own arrays, so no state is shared between
 * tests and they need no order. Expected exception types record the argument-checking contract of
 * each helper.
 */
package net.aldadex.assira.collection.arrays;

import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.lists.IntList;
import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.contracts.collection.IteratorTester;

import org.junit.Test;

public class ArrayUtilsTest {

    /**
     * Ascending order for the comparator overloads of head, tail and slice, whose int argument is
     * treated as a value bound rather than an index.
     */
    private static final IntComparator CMP = IntComparator.ASC;

    @Test
    public void testHead() {
        // With CMP the key is a value: head keeps the elements strictly below it, so on {1,2,3,4}
        // key 0 or 1 gives {}, key 3 gives {1,2}, and key 8 gives the whole array instead of
        // failing.
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.head(array(1, 5), 0, CMP));
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.head(array(1, 5), 1, CMP));
        NewAssert.assertArrayEquals(array(1, 2), ArrayUtils.head(array(1, 5), 2, CMP));
        NewAssert.assertArrayEquals(array(1, 3), ArrayUtils.head(array(1, 5), 3, CMP));
        NewAssert.assertArrayEquals(array(1, 4), ArrayUtils.head(array(1, 5), 4, CMP));
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.head(array(1, 5), 5, CMP));
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.head(array(1, 5), 8, CMP));
        // Without a comparator the argument is a count of leading elements: 0 gives {}, 3 gives
        // {1,2,3}, 4 gives the whole array {1,2,3,4}.
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.head(array(1, 5), 0));
        NewAssert.assertArrayEquals(array(1, 2), ArrayUtils.head(array(1, 5), 1));
        NewAssert.assertArrayEquals(array(1, 3), ArrayUtils.head(array(1, 5), 2));
        NewAssert.assertArrayEquals(array(1, 4), ArrayUtils.head(array(1, 5), 3));
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.head(array(1, 5), 4));

        // A count larger than the array length must fail with IndexOutOfBoundsException; the
        // value-based overload above accepts the same 8.
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.head(array(1, 5), 8));
    }

    @Test
    public void testTail() {
        // With CMP tail keeps the elements at or above the key: on {1,2,3,4} key 1 keeps
        // everything, key 2 gives {2,3,4}, and key 5 or 8 gives {}.
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.tail(array(1, 5), 0, CMP));
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.tail(array(1, 5), 1, CMP));
        NewAssert.assertArrayEquals(array(2, 5), ArrayUtils.tail(array(1, 5), 2, CMP));
        NewAssert.assertArrayEquals(array(3, 5), ArrayUtils.tail(array(1, 5), 3, CMP));
        NewAssert.assertArrayEquals(array(4, 5), ArrayUtils.tail(array(1, 5), 4, CMP));
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.tail(array(1, 5), 5, CMP));
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.tail(array(1, 5), 8, CMP));
        // Without a comparator the argument is the number of leading elements dropped, so 4 on a
        // four-element array leaves array(5, 5), which is empty.
        NewAssert.assertArrayEquals(array(1, 5), ArrayUtils.tail(array(1, 5), 0));
        NewAssert.assertArrayEquals(array(2, 5), ArrayUtils.tail(array(1, 5), 1));
        NewAssert.assertArrayEquals(array(3, 5), ArrayUtils.tail(array(1, 5), 2));
        NewAssert.assertArrayEquals(array(4, 5), ArrayUtils.tail(array(1, 5), 3));
        NewAssert.assertArrayEquals(array(5, 5), ArrayUtils.tail(array(1, 5), 4));

        // Only RuntimeException is required here, a looser expectation than the
        // IndexOutOfBoundsException checked for head.
        NewAssert.assertThrows(RuntimeException.class, () -> ArrayUtils.tail(array(1, 5), 8));
    }

    @Test
    public void testSlice() {
        // slice with CMP keeps values v with from <= v < to: on {1..6}, bounds 2 and 4 give {2,3},
        // and bounds 0 and 7 cover everything.
        NewAssert.assertArrayEquals(array(1, 7), ArrayUtils.slice(array(1, 7), 0, 7, CMP));
        NewAssert.assertArrayEquals(array(1, 7), ArrayUtils.slice(array(1, 7), 1, 7, CMP));
        NewAssert.assertArrayEquals(array(2, 7), ArrayUtils.slice(array(1, 7), 2, 7, CMP));
        NewAssert.assertArrayEquals(array(2, 6), ArrayUtils.slice(array(1, 7), 2, 6, CMP));
        NewAssert.assertArrayEquals(array(2, 4), ArrayUtils.slice(array(1, 7), 2, 4, CMP));
        NewAssert.assertArrayEquals(array(3, 4), ArrayUtils.slice(array(1, 7), 3, 4, CMP));
        // Inverted bounds (3, 2) produce an empty array rather than an exception.
        NewAssert.assertArrayEquals(array(0, 0), ArrayUtils.slice(array(1, 7), 3, 2, CMP));
    }

    /**
     * Builds {begin, begin+1, ..., end-1}; begin == end gives an empty array, e.g. array(1, 5) is
     * {1,2,3,4}. If end is below begin, n is negative and new int[n] throws
     * NegativeArraySizeException.
     */
    private static int[] array(int begin, int end) {
        int n = end - begin;
        int[] res = new int[n];
        for (int i = 0; i < n; i++) {
            res[i] = begin + i;
        }
        return res;
    }

    @Test
    public void testCollect() {
        List<String> input = Arrays.asList("a", "b", "c", "d");

        String[] out1 = new String[4];
        // collect writes from index 0 and returns the number of elements taken from the iterator,
        // here 4 for a four-element list.
        NewAssert.assertEquals(4, ArrayUtils.collect(input.iterator(), out1));
        NewAssert.assertArrayEquals(new String[]{"a", "b", "c", "d",}, out1);

        String[] out2 = new String[]{".", ".", ".", ".", "e", "f"};
        // When the target is longer than the input, only the first four slots are overwritten; "e"
        // and "f" at indices 4 and 5 must survive.
        NewAssert.assertEquals(4, ArrayUtils.collect(input.iterator(), out2));
        NewAssert.assertArrayEquals(new String[]{"a", "b", "c", "d", "e", "f"}, out2);
    }

    @Test
    public void testCollect_int() {
        // IntRange(1, 5) is expected to iterate 1,2,3,4, as the asserted output shows, so the end
        // bound is excluded.
        IntList input = new IntRange(1, 5);

        int[] out1 = new int[4];
        NewAssert.assertEquals(4, ArrayUtils.collect(input.iterator(), out1));
        NewAssert.assertArrayEquals(new int[]{1, 2, 3, 4,}, out1);

        int[] out2 = new int[]{7, 7, 7, 7, 8, 9};
        NewAssert.assertEquals(4, ArrayUtils.collect(input.iterator(), out2));
        NewAssert.assertArrayEquals(new int[]{1, 2, 3, 4, 8, 9}, out2);
    }

    @Test
    public void testCollect_bounds() {
        List<String> inp = Arrays.asList("1", "2", "3", "4");

        String[] out1 = new String[]{"7", "7", "7", "7", "8", "9"};
        // The two ints are an offset and a maximum count: writing starts at index 1, and slots
        // outside [1, 5) keep their old values.
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out1, 1, 4));
        NewAssert.assertArrayEquals(new String[]{"7", "1", "2", "3", "4", "9"}, out1);

        String[] out2 = new String[]{"7", "7", "7", "7", "8", "9"};
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out2, 2, 4));
        NewAssert.assertArrayEquals(new String[]{"7", "7", "1", "2", "3", "4"}, out2);

        String[] out3 = new String[]{"7", "7", "7", "7", "8", "9"};
        // A count of 3 stops after three elements even though the iterator has a fourth, leaving
        // "9" at index 5.
        NewAssert.assertEquals(3, ArrayUtils.collect(inp.iterator(), out3, 2, 3));
        NewAssert.assertArrayEquals(new String[]{"7", "7", "1", "2", "3", "9"}, out3);

        String[] out4 = new String[]{"7", "7", "7", "7", "7", "7", "7", "7"};
        // A count of 6 exceeds the four available elements; the return value is the number
        // actually written (4), and the remaining slots are untouched.
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out4, 1, 6));
        NewAssert.assertArrayEquals(new String[]{"7", "1", "2", "3", "4", "7", "7", "7"}, out4);

        String[] out5 = new String[]{"7", "7"};
        NewAssert.assertEquals(2, ArrayUtils.collect(inp.iterator(), out5, 0, 2));
        NewAssert.assertArrayEquals(new String[]{"1", "2"}, out5);

        String[] out6 = new String[]{"7", "7"};
        // A zero count writes nothing and returns 0.
        NewAssert.assertEquals(0, ArrayUtils.collect(inp.iterator(), out6, 0, 0));
        NewAssert.assertArrayEquals(new String[]{"7", "7"}, out6);

        String[] out7 = new String[]{"7", "7", "7", "7", "7", "7"};
        // Argument checks: a negative offset or an offset plus count beyond the array gives
        // IndexOutOfBoundsException, while a negative count, or an offset past the end of the
        // two-element out6, gives IllegalArgumentException.
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.collect(inp.iterator(), out7, -2, 4));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> ArrayUtils.collect(inp.iterator(), out7, 0, -1));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.collect(inp.iterator(), out7, 0, 20));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> ArrayUtils.collect(inp.iterator(), out6, 20, 1));
    }

    @Test
    public void testCollect_int_bounds() {
        IntList inp = new IntRange(1, 5);

        int[] out1 = new int[]{7, 7, 7, 7, 8, 9};
        // Mirrors the String bounds test for the int overload, with the same offsets, counts,
        // results and exception types.
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out1, 1, 4));
        NewAssert.assertArrayEquals(new int[]{7, 1, 2, 3, 4, 9}, out1);

        int[] out2 = new int[]{7, 7, 7, 7, 8, 9};
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out2, 2, 4));
        NewAssert.assertArrayEquals(new int[]{7, 7, 1, 2, 3, 4}, out2);

        int[] out3 = new int[]{7, 7, 7, 7, 8, 9};
        NewAssert.assertEquals(3, ArrayUtils.collect(inp.iterator(), out3, 2, 3));
        NewAssert.assertArrayEquals(new int[]{7, 7, 1, 2, 3, 9}, out3);

        int[] out4 = new int[]{7, 7, 7, 7, 7, 7, 7, 7};
        NewAssert.assertEquals(4, ArrayUtils.collect(inp.iterator(), out4, 1, 6));
        NewAssert.assertArrayEquals(new int[]{7, 1, 2, 3, 4, 7, 7, 7}, out4);

        int[] out5 = new int[]{7, 7};
        NewAssert.assertEquals(2, ArrayUtils.collect(inp.iterator(), out5, 0, 2));
        NewAssert.assertArrayEquals(new int[]{1, 2}, out5);

        int[] out6 = new int[]{7, 7};
        NewAssert.assertEquals(0, ArrayUtils.collect(inp.iterator(), out6, 0, 0));
        NewAssert.assertArrayEquals(new int[]{7, 7}, out6);

        int[] out7 = new int[]{7, 7, 7, 7, 7, 7};
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.collect(inp.iterator(), out7, -2, 4));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> ArrayUtils.collect(inp.iterator(), out7, 0, -1));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtils.collect(inp.iterator(), out7, 0, 20));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> ArrayUtils.collect(inp.iterator(), out6, 20, 1));
    }

    @Test
    public void testReverse() {

        // Covers lengths 0 to 4 so that both even and odd lengths are reversed, including the
        // middle element that stays in place for odd lengths.
        int[] inp1 = new int[]{};
        int[] inp2 = new int[]{1};
        int[] inp3 = new int[]{1, 2};
        int[] inp4 = new int[]{1, 2, 3};
        int[] inp5 = new int[]{1, 2, 3, 4};

        assertReverse(new int[]{}, inp1);
        assertReverse(new int[]{1}, inp2);
        assertReverse(new int[]{2, 1}, inp3);
        assertReverse(new int[]{3, 2, 1}, inp4);
        assertReverse(new int[]{4, 3, 2, 1}, inp5);
    }

    @Test
    public void testReverseRange() {

        // The range form reverses indices 1 to 5, the upper bound being exclusive: 6,5,4,3,2
        // become 2,3,4,5,6, while the 1 at index 0 and the 7 at index 6 stay in place.
        NewAssert.assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7},
                ArrayUtils.reverse(new int[]{1, 6, 5, 4, 3, 2, 7}, 1, 6));
    }

    /**
     * Checks both that reverse works in place and returns the very array it was given, and that
     * the contents afterwards match the expected order.
     */
    private void assertReverse(int[] expected, int[] values) {
        NewAssert.assertSame(values, ArrayUtils.reverse(values));
        NewAssert.assertArrayEquals(expected, values);
    }

    @Test
    public void testEquals() {
        // Arrays of different lengths are unequal even when every element is zero; the later cases
        // change the last, middle and first element in turn so that a difference at any position
        // must be detected.
        NewAssert.assertFalse(ArrayUtils.equals(new int[1], new int[2]));
        NewAssert.assertTrue(ArrayUtils.equals(new int[0], new int[0]));
        NewAssert.assertTrue(ArrayUtils.equals(new int[]{1}, new int[]{1}));
        NewAssert.assertTrue(ArrayUtils.equals(new int[]{1, 2, 3}, new int[]{1, 2, 3}));
        NewAssert.assertFalse(ArrayUtils.equals(new int[]{1, 2, 3}, new int[]{1, 2, 4}));
        NewAssert.assertFalse(ArrayUtils.equals(new int[]{1, 2, 3}, new int[]{1, 4, 3}));
        NewAssert.assertFalse(ArrayUtils.equals(new int[]{1, 2, 3}, new int[]{5, 2, 3}));
    }

    @Test
    public void testFill_FT() {
        int[] out1 = new int[4];
        int[] out2 = new int[4];

        // The end index is exclusive: filling 1 to 3 sets indices 1 and 2 only, giving {0,9,9,0}.
        ArrayUtils.fill(out1, 1, 3, 9);
        NewAssert.assertArrayEquals(new int[]{0, 9, 9, 0}, out1);

        ArrayUtils.fill(out2, 0, 3, 9);
        NewAssert.assertArrayEquals(new int[]{9, 9, 9, 0}, out2);
    }

    @Test
    public void testCopy() {
        int[] v1 = new int[0];
        int[] v2 = new int[]{1, 2, 3, 4, 5};
        String[] v3 = new String[0];
        String[] v4 = new String[]{"a", "b", "c", "d", "e"};

        NewAssert.assertArrayEquals(v1, ArrayUtils.copy(v1));
        NewAssert.assertArrayEquals(v2, ArrayUtils.copy(v2));
        NewAssert.assertArrayEquals(v3, ArrayUtils.copy(v3));
        NewAssert.assertArrayEquals(v4, ArrayUtils.copy(v4));

        // copy must return a new array, not the argument, even for empty arrays.
        NewAssert.assertNotSame(v1, ArrayUtils.copy(v1));
        NewAssert.assertNotSame(v2, ArrayUtils.copy(v2));
        NewAssert.assertNotSame(v3, ArrayUtils.copy(v3));
        NewAssert.assertNotSame(v4, ArrayUtils.copy(v4));

        // The five-argument form copies length elements from srcPos into dest at destPos and
        // returns dest: v2[1..3] = {2,3,4} lands at dest[2..4], and a length of 0 leaves dest all
        // zeros or nulls.
        NewAssert.assertArrayEquals(new int[]{0, 0, 2, 3, 4, 0}, ArrayUtils.copy(v2, 1, new int[6], 2, 3));
        NewAssert.assertArrayEquals(new int[]{0, 0, 2, 3, 4, 5, 0}, ArrayUtils.copy(v2, 1, new int[7], 2, 4));
        NewAssert.assertArrayEquals(new int[]{0, 0, 0}, ArrayUtils.copy(v2, 1, new int[3], 1, 0));

        NewAssert.assertArrayEquals(new String[]{null, null, "b", "c", "d", null}, ArrayUtils.copy(v4, 1, new String[6], 2, 3));
        NewAssert.assertArrayEquals(new String[]{null, null, "b", "c", "d", "e", null}, ArrayUtils.copy(v4, 1, new String[7], 2, 4));
        NewAssert.assertArrayEquals(new String[]{null, null, null}, ArrayUtils.copy(v4, 1, new String[3], 1, 0));
    }

    @Test
    public void testRotate() {
        int[] v1 = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        int[] v2 = new int[]{1, 2, 3, 4, 5, 6, 7, 8};

        // A positive distance moves elements toward higher indices with wrap-around, so rotating
        // by 2 brings 7 and 8 to the front; a negative distance moves them toward lower indices,
        // so 1 and 2 end up at the back.
        NewAssert.assertArrayEquals(new int[]{7, 8, 1, 2, 3, 4, 5, 6}, ArrayUtils.rotate(v1, 2));
        NewAssert.assertArrayEquals(new int[]{3, 4, 5, 6, 7, 8, 1, 2}, ArrayUtils.rotate(v2, -2));

        String[] v3 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};
        String[] v4 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};

        NewAssert.assertArrayEquals(new String[]{"7", "8", "1", "2", "3", "4", "5", "6"}, ArrayUtils.rotate(v3, 2));
        NewAssert.assertArrayEquals(new String[]{"3", "4", "5", "6", "7", "8", "1", "2"}, ArrayUtils.rotate(v4, -2));

    }

    @Test
    public void testIterator() {
        String[] v1 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};

        // The ranged iterator covers indices 2 to 6, giving "3" through "7"; the upper bound 7 is
        // exclusive.
        IteratorTester.listIterator(ArrayUtils.iterator(v1), 0, v1);
        IteratorTester.listIterator(ArrayUtils.iterator(v1, 2, 7), 0, new String[]{"3", "4", "5", "6", "7"});
    }

    @Test
    public void testSize() {
        // A null array is treated as having size 0 instead of causing an exception.
        NewAssert.assertEquals(0, ArrayUtils.size(null));
        NewAssert.assertEquals(0, ArrayUtils.size(new int[0]));
        NewAssert.assertEquals(2, ArrayUtils.size(new int[2]));
    }

}
