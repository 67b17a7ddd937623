/*
 * Checks NativeArraySearch lookups over arrays built with NativeArray.wrap. It covers binary
 * search by natural order or by a Comparator, first and last predicate matches, and linear
 * indexOf, lastIndexOf and contains. Range overloads take a start index and an exclusive end
 * index, and each index they return is a position in the whole array, not an offset into the
 * range. Binary search reports a miss as minus the insertion point minus one. The linear searches
 * report a miss as -1.
 */
package net.aldadex.assira.collection.arrays;

import java.util.Comparator;
import java.util.NoSuchElementException;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class NativeArraySearchTest {

    @Test
    public void testBinarySearch() {
        // The keys 1, 2, 5, 6 are ascending, as binary search requires, so each hit returns the
        // key's own position.
        NativeArray array1 = NativeArray.wrap(new Byte[]{(byte) 1, (byte) 2, (byte) 5, (byte) 6});

        NewAssert.assertEquals(0, NativeArraySearch.binarySearch(array1, (byte) 1));
        NewAssert.assertEquals(1, NativeArraySearch.binarySearch(array1, (byte) 2));
        NewAssert.assertEquals(2, NativeArraySearch.binarySearch(array1, (byte) 5));
        NewAssert.assertEquals(3, NativeArraySearch.binarySearch(array1, (byte) 6));

        // 9 would go after all four elements, at insertion point 4, so -(4)-1 = -5. 0 goes at 0,
        // giving -1. Both 3 and 4 fall between 2 and 5, at insertion point 2, giving -3.
        NewAssert.assertEquals(-5, NativeArraySearch.binarySearch(array1, (byte) 9));
        NewAssert.assertEquals(-1, NativeArraySearch.binarySearch(array1, (byte) 0));
        NewAssert.assertEquals(-3, NativeArraySearch.binarySearch(array1, (byte) 3));
        NewAssert.assertEquals(-3, NativeArraySearch.binarySearch(array1, (byte) 4));

        // With natural ordering a null key is expected to come back as some negative miss value
        // rather than an exception, unlike the comparator overloads below.
        NewAssert.assertTrue(NativeArraySearch.binarySearch(array1, null) < 0);
    }

    @Test
    public void testBinarySearch_range() {
        // Only indices 1 to 4 (1, 2, 5, 6) are sorted; the 4 at index 0 and the 9 at index 5 lie
        // outside the searched range 1..5.
        NativeArray array1 = NativeArray.wrap(new Byte[]{(byte) 4, (byte) 1, (byte) 2, (byte) 5, (byte) 6, (byte) 9});

        NewAssert.assertEquals(1, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 1));
        NewAssert.assertEquals(2, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 2));
        NewAssert.assertEquals(3, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 5));
        NewAssert.assertEquals(4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 6));

        // 9 is present at index 5 but outside the range, so it misses with insertion point 5 and
        // -6. The 4 at index 0 is likewise ignored; it falls between 2 and 5, at insertion point
        // 3, giving -4.
        NewAssert.assertEquals(-6, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 9));
        NewAssert.assertEquals(-2, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 0));
        NewAssert.assertEquals(-4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 3));
        NewAssert.assertEquals(-4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 4));

        NewAssert.assertTrue(NativeArraySearch.binarySearch(array1, 1, 5, null) < 0);
    }

    @Test
    public void testBinarySearch_cmp() {
        // The comparator orders by last decimal digit, so 31, 22, 75, 46 (digits 1, 2, 5, 6) count
        // as sorted. A key with a matching digit hits, e.g. 92 matches 22 at index 1.
        NativeArray array1 = NativeArray.wrap(new Byte[]{(byte) 31, (byte) 22, (byte) 75, (byte) 46});

        Comparator<Byte> cmp = (a, b) -> (a % 10) - (b % 10);

        NewAssert.assertEquals(0, NativeArraySearch.binarySearch(array1, (byte) 1, cmp));
        NewAssert.assertEquals(1, NativeArraySearch.binarySearch(array1, (byte) 92, cmp));
        NewAssert.assertEquals(2, NativeArraySearch.binarySearch(array1, (byte) 95, cmp));
        NewAssert.assertEquals(3, NativeArraySearch.binarySearch(array1, (byte) 96, cmp));

        // 99 has digit 9, past every element, so -5. 90 has digit 0, so -1. 93 and 94 fall between
        // digits 2 and 5, giving -3.
        NewAssert.assertEquals(-5, NativeArraySearch.binarySearch(array1, (byte) 99, cmp));
        NewAssert.assertEquals(-1, NativeArraySearch.binarySearch(array1, (byte) 90, cmp));
        NewAssert.assertEquals(-3, NativeArraySearch.binarySearch(array1, (byte) 93, cmp));
        NewAssert.assertEquals(-3, NativeArraySearch.binarySearch(array1, (byte) 94, cmp));

        // The comparator unboxes its arguments for %, so a null key is expected to throw
        // NullPointerException here instead of returning a miss.
        NewAssert.assertThrows(NullPointerException.class, () -> NativeArraySearch.binarySearch(array1, null, cmp));
    }

    @Test
    public void testBinarySearch_cmp_range() {
        // Within range 1..5 the digits are 1, 2, 5, 6. 44 at index 0 and 59 at index 5 lie outside
        // the range, even though their digits 4 and 9 match keys tested below.
        NativeArray array1 = NativeArray.wrap(new Byte[]{(byte) 44, (byte) 31, (byte) 22, (byte) 75, (byte) 46, (byte) 59});

        Comparator<Byte> cmp = (a, b) -> (a % 10) - (b % 10);

        NewAssert.assertEquals(1, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 1, cmp));
        NewAssert.assertEquals(2, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 92, cmp));
        NewAssert.assertEquals(3, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 95, cmp));
        NewAssert.assertEquals(4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 96, cmp));

        // 99 misses at insertion point 5 (-6) despite 59 at index 5, and 94 misses at insertion
        // point 3 (-4) despite 44 at index 0, because both lie outside the range.
        NewAssert.assertEquals(-6, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 99, cmp));
        NewAssert.assertEquals(-2, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 90, cmp));
        NewAssert.assertEquals(-4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 93, cmp));
        NewAssert.assertEquals(-4, NativeArraySearch.binarySearch(array1, 1, 5, (byte) 94, cmp));

        NewAssert.assertThrows(NullPointerException.class, () -> NativeArraySearch.binarySearch(array1, 1, 5, null, cmp));
    }

    @Test
    public void testFirst() {
        NativeArray list8 = NativeArray.wrap( new String[] {"a", "b", "cc", "d", "ee", "f", "gg", "h"});

        // first returns a holder whose get throws NoSuchElementException when no element matched,
        // both for the whole array and for a range.
        NewAssert.assertThrows(NoSuchElementException.class, () -> NativeArraySearch.first(list8, v -> false).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> NativeArraySearch.first(list8, 1, 3, v -> false).get());

        // Range 1..3 covers "b" and "cc", so an always-true predicate returns "b" at the range
        // start, not "a".
        NewAssert.assertEquals("b", NativeArraySearch.first(list8, 1, 3, v -> true).get());
        NewAssert.assertEquals("cc", NativeArraySearch.<String>first(list8, v -> v.length() > 1).get());
        NewAssert.assertEquals("cc", NativeArraySearch.<String>first(list8, 1, 3, v -> v.length() > 1).get());
        // Range 3..5 covers "d" and "ee"; "cc" at index 2 is skipped because the range starts at
        // 3.
        NewAssert.assertEquals("ee", NativeArraySearch.<String>first(list8, 3, 5, v -> v.length() > 1).get());
    }

    @Test
    public void testLast() {
        NativeArray list8 = NativeArray.wrap(new String[] {"a", "b", "cc", "d", "ee", "f", "gg", "h"});

        NewAssert.assertThrows(NoSuchElementException.class, () -> NativeArraySearch.last(list8, v -> false).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> NativeArraySearch.last(list8, 1, 3, v -> false).get());

        // The end bound is exclusive: range 1..4 covers indices 1 to 3, so the last element taken
        // is "d" at index 3, not "ee" at 4.
        NewAssert.assertEquals("d", NativeArraySearch.last(list8, 1, 4, v -> true).get());
        NewAssert.assertEquals("gg", NativeArraySearch.<String>last(list8, v -> v.length() > 1).get());
        // Range 1..6 stops before "gg" at index 6, so the last multi-letter string is "ee" at
        // index 4. With 1..3 it is "cc" at index 2.
        NewAssert.assertEquals("ee", NativeArraySearch.<String>last(list8, 1, 6, v -> v.length() > 1).get());
        NewAssert.assertEquals("cc", NativeArraySearch.<String>last(list8, 1, 3, v -> v.length() > 1).get());
    }

    @Test
    public void testIndexOf() {
        NativeArray list0 = NativeArray.wrap(new String[]{});
        NativeArray list1 = NativeArray.wrap(new String[]{"a"});
        // "c" occurs at indices 2 and 4 and "d" at 3 and 6, so first and last occurrences differ.
        NativeArray list8 = NativeArray.wrap(new String[]{"a", "b", "c", "d", "c", "e", "d", "f"});

        NewAssert.assertEquals(-1, NativeArraySearch.indexOf(list0, "q"));
        NewAssert.assertEquals(-1, NativeArraySearch.indexOf(list1, "q"));
        NewAssert.assertEquals(-1, NativeArraySearch.indexOf(list8, "q"));

        NewAssert.assertEquals(0, NativeArraySearch.indexOf(list1, "a"));
        NewAssert.assertEquals(2, NativeArraySearch.indexOf(list8, "c"));
        NewAssert.assertEquals(7, NativeArraySearch.indexOf(list8, "f"));

        // A one-element array cannot hold range 1..3, so the out-of-bounds end is expected to
        // raise IndexOutOfBoundsException.
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> NativeArraySearch.indexOf(list1, 1, 3, "a"));
        NewAssert.assertEquals(0, NativeArraySearch.indexOf(list8, 0, 3, "a"));
        // "a" sits at index 0, before range 1..3, so the search misses with plain -1 rather than
        // an insertion-point code.
        NewAssert.assertEquals(-1, NativeArraySearch.indexOf(list8, 1, 3, "a"));
        NewAssert.assertEquals(2, NativeArraySearch.indexOf(list8, 1, 6, "c"));
        // Starting at 3 skips the "c" at index 2 and finds the next one at 4.
        NewAssert.assertEquals(4, NativeArraySearch.indexOf(list8, 3, 6, "c"));
    }

    @Test
    public void testLastIndexOf() {
        NativeArray list0 = NativeArray.wrap(new String[]{});
        NativeArray list1 = NativeArray.wrap(new String[]{"a"});
        NativeArray list8 = NativeArray.wrap(new String[]{"a", "b", "c", "d", "c", "e", "d", "f"});

        NewAssert.assertEquals(-1, NativeArraySearch.lastIndexOf(list0, "q"));
        NewAssert.assertEquals(-1, NativeArraySearch.lastIndexOf(list1, "q"));
        NewAssert.assertEquals(-1, NativeArraySearch.lastIndexOf(list8, "q"));

        NewAssert.assertEquals(0, NativeArraySearch.lastIndexOf(list1, "a"));
        NewAssert.assertEquals(4, NativeArraySearch.lastIndexOf(list8, "c"));
        NewAssert.assertEquals(7, NativeArraySearch.lastIndexOf(list8, "f"));

        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> NativeArraySearch.lastIndexOf(list1, 1, 3, "a"));
        NewAssert.assertEquals(0, NativeArraySearch.lastIndexOf(list8, 0, 3, "a"));
        NewAssert.assertEquals(-1, NativeArraySearch.lastIndexOf(list8, 1, 3, "a"));
        // Searching backwards within 1..6 meets the "c" at index 4 first. Narrowing to 1..3
        // excludes index 4 and leaves the one at 2.
        NewAssert.assertEquals(4, NativeArraySearch.lastIndexOf(list8, 1, 6, "c"));
        NewAssert.assertEquals(2, NativeArraySearch.lastIndexOf(list8, 1, 3, "c"));
    }

    @Test
    public void testContains() {
        NativeArray list0 = NativeArray.wrap(new String[]{});
        NativeArray list1 = NativeArray.wrap(new String[]{"a"});
        NativeArray list8 = NativeArray.wrap(new String[]{"a", "b", "c", "d", "c", "e", "d", "f"});

        NewAssert.assertEquals(false, NativeArraySearch.contains(list0, "q"));
        NewAssert.assertEquals(false, NativeArraySearch.contains(list1, "q"));
        NewAssert.assertEquals(false, NativeArraySearch.contains(list8, "q"));

        NewAssert.assertEquals(true, NativeArraySearch.contains(list1, "a"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, "c"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, "f"));

        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> NativeArraySearch.contains(list1, 1, 3, "a"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, 0, 3, "a"));
        NewAssert.assertEquals(false, NativeArraySearch.contains(list8, 1, 3, "a"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, 2, 6, "c"));
        // The empty range 2..2 holds no elements, so "c" at index 2 is not found.
        NewAssert.assertEquals(false, NativeArraySearch.contains(list8, 2, 2, "c"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, 1, 6, "c"));
        NewAssert.assertEquals(true, NativeArraySearch.contains(list8, 3, 6, "c"));
    }
}
