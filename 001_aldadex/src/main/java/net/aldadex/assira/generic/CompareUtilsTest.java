/*
 * Checks CompareUtils.cmp on ints, on Integer.MIN_VALUE, and on an Integer paired with a Long in
 * either order, and the null-first ordering of its comparator.
 */
package net.aldadex.assira.generic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class CompareUtilsTest {

    @Test
    public void testComparator() {
        Assert.assertTrue(CompareUtils.cmp(3, 5) < 0);
        // Integer.MIN_VALUE - 1 would wrap to Integer.MAX_VALUE, a positive result, so this must
        // not be computed as a subtraction.
        Assert.assertTrue(CompareUtils.cmp(Integer.MIN_VALUE, 1) < 0);

        List<Integer> values = new ArrayList<>(Arrays.asList(3, null, 1));
        // The comparator puts null before every value, so 3, null, 1 sorts to null, 1, 3.
        values.sort(CompareUtils.comparator());
        Assert.assertEquals(Arrays.asList(null, 1, 3), values);
    }

    @Test
    public void testUnrelatedTypes() {
        // the second value is converted to the class of the first
        Assert.assertTrue(CompareUtils.cmp(1, 2L) < 0);
        Assert.assertTrue(CompareUtils.cmp(7L, 2) > 0);
    }
}
