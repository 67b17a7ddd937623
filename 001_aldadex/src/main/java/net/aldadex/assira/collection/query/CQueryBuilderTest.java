/*
 * Checks each way CQuery.from() can start a query, and the builder that joins several sources into
 * one, by comparing the elements each query yields with an expected list. Most sources come in
 * three forms: the value itself, a supplier that produces it, and an argument passed to a function
 * that produces it. In the function form the tests pass 3, and the function builds 1, 2, l.
 */
package net.aldadex.assira.collection.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import net.aldadex.assira.collection.iterators.EnumerationUtils;
import net.aldadex.test.CQueryAssert;

import org.junit.Assert;
import org.junit.Test;

public class CQueryBuilderTest {

    @Test
    public void fromEmpty() {
        CQueryAssert.assertEquals(Collections.emptyList(), CQuery.from().empty());
    }

    @Test
    public void fromOptional() {
        // optional treats null as no element, whereas value below yields a single null element,
        // which needs assertEqualsNull.
        CQueryAssert.assertEquals(Collections.emptyList(), CQuery.from().optional(null));
        CQueryAssert.assertEquals(Collections.singletonList(1), CQuery.from().optional(1));
    }

    @Test
    public void fromValue() {
        CQueryAssert.assertEquals(Collections.singletonList(1), CQuery.from().value(1));
        CQueryAssert.assertEqualsNull(Collections.singletonList(null), CQuery.from().value(null));
    }

    @Test
    public void fromIterable() {
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().iterable(Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().iterable(() -> Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().iterable(3, l -> Arrays.asList(1, 2, l)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().collection(Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().collection(() -> Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().collection(3, l -> Arrays.asList(1, 2, l)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().list(Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().list(() -> Arrays.asList(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().list(3, l -> Arrays.asList(1, 2, l)));
    }

    @Test
    public void fromArray() {
        // A primitive int array yields boxed Integer elements, so it equals the same list as the
        // Integer array.
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().array(new int[]{1, 2, 3}));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().array(new Integer[]{1, 2, 3}));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().array(() -> new Integer[]{1, 2, 3}));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().array(3, l -> new Integer[]{1, 2, l}));
    }

    @Test
    public void fromStream() {
        // Streams are given only as a supplier or function here; a Java Stream can be traversed
        // once, so each pass needs a new one.
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().stream(() -> Stream.of(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().stream(3, l -> Stream.of(1, 2, l)));
    }

    @Test
    public void fromEnumeration() {
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().enumeration(() -> EnumerationUtils.of(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().enumeration(3, l -> EnumerationUtils.of(1, 2, l)));
    }

    @Test
    public void fromSpliterator() {
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().spliterator(() -> Arrays.asList(1, 2, 3).spliterator()));
    }

    @Test
    public void fromQuery() {
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().query(() -> CQuery.from().values(1, 2, 3)));
        CQueryAssert.assertEquals(Arrays.asList(1, 2, 3), CQuery.from().query(3, l -> CQuery.from().values(1, 2, l)));
    }

    @Test
    public void fromInfinite() {
        // The fixed seed makes the drawn numbers repeatable, so the expected lists are exact.
        Random r = new Random(7);

        // limit(5) bounds the otherwise endless source, which calls the supplier for each element.
        CQuery<Integer> infinite = CQuery.from().infinite(() -> r.nextInt(10)).limit(5);

        Assert.assertEquals(Arrays.asList(6, 4, 5, 4, 0), infinite.list());
        // Each list call runs the query again and draws the next five numbers from the same
        // Random, so the three lists differ.
        Assert.assertEquals(Arrays.asList(4, 8, 9, 0, 4), infinite.list());
        Assert.assertEquals(Arrays.asList(0, 2, 8, 1, 5), infinite.list());
    }

    @Test
    public void testBuilder() {
        // Sources are joined in the order of the with calls. The function forms append 7, 8 and 9
        // to the given prefix, so "2" gives "27", "28" and "29". map then parses every string to
        // an Integer.
        CQuery<Integer> query = CQuery.<String>builder()
            .with("12", "13", "14")
            .withQuery(CQuery.from(Arrays.asList("21", "22", "23")))
            .withQuery(() -> CQuery.from(Arrays.asList("25", "26")))
            .withQuery("2", l -> CQuery.from(Arrays.asList(l + 7, l + 8, l + 9)))
            .withIterable(Arrays.asList("31", "32", "33"))
            .withIterable(() -> Arrays.asList("35", "36"))
            .withIterable("3", l -> Arrays.asList(l + 7, l + 8, l + 9))
            .withCollection(Arrays.asList("51", "52", "53"))
            .withCollection(() -> Arrays.asList("55", "56"))
            .withCollection("5", l -> Arrays.asList(l + 7, l + 8, l + 9))
            .withArray("61", "62", "63")
            .withArray(() -> new String[]{"65", "66"})
            .withArray("6", l -> new String[]{l + 7, l + 8, l + 9})
            .build()
            .map(v -> Integer.valueOf(v));

        // Rows follow the builder groups: the supplier and function outputs come after each direct
        // list, so 25, 26 and then 27, 28, 29 follow 21, 22, 23.
        List<Integer> expected = Arrays.asList(
            12, 13, 14,
            21, 22, 23,
            25, 26, 27, 28, 29,
            31, 32, 33, 35, 36, 37, 38, 39,
            51, 52, 53, 55, 56, 57, 58, 59,
            61, 62, 63, 65, 66, 67, 68, 69);

        CQueryAssert.assertEquals(expected, query);
    }

    @Test
    public void range() {
        // The end bound is excluded: 7 to 16 yields the nine values 7 through 15, and the long
        // overload yields Long values.
        CQueryAssert.assertEquals(Arrays.asList(7, 8, 9, 10, 11, 12, 13, 14, 15), CQuery.from().range(7, 16));
        CQueryAssert.assertEquals(Arrays.asList(7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L), CQuery.from().range(7L, 16L));
    }
}
