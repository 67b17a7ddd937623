/*
 * Exercises collection-backed queries: early exit from whileEach, fetch, prefetch and cache each
 * returning the same instance, and ordered parallel iteration.
 */
package net.aldadex.assira.collection.query.base;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.test.CQueryAssert;

import org.junit.Assert;
import org.junit.Test;

public class CQCollectionTest {

    @Test
    public void whileEach() {
        Integer[] input = new Integer[]{7, 6, 2, 3, 4, 9, 2, 5, 1, 6, 7, 8, 4};

        int[] out1 = new int[]{0};
        // Value 1 sits at index 8, so the predicate is called 9 times before returning false, and
        // whileEach then returns false.
        boolean all = new CQCollection(Arrays.asList(input)).whileEach((Predicate<? super Integer>) v -> {
            out1[0]++;
            return v != 1;
        });
        Assert.assertFalse(all);
        Assert.assertEquals(9, out1[0]);
    }

    @Test
    public void fetch() {
        CQCollection<Integer> query = new CQCollection<>(Arrays.asList(1, 2, 3, 4, 5));
        // fetch, prefetch and cache are each expected to return this same query.
        Assert.assertSame(query, query.fetch());
        Assert.assertSame(query, query.prefetch());
        Assert.assertSame(query, query.cache(Paths.get("abc")));
    }

    @Test
    public void paralellEach() {
        List<Integer> range = new ArrayList<>(new IntRange(0, 50));
        CQueryAssert.assertOrderedParallel(new CQCollection(range));
    }
}
