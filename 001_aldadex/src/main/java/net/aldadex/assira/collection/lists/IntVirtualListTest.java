/*
 * Runs the shared list contract against a minimal IntVirtualList subclass whose primitive
 * operations delegate to an IntArrayList built from each test's int array.
 */
package net.aldadex.assira.collection.lists;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;

import org.junit.Assert;
import org.junit.Test;

public class IntVirtualListTest {

    @Test
    public void testContract() {
        TCollection<Integer> collection = TMaps.MAP_IS.keys();
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], (int[] array) -> new MutableVList(collection.list(array).valuesInt()))
                .run();
        Assert.assertTrue(true);
    }

    /**
     * Only size, getInt, add, set and removeInt are overridden, each forwarding to the wrapped
     * list with the same arguments. Everything else the contract touches comes from IntVirtualList
     * itself.
     */
    private static final class MutableVList extends IntVirtualList {

        private final IntList list;

        public MutableVList(int[] array) {
            this.list = new IntArrayList(array);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public int getInt(int index) {
            return list.getInt(index);
        }

        @Override
        public void add(int index, int element) {
            list.add(index, element);
        }

        @Override
        public int set(int index, int element) {
            return list.set(index, element);
        }

        @Override
        public int removeInt(int index) {
            return list.removeInt(index);
        }

    }

}
