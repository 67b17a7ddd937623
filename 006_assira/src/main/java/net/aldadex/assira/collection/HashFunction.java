/*
 * Supplies custom hashing and equality for keys; produce builds one from a hash lambda and an
 * equality predicate, calling them on each use.
 */
package net.aldadex.assira.collection;

import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

public interface HashFunction<K> {

    int hashCode(K object);

    boolean equals(K a, K b);

    static <K> HashFunction<K> produce(ToIntFunction<K> hash, BiPredicate<K, K> eq) {
        return new HashFunction<>() {
            @Override
            public int hashCode(K object) {
                return hash.applyAsInt(object);
            }

            @Override
            public boolean equals(K a, K b) {
                return eq.test(a, b);
            }
        };
    }
}
