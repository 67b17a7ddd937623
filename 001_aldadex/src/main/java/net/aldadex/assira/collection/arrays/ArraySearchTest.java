/*
 * Exercises ArraySearch's lookup helpers on small literal arrays and fixes their contracts through
 * expected values: binary search over byte and int arrays, using natural order or a comparator,
 * over a whole array or a from/to range, plus linear first, last, indexOf, lastIndexOf and
 * contains over String arrays. The expected values show four rules. A missing key yields minus its
 * insertion point minus one. Range hits and insertion points are indexes into the whole array, not
 * the slice. Range ends are exclusive. Certain inputs must throw. Each test builds its own arrays,
 * so the tests share no state and need no order.
 */
package net.aldadex.assira.collection.arrays;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

import java.io.Serializable;
import java.util.Comparator;
import java.util.NoSuchElementException;

import net.aldadex.assira.collection.IntComparator;

import org.junit.Test;

public class ArraySearchTest {

    @Test
    public void testBinarySearch() {
        // Binary search needs the array sorted ascending; the gap between 2 and 5 and the space
        // past both ends supply the miss cases below.
        byte[] array1 = { 1, 2, 5, 6 };

        assertEquals(0, ArraySearch.binarySearch(array1, (byte) 1));
        assertEquals(1, ArraySearch.binarySearch(array1, (byte) 2));
        assertEquals(2, ArraySearch.binarySearch(array1, (byte) 5));
        assertEquals(3, ArraySearch.binarySearch(array1, (byte) 6));

        // A miss returns -(insertion point) - 1: 9 would go at index 4, giving -5; 0 would go at
        // index 0, giving -1, which stays distinct from a hit at index 0.
        assertEquals(-5, ArraySearch.binarySearch(array1, (byte) 9));
        assertEquals(-1, ArraySearch.binarySearch(array1, (byte) 0));
        assertEquals(-3, ArraySearch.binarySearch(array1, (byte) 3));
        // 3 and 4 both fall between 2 and 5 and share insertion point 2, so both give -3.
        assertEquals(-3, ArraySearch.binarySearch(array1, (byte) 4));

        // A null key must fail with NullPointerException rather than be reported as a miss.
        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, null));
    }

    @Test
    public void testBinarySearch_range() {
        // Only indexes 1 to 4 (1, 2, 5, 6) are sorted; the 4 at index 0 and the 9 at index 5 lie
        // outside the searched range, so a search that strayed past its bounds would give
        // different results.
        byte[] array1 = { 4, 1, 2, 5, 6, 9 };

        // The range is from 1 to 5 exclusive, and hits are full-array positions, so key 1 yields
        // 1, not 0.
        assertEquals(1, ArraySearch.binarySearch(array1, 1, 5, (byte) 1));
        assertEquals(2, ArraySearch.binarySearch(array1, 1, 5, (byte) 2));
        assertEquals(3, ArraySearch.binarySearch(array1, 1, 5, (byte) 5));
        assertEquals(4, ArraySearch.binarySearch(array1, 1, 5, (byte) 6));

        // Insertion points are absolute too: 9 belongs after index 4, at 5, giving -6, even though
        // the array holds a 9 at index 5 outside the range.
        assertEquals(-6, ArraySearch.binarySearch(array1, 1, 5, (byte) 9));
        assertEquals(-2, ArraySearch.binarySearch(array1, 1, 5, (byte) 0));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (byte) 3));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (byte) 4));

        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, 1, 5, null));
    }

    @Test
    public void testBinarySearch_cmp() {
        // The values are not in numeric order, but their last digits (1, 2, 5, 6) are ascending
        // under cmp; binary search only needs order under the comparator it is given.
        byte[] array1 = { 31, 22, 75, 46 };
        Comparator<Byte> cmp = (a, b) -> (a % 10) - (b % 10);

        assertEquals(0, ArraySearch.binarySearch(array1, (byte) 1, cmp));
        // 92 ends in 2, so it counts as equal to 22 and hits index 1 although the values differ.
        assertEquals(1, ArraySearch.binarySearch(array1, (byte) 92, cmp));
        assertEquals(2, ArraySearch.binarySearch(array1, (byte) 95, cmp));
        assertEquals(3, ArraySearch.binarySearch(array1, (byte) 96, cmp));

        // 99 ends in 9, above every last digit in the array, so its insertion point is 4 and the
        // result is -5.
        assertEquals(-5, ArraySearch.binarySearch(array1, (byte) 99, cmp));
        assertEquals(-1, ArraySearch.binarySearch(array1, (byte) 90, cmp));
        assertEquals(-3, ArraySearch.binarySearch(array1, (byte) 93, cmp));
        assertEquals(-3, ArraySearch.binarySearch(array1, (byte) 94, cmp));

        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, null, cmp));
    }

    @Test
    public void testBinarySearch_cmp_range() {
        // The outer 44 and 59 break the digit order at both edges, which checks that the search
        // stays within indexes 1 to 4.
        byte[] array1 = { 44, 31, 22, 75, 46, 59 };
        Comparator<Byte> cmp = (a, b) -> (a % 10) - (b % 10);

        assertEquals(1, ArraySearch.binarySearch(array1, 1, 5, (byte) 1, cmp));
        assertEquals(2, ArraySearch.binarySearch(array1, 1, 5, (byte) 92, cmp));
        assertEquals(3, ArraySearch.binarySearch(array1, 1, 5, (byte) 95, cmp));
        assertEquals(4, ArraySearch.binarySearch(array1, 1, 5, (byte) 96, cmp));

        assertEquals(-6, ArraySearch.binarySearch(array1, 1, 5, (byte) 99, cmp));
        assertEquals(-2, ArraySearch.binarySearch(array1, 1, 5, (byte) 90, cmp));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (byte) 93, cmp));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (byte) 94, cmp));

        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, 1, 5, null, cmp));
    }

    @Test
    public void testBinarySearch_int() {
        // Same data and expectations as the byte test, run through the int overloads.
        int[] array1 = { 1, 2, 5, 6 };

        assertEquals(0, ArraySearch.binarySearch(array1, (int) 1));
        assertEquals(1, ArraySearch.binarySearch(array1, (int) 2));
        assertEquals(2, ArraySearch.binarySearch(array1, (int) 5));
        assertEquals(3, ArraySearch.binarySearch(array1, (int) 6));

        assertEquals(-5, ArraySearch.binarySearch(array1, (int) 9));
        assertEquals(-1, ArraySearch.binarySearch(array1, (int) 0));
        assertEquals(-3, ArraySearch.binarySearch(array1, (int) 3));
        assertEquals(-3, ArraySearch.binarySearch(array1, (int) 4));
    }

    @Test
    public void testBinarySearch_range_int() {
        int[] array1 = { 4, 1, 2, 5, 6, 9 };

        assertEquals(1, ArraySearch.binarySearch(array1, 1, 5, (int) 1));
        assertEquals(2, ArraySearch.binarySearch(array1, 1, 5, (int) 2));
        assertEquals(3, ArraySearch.binarySearch(array1, 1, 5, (int) 5));
        assertEquals(4, ArraySearch.binarySearch(array1, 1, 5, (int) 6));

        assertEquals(-6, ArraySearch.binarySearch(array1, 1, 5, (int) 9));
        assertEquals(-2, ArraySearch.binarySearch(array1, 1, 5, (int) 0));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (int) 3));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (int) 4));

        // A null key must throw NullPointerException here too, as in the byte range test.
        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, 1, 5, null));
    }

    @Test
    public void testBinarySearch_cmp_int() {
        int[] array1 = { 31, 22, 75, 46 };
        // The intersection cast makes the lambda object implement Serializable as well as
        // IntComparator.
        IntComparator cmp = (IntComparator & Serializable) (a, b) -> (a % 10) - (b % 10);

        assertEquals(0, ArraySearch.binarySearch(array1, (int) 1, cmp));
        assertEquals(1, ArraySearch.binarySearch(array1, (int) 92, cmp));
        assertEquals(2, ArraySearch.binarySearch(array1, (int) 95, cmp));
        assertEquals(3, ArraySearch.binarySearch(array1, (int) 96, cmp));

        assertEquals(-5, ArraySearch.binarySearch(array1, (int) 99, cmp));
        assertEquals(-1, ArraySearch.binarySearch(array1, (int) 90, cmp));
        assertEquals(-3, ArraySearch.binarySearch(array1, (int) 93, cmp));
        assertEquals(-3, ArraySearch.binarySearch(array1, (int) 94, cmp));
    }

    @Test
    public void testBinarySearch_cmp_range_int() {
        int[] array1 = { 44, 31, 22, 75, 46, 59 };
        IntComparator cmp = (IntComparator & Serializable) (a, b) -> (a % 10) - (b % 10);

        assertEquals(1, ArraySearch.binarySearch(array1, 1, 5, (int) 1, cmp));
        assertEquals(2, ArraySearch.binarySearch(array1, 1, 5, (int) 92, cmp));
        assertEquals(3, ArraySearch.binarySearch(array1, 1, 5, (int) 95, cmp));
        assertEquals(4, ArraySearch.binarySearch(array1, 1, 5, (int) 96, cmp));

        assertEquals(-6, ArraySearch.binarySearch(array1, 1, 5, (int) 99, cmp));
        assertEquals(-2, ArraySearch.binarySearch(array1, 1, 5, (int) 90, cmp));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (int) 93, cmp));
        assertEquals(-4, ArraySearch.binarySearch(array1, 1, 5, (int) 94, cmp));

        assertThrows(NullPointerException.class, () -> ArraySearch.binarySearch(array1, 1, 5, null, cmp));
    }

    @Test
    public void testFirst() {
        // Elements longer than one character sit at indexes 2, 4 and 6, so the predicate results
        // show where in a range each search starts and stops.
        String[] list8 = { "a", "b", "cc", "d", "ee", "f", "gg", "h" };

        // When nothing matches, get() on the returned value throws NoSuchElementException instead
        // of yielding null.
        assertThrows(NoSuchElementException.class, () -> ArraySearch.first(list8, v -> false).get());
        assertThrows(NoSuchElementException.class, () -> ArraySearch.first(list8, 1, 3, v -> false).get());
        // Range 1 to 3 covers only indexes 1 and 2; an always-true predicate picks the range
        // start, "b".
        assertEquals("b", ArraySearch.first(list8, 1, 3, v -> true).get());

        assertEquals("cc", ArraySearch.first(list8, v -> v.length() > 1).get());

        assertEquals("cc", ArraySearch.first(list8, 1, 3, v -> v.length() > 1).get());
        // Range 3 to 5 holds "d" and "ee", so the first long element is "ee" at index 4.
        assertEquals("ee", ArraySearch.first(list8, 3, 5, v -> v.length() > 1).get());
    }

    @Test
    public void testLast() {
        String[] list8 = { "a", "b", "cc", "d", "ee", "f", "gg", "h" };

        assertThrows(NoSuchElementException.class, () -> ArraySearch.last(list8, v -> false).get());
        assertThrows(NoSuchElementException.class, () -> ArraySearch.last(list8, 1, 3, v -> false).get());
        // The end is exclusive: range 1 to 4 ends at index 3, "d".
        assertEquals("d", ArraySearch.last(list8, 1, 4, v -> true).get());

        assertEquals("gg", ArraySearch.last(list8, v -> v.length() > 1).get());

        // Within indexes 1 to 5 the long elements are "cc" and "ee"; the last is "ee", and "gg" at
        // index 6 lies outside.
        assertEquals("ee", ArraySearch.last(list8, 1, 6, v -> v.length() > 1).get());
        assertEquals("cc", ArraySearch.last(list8, 1, 3, v -> v.length() > 1).get());
    }

    @Test
    public void testIndexOf() {
        String[] list0 = {};
        String[] list1 = { "a" };
        // The duplicate "c" at 2 and 4 and "d" at 3 and 6 tell first-match results apart from
        // last-match results.
        String[] list8 = { "a", "b", "c", "d", "c", "e", "d", "f" };

        assertEquals(-1, ArraySearch.indexOf(list0, "q"));
        assertEquals(-1, ArraySearch.indexOf(list1, "q"));
        assertEquals(-1, ArraySearch.indexOf(list8, "q"));

        assertEquals(0, ArraySearch.indexOf(list1, "a"));
        assertEquals(2, ArraySearch.indexOf(list8, "c"));
        assertEquals(7, ArraySearch.indexOf(list8, "f"));

        // A range end of 3 on a one-element array throws IndexOutOfBoundsException rather than
        // returning -1.
        assertThrows(IndexOutOfBoundsException.class, () -> ArraySearch.indexOf(list1, 1, 3, "a"));
        assertEquals(0, ArraySearch.indexOf(list8, 0, 3, "a"));
        // Index 0 lies before the range 1 to 3, so "a" is not found.
        assertEquals(-1, ArraySearch.indexOf(list8, 1, 3, "a"));
        assertEquals(2, ArraySearch.indexOf(list8, 1, 6, "c"));
        // Starting at 3 skips the "c" at 2 and finds the one at 4, reported as its full-array
        // index.
        assertEquals(4, ArraySearch.indexOf(list8, 3, 6, "c"));
    }

    @Test
    public void testLastIndexOf() {
        String[] list0 = {};
        String[] list1 = { "a" };
        String[] list8 = { "a", "b", "c", "d", "c", "e", "d", "f" };

        assertEquals(-1, ArraySearch.lastIndexOf(list0, "q"));
        assertEquals(-1, ArraySearch.lastIndexOf(list1, "q"));
        assertEquals(-1, ArraySearch.lastIndexOf(list8, "q"));

        assertEquals(0, ArraySearch.lastIndexOf(list1, "a"));
        // Of the two "c" values at 2 and 4, the higher index is returned.
        assertEquals(4, ArraySearch.lastIndexOf(list8, "c"));
        assertEquals(7, ArraySearch.lastIndexOf(list8, "f"));

        assertThrows(IndexOutOfBoundsException.class, () -> ArraySearch.lastIndexOf(list1, 1, 3, "a"));
        assertEquals(0, ArraySearch.lastIndexOf(list8, 0, 3, "a"));
        assertEquals(-1, ArraySearch.lastIndexOf(list8, 1, 3, "a"));
        assertEquals(4, ArraySearch.lastIndexOf(list8, 1, 6, "c"));
        // Range 1 to 3 excludes index 4, leaving only the "c" at 2.
        assertEquals(2, ArraySearch.lastIndexOf(list8, 1, 3, "c"));
    }

    @Test
    public void testContains() {
        String[] list0 = {};
        String[] list1 = { "a" };
        String[] list8 = { "a", "b", "c", "d", "c", "e", "d", "f" };

        assertEquals(false, ArraySearch.contains(list0, "q"));
        assertEquals(false, ArraySearch.contains(list1, "q"));
        assertEquals(false, ArraySearch.contains(list8, "q"));

        assertEquals(true, ArraySearch.contains(list1, "a"));
        assertEquals(true, ArraySearch.contains(list8, "c"));
        assertEquals(true, ArraySearch.contains(list8, "f"));

        assertThrows(IndexOutOfBoundsException.class, () -> ArraySearch.contains(list1, 1, 3, "a"));
        assertEquals(true, ArraySearch.contains(list8, 0, 3, "a"));
        assertEquals(false, ArraySearch.contains(list8, 1, 3, "a"));
        assertEquals(true, ArraySearch.contains(list8, 2, 6, "c"));
        // An empty range, where from equals to, contains nothing even though index 2 holds "c".
        assertEquals(false, ArraySearch.contains(list8, 2, 2, "c"));
        assertEquals(true, ArraySearch.contains(list8, 1, 6, "c"));
        assertEquals(true, ArraySearch.contains(list8, 3, 6, "c"));
    }

}
