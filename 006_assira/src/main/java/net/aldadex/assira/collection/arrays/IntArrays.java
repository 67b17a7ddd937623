package net.aldadex.assira.collection.arrays;

import net.aldadex.assira.collection.lists.IntList;
import net.aldadex.assira.collection.lists.NativeArrayList;

/**
 * Helpers for {@code int[]} arrays.
 */
public final class IntArrays {

    /**
     * No instances; the class only holds static helpers.
     */
    private IntArrays() {
    }

    /**
     * A fixed-size list view of the values; writes through the list reach the array.
     */
    public static IntList asList(int... values) {
        return NativeArrayList.wrap(values);
    }
}
