/*
 * Tests CQueryFunction, a chain of steps assembled once from prepare() and then run against a
 * CQuery through apply(). Each test builds a function, applies it to one or more queries and
 * compares the listed result with a hand-computed sequence. This shows that one function object
 * can be reused on different inputs.
 */
package net.aldadex.assira.collection.query;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.test.CQueryAssert;
import net.aldadex.test.mockup.query.CQueryTypes;

import org.junit.Assert;
import org.junit.Test;

public class CQueryFunctionTest {

    @Test
    public void simple() {

        CQueryFunction<String, Integer> filter
                = CQueryFunction.<String> prepare()
                        .filter(s -> s.matches("[0-9,; ]+"))
                        .flatArray(s -> s.split("[; ,]+"))
                        .map(Integer::valueOf)
                        .sort(IntComparator.DESC);

        // Only "1,2,8", "6 9 4" and "7;3" pass the character filter. Splitting them gives
        // 1,2,8,6,9,4,7,3, which the descending sort turns into expect1.
        CQuery<String> input = CQuery.from().<String> values("1,2,8", "o,t,h,er", "6 9 4", "q", "7;3");

        List<Integer> list1 = input
                .apply(filter)
                .list();

        List<Integer> expect1 = Arrays.asList(9, 8, 7, 6, 4, 3, 2, 1);

        Assert.assertEquals(expect1, list1);

        // The same filter is reused here. The lengths 5,5,3,4,1 become strings that all pass, and
        // the sort keeps the duplicate 5.
        List<Integer> list2 = CQuery.from()
                .<String> values("hello", "world", "end", "here", "!")
                .map(String::length)
                .map(String::valueOf)
                .apply(filter)
                .list();

        List<Integer> expect2 = Arrays.asList(5, 5, 4, 3, 1);

        Assert.assertEquals(expect2, list2);
    }

    @Test
    public void generic() {
        CQueryFunction<CharSequence, Integer> f1 = CQueryFunction.<CharSequence> prepare()
                .map(s -> Integer.valueOf(s.toString()));

        CQueryFunction<CQueryTypes.Text, Integer> f2 = CQueryFunction.<CQueryTypes.Text> prepare()
                .map(s -> Integer.valueOf(s.toString()));

        // f3 reads the text field rather than calling toString, so all three functions must parse
        // the same digits by different routes.
        CQueryFunction<CQueryTypes.TextValue, Integer> f3 = CQueryFunction.<CQueryTypes.TextValue> prepare()
                .map(s -> Integer.valueOf(s.text.toString()));

        CQuery<CharSequence> s1 = CQuery.<CharSequence> from().values("1", "2", "5", "8");
        CQuery<CQueryTypes.Text> s2 = CQuery.<String> from().values("1", "2", "5", "8").map(CQueryTypes.TextValue::new);
        CQuery<CQueryTypes.TextValue> s3 = CQuery.<String> from().values("1", "2", "5", "8").map(CQueryTypes.TextValue::new);

        List<Integer> expect = Arrays.asList(1, 2, 5, 8);

        Assert.assertEquals(expect, s1.apply(f1).list());
        Assert.assertEquals(expect, s2.apply(f1).list());
        Assert.assertEquals(expect, s2.apply(f2).list());
        Assert.assertEquals(expect, s3.apply(f1).list());
        Assert.assertEquals(expect, s3.apply(f2).list());
        Assert.assertEquals(expect, s3.apply(f3).list());
    }

    @Test
    public void skipFilterSlice() {
        // After skip(5) the range starts at 5, and the filter leaves 5,7,8,10,11,13,14,16 and so
        // on. slice(7, 22) keeps positions 7 to 21 of that sequence, which is 16 through 37,
        // fifteen values, so the end index is exclusive.
        CQueryFunction<Integer, Integer> func1 = CQueryFunction.<Integer> prepare()
                .skip(5)
                .filter(v -> v % 3 != 0)
                .slice(7, 22);

        List<Integer> exp1 = Arrays.asList(16, 17, 19, 20, 22, 23, 25, 26, 28, 29, 31, 32, 34, 35, 37);

        CQueryAssert.assertEquals(exp1, CQuery.<Integer> from().range(0, 50).apply(func1));

        // limit keeps 0 to 24 and the map turns them into 100 to 124. filterEach indexes that
        // step's input, so positions 6 to 19 keep 106 to 119. Dropping the even values and sorting
        // descending leaves 119 down to 107.
        CQueryFunction<Integer, Integer> func2 = CQueryFunction.<Integer> prepare()
                .limit(v -> v < 25)
                .map(v -> 100 + v)
                .filterEach((Predicates.EachPredicate<Integer>&Serializable) (i, v) -> i > 5 && i < 20)
                .discard(v -> v%2 == 0)
                .sort(IntComparator.DESC);

        List<Integer> exp2 = Arrays.asList(119, 117, 115, 113, 111, 109, 107);

        CQueryAssert.assertEquals(exp2, CQuery.<Integer> from().range(0, 50).apply(func2));
    }
}
