/*
 * Exercises array-backed queries: how limit, skip and slice compose, onEach with plain and indexed
 * consumers, early exit from whileEach, fetch, prefetch and cache returning the same instance, and
 * ordered parallel iteration.
 */
package net.aldadex.assira.collection.query.base;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.test.CQueryAssert;

import org.junit.Assert;
import org.junit.Test;

public class CQArrayTest {

    @Test
    public void testLimitList() {
        Integer[] input = new Integer[]{7, 6, 2, 3, 4, 9, 2, 5, 1, 6, 7, 8, 4};

        CQueryAssert.assertEquals(Arrays.asList(7, 6, 2, 3), CQuery.<Integer>from().values(input).limit(4));
        CQueryAssert.assertEquals(Arrays.asList(2, 3, 4, 9), CQuery.<Integer>from().values(input).skip(2).limit(4));
        // Skip applies within the four elements kept by limit: [7, 6, 2, 3] minus two gives [2,
        // 3].
        CQueryAssert.assertEquals(Arrays.asList(2, 3), CQuery.<Integer>from().values(input).limit(4).skip(2));
        CQueryAssert.assertEquals(Arrays.asList(2, 3), CQuery.<Integer>from().values(input).limit(4).slice(2, 4));
        // The slice end of 6 goes past the four limited elements, yet the expected result matches
        // slice(2, 4).
        CQueryAssert.assertEquals(Arrays.asList(2, 3), CQuery.<Integer>from().values(input).limit(4).slice(2, 6));

        List<Integer> out3 = new ArrayList<>();
        // skip(2).limit(4) selects 2, 3, 4, 9, summing to 18, and onEach records only those four.
        Assert.assertEquals(18, CQuery.<Integer>from().values(input).skip(2).limit(4).onEach((Consumer<? super Integer>) v -> out3.add(v)).reduce(Integer::sum).intValue());
        Assert.assertEquals(Arrays.asList(2, 3, 4, 9), out3);
        List<String> out4 = new ArrayList<>();
        // All thirteen values sum to 64, and the indexed consumer receives zero-based positions 0
        // to 12.
        Assert.assertEquals(64, CQuery.<Integer>from().values(input).onEach((Consumers.EachConsumer<Integer> & Serializable) (i, v) -> out4.add(i + "#" + v)).reduce(Integer::sum).intValue());
        Assert.assertEquals(Arrays.asList("0#7", "1#6", "2#2", "3#3", "4#4", "5#9", "6#2", "7#5", "8#1", "9#6", "10#7", "11#8", "12#4"), out4);

        List<String> out5 = new ArrayList<>();
        Assert.assertEquals(18, CQuery.<Integer>from().values(input).limit(4).onEach((Consumers.EachConsumer<Integer> & Serializable) (i, v) -> out5.add(i + "#" + v)).reduce(Integer::sum).intValue());
        Assert.assertEquals(Arrays.asList("0#7", "1#6", "2#2", "3#3"), out5);
        List<String> out6 = new ArrayList<>();
        // With onEach placed before limit(4), the test still expects only the first four elements
        // to reach the consumer, so later values are never pulled through it.
        Assert.assertEquals(18, CQuery.<Integer>from().values(input).onEach((Consumers.EachConsumer<Integer> & Serializable) (i, v) -> out6.add(i + "#" + v)).limit(4).reduce(Integer::sum).intValue());
        Assert.assertEquals(Arrays.asList("0#7", "1#6", "2#2", "3#3"), out6);
    }

    @Test
    public void whileEach() {
        Integer[] input = new Integer[]{7, 6, 2, 3, 4, 9, 2, 5, 1, 6, 7, 8, 4};

        int[] out1 = new int[]{0};
        // The predicate first returns false on value 1 at index 8, so it runs 9 times and
        // whileEach reports false; the counter lives in an array so the lambda can change it.
        boolean all = new CQArray(input).whileEach((Predicate<? super Integer>) v -> {
            out1[0]++;
            return v != 1;
        });
        Assert.assertFalse(all);
        Assert.assertEquals(9, out1[0]);
    }

    @Test
    public void fetch() {
        CQArray<Integer> query = new CQArray<>(new Integer[]{1, 2, 3, 4, 5});
        Assert.assertSame(query, query.fetch());
        Assert.assertSame(query, query.prefetch());
        // cache is expected to return the query itself.
        Assert.assertSame(query, query.cache(Paths.get("abc")));
    }

    @Test
    public void paralellEach() {
        Integer[] range = (Integer[]) new IntRange(0, 50).toArray(new Integer[0]);
        CQueryAssert.assertOrderedParallel(new CQArray(range));
    }
}
