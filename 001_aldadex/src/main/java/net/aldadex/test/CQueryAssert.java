/*
 * Checks that a CQuery yields exactly an expected list of elements through many ways it can be
 * read: list and set conversion, arrays, stream collection, spliterator, each-style callbacks,
 * positional access, size, joining and grouping. It also checks that the query's sequential and
 * parallel forms agree. assertEquals is the entry point that chains the single-aspect checks. Each
 * check reads the query again, often more than once, so the query must give the same elements in
 * the same order on every traversal. A mismatch surfaces as a JUnit assertion error from the first
 * check that fails.
 */
package net.aldadex.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.support.BaseArray;
import net.aldadex.assira.collection.query.support.BaseEach;
import net.aldadex.assira.collection.query.support.BaseIterable;
import net.aldadex.assira.collection.query.support.BaseStream;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.text.StringUtils;

import org.junit.Assert;

public class CQueryAssert {
    
    /**
     * Builds the expected maps by keying each value by its string form, so for values 1 and 2
     * group(i -> "#" + i) must return {#1=1, #2=2} and the two-function form {#K1=#V1, #K2=#V2};
     * values with the same string form collapse to the last one put.
     */
    public static <T> void assertGroup(List<T> values, CQuery<T> query) {
        Map<String, T> expected1 = new HashMap<>();
        Map<String, String> expected2 = new HashMap<>();

        for (T v : values) {
            expected1.put("#" + v, v);
            expected2.put("#K" + v, "#V" + v);
        }

        Assert.assertEquals(expected1, query.group(i -> "#" + i));
        Assert.assertEquals(expected2, query.group(i -> "#K" + i, i -> "#V" + i));
    }

    
    public static <T> void assertEquals(T[] expected, CQuery<T> query) {
        assertEquals(Arrays.asList(expected), query);
    }

    
    /**
     * Runs the aspect checks in sequence; the order only decides which mismatch is reported first,
     * since each check re-reads the query on its own.
     */
    public static <T> void assertEquals(List<T> expected, CQuery<T> query) {
        assertList(expected, query);
        assertSet(expected, query);
        assertArray(expected, query);
        assertCollect(expected, query);
        assertSpliterator(expected, query);
        assertEach(expected, query);
        assertAt(expected, query);
        assertSize(expected, query);
        assertJoin(expected, query);
    }

    
    /**
     * Same chain as assertEquals but without assertAt and assertJoin, so positional access and
     * join text are not checked.
     */
    public static <T> void assertEqualsNull(List<T> expected, CQuery<T> query) {
        assertList(expected, query);
        assertSet(expected, query);
        assertArray(expected, query);
        assertCollect(expected, query);
        assertSpliterator(expected, query);
        assertEach(expected, query);

        assertSize(expected, query);
    }

    
    public static <T> void assertEmpty(CQuery<T> query) {
        assertEquals(Collections.emptyList(), query);
    }

    
    public static <T> void assertList(List<T> expected, CQuery<T> query) {
        // list() is called twice to show that a second traversal returns the same contents, then
        // the same list is expected from each of the four support helpers given the query.
        Assert.assertEquals(expected, query.list());
        Assert.assertEquals(expected, query.list());
        Assert.assertEquals(expected, BaseIterable.list(query));
        Assert.assertEquals(expected, BaseStream.list(query));
        Assert.assertEquals(expected, BaseEach.list(query));
        Assert.assertEquals(expected, BaseArray.list(query));
    }

    
    public static <T> void assertSet(List<T> list, CQuery<T> query) {
        // Comparison is as sets, so order and duplicates are ignored: an expected list [a, a, b]
        // only requires the query's set to be {a, b}.
        Set<T> expected = new HashSet<>(list);

        Assert.assertEquals(expected, query.set());
        Assert.assertEquals(expected, query.set());
        Assert.assertEquals(expected, BaseIterable.set(query));
        Assert.assertEquals(expected, BaseStream.set(query));
        Assert.assertEquals(expected, BaseEach.set(query));
        Assert.assertEquals(expected, BaseArray.set(query));
    }

    
    public static <T> void assertEach(List<T> expected, CQuery<T> query) {
        // The raw List casts let lambdas typed over Object add into the typed lists, and the cast
        // on each lambda fixes its target type so the plain and the index-taking forms of
        // whileEach and forEach are each exercised.
        List<T> a = new ArrayList<>();
        // Returning true from every call means whileEach must visit all elements, in order, to
        // match the expected list.
        query.whileEach((Predicate<Object>) v -> {
            ((List) a).add(v);
            return true;
        });
        Assert.assertEquals(expected, a);

        List<T> b = new ArrayList<>();
        // The index argument is ignored here; only the order of delivered values is checked.
        query.whileEach((Predicates.EachPredicate & Serializable) (i, v) -> { ((List) b).add(v); return true; });
        Assert.assertEquals(expected, b);

        List<T> c = new ArrayList<>();
        query.forEach((Consumer<Object>) v -> ((List) c).add(v));
        Assert.assertEquals(expected, c);

        List<T> d = new ArrayList<>();
        query.forEach((Consumers.EachConsumer & Serializable) (i, v) -> ((List) d).add(v));
        Assert.assertEquals(expected, d);
    }

    
    public static <T> void assertSpliterator(List<T> expected, CQuery<T> query) {
        List<T> out = new ArrayList<>();
        query.spliterator().forEachRemaining(out::add);
        Assert.assertEquals(expected, out);
    }

    
    public static <T> void assertAt(List<T> expected, CQuery<T> query) {
        Assert.assertEquals(ListUtils.first(expected), query.first());
        Assert.assertEquals(ListUtils.last(expected), query.last());

        int n = expected.size();

        // Positions at and past the end must be empty: for three expected elements at(3), at(4)
        // and at(20) are absent while at(0) to at(2) must match the list; with an empty list only
        // the absent checks run.
        Assert.assertFalse(query.at(n).isPresent());
        Assert.assertFalse(query.at(n + 1).isPresent());
        Assert.assertFalse(query.at(n + 17).isPresent());

        for (int i = 0; i < n; i++) {
            Assert.assertEquals(ListUtils.at(expected, i), query.at(i));
        }
    }

    
    public static <T> void assertArray(List<T> expected, CQuery<T> query) {
        // Both array forms are compared element by element against the expected list's Object
        // array.
        Assert.assertArrayEquals(expected.toArray(), query.array());
        Assert.assertArrayEquals(expected.toArray(), query.array(Object[]::new));
    }

    
    public static <T> void assertCollect(List<T> expected, CQuery<T> query) {
        Assert.assertEquals(expected, query.collect(Collectors.toList()));
    }

    
    public static <T> void assertSize(List<T> expected, CQuery<T> query) {
        // isEmpty and size are checked separately, so a query whose isEmpty disagrees with its
        // size fails.
        Assert.assertEquals(expected.isEmpty(), query.isEmpty());
        Assert.assertEquals(expected.size(), query.size());
    }

    
    public static <T> void assertJoin(List<T> items, CQuery<T> query) {
        // Expected text comes from StringUtils.join over the same items, so the query's join with
        // no separator and with "+" must match that helper's output, both through the query and
        // through two of the support helpers.
        String expected1 = StringUtils.join(items, "");
        String expected2 = StringUtils.join(items, "+");

        Assert.assertEquals(expected1, query.join());
        Assert.assertEquals(expected2, query.join("+"));

        Assert.assertEquals(expected1, BaseIterable.join(query));
        Assert.assertEquals(expected1, BaseEach.join(query));

        Assert.assertEquals(expected2, BaseIterable.join(query, "+"));
        Assert.assertEquals(expected2, BaseEach.join(query, "+"));
    }

    
    public static void assertOrderedParallel(CQuery<?> query) {

        // ConcurrentHashMap is used for every recorder because parallel callbacks may run on
        // several threads at once.
        Map<String, String> expect1 = new ConcurrentHashMap<>();
        query.sequential().forEach((Consumer<Object>) v -> expect1.put(v + "k", v + "v"));

        Map<String, String> expect2 = new ConcurrentHashMap<>();
        // The index is appended to each value, so if the sequential run reports indexes 0 and 1
        // for elements a and b, expect2 is {ak=av0, bk=bv1}; the parallel runs must report the
        // same index for each element, not just the same elements.
        query.sequential().forEach((Consumers.EachConsumer & Serializable) (i, v) -> expect2.put(v + "k", v + "v" + i));

        Map<String, String> forEach1 = new ConcurrentHashMap<>();
        query.parallel().forEach((Consumer<Object>) v -> forEach1.put(v + "k", v + "v"));

        Map<String, String> forEach2 = new ConcurrentHashMap<>();
        query.parallel().forEach((Consumers.EachConsumer & Serializable) (i, v) -> forEach2.put(v + "k", v + "v" + i));

        Map<String, String> whileEach1 = new ConcurrentHashMap<>();
        query.parallel().whileEach((Predicate<Object>) v -> { whileEach1.put(v + "k", v + "v"); return true; });

        Map<String, String> whileEach2 = new ConcurrentHashMap<>();
        query.parallel().whileEach((Predicates.EachPredicate & Serializable) (i, v) -> { whileEach2.put(v + "k", v + "v" + i); return true; });

        Assert.assertEquals(expect1, forEach1);
        Assert.assertEquals(expect2, forEach2);

        Assert.assertEquals(expect1, whileEach1);
        Assert.assertEquals(expect2, whileEach2);

        Assert.assertEquals(query.sequential().size(), query.parallel().size());
    }

    
    public static void assertUnorderedParallel(CQuery<?> query) {

        Map<String, String> expectValues = new ConcurrentHashMap<>();
        // Only the set of values and the set of reported indexes are compared, not which index
        // goes with which value, so an unordered parallel run may pair positions with elements in
        // any way.
        query.sequential().forEach((Consumer<Object>) v -> expectValues.put(v + "k", v + "v"));

        Map<Integer, Integer> expectIndexes = new ConcurrentHashMap<>();
        // Mapping each index to itself turns the map into a set of the indexes seen, e.g. {0=0,
        // 1=1, 2=2} if three elements are reported with indexes 0 to 2.
        query.sequential().forEach((Consumers.EachConsumer & Serializable) (i, v) -> expectIndexes.put(i, i));

        Map<String, String> forEach1 = new ConcurrentHashMap<>();
        query.parallel().forEach((Consumer<Object>) v -> forEach1.put(v + "k", v + "v"));

        Map<String, String> forEach2 = new ConcurrentHashMap<>();
        Map<Integer, Integer> forEachIndex = new ConcurrentHashMap<>();
        query.parallel().forEach((Consumers.EachConsumer & Serializable) (i, v) -> {
            forEach2.put(v + "k", v + "v");
            forEachIndex.put(i, i);
        });

        Map<String, String> whileEach1 = new ConcurrentHashMap<>();
        query.parallel().whileEach((Predicate<Object>) v -> {
            whileEach1.put(v + "k", v + "v");
            return true;
        });

        Map<String, String> whileEach2 = new ConcurrentHashMap<>();
        Map<Integer, Integer> whileEachIndex = new ConcurrentHashMap<>();
        query.parallel().whileEach((Predicates.EachPredicate & Serializable) (i, v) -> {
            whileEach2.put(v + "k", v + "v");
            whileEachIndex.put(i, i);
            return true;
        });

        Assert.assertEquals(expectValues, forEach1);
        Assert.assertEquals(expectValues, forEach2);
        Assert.assertEquals(expectIndexes, forEachIndex);

        Assert.assertEquals(expectValues, whileEach1);
        Assert.assertEquals(expectValues, whileEach2);
        Assert.assertEquals(expectIndexes, whileEachIndex);

        Assert.assertEquals(query.sequential().size(), query.parallel().size());
    }
}
