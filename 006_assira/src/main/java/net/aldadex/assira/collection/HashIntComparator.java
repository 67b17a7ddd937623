/*
 * Specialises the hash comparator to int keys: the boxed hash and equality unbox and call the int
 * forms, so a null Integer throws during unboxing, and reversed swaps the arguments while keeping
 * the hash.
 */
package net.aldadex.assira.collection;

import java.io.Serializable;

public interface HashIntComparator extends HashComparator<Integer>, IntComparator, Serializable {

    int hashCode(int object);

    @Override
    default int hashCode(Integer object) {
        return hashCode(object.intValue());
    }

    @Override
    default boolean equals(Integer a, Integer b) {
        return 0 == compare(a, b);
    }

    @Override
    default HashIntComparator reversed() {
        final HashIntComparator that = this;
        return new HashIntComparator() {
            @Override
            public int compare(int a, int b) {
                return that.compare(b, a);
            }

            @Override
            public int hashCode(int object) {
                return that.hashCode(object);
            }
        };
    }

}
