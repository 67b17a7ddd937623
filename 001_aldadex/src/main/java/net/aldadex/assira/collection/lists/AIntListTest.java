/*
 * Runs the shared list contract suite against FIntList, a minimal AIntList subclass that forwards
 * each operation it overrides to a wrapped IntArrayList, so the list behaviour AIntList derives
 * from those few operations is what gets exercised.
 */
package net.aldadex.assira.collection.lists;

import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;

import org.junit.Test;

public class AIntListTest {

    private final TCollection<Integer> collection = TMaps.MAP_IS.keys();

    @Test
    public void testSuite() {
        // For each int array it is given, the factory takes that collection's matching int values
        // and wraps them in a fresh FIntList.
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> new FIntList(collection.list(array).valuesInt()))
                .run();
    }

    /**
     * Holds no state beyond data, and every override forwards its arguments and result unchanged.
     */
    private static class FIntList extends AIntList {

        private final IntArrayList data;

        public FIntList(int[] values) {
            data = new IntArrayList(values);
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public boolean add(int k) {
            return data.add(k);
        }

        @Override
        public void add(int index, int k) {
            data.add(index, k);
        }

        @Override
        public int getInt(int index) {
            return data.getInt(index);
        }

        @Override
        public IntListIterator listIterator(int index) {
            return data.listIterator(index);
        }

        @Override
        public int removeInt(int index) {
            return data.removeInt(index);
        }

        @Override
        public int set(int index, int k) {
            return data.set(index, k);
        }

    }
}
