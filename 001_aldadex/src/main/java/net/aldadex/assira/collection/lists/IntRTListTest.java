/*
 * Runs the shared contract testers against IntRTList, building each instance from an int array
 * mapped through the MAP_IS key collection, and checks that the no-argument, populated-array and
 * empty-array constructors all produce instances.
 */
package net.aldadex.assira.collection.lists;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;

import org.junit.Assert;
import org.junit.Test;

public class IntRTListTest {

    private final TCollection<Integer> collection = TMaps.MAP_IS.keys();

    @Test
    public void testSuite() {
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], (int[] array) -> new IntRTList(collection.list(array).valuesInt()))
                .run();
    }

    @Test
    public void testConstruct() {
        Assert.assertNotNull(new IntRTList());
        Assert.assertNotNull(new IntRTList(new int[]{1, 2, 3}));
        Assert.assertNotNull(new IntRTList(new int[0]));
    }

}
