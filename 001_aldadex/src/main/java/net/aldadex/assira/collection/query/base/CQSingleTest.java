/*
 * Covers a query holding exactly one value: its contents, its feature flags, and how limit, skip,
 * slice, fetch, prefetch, cache and reverse either return the same instance or an empty query.
 */
package net.aldadex.assira.collection.query.base;

import java.nio.file.Paths;
import java.util.Arrays;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.test.CQueryAssert;

import org.junit.Assert;
import org.junit.Test;

public class CQSingleTest {

    @Test
    public void value() {
        CQuery<Integer> query = CQuery.<Integer>from().value(15);
        CQueryAssert.assertEquals(Arrays.asList(15), query);
    }

    @Test
    public void features() {
        CQuery<Integer> query = CQuery.<Integer>from().value(15);
        // A single-value query is expected to report every listed fast path as available.
        Assert.assertTrue(query.features().hasFastEach());
        Assert.assertTrue(query.features().hasFastStream());
        Assert.assertTrue(query.features().hasFastIterator());
        Assert.assertTrue(query.features().hasFastLength());
        Assert.assertTrue(query.features().hasFastList());
    }

    @Test
    public void limitSkipSlice() {
        CQuery<Integer> query = CQuery.<Integer>from().value(15);

        // Any limit, skip or slice that still includes index 0 keeps the lone element, and the
        // test expects the very same instance back.
        Assert.assertSame(query, query.limit(15));
        Assert.assertSame(query, query.skip(0));
        Assert.assertSame(query, query.slice(0, 10));
        Assert.assertSame(query, query.slice(0, 1));
        // Any range that excludes index 0, or has zero width as in slice(0, 0), must yield an
        // empty query.
        CQueryAssert.assertEmpty(query.limit(0));
        CQueryAssert.assertEmpty(query.skip(1));
        CQueryAssert.assertEmpty(query.skip(5));
        CQueryAssert.assertEmpty(query.slice(1, 10));
        CQueryAssert.assertEmpty(query.slice(5, 10));
        CQueryAssert.assertEmpty(query.slice(0, 0));
    }

    @Test
    public void fetch() {
        CQSingle<Integer> query = new CQSingle<>(15);
        Assert.assertSame(query, query.fetch());
        Assert.assertSame(query, query.prefetch());
        Assert.assertSame(query, query.cache(Paths.get("abc")));
        // Reversing one element changes nothing, so reverse is expected to return the query
        // itself.
        Assert.assertSame(query, query.reverse());
    }
}
