/*
 * Checks IntArrayList against the shared contract suite, then tests its constructors, resize and
 * compareTo directly. Lists are built from literal arrays, an IntRange, iterators and an
 * IntWrapper, and are compared with java.util lists, so equality between primitive and boxed lists
 * is exercised as well.
 */
package net.aldadex.assira.collection.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.mockup.collection.IntWrapper;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

public class IntArrayListTest {

    private final TCollection<Integer> collection = TMaps.MAP_IS.keys();

    @Test
    public void testSuite() {
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> new IntArrayList(collection.list(array).valuesInt()))
                .run();
    }

    @Test
    public void testConstruct() {
        assertNotNull(new IntArrayList(32));
        // A negative capacity is rejected with IllegalArgumentException; the size() call only
        // gives the lambda a use for the new instance.
        assertThrows(IllegalArgumentException.class, () -> {
            int x = new IntArrayList(-1).size();
        });
    }

    @Test
    public void testConstructCopy() {
        IntRange r = new IntRange(0, 10);
        List<Integer> exp = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);

        // IntRange(0, 10) runs from 0 up to but not including 10, so it yields ten values, 0 to 9.
        assertEquals(10L, new IntArrayList(r).size());
        assertEquals(exp, new IntArrayList(r));
        assertEquals(exp, new IntArrayList(new IntArrayList(r)));
        assertEquals(new IntArrayList(r), new IntArrayList(new IntArrayList(r)));

        assertEquals(Arrays.asList(1, 2, 3, 8), new IntArrayList(new int[]{1, 2, 3, 8}));
        // The two ints after the array pick out a slice: three values starting at index 1 are
        // copied, giving 2, 3 and 8.
        assertEquals(Arrays.asList(2, 3, 8), new IntArrayList(new int[]{1, 2, 3, 8, 10, 11}, 1, 3));
        assertEquals(exp, new IntArrayList(r.iterator()));
        assertEquals(exp, new IntArrayList(new ArrayList<>(r).iterator()));

        IntCollection set = new IntWrapper(new int[]{1, 3, 5, 7});
        assertEquals(Arrays.asList(1, 3, 5, 7),
                new IntArrayList(set));

    }

    @Test
    public void testResize() {
        IntArrayList list = new IntArrayList();
        list.add(1);

        // Growing pads with zeros after the existing 1, and a later add appends after that
        // padding, at index 5.
        list.resize(5);
        assertEquals(5L, list.size());
        assertEquals(Arrays.asList(1, 0, 0, 0, 0), list);

        list.set(1, 4);
        list.set(2, 5);
        list.set(3, 6);
        list.add(8);
        assertEquals(Arrays.asList(1, 4, 5, 6, 0, 8), list);

        // Shrinking drops the tail and keeps the first three values; resize(20) then grows the
        // list past its old size again.
        list.resize(3);
        assertEquals(3L, list.size());
        assertEquals(Arrays.asList(1, 4, 5), list);

        list.resize(20);
        assertEquals(20L, list.size());
    }

    @Test
    public void testCompare() {

        IntArrayList ilist1 = new IntArrayList(new int[]{1, 3, 5, 7});
        IntArrayList ilist2 = new IntArrayList(new int[]{1, 3, 5, 7});
        IntArrayList ilist3 = new IntArrayList(new int[]{1, 3, 5});
        IntArrayList ilist4 = new IntArrayList(new int[]{1, 2, 5, 7});
        IntArrayList ilist5 = new IntArrayList(new int[]{1, 4, 5, 7});

        // Ordering goes element by element. Against {1, 3, 5} the shared prefix ties and the
        // longer list is greater; against {1, 2, 5, 7}, index 1 has 3 over 2; against {1, 4, 5,
        // 7}, index 1 has 3 under 4.
        assertTrue(ilist1.compareTo(ilist1) == 0);
        assertTrue(ilist1.compareTo(ilist2) == 0);
        assertTrue(ilist1.compareTo(ilist3) > 0);
        assertTrue(ilist1.compareTo(ilist4) > 0);
        assertTrue(ilist1.compareTo(ilist5) < 0);
    }

    @Test
    public void testCompare_List() {

        IntArrayList list0 = new IntArrayList(new int[]{1, 3, 5, 7});
        List<Integer> ilist0 = list0;
        List<Integer> ilist1 = new IntArrayList(new int[]{1, 3, 5, 7});
        List<Integer> ilist2 = new IntArrayList(new int[]{1, 3, 5, 7});
        List<Integer> ilist3 = new IntArrayList(new int[]{1, 3, 5});
        List<Integer> ilist4 = new IntArrayList(new int[]{1, 2, 5, 7});
        List<Integer> ilist5 = new IntArrayList(new int[]{1, 4, 5, 7});
        List<Integer> ilist6 = new IntArrayList(new int[]{1, 4, 5, 7, 9});

        List<Integer> list1 = Arrays.asList(1, 3, 5, 7);
        List<Integer> list2 = Arrays.asList(1, 3, 5, 7);
        List<Integer> list3 = Arrays.asList(1, 3, 5);
        List<Integer> list4 = Arrays.asList(1, 2, 5, 7);
        List<Integer> list5 = Arrays.asList(1, 4, 5, 7);
        List<Integer> list6 = Arrays.asList(1, 4, 5, 7, 9);

        // compareTo also accepts any List of Integer, whether boxed or an IntArrayList. Against
        // {1, 4, 5, 7, 9}, the 3 under 4 at index 1 decides the result before length matters.
        assertTrue(list0.compareTo(ilist0) == 0);
        assertTrue(list0.compareTo(ilist1) == 0);
        assertTrue(list0.compareTo(ilist2) == 0);
        assertTrue(list0.compareTo(ilist3) > 0);
        assertTrue(list0.compareTo(ilist4) > 0);
        assertTrue(list0.compareTo(ilist5) < 0);
        assertTrue(list0.compareTo(ilist6) < 0);

        assertTrue(list0.compareTo(list1) == 0);
        assertTrue(list0.compareTo(list2) == 0);
        assertTrue(list0.compareTo(list3) > 0);
        assertTrue(list0.compareTo(list4) > 0);
        assertTrue(list0.compareTo(list5) < 0);
        assertTrue(list0.compareTo(list6) < 0);
    }
}
