/*
 * Copies the elements of each query, in argument order, into one target collection and returns
 * that same target.
 */
package net.aldadex.assira.collection.query;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CQueryUtils {

    @SafeVarargs
    public <T, C extends Collection<? super T>> C into(C target, CQuery<? extends T>... queries) {
        for (final var query : queries) {
            query.into(target);
        }
        return target;
    }
}
