/*
 * Builds CQuery instances from arrays, iterables, collections, streams, spliterators and other
 * queries, and chains several such parts into one query. Each add or addQuery call turns its
 * argument into a CQuery through the static factories and appends it to the list in call order.
 * result() wraps that list as a collection query and hands each part unchanged to unfold. Supplier
 * and parameter variants defer reaching the source until the built query asks the supplier for it.
 */
package net.aldadex.assira.collection.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.functional.checked.CheckedFunction;
import net.aldadex.assira.functional.checked.CheckedSupplier;

public class CQueryBuilder<T> {

    /**
     * One shared instance over an empty list serves every element type, which is why empty() needs
     * the unchecked suppression.
     */
    private final static CQuery EMPTY = new CQueryAbstract.CQCollection<>(Collections.emptyList());
    /**
     * Parts in the order they were added; result() reads them in this order.
     */
    private final List<CQuery<T>> list = new ArrayList<>();

    /**
     * Each call appends one array-backed part, so calling it with no arguments still appends a
     * part with no elements.
     */
    @SafeVarargs
    public final CQueryBuilder<T> add(T... items) {
        list.add(CQueryBuilder.of(items));
        return this;
    }

    public CQueryBuilder<T> addQuery(CQuery<T> item) {
        list.add(item);
        return this;
    }

    public CQueryBuilder<T> addQuery(Supplier<CQuery<T>> item) {
        list.add(fromQuery(item));
        return this;
    }

    /**
     * The parameter is bound now, but the function is applied only when the wrapped supplier is
     * called.
     */
    public <P> CQueryBuilder<T> addQuery(P param, Function<? super P, CQuery<T>> item) {
        list.add(fromQuery(param, item));
        return this;
    }

    public CQueryBuilder<T> addIterable(Iterable<T> f) {
        return addQuery(fromIterable(f));
    }

    public CQueryBuilder<T> addIterable(Supplier<Iterable<T>> f) {
        return addQuery(fromIterable(f));
    }

    public <P> CQueryBuilder<T> addIterable(P param, Function<? super P, Iterable<T>> f) {
        return addQuery(fromIterable(param, f));
    }

    public CQueryBuilder<T> addCollection(Collection<T> f) {
        return addQuery(fromCollection(f));
    }

    public CQueryBuilder<T> addCollection(Supplier<Collection<T>> f) {
        return addQuery(fromCollection(f));
    }

    public <P> CQueryBuilder<T> addCollection(P param, Function<? super P, Collection<T>> f) {
        return addQuery(fromCollection(param, f));
    }

    public CQueryBuilder<T> addArray(T[] f) {
        return addQuery(fromArray(f));
    }

    public CQueryBuilder<T> addArray(Supplier<T[]> f) {
        return addQuery(fromArray(f));
    }

    public <P> CQueryBuilder<T> addArray(P param, Function<? super P, T[]> f) {
        return addQuery(fromArray(param, f));
    }

    /**
     * Each stored part is passed to unfold through the identity function.
     */
    public CQuery<T> result() {
        return fromCollection(this.list).unfold(v -> v);
    }

    @SuppressWarnings("unchecked")
    public static <T> CQuery<T> empty() {
        return EMPTY;
    }

    /**
     * A null source yields the shared empty query; anything else yields a one-element query.
     */
    public static <T> CQuery<T> optional(T source) {
        return source == null ? empty() : of(source);
    }

    @SafeVarargs
    public static <T> CQuery<T> of(T... source) {
        return new CQueryAbstract.CQArray<>(source);
    }

    public static <T> CQuery<T> fromIterable(Iterable<T> source) {
        return new CQueryAbstract.CQIterable<>(source);
    }

    public static <T> CQuery<T> fromIterable(Supplier<Iterable<T>> source) {
        return new CQueryAbstract.CQIterable<>(source);
    }

    public static <T, P> CQuery<T> fromIterable(P param, Function<? super P, Iterable<T>> source) {
        // The cast selects the Supplier overload, since a zero-argument lambda could also target
        // the Iterable overload.
        return fromIterable((Supplier<Iterable<T>>) () -> source.apply(param));
    }

    public static <T, E extends Exception> CQuery<T> fromSpliterator(CheckedSupplier<Spliterator<T>, E> source) throws E {
        // The false argument makes a sequential stream, built from a spliterator supplied afresh
        // each time the stream supplier runs.
        return fromStream(() -> StreamSupport.stream(source.$get(), false));
    }

    public static <T, E extends Exception> CQuery<T> fromStream(CheckedSupplier<Stream<T>, E> source) throws E {
        // The supplier is not called here; each call to iterator() calls it again and iterates a
        // new stream.
        return new CQueryAbstract.CQIterable<>((Iterable<T>) () -> source.$get().iterator());
    }

    public static <T, P, E extends Exception> CQuery<T> fromStream(P param, CheckedFunction<? super P, Stream<T>, E> source) throws E {
        // As with the supplier form, the function is applied to the parameter each time an
        // iterator is requested.
        return fromIterable((Iterable<T>) () -> source.$apply(param).iterator());
    }

    public static <T> CQuery<T> fromCollection(Collection<T> source) {
        return new CQueryAbstract.CQCollection<>(source);
    }

    public static <T> CQuery<T> fromCollection(Supplier<Collection<T>> source) {
        return new CQueryAbstract.CQCollection<>(source);
    }

    public static <T, P> CQuery<T> fromCollection(P param, Function<? super P, Collection<T>> source) {
        // No cast is needed here, because Collection is not a functional interface and only the
        // Supplier overload fits the lambda.
        return fromCollection(() -> source.apply(param));
    }

    public static <T> CQuery<T> fromArray(T[] source) {
        return new CQueryAbstract.CQArray<>(source);
    }

    public static <T> CQuery<T> fromArray(Supplier<T[]> source) {
        return new CQueryAbstract.CQArray<>(source);
    }

    public static <T, P> CQuery<T> fromArray(P param, Function<? super P, T[]> source) {
        return fromArray(() -> source.apply(param));
    }

    public static <T> CQuery<T> fromQuery(Supplier<CQuery<T>> source) {
        return new CQueryAbstract.CQQuery<>(source);
    }

    public static <T, P> CQuery<T> fromQuery(P param, Function<? super P, CQuery<T>> source) {
        return fromQuery(() -> source.apply(param));
    }
}
