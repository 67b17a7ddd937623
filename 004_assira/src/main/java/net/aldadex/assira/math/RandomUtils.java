/*
 * Random helpers for picking distinct ints from a range in ascending order and for picking one
 * element of an array or list.
 */
package net.aldadex.assira.math;

import java.util.List;
import java.util.Random;

import net.aldadex.assira.collection.lists.IntArrayList;
import net.aldadex.assira.collection.lists.IntList;

public class RandomUtils {

    public static IntList uniqueInts(int count, int begin, int end) {
        return uniqueInts(new Random(), count, begin, end);
    }

    public static IntList uniqueInts(Random rng, int count, int begin, int end) {
        int n = end - begin;
        IntList result = new IntArrayList(count);
        for (int i = 0; i < n; i++) {
            // Each value is kept with chance count / (n - i), where count is how many are still
            // needed; once count equals the values left, every one is taken, so exactly count
            // values return when count ≤ n, and an empty list when end ≤ begin.
            if (Long.remainderUnsigned(rng.nextLong(), n - i) < count) {
                result.push(begin + i);
                count--;
            }
        }
        return result;
    }

    public static <T> T element(Random rng, T[] values) {
        return values[rng.nextInt(values.length)];
    }

    public static <T> T element(Random rng, List<T> values) {
        return values.get(rng.nextInt(values.size()));
    }
}
