/*
 * A chainable query over a sequence of elements that is also Iterable. It offers filtering,
 * mapping, slicing, sorting, folding and conversion to collections. The static entry points all go
 * through the shared WrapBuilder, which adapts an array, iterable, collection, stream, spliterator
 * or another query into one of the CQueryAbstract implementations. Builder collects several such
 * sources in call order, and build concatenates them into one query by unfolding each sub-query in
 * turn.
 */
package net.aldadex.assira.collection.query;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.functional.checked.CheckedFunction;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.reflection.IClass;

public interface CQuery<T> extends Iterable<T> {

    static <T> CQuery<T> empty() {
        // Returns the single shared EMPTY query, cast to the requested element type.
        return from().empty();
    }

    static <T> WrapBuilder<T> from() {
        // One raw WrapBuilder instance serves every element type. The unchecked cast is possible
        // because WrapBuilder holds no instance state.
        return (WrapBuilder<T>) WrapBuilder.INSTANCE;
    }

    static <T> CQuery<T> from(CheckedSupplier<java.util.stream.Stream<T>, ?> source) {
        // Goes through WrapBuilder.stream, so the supplier is asked for a fresh stream each time
        // the query is iterated.
        return from().stream(source);
    }

    static <T> CQuery<T> from(Collection<T> source) {
        return from().collection(source);
    }

    static <R> Builder<R> builder() {
        // A new Builder for every call, because each builder accumulates its own list of
        // sub-queries.
        return new Builder<>();
    }

    java.util.stream.Stream<T> stream();

    <A, R> R collect(Collector<? super T, A, R> collector);

    Object[] array();

    <A> A[] array(IntFunction<A[]> generator);

    List<T> list();

    Set<T> set();

    CQuery<T> fetch();

    CQuery<T> prefetch();

    CQuery<T> cache(Path path) throws IOException;

    CQuery<T> append(CQuery<T> other);

    <K> Map<K, T> group(Function<? super T, ? extends K> keyFunction);

    <K, V> Map<K, V> group(Function<? super T, ? extends K> keyFunction, Function<? super T, ? extends V> valueFunction);

    int size();

    boolean isEmpty();

    CQuery<T> limit(Predicate<? super T> predicate);

    CQuery<T> limit(int n);

    CQuery<T> skip(int n);

    CQuery<T> slice(int start, int end);

    CQuery<T> filter(Predicate<? super T> predicate);

    CQuery<T> filterEach(Predicates.EachPredicate<? super T> predicate);

    <R> CQuery<R> filter(Class<R> type);

    <R> CQuery<R> filter(IClass<R> type);

    CQuery<T> discard(Predicate<? super T> predicate);

    CQuery<T> discardEach(Predicates.EachPredicate<? super T> predicate);

    CQuery<T> discard(Class<?> type);

    CQuery<T> discard(IClass<?> type);

    <R> CQuery<R> map(Function<? super T, ? extends R> mapper);

    <R> CQuery<R> mapOptional(Function<? super T, Optional<R>> mapper);

    <R> CQuery<R> mapEach(Functions.EachFunction<? super T, ? extends R> mapper);

    <R> CQuery<R> unfold(Function<? super T, CQuery<R>> mapper);

    <R> CQuery<R> flat(Function<? super T, Iterable<R>> mapper);

    <R> CQuery<R> split(Function<? super T, R[]> mapper);

    CQuery<T> mapIf(Predicate<? super T> predicate, Function<? super T, ? extends T> mapper);

    CQuery<T> mapEachIf(Predicates.EachPredicate<? super T> predicate, Functions.EachFunction<? super T, ? extends T> mapper);

    CQuery<T> mapOptionalIf(Predicate<? super T> predicate, Function<? super T, Optional<? extends T>> mapper);

    CQuery<T> unfoldIf(Predicate<? super T> predicate, Function<? super T, CQuery<T>> mapper);

    CQuery<T> flatIf(Predicate<? super T> predicate, Function<? super T, Iterable<T>> mapper);

    CQuery<T> splitIf(Predicate<? super T> predicate, Function<? super T, T[]> mapper);

    T fold(T identity, BinaryOperator<T> accumulator);

    T fold(BinaryOperator<T> accumulator);

    T min(Comparator<? super T> comparator);

    T max(Comparator<? super T> comparator);

    Optional<T> single();

    <X extends Throwable> Optional<T> single(Supplier<? extends X> exceptionSupplier) throws X;

    Optional<T> first();

    Optional<T> last();

    Optional<T> at(int index);

    CQuery<T> distinct();

    CQuery<T> distinct(HashFunction<T> hashFunction);

    CQuery<T> distinct(Comparator<? super T> comparator);

    CQuery<T> sort();

    CQuery<T> sort(Comparator<? super T> comparator);

    CQuery<T> reverse();

    void each(Consumer<? super T> action);

    void each(Consumers.EachConsumer<? super T> action);

    CQuery<T> onEach(Consumer<? super T> action);

    CQuery<T> onEach(Consumers.EachConsumer<? super T> action);

    void into(Collection<? super T> target);

    boolean matchAny(Predicate<? super T> predicate);

    boolean matchAll(Predicate<? super T> predicate);

    boolean matchNone(Predicate<? super T> predicate);

    <R> R apply(Function<CQuery<? extends T>, R> function);

    final class Builder<F> {

        /**
         * Sub-queries in the order the with* calls were made. build preserves this order in its
         * output.
         */
        private final List<CQuery<? extends F>> list = new ArrayList<>();

        protected Builder() {
        }

        private <T> Builder<T> self() {
            // Unchecked re-typing of the same builder: no copy is made, so earlier and later calls
            // share one list.
            return (Builder<T>) this;
        }

        @SafeVarargs
        public final <T extends F> Builder<T> with(T... items) {
            // The varargs array becomes one CQArray sub-query.
            list.add(from().values(items));
            return self();
        }

        public <T extends F> Builder<T> withQuery(CQuery<T> item) {
            list.add(item);
            return self();
        }

        public <T extends F> Builder<T> withQuery(CheckedSupplier<CQuery<T>, ?> item) {
            // The supplier is wrapped by WrapBuilder.query, which hands it to CQQuery rather than
            // calling it here.
            list.add(from().query(item));
            return self();
        }

        public <T extends F, P> Builder<T> withQuery(P param, CheckedFunction<? super P, CQuery<T>, ?> item) {
            list.add(from().query(param, item));
            return self();
        }

        public <T extends F> Builder<T> withIterable(Iterable<T> f) {
            // Each withIterable, withCollection and withArray overload converts its source through
            // the matching WrapBuilder factory, then appends it through withQuery.
            return withQuery(from().iterable(f));
        }

        public <T extends F> Builder<T> withIterable(CheckedSupplier<Iterable<T>, ?> f) {
            return withQuery(from().iterable(f));
        }

        public <T extends F, P> Builder<T> withIterable(P param, CheckedFunction<? super P, Iterable<T>, ?> f) {
            return withQuery(from().iterable(param, f));
        }

        public <T extends F> Builder<T> withCollection(Collection<T> f) {
            return withQuery(from().collection(f));
        }

        public <T extends F> Builder<T> withCollection(CheckedSupplier<Collection<T>, ?> f) {
            return withQuery(from().collection(f));
        }

        public <T extends F, P> Builder<T> withCollection(P param, CheckedFunction<? super P, Collection<T>, ?> f) {
            return withQuery(from().collection(param, f));
        }

        public <T extends F> Builder<T> withArray(T[] f) {
            return withQuery(from().array(f));
        }

        public <T extends F> Builder<T> withArray(CheckedSupplier<T[], ?> f) {
            return withQuery(from().array(f));
        }

        public <T extends F, P> Builder<T> withArray(P param, CheckedFunction<? super P, T[], ?> f) {
            return withQuery(from().array(param, f));
        }

        public CQuery<F> build() {
            // Wraps the sub-query list as a collection query, then unfolds each element. For
            // example, with(1, 2) followed by withCollection(List.of(3)) yields 1, 2, 3. The cast
            // is unchecked because each element is stored as CQuery<? extends F>.
            return CQuery.<CQuery<? extends F>>from().collection(list)
                    .unfold(v -> (CQuery<F>) (v));
        }

    }

    class WrapBuilder<F> {

        /**
         * Shared raw instance returned by CQuery.from().
         */
        protected static final WrapBuilder INSTANCE = new WrapBuilder<>();
        /**
         * One empty collection query, reused for every element type by empty().
         */
        protected static final CQuery EMPTY = new CQueryAbstract.CQCollection<>(Collections.emptyList());

        public final <T extends F> CQuery<T> empty() {
            return (CQuery<T>) EMPTY;
        }

        public final <T extends F> CQuery<T> optional(T source) {
            // A null source gives the empty query; otherwise the result is a one-element query.
            return source == null ? empty() : value(source);
        }

        public final <T extends F> CQuery<T> value(T source) {
            // Passes the single element as a one-element varargs array, so it ends up as a
            // CQArray.
            return values(source);
        }

        @SafeVarargs
        public final <T extends F> CQuery<T> values(T... source) {
            return new CQueryAbstract.CQArray<>(source);
        }

        public final <T extends F> CQuery<T> iterable(Iterable<T> source) {
            return new CQueryAbstract.CQIterable<>(source);
        }

        public final <T extends F> CQuery<T> iterable(CheckedSupplier<Iterable<T>, ?> source) {
            // source::$get adapts the checked supplier to a plain Supplier, and the explicit cast
            // selects the supplier-taking CQIterable constructor.
            return new CQueryAbstract.CQIterable<>((Supplier<Iterable<T>>) source::$get);
        }

        public final <T extends F, P> CQuery<T> iterable(P param, CheckedFunction<? super P, Iterable<T>, ?> source) {
            // Binds param into a supplier lambda and reuses the supplier overload above.
            return iterable(() -> source.apply(param));
        }

        public final <T extends F> CQuery<T> spliterator(CheckedSupplier<Spliterator<T>, ?> source) {
            // The false flag builds a sequential, non-parallel stream. Each iteration asks the
            // source for a new spliterator through stream.
            return stream(() -> StreamSupport.stream(source.$get(), false));
        }

        public final <T extends F> CQuery<T> stream(CheckedSupplier<Stream<T>, ?> source) {
            // The lambda is itself the Iterable: each call to its iterator asks source for a new
            // stream. Java streams can be traversed only once, so this is what lets the query be
            // iterated more than once.
            return new CQueryAbstract.CQIterable<>(() -> source.$get().iterator());
        }

        public final <T extends F, P> CQuery<T> stream(P param, CheckedFunction<? super P, Stream<T>, ?> source) {
            // The lambda returns an Iterator, so it is used as an Iterable, and the function is
            // reapplied to param on every iteration.
            return iterable(() -> source.$apply(param).iterator());
        }

        public final <T extends F> CQuery<T> collection(Collection<T> source) {
            return new CQueryAbstract.CQCollection<>(source);
        }

        public final <T extends F> CQuery<T> collection(CheckedSupplier<Collection<T>, ?> source) {
            // The checked supplier is passed by method reference into CQCollection rather than
            // being called here.
            return new CQueryAbstract.CQCollection<>(source::$get);
        }

        public final <T extends F, P> CQuery<T> collection(P param, CheckedFunction<? super P, Collection<T>, ?> source) {
            // Binds param into a supplier and reuses the collection(supplier) overload.
            return collection(() -> source.apply(param));
        }

        public final <T extends F> CQuery<T> array(T[] source) {
            return new CQueryAbstract.CQArray<>(source);
        }

        public final <T extends F> CQuery<T> array(CheckedSupplier<T[], ?> source) {
            // As with collection, the array supplier is handed to CQArray uncalled.
            return new CQueryAbstract.CQArray<>(source::$get);
        }

        public final <T extends F, P> CQuery<T> array(P param, CheckedFunction<? super P, T[], ?> source) {
            return array(() -> source.apply(param));
        }

        public final <T extends F> CQuery<T> query(CheckedSupplier<CQuery<T>, ?> source) {
            // Wraps the supplier of another query in CQQuery.
            return new CQueryAbstract.CQQuery<>(source::$get);
        }

        public final <T extends F, P> CQuery<T> query(P param, CheckedFunction<? super P, CQuery<T>, ?> source) {
            return query(() -> source.apply(param));
        }

        public final <T extends F> CQuery<T> infinite(CheckedSupplier<T, ?> source) {
            // Builds an iterable query from IteratorUtils.infinite(source), which is evaluated
            // inside the lambda.
            return iterable(() -> IteratorUtils.infinite(source));
        }

        public final <T extends F> CQuery<T> finite(CheckedSupplier<Optional<T>, ?> source) {
            // Same shape as infinite, using IteratorUtils.finite with a supplier of Optional
            // values.
            return iterable(() -> IteratorUtils.finite(source));
        }

    }

}
