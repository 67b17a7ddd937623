/*
 * Terminal operations that first materialize the query with that.list() and then work on that
 * List. The iteration methods check features().isParallel() on each call to choose between
 * BaseListParalell and BaseListSequential. In the parallel case the consumer can run on pool
 * threads.
 */
package net.aldadex.assira.collection.query.support;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Predicates;

@SuppressWarnings({"PMD.FormalParameterNamingConventions", "PMD.ShortVariable"})
public final class BaseList {

    private BaseList() { // NOPMD - suppressed InstantiationToStatic - intentional
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static <T, A> A[] array(CQuery<T> that, IntFunction<A[]> generator) {
        List<T> out = that.list();
        // The target array is sized to the list, so under the List.toArray contract the list fills
        // it directly instead of allocating another.
        return out.toArray(generator.apply(out.size()));
    }

    public static <T> Set<T> set(CQuery<T> that) {
        // Duplicates collapse, so the set can be smaller than the list.
        return new OpenSet<>(that.list());
    }

    public static <T> Optional<T> at(CQuery<T> that, int index) {
        // Behaviour for an out-of-range index is left to ListUtils.at.
        return ListUtils.at(that.list(), index);
    }

    public static <T> Optional<T> first(CQuery<T> that) {
        return ListUtils.first(that.list());
    }

    public static <T> Optional<T> last(CQuery<T> that) {
        return ListUtils.last(that.list());
    }

    public static <T> void forEach(CQuery<T> that, Consumer<? super T> consumer) {
        // The parallel flag is read before list() is called, and the same list call happens in
        // either branch.
        if (that.features().isParallel()) {
            BaseListParalell.forEach(that.list(), consumer);
        } else {
            BaseListSequential.forEach(that.list(), consumer);
        }
    }

    public static <T> void forEach(CQuery<T> that, Consumers.EachConsumer<? super T> consumer) {
        if (that.features().isParallel()) {
            BaseListParalell.forEach(that.list(), consumer);
        } else {
            BaseListSequential.forEach(that.list(), consumer);
        }
    }

    public static <T> boolean whileEach(CQuery<T> that, Predicate<? super T> consumer) {
        if (that.features().isParallel()) {
            // The parallel and sequential helpers both receive the materialized list, so the
            // consumer never sees the query itself.
            return BaseListParalell.whileEach(that.list(), consumer);
        }

        return BaseListSequential.whileEach(that.list(), consumer);
    }

    public static <T> boolean whileEach(CQuery<T> that, Predicates.EachPredicate<? super T> consumer) {
        if (that.features().isParallel()) {
            return BaseListParalell.whileEach(that.list(), consumer);
        }

        return BaseListSequential.whileEach(that.list(), consumer);
    }
}
