/*
 * Declares a query over a sequence of elements: conversions to streams, lists, sets, maps and
 * arrays, narrowing and reshaping steps, folds and lookups, and terminal actions such as each and
 * into. Queries are made through the stateless Wrapper, reached by from(), which picks a
 * CQueryAbstract implementation by the kind of source: single values and arrays, collections,
 * iterables, streams, spliterators, or other queries. Forms taking a Supplier, or a parameter plus
 * a function, pass the supplier on rather than calling it. Builder gathers several parts of a
 * common supertype and joins them into one query with unfold.
 */
package net.aldadex.assira.collection.query;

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
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.checked.CheckedFunction;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.reflection.IClass;

public interface CQuery<T> extends Iterable<T> {

    /**
     * Every element type shares one empty query; the cast only changes the type argument, as the
     * query holds no elements.
     */
    static <T> CQuery<T> empty() {
        return (CQuery<T>) from().empty();
    }

    /**
     * Wrapper holds no state, so one raw instance serves every element type.
     */
    static <T> Wrapper<T> from() {
        return Wrapper.INSTANCE;
    }

    /**
     * The supplier is not called here; the query built calls it when iterated.
     */
    static <T, E extends Exception> CQuery<T> from(CheckedSupplier<Stream<T>, E> source) throws E {
        return from().stream(source);
    }

    static <T> CQuery<T> from(Collection<T> source) {
        return from().collection(source);
    }

    /**
     * Each call starts a new builder with no parts.
     */
    static <R> Builder<R> builder() {
        return new Builder<>();
    }

    Stream<T> stream();

    <A, R> R collect(Collector<? super T, A, R> collector);

    Object[] array();

    <A> A[] array(IntFunction<A[]> generator);

    List<T> list();

    Set<T> set();

    CQuery<T> fetch();

    CQuery<T> append(CQuery<T> other);

    <K> Map<K, T> group(Function<? super T, ? extends K> keyMapper);

    <K, V> Map<K, V> group(Function<? super T, ? extends K> keyMapper, Function<? super T, ? extends V> valueMapper);

    int size();

    boolean isEmpty();

    CQuery<T> limit(Predicate<? super T> predicate);

    CQuery<T> limit(int count);

    CQuery<T> skip(int count);

    CQuery<T> slice(int start, int end);

    CQuery<T> filter(Predicate<? super T> predicate);

    <R> CQuery<R> filter(Class<R> type);

    <R> CQuery<R> filter(IClass<R> type);

    <R> CQuery<R> map(Function<? super T, ? extends R> mapper);

    <R> CQuery<R> map(Functions.EachFunction<? super T, ? extends R> mapper);

    <R> CQuery<R> unfold(Function<? super T, CQuery<R>> mapper);

    <R> CQuery<R> flat(Function<? super T, Iterable<R>> mapper);

    <R> CQuery<R> split(Function<? super T, R[]> mapper);

    T fold(T identity, BinaryOperator<T> operator);

    T fold(BinaryOperator<T> operator);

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

    void each(Consumer<? super T> action);

    void each(Consumers.EachConsumer<? super T> action);

    void into(Collection<? super T> target);

    boolean matchAny(Predicate<? super T> predicate);

    boolean matchAll(Predicate<? super T> predicate);

    boolean matchNone(Predicate<? super T> predicate);

    /**
     * Same as map with an EachFunction; the separate name selects that overload directly.
     */
    default <R> CQuery<R> mapEach(Functions.EachFunction<? super T, ? extends R> mapper) {
        return map(mapper);
    }

    /**
     * Each element that passes the test is replaced by the query the mapper gives for it; the
     * others stay as they are.
     */
    default CQuery<T> unfoldIf(Predicate<? super T> test, Function<? super T, CQuery<T>> mapper) {
        // Elements failing the test become one-element queries, so unfold can treat every element
        // the same way.
        return unfold(value -> test.test(value) ? mapper.apply(value) : CQuery.<T>from().value(value));
    }

    /**
     * Lets a chain hand the whole query to a helper function and carry on with its result.
     */
    default <R> R applyThis(Function<? super CQuery<T>, R> function) {
        return function.apply(this);
    }

    /**
     * Stateless factory; F bounds the element types its methods accept, and from() returns the one
     * shared raw instance.
     */
    final class Wrapper<F> {

        protected static final Wrapper INSTANCE = new Wrapper();
        /**
         * Backed by Collections.emptyList(), which cannot be modified; every empty() call returns
         * this same query.
         */
        protected static final CQuery EMPTY = new CQueryAbstract.CQCollection(Collections.emptyList());

        public final <T extends F> CQuery<T> empty() {
            return EMPTY;
        }

        /**
         * A null source yields the empty query; any other value yields a query of that one
         * element.
         */
        public final <T extends F> CQuery<T> optional(T source) {
            return source == null ? empty() : value(source);
        }

        /**
         * The single value becomes a one-element array through the varargs call.
         */
        public final <T extends F> CQuery<T> value(T source) {
            return values(source);
        }

        @SafeVarargs
        public final <T extends F> CQuery<T> values(T... source) {
            return new CQueryAbstract.CQArray<>(source);
        }

        public final <T extends F> CQuery<T> iterable(Iterable<T> source) {
            return new CQueryAbstract.CQIterable<>(source);
        }

        public final <T extends F> CQuery<T> iterable(Supplier<Iterable<T>> source) {
            return new CQueryAbstract.CQIterable<>(source);
        }

        /**
         * Adapts the checked supplier to a plain Supplier through its $get method.
         */
        public final <T extends F> CQuery<T> iterable(CheckedSupplier<Iterable<T>, ?> source) {
            return new CQueryAbstract.CQIterable<>((Supplier<Iterable<T>>) source::$get);
        }

        /**
         * Binds param now; the function is applied to it only when the supplier is called.
         */
        public final <T extends F, P> CQuery<T> iterable(P param, Function<? super P, Iterable<T>> source) {
            return iterable((Supplier<Iterable<T>>) () -> source.apply(param));
        }

        /**
         * Each stream built over the spliterator is sequential, as false is passed to
         * StreamSupport.stream.
         */
        public final <T extends F, E extends Exception> CQuery<T> spliterator(CheckedSupplier<Spliterator<T>, E> source) throws E {
            return stream(() -> StreamSupport.stream(source.$get(), false));
        }

        /**
         * The lambda is an Iterable whose iterator() calls the supplier, so each pass opens a new
         * stream; a Stream can be traversed only once, so reusing one would fail on a second pass.
         */
        public final <T extends F, E extends Exception> CQuery<T> stream(CheckedSupplier<Stream<T>, E> source) throws E {
            return new CQueryAbstract.CQIterable<>(() -> source.$get().iterator());
        }

        /**
         * The lambda is again an Iterable, so the function is applied to param on each call of its
         * iterator().
         */
        public final <T extends F, P, E extends Exception> CQuery<T> stream(P param, CheckedFunction<? super P, Stream<T>, E> source) throws E {
            return iterable(() -> source.$apply(param).iterator());
        }

        /**
         * Raw CQCollection construction; the element type comes only from this method's signature.
         */
        public final <T extends F> CQuery<T> collection(Collection<T> source) {
            return new CQueryAbstract.CQCollection(source);
        }

        public final <T extends F> CQuery<T> collection(Supplier<Collection<T>> source) {
            return new CQueryAbstract.CQCollection(source);
        }

        public final <T extends F, P> CQuery<T> collection(P param, Function<? super P, Collection<T>> source) {
            return collection(() -> source.apply(param));
        }

        public final <T extends F> CQuery<T> array(T[] source) {
            return new CQueryAbstract.CQArray<>(source);
        }

        public final <T extends F> CQuery<T> array(Supplier<T[]> source) {
            return new CQueryAbstract.CQArray<>(source);
        }

        public final <T extends F, P> CQuery<T> array(P param, Function<? super P, T[]> source) {
            return array(() -> source.apply(param));
        }

        /**
         * Wraps a query that the supplier produces on demand; the supplier is not called here.
         */
        public final <T extends F> CQuery<T> query(Supplier<CQuery<T>> source) {
            return new CQueryAbstract.CQQuery<>(source);
        }

        public final <T extends F, P> CQuery<T> query(P param, Function<? super P, CQuery<T>> source) {
            return query(() -> source.apply(param));
        }

    }

    /**
     * Collects parts, each held as a query, and joins them on build; each call can narrow the type
     * argument to the one it was given.
     */
    final class Builder<F> {

        /**
         * Parts in the order they were added; build passes this list itself to the resulting
         * query.
         */
        private final List<CQuery<? extends F>> list = new ArrayList<>();

        /**
         * Instances come from CQuery.builder().
         */
        protected Builder() {
        }

        /**
         * Returns this same builder under a new type argument, so every chained call adds to the
         * one list.
         */
        @SuppressWarnings("unchecked")
        private <T> Builder<T> self() {
            return (Builder<T>) this;
        }

        /**
         * All the items given in one call become a single array part.
         */
        @SafeVarargs
        public final <T extends F> Builder<T> with(T... items) {
            list.add(from().values(items));
            return self();
        }

        public <T extends F> Builder<T> withQuery(CQuery<T> item) {
            list.add(item);
            return self();
        }

        /**
         * The supplier is wrapped with query, not called here.
         */
        public <T extends F> Builder<T> withQuery(Supplier<CQuery<T>> item) {
            list.add(from().query(item));
            return self();
        }

        public <T extends F, P> Builder<T> withQuery(P param, Function<? super P, CQuery<T>> item) {
            list.add(from().query(param, item));
            return self();
        }

        public <T extends F> Builder<T> withIterable(Iterable<T> source) {
            return withQuery(from().iterable(source));
        }

        public <T extends F> Builder<T> withIterable(Supplier<Iterable<T>> source) {
            return withQuery(from().iterable(source));
        }

        public <T extends F, P> Builder<T> withIterable(P param, Function<? super P, Iterable<T>> source) {
            return withQuery(from().iterable(param, source));
        }

        public <T extends F> Builder<T> withCollection(Collection<T> source) {
            return withQuery(from().collection(source));
        }

        public <T extends F> Builder<T> withCollection(Supplier<Collection<T>> source) {
            return withQuery(from().collection(source));
        }

        public <T extends F, P> Builder<T> withCollection(P param, Function<? super P, Collection<T>> source) {
            return withQuery(from().collection(param, source));
        }

        public <T extends F> Builder<T> withArray(T[] source) {
            return withQuery(from().array(source));
        }

        public <T extends F> Builder<T> withArray(Supplier<T[]> source) {
            return withQuery(from().array(source));
        }

        public <T extends F, P> Builder<T> withArray(P param, Function<? super P, T[]> source) {
            return withQuery(from().array(param, source));
        }

        /**
         * Views the list of parts as a query of queries, then unfolds each part into its own
         * elements to form the single result.
         */
        public CQuery<F> build() {
            return from()
                    .collection(list)
                    .unfold(v -> (CQuery<F>) v);
        }

    }
}
