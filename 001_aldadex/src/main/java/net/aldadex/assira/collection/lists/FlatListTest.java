/*
 * Tests FlatList by building it five ways from the same points and running the contract suite on
 * each, then walking its list iterator across the boundary between two joined lists. jlist1 joins
 * one whole list and jlist2 joins groups of five. jlist3, jlist4 and jlist5 take the chunks cut by
 * split and pass them through join, the list-of-lists constructor and the array constructor
 * respectively.
 */
package net.aldadex.assira.collection.lists;

import static net.aldadex.assira.junit.NewAssert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

public class FlatListTest {

    private final TCollection<TPoint> collection = TMaps.MAP_PI.keys();

    @Test
    public void testContract() {
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], this::jlist1)
                .run();
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], this::jlist2)
                .run();
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> jlist3(new int[]{1, 3, 4}, array))
                .run();
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> jlist4(new int[]{1, 3, 4}, array))
                .run();
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> jlist5(new int[]{1, 3, 4}, array))
                .run();
    }

    @Test
    public void testIterator() {
        assertEquals("[]", new FlatList<String>().toString());

        FlatList<String> list = new FlatList<>(new ArrayList<>(listOf("a", "b")), new ArrayList<>(listOf("c", "d")));
        // With [a, b] and [c, d] joined, index 3 puts the cursor before d. previous() therefore
        // returns c and then crosses back into the first list for b, and forEachRemaining resumes
        // forward from index 1.
        ListIterator<String> it = list.listIterator(3);
        assertEquals("c", it.previous());
        assertEquals("b", it.previous());
        List<String> rest = new ArrayList<>();
        it.forEachRemaining(rest::add);
        assertEquals(listOf("b", "c", "d"), rest);
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... v) {
        return Arrays.asList(v);
    }

    private FlatList<TPoint> jlist1(int[] array) {
        FlatList<TPoint> ret = new FlatList<>();
        ret.join(collection.list(array).into(new ArrayList<>()));

        return ret;
    }

    private FlatList<TPoint> jlist2(int[] array) {
        TPoint[] src = collection.list(array).values();

        FlatList<TPoint> ret = new FlatList<>();
        List<TPoint> now = new ArrayList<>();
        // A list is joined after every fifth point (i = 4, 9, ...), so 12 points give lists of 5,
        // 5 and 2, and 10 points leave an empty list for the final join.
        for (int i = 0; i < src.length; i++) {
            now.add(src[i]);
            if (4 == i % 5) {
                ret.join(now);
                now = new ArrayList<>();
            }
        }

        // Joins the remainder even when it is empty, so the suite also covers a FlatList whose
        // last joined list holds nothing.
        ret.join(now);

        return ret;
    }

    private FlatList<TPoint> jlist3(int[] sizes, int[] array) {
        FlatList<TPoint> ret = new FlatList<>();
        for (List<TPoint> now : split(sizes, array)) {
            ret.join(now);
        }
        return ret;
    }

    private FlatList<TPoint> jlist4(int[] sizes, int[] array) {
        return new FlatList<>(split(sizes, array));
    }

    private FlatList<TPoint> jlist5(int[] sizes, int[] array) {
        return new FlatList<>(split(sizes, array).toArray(new List[0]));
    }

    /**
     * Cuts the points into chunks of the given sizes and puts any leftovers into one last chunk;
     * if the points run out early, the later chunks come out short or empty. With sizes {1, 3, 4},
     * 10 points give chunks of 1, 3, 4 and 2, while 6 points give 1, 3 and 2 with no leftover
     * chunk.
     */
    private List<List<TPoint>> split(int[] sizes, int[] array) {
        Iterator<TPoint> src = ArrayUtils.iterator(collection.list(array).values());

        List<List<TPoint>> ret = new ArrayList<>();

        for (int isize : sizes) {
            List<TPoint> now = new ArrayList<>();
            for (int c = 0; c < isize && src.hasNext(); c++) {
                now.add(src.next());
            }
            ret.add(now);
        }

        if (!src.hasNext()) {
            return ret;
        }

        List<TPoint> now = new ArrayList<>();
        while (src.hasNext()) {
            now.add(src.next());
        }

        ret.add(now);

        return ret;
    }
}
