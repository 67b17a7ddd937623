/*
 * Tests RTList two ways. The shared list contract suite runs on copies of the collection values
 * chosen by each int array. A list iterator then inserts into a copy built from a plain ArrayList.
 */
package net.aldadex.assira.collection.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that RTList leaves its source list untouched once the copy is modified.
 */
public class CopyListTest {

    private final TCollection<Integer> collection = TMaps.MAP_IS.keys();

    @Test
    public void testSuite() {
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> new RTList(collection.list(array).values()))
                .run();
    }

    @Test
    public void testIterator() {
        ArrayList<Integer> source = new ArrayList<>(Arrays.asList(7, 8, 9));
        RTList<Integer> list = new RTList<>(source);

        // next() returns 7 and leaves the cursor after it. Each add inserts before the cursor, so
        // 11 and 12 land between 7 and 8, and the following next() still yields 8.
        ListIterator<Integer> itr = list.listIterator();
        itr.next();
        itr.add(11);
        itr.add(12);

        Assert.assertEquals((Integer) 8, itr.next());

        Assert.assertEquals(Arrays.asList(7, 8, 9), source);
        Assert.assertEquals(Arrays.asList(7, 11, 12, 8, 9), list);
    }
}
