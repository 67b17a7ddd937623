/*
 * Checks that an array-supplier query yields the supplied elements in order and keeps that order
 * under parallel iteration.
 */
package net.aldadex.assira.collection.query.base;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.test.CQueryAssert;

import org.junit.Test;

public class CQArraySupplierTest {

    @Test
    public void fast() {
        Integer[] input = new Integer[]{1, 2, 3, 4, 5};
        CQuery<Integer> query = CQArraySupplier.from(true, () -> input);
        CQueryAssert.assertEquals(input, query);
    }

    @Test
    public void paralellEach() {
        Integer[] range = (Integer[]) new IntRange(0, 50).toArray(new Integer[0]);
        // The lambda hands back the same array on every call, so repeated passes see identical
        // data.
        CQueryAssert.assertOrderedParallel(CQArraySupplier.from(() -> range));
    }
}
