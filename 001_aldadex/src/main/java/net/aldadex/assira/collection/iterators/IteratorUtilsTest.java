/*
 * Unit tests for IteratorUtils that check plain lookups (first, last, at, size), the adapters that
 * wrap an iterator (map, filter, limit, reverse, flat, buffered), and helpers that compare,
 * collect, skip or build iterators. Most tests build small lists with Arrays.asList and compare
 * results directly. Some tests instead pass a factory method to ContractTesters together with an
 * "iterator.array!" generator from TCollections. Each such factory reads size and index from
 * IteratorParams, builds the adapted iterator and advances it index steps before returning it.
 */
package net.aldadex.assira.collection.iterators;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.aldadex.assira.collection.lists.IntArrayList;
import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.contracts.collection.IteratorTester;
import net.aldadex.test.contracts.collection.IteratorTester.IteratorParams;
import net.aldadex.test.data.TCollections;

import org.junit.Test;

public class IteratorUtilsTest {

    @Test
    public void testFirst() {
        assertEquals(Integer.valueOf(1), IteratorUtils.first(Arrays.asList(1, 2, 3, 4).iterator()).get());
        assertEquals(Integer.valueOf(1), IteratorUtils.first(Arrays.asList(1, 2).iterator()).get());
        assertEquals(Integer.valueOf(1), IteratorUtils.first(Arrays.asList(1).iterator()).get());
        // On an empty iterator first yields a result that holds nothing, so calling get on it
        // throws NoSuchElementException instead of returning null.
        assertThrows(NoSuchElementException.class, () -> IteratorUtils.first(Arrays.asList().iterator()).get());
    }

    @Test
    public void testLast() {
        assertEquals(Integer.valueOf(4), IteratorUtils.last(Arrays.asList(1, 2, 3, 4).iterator()).get());
        assertEquals(Integer.valueOf(4), IteratorUtils.last(Arrays.asList(3, 4).iterator()).get());
        assertEquals(Integer.valueOf(4), IteratorUtils.last(Arrays.asList(4).iterator()).get());
        assertThrows(NoSuchElementException.class, () -> IteratorUtils.last(Arrays.asList().iterator()).get());
    }

    @Test
    public void testAt() {
        assertEquals(Integer.valueOf(1), IteratorUtils.at(Arrays.asList(1, 2, 3, 4).iterator(), 0).get());
        assertEquals(Integer.valueOf(2), IteratorUtils.at(Arrays.asList(1, 2, 3, 4).iterator(), 1).get());
        assertEquals(Integer.valueOf(3), IteratorUtils.at(Arrays.asList(1, 2, 3, 4).iterator(), 2).get());
        assertEquals(Integer.valueOf(4), IteratorUtils.at(Arrays.asList(1, 2, 3, 4).iterator(), 3).get());
        assertEquals(Integer.valueOf(1), IteratorUtils.at(Arrays.asList(1, 2, 3, 4).iterator(), 0).get());
        // Index 5 lies past the end of a two-element source, so at yields an empty result and get
        // throws.
        assertThrows(NoSuchElementException.class, () -> IteratorUtils.at(Arrays.asList(1, 2).iterator(), 5).get());
    }

    @Test
    public void testFirst_Filter() {
        // The scan tests 1 and 2, stops at 7 as the first value above 5, and never reaches the
        // later 8.
        assertEquals(Integer.valueOf(7),
                IteratorUtils.first(Arrays.asList(1, 2, 7, 0, 8, 0, 3).iterator(), a -> a > 5).get());

        assertThrows(NoSuchElementException.class,
                () -> IteratorUtils.first(Arrays.asList(1, 2, 3).iterator(), a -> a > 5).get());

        assertThrows(NoSuchElementException.class,
                () -> IteratorUtils.first(Arrays.<Integer>asList().iterator(), a -> a > 5).get());
    }

    @Test
    public void testLast_Filter() {
        // Both 7 and 8 pass the predicate, and last keeps the latest match, so the trailing 0 and
        // 3 do not replace 8.
        assertEquals(Integer.valueOf(8),
                IteratorUtils.last(Arrays.asList(1, 2, 7, 0, 8, 0, 3).iterator(), a -> a > 5).get());

        assertEquals(Integer.valueOf(8),
                IteratorUtils.last(Arrays.asList(1, 2, 7, 0, 8).iterator(), a -> a > 5).get());

        assertEquals(Integer.valueOf(8),
                IteratorUtils.last(Arrays.asList(1, 8).iterator(), a -> a > 5).get());

        // The match comes first here, which shows that a later non-matching element does not clear
        // the kept match.
        assertEquals(Integer.valueOf(8),
                IteratorUtils.last(Arrays.asList(8, 1).iterator(), a -> a > 5).get());

        assertThrows(NoSuchElementException.class,
                () -> IteratorUtils.last(Arrays.asList(1, 2, 3).iterator(), a -> a > 5).get());

        assertThrows(NoSuchElementException.class,
                () -> IteratorUtils.last(Arrays.<Integer>asList().iterator(), a -> a > 5).get());
    }

    @Test
    public void testSize() {
        assertEquals(4, IteratorUtils.size(Arrays.asList(1, 2, 7, 8).iterator()));
        assertEquals(2, IteratorUtils.size(Arrays.asList(1, 2).iterator()));
        assertEquals(1, IteratorUtils.size(Arrays.asList(1).iterator()));
        assertEquals(0, IteratorUtils.size(Arrays.asList().iterator()));

        // A null iterator counts as empty, so size returns 0 instead of throwing.
        assertEquals(0, IteratorUtils.size(null));
    }

    @Test
    public void testMap_Iterator() {
        // The expected values are the lowercase strings from TCollections.LOWER, and upper2lower
        // must produce them from the uppercase ones.
        ContractTesters.runner()
                .param("iterator.array!", TCollections.LOWER.asRangeGenerator())
                .function(new IteratorParams(), this::upper2lower)
                .run();
    }

    @Test
    public void testRemove() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));

        // Matching elements are removed through the iterator's own remove, so the backing
        // ArrayList shrinks in place and only the odd values stay.
        IteratorUtils.remove(list.iterator(), v -> v % 2 == 0);

        assertEquals(Arrays.asList(1, 3, 5, 7, 9), list);
    }

    /**
     * Starting the list iterator at p.index leaves it positioned where the contract runner
     * expects, and the map step lowercases each UPPER string to match the LOWER generator.
     */
    private ListIterator<String> upper2lower(IteratorParams p) {
        ListIterator<String> iterator = TCollections.UPPER.range(p.size).intoList().listIterator(p.index);
        return IteratorUtils.map(iterator, s -> s.toLowerCase());
    }

    @Test
    public void testMap_Iterator_Remove() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        // A remove on the mapped iterator is passed to the source iterator, so it deletes the
        // original lowercase element.
        Iterator<String> b = IteratorUtils.map(list.iterator(), s -> s.toUpperCase());

        // Trace: next gives "A" and remove drops "a"; the next two calls give "B" and "C", and
        // remove drops "c", which leaves b and d.
        b.next();
        b.remove();
        b.next();
        b.next();
        b.remove();

        assertEquals(Arrays.asList("b", "d"), list);
    }

    @Test
    public void testMap_ListIterator() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        ListIterator<String> a = IteratorUtils.map(list.listIterator(), s -> s.toUpperCase());
        // IteratorTester checks the mapped list iterator from position 0 against the uppercase
        // form of every element.
        IteratorTester.listIterator(a, 0, "A", "B", "C", "D");

        ListIterator<String> b = IteratorUtils.map(list.listIterator(), s -> s.toUpperCase());
        b.next();
        b.remove();
        b.next();
        // The mapped list iterator rejects set and add with UnsupportedOperationException, yet
        // remove still works on it.
        assertThrows(UnsupportedOperationException.class, () -> b.set("Q"));
        assertThrows(UnsupportedOperationException.class, () -> b.add("Q"));
        b.next();
        b.remove();

        assertEquals(Arrays.asList("b", "d"), list);
    }

    @Test
    public void testFilter_Iterator() {
        // Filtering the range 0 to 2*size for even values yields 0, 2, 4 and so on, which matches
        // the generator 2n; the next two runners match odd values against 2n+1 and the values from
        // 5 up against n+5.
        ContractTesters.runner()
                .param("iterator.array!", TCollections.produce(n -> 2 * n).asRangeGenerator())
                .function(new IteratorParams(), this::range2even)
                .run();

        ContractTesters.runner()
                .param("iterator.array!", TCollections.produce(n -> 2 * n + 1).asRangeGenerator())
                .function(new IteratorParams(), this::range2odd)
                .run();

        ContractTesters.runner()
                .param("iterator.array!", TCollections.produce(n -> n + 5).asRangeGenerator())
                .function(new IteratorParams(), this::range2greater)
                .run();

    }

    @Test
    public void testFilter_Lazy() {
        // The list records each element that map actually pulls from the source, so the test can
        // see how far ahead the filter reads.
        List<Integer> generated = new ArrayList<>();

        Iterator<Integer> iterator = IteratorUtils.map(Arrays.asList(7, 8, 3, 4, 5, 6).iterator(), v -> {
            generated.add(v);
            return v;
        });

        Iterator<Integer> filtered = IteratorUtils.filter(iterator, v -> true);

        // Building the filter pulls no element; hasNext pulls exactly one, 7; next returns that
        // held value without pulling 8, so filter reads at most one element ahead.
        assertTrue(generated.isEmpty());
        assertTrue(filtered.hasNext());
        assertEquals(Collections.singletonList(7), generated);
        assertEquals(7, filtered.next().intValue());
        assertEquals(Collections.singletonList(7), generated);
    }

    @Test
    public void testLimit_Iterator() {
        ContractTesters.runner()
                .param("iterator.array!", TCollections.produce(n -> n).asRangeGenerator())
                .function(new IteratorParams(), this::limit)
                .run();

        ContractTesters.runner()
                .param("iterator.array!", TCollections.produce(n -> n).asRangeGenerator())
                .function(new IteratorParams(), this::limitList)
                .run();
    }

    private Iterator<Integer> limit(IteratorParams p) {
        // The range holds twice as many values as expected, so only the predicate stops the
        // output: with size 3 the range is 0 to 5 and limit gives 0, 1, 2, then stops at 3.
        IntRange range = new IntRange(0, 2 * p.size);
        // cast selects the plain Iterator overload
        Iterator<Integer> i = IteratorUtils.limit((Iterator<Integer>) range.iterator(), v -> v < p.size);
        // Advancing p.index elements puts the iterator at the position the contract runner checks
        // from.
        IteratorUtils.next(i, p.index);
        return i;
    }

    private Iterator<Integer> limitList(IteratorParams p) {
        IntRange range = new IntRange(0, 2 * p.size);
        // Without the cast the ListIterator overload is chosen, so the limited iterator also has
        // to satisfy the list iterator contract.
        ListIterator<Integer> i = IteratorUtils.limit(range.iterator(), v -> v < p.size);
        IteratorUtils.next(i, p.index);
        return i;
    }

    private Iterator<Integer> range2even(IteratorParams p) {
        IntRange range = new IntRange(0, 2 * p.size);
        ListIterator<Integer> i = IteratorUtils.filter(range.iterator(), v -> v % 2 == 0);
        IteratorUtils.next(i, p.index);
        return i;
    }

    private Iterator<Integer> range2odd(IteratorParams p) {
        IntRange range = new IntRange(0, 2 * p.size);
        ListIterator<Integer> i = IteratorUtils.filter(range.iterator(), v -> v % 2 == 1);
        IteratorUtils.next(i, p.index);
        return i;
    }

    private Iterator<Integer> range2greater(IteratorParams p) {
        // The range goes up to size + 5 so that, after the first five values are dropped, exactly
        // p.size values remain, from 5 to size + 4.
        IntRange range = new IntRange(0, p.size + 5);
        ListIterator<Integer> i = IteratorUtils.filter(range.iterator(), v -> v >= 5);
        IteratorUtils.next(i, p.index);
        return i;
    }

    @Test
    public void testReverse() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        // Starting at index 9 puts the list iterator after the last element, so reverse, which
        // walks it backwards, yields 9 down to 1.
        ListIterator<Integer> i = list.listIterator(9);
        IteratorTester.basicIterator(IteratorUtils.reverse(i), 0, 9, 8, 7, 6, 5, 4, 3, 2, 1);

        // Trace: one step gives 9 and remove drops it; two more give 8 and 7, and 7 is dropped;
        // three more give 6, 5, 4, and 4 is dropped, which leaves 1, 2, 3, 5, 6, 8.
        Iterator<Integer> b = IteratorUtils.reverse(list.listIterator(9));
        IteratorUtils.next(b, 1);
        b.remove();
        IteratorUtils.next(b, 2);
        b.remove();
        IteratorUtils.next(b, 3);
        b.remove();

        assertEquals(new IntArrayList(1, 2, 3, 5, 6, 8), list);

    }

    @Test
    public void testStream() {
        List<Integer> exp = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<Integer> out = new ArrayList<>();

        // stream delivers the elements in iteration order, so forEach rebuilds the same sequence.
        IteratorUtils.stream(exp.listIterator()).forEach(v -> out.add(v));

        assertEquals(exp, out);
    }

    @Test
    public void testFlat() {
        List<Integer> exp = Arrays.asList(1, 2, 3, 4);

        // Each source value becomes its own three-element iterator, and flat reads the inner
        // iterators one after another in outer order.
        Iterator<Iterator<Integer>> i = IteratorUtils.map(exp.iterator(), this::expand);
        Iterator<Integer> o = IteratorUtils.flat(i);

        IteratorTester.basicIterator(o, 0, 11, 12, 13, 21, 22, 23, 31, 32, 33, 41, 42, 43);
    }

    Iterator<Integer> expand(Integer v) {
        // For v = 2, d is 20 and the inner iterator yields 21, 22, 23.
        int d = 10 * v;
        return Arrays.asList(d + 1, d + 2, d + 3).iterator();
    }

    @Test
    public void testCollect() {
        List<Integer> exp1 = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
        // collect adds every remaining element to the collection it is given and returns it with
        // the same static type, so no cast is needed.
        List<Integer> out1 = IteratorUtils.collect(exp1.listIterator(), new ArrayList<>());

        assertEquals(exp1, out1);

        List<Integer> exp2 = Arrays.asList(1);
        List<Integer> out2 = IteratorUtils.collect(exp2.listIterator(), new ArrayList<>());

        assertEquals(exp2, out2);

        List<Integer> exp3 = Arrays.asList();
        // An empty source leaves the collection empty and still returns it.
        List<Integer> out3 = IteratorUtils.collect(exp3.listIterator(), new ArrayList<>());

        assertEquals(exp3, out3);
    }

    @Test
    public void testCompare() {
        List<Integer> a = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<Integer> b = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
        List<Integer> c = Arrays.asList(1, 2, 3, 8, 8, 8, 7, 8);
        List<Integer> d = Arrays.asList(1, 2, 3, 8, 8, 8, 7, 8, 9, 10);
        List<Integer> e = Arrays.asList(4);
        List<Integer> f = Arrays.asList(0);
        List<Integer> g = Arrays.asList();

        // The comparison is element by element: b is a strict prefix of a, so a is greater; c and
        // d first differ at the fourth element, where 4 < 8; e differs at once with 1 < 4; f with
        // 1 > 0; and any non-empty sequence is greater than the empty g.
        assertTrue(IteratorUtils.compare(a.iterator(), a.iterator()) == 0);
        assertTrue(IteratorUtils.compare(a.iterator(), b.iterator()) > 0);
        assertTrue(IteratorUtils.compare(a.iterator(), c.iterator()) < 0);
        assertTrue(IteratorUtils.compare(a.iterator(), d.iterator()) < 0);
        assertTrue(IteratorUtils.compare(a.iterator(), e.iterator()) < 0);
        assertTrue(IteratorUtils.compare(a.iterator(), f.iterator()) > 0);
        assertTrue(IteratorUtils.compare(a.iterator(), g.iterator()) > 0);
    }

    @Test
    public void testEquals() {
        List<Integer> a = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<Integer> b = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
        List<Integer> c = Arrays.asList(1, 2, 3, 8, 8, 8, 7, 8);
        List<Integer> d = Arrays.asList(1, 2, 3, 8, 8, 8, 7, 8, 9, 10);
        List<Integer> e = Arrays.asList(4);
        List<Integer> f = Arrays.asList(0);
        List<Integer> g = Arrays.asList();

        // equals needs both the same length and the same elements, so the prefix b and the longer
        // d are unequal just as the differing c, e and f are.
        assertTrue(IteratorUtils.equals(a.iterator(), a.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), b.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), c.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), d.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), e.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), f.iterator()));
        assertFalse(IteratorUtils.equals(a.iterator(), g.iterator()));
    }

    @Test
    public void testNext() {
        List<Integer> list = Arrays.asList(1, 2, 3, 4, 5);
        Iterator<Integer> i = list.iterator();

        // Asking for 8 steps over five elements stops when the iterator runs out instead of
        // throwing, and leaves it exhausted; the expected 5 here is both the element count and the
        // last element.
        assertEquals(5, IteratorUtils.next(i, 8));
        assertFalse(i.hasNext());
    }

    @Test
    public void testBuffered() {
        List<Integer> list = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        // The buffer size of 3 limits how far previous can step back over elements already
        // returned.
        ListIterator<Integer> iterator = IteratorUtils.buffered(list.iterator(), 3);

        List<Integer> target = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            target.add(iterator.next());
        }

        target.add(100);
        // Right after next gave 5, previous returns 5 again and the following next repeats 5, the
        // same as a ListIterator cursor.
        target.add(iterator.previous());
        target.add(iterator.next());
        target.add(200);

        for (int i = 0; i < 5; i++) {
            target.add(iterator.next());
        }

        target.add(300);

        // Only three steps back succeed (10, 9, 8), because the buffer keeps just the last three
        // elements; hasPrevious then turns false.
        while (iterator.hasPrevious()) {
            target.add(iterator.previous());
        }

        target.add(400);

        // Going forward again replays 8, 9, 10 from the buffer and ends at the source's end.
        while (iterator.hasNext()) {
            target.add(iterator.next());
        }

        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 100, 5, 5, 200, 6, 7, 8, 9, 10, 300, 10, 9, 8, 400, 8, 9, 10), target);
    }

    @Test
    public void testIterator() {
        BufferedReader reader = new BufferedReader(new StringReader("hello\nworld\nhere\n"));
        // readLine returns null at the end of input, and ofNullable turns that into an empty
        // Optional, which ends the iteration; each non-empty Optional supplies one element.
        Iterator<String> iterator = IteratorUtils.iterator(() -> Optional.ofNullable(reader.readLine()));

        ArrayList<String> lines = IteratorUtils.collect(iterator, new ArrayList<>());

        assertEquals(Arrays.asList("hello", "world", "here"), lines);
    }

    @Test
    public void testIteratorHasNextTwice() {
        BufferedReader reader = new BufferedReader(new StringReader("hello\nworld\n"));
        Iterator<String> iterator = IteratorUtils.iterator(() -> Optional.ofNullable(reader.readLine()));

        // A second hasNext must not read another line: the value already fetched is held until
        // next, so next still returns "hello" instead of "world".
        assertTrue(iterator.hasNext());
        assertTrue(iterator.hasNext());
        assertEquals("hello", iterator.next());
    }
}
