/*
 * Compares primitive ints without boxing while still serving as a Comparator of Integer; ASC uses
 * natural order and DESC negates it.
 */
package net.aldadex.assira.collection;

import java.io.Serializable;
import java.util.Comparator;

public interface IntComparator extends Comparator<Integer>, Serializable {

    public static final IntComparator ASC = Integer::compare;
    public static final IntComparator DESC = ASC.reversed();

    public int compare(int a, int b);

    @Override
    default int compare(Integer a, Integer b) {
        return compare(a.intValue(), b.intValue());
    }

    @Override
    default IntComparator reversed() {
        var that = this;
        return (a, b) -> -that.compare(a, b);
    }

    /**
     * Returns null and existing int comparators unchanged; any other comparator is adapted by
     * boxing both ints on each call.
     */
    public static IntComparator wrap(Comparator<? super Integer> comparator) {
        if (comparator == null || comparator instanceof IntComparator) {
            return (IntComparator) comparator;
        }

        return (a, b) -> comparator.compare(a, b);
    }

    public static IntComparator $wrap(Comparator<?> comparator) {
        return wrap((Comparator) comparator);
    }

}
