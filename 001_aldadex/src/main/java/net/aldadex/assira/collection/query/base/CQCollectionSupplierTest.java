/*
 * Checks that a collection-supplier query, built with the leading `true` argument, yields its list
 * in order and keeps that order under parallel iteration.
 */
package net.aldadex.assira.collection.query.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.test.CQueryAssert;

import org.junit.Test;

public class CQCollectionSupplierTest {

    @Test
    public void fast() {
        List<Integer> input = Arrays.asList(1, 2, 3, 4, 5);
        CQuery<Integer> query = CQCollectionSupplier.from(true, () -> input);
        CQueryAssert.assertEquals(input, query);
    }

    @Test
    public void paralellEach() {
        // The range is copied into an ArrayList so the supplier returns a mutable list.
        List<Integer> range = new ArrayList<>(new IntRange(0, 50));
        CQueryAssert.assertOrderedParallel(CQCollectionSupplier.from(true, () -> range));
    }
}
