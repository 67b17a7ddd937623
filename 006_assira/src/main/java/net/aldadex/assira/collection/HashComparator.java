/*
 * Joins a hash function with a comparator so that equality means compare returns zero; reversed
 * flips the order but keeps the same hash, so equal objects stay equal.
 */
package net.aldadex.assira.collection;

import java.io.Serializable;
import java.util.Comparator;

public interface HashComparator<Q> extends HashFunction<Q>, Comparator<Q>, Serializable {

    @Override
    default boolean equals(Q a, Q b) {
        return 0 == compare(a, b);
    }

    @Override
    default HashComparator<Q> reversed() {
        final HashComparator<Q> that = this;
        return new HashComparator<>() {
            @Override
            public int compare(Q a, Q b) {
                return that.compare(b, a);
            }

            @Override
            public int hashCode(Q object) {
                return that.hashCode(object);
            }
        };
    }
}
