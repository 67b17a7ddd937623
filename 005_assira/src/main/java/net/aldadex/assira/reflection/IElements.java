package net.aldadex.assira.reflection;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import net.aldadex.assira.collection.query.CQuery;

/**
 * Lazy, filterable view of reflected elements.
 *
 * @param <T> element type
 */
public interface IElements<T> extends Iterable<T> {

    CQuery<T> stream();

    <R> CQuery<R> stream(Function<? super T, ? extends R> mapper);

    void each(Consumer<? super T> consumer);

    int count();

    boolean isEmpty();

    List<T> list();

    <R> List<R> list(Function<? super T, R> mapper);

    <R, A> R collect(Collector<? super T, A, R> collector);

    Optional<T> first();

    Optional<T> at(int index);

    /**
     * Takes over the given hints, which decide what a lazy source lists.
     */
    IElements<T> hint(IHints hints);

    List<String> names();

    /**
     * The wildcard lets a view answer with any IElement subtype; callers see only IElement
     * methods.
     */
    IElements<? extends IElement> parent();
}
