/*
 * Checks that a list-supplier query over a copied integer range keeps element order under parallel
 * iteration.
 */
package net.aldadex.assira.collection.query.base;

import java.util.ArrayList;
import java.util.List;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.test.CQueryAssert;

import org.junit.Test;

public class CQListSupplierTest {

    @Test
    public void paralellEach() {
        List<Integer> range = new ArrayList<>(new IntRange(0, 50));
        CQueryAssert.assertOrderedParallel(CQListSupplier.from(() -> range));
    }
}
