/*
 * Checks that IntRange behaves as a read-only int list running from a start value up to but not
 * including an end value. The tests cover iteration from two cursor positions, indexed access with
 * a bounds check, rejection of every mutator on the list and its iterator, and streaming.
 */
package net.aldadex.assira.collection.lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.contracts.collection.IteratorTester;

import org.junit.Assert;
import org.junit.Test;

public class IntRangeTest {

    @Test
    public void testIterator() {
        IteratorTester.listIterator(
                new IntRange(0, 5).listIterator(),
                0,
                new Integer[]{0, 1, 2, 3, 4}
        );
        // listIterator(2) starts the cursor at index 2, so IteratorTester gets that start index
        // along with the full expected contents, not just the tail.
        IteratorTester.listIterator(
                new IntRange(0, 5).listIterator(2),
                2,
                new Integer[]{0, 1, 2, 3, 4}
        );
        Assert.assertTrue(true);
    }

    @Test
    public void testGet() {
        // For IntRange(4, 10) the size is 10 - 4 = 6 and getInt(i) yields 4 + i, so index 5 gives
        // 9 and index 6 is already out of bounds.
        IntRange range = new IntRange(4, 10);

        Assert.assertEquals(6, range.size());

        Assert.assertEquals(4, range.getInt(0));
        Assert.assertEquals(5, range.getInt(1));
        Assert.assertEquals(6, range.getInt(2));
        Assert.assertEquals(9, range.getInt(5));

        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> range.getInt(6));

        NewAssert.assertSymEquals(Arrays.asList(4, 5, 6, 7, 8, 9), range);
    }

    @Test
    public void testConstness() {
        IntRange range = new IntRange(4, 10);

        NewAssert.assertThrows(UnsupportedOperationException.class, () -> range.add(7));
        NewAssert.assertThrows(UnsupportedOperationException.class, () -> range.addElements(0, new int[]{2, 3}));
        NewAssert.assertThrows(UnsupportedOperationException.class, () -> range.set(0, 0));
        NewAssert.assertThrows(UnsupportedOperationException.class, () -> range.remove(0));

        // next() is called before each iterator mutator, so the failure comes from the mutator and
        // not from an iterator with no current element.
        NewAssert.assertThrows(UnsupportedOperationException.class, () -> {
            IntListIterator i = range.iterator();
            i.next();
            i.remove();
        });

        NewAssert.assertThrows(UnsupportedOperationException.class, () -> {
            IntListIterator i = range.iterator();
            i.next();
            i.add(0);
        });

        NewAssert.assertThrows(UnsupportedOperationException.class, () -> {
            IntListIterator i = range.iterator();
            i.next();
            i.set(0);
        });

    }

    @Test
    public void testSpliterator() {
        // A sorted, synchronized set collects the streamed values, so arrival order does not
        // matter and concurrent adds are tolerated; the sorted result is then compared with
        // toArray().
        Set<Integer> out = Collections.synchronizedSet(new TreeSet<>(Integer::compare));

        IntRange range = new IntRange(10, 100);

        range.stream().forEach(i -> {
            out.add(i);
        });

        Assert.assertArrayEquals(range.toArray(), out.toArray());
    }
}
