package net.aldadex.assira.collection.query;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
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

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.iterators.EnumerationUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.lists.NativeArrayList;
import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.collection.query.base.CQArray;
import net.aldadex.assira.collection.query.base.CQArraySupplier;
import net.aldadex.assira.collection.query.base.CQCollection;
import net.aldadex.assira.collection.query.base.CQCollectionSupplier;
import net.aldadex.assira.collection.query.base.CQIterator;
import net.aldadex.assira.collection.query.base.CQList;
import net.aldadex.assira.collection.query.base.CQListSupplier;
import net.aldadex.assira.collection.query.base.CQQuerySupplier;
import net.aldadex.assira.collection.query.base.CQSingle;
import net.aldadex.assira.collection.query.base.CQSpliterator;
import net.aldadex.assira.collection.query.base.CQStream;
import net.aldadex.assira.collection.query.derived.CQTreeDFS;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.functional.checked.CheckedFunction;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.reflection.IClass;

/**
 * Query over elements of various sources, similar to the native Stream-api.
 * - input from streams, iterators, enumerations, spliterators, collections, lists and arrays
 * - overloads for indexed ("each") predicates, functions and consumers
 * - conversion to/from collections and streams
 * - reflection based type filters and casts
 */
public interface CQuery<T> extends Iterable<T> {

  /// Factory

  /**
   * Returns an empty query
   *
   * @param <T> enforced type
   * @return empty query with specified type
   */
  static <T> CQuery<T> empty() {
    // This always returns the shared EMPTY instance, typed to the caller's T.
    return from().empty();
  }

  /**
   * Returns the shared query builder
   *
   * @param <T> enforced type
   * @return query builder with specified type.
   */
  static <T> WrapBuilder<T> from() {
    // Every call returns the same builder; only the static type changes.
    return WrapBuilder.INSTANCE;
  }

  /**
   * Creates a query based on a stream
   *
   * @param source stream provider
   * @param <T>    (encapsulated) type
   * @return new query instance
   */
  static <T> CQuery<T> from(CheckedSupplier<Stream<T>, ?> source) {
    return from().stream(source);
  }

  /**
   * Creates a query based on a collection
   *
   * @param source a java collection
   * @param <T>    (encapsulated) type
   * @return new query instance
   */
  static <T> CQuery<T> from(Collection<T> source) {
    // Calls with a Collection, including a List, resolve here rather than to the supplier
    // overload.
    return from().collection(source);
  }

  /**
   * Creates a builder that concatenates several sources
   *
   * @param <R> enforced type
   * @return new builder for a specified type
   */
  static <R> Builder<R> builder() {
    return new Builder<>();
  }


  /// Methods

  /**
   * Features of this query
   * @see CQueryFeatures
   */
  CQueryFeatures features();

  /**
   * When boolean is true this query will be executed in parallel
   * @param flag should be execution be parallel
   */
  CQuery<T> parallel(boolean flag);

  /**
   * Switches this query to parallel execution
   *
   * @see java.util.stream.Stream#parallel()
   */
  CQuery<T> parallel();

  /**
   * When boolean is true this query will be executed sequentially
   * @param flag should be execution be sequential
   */
  CQuery<T> sequential(boolean flag);

  /**
   * Switches this query to sequential execution
   *
   * @see java.util.stream.Stream#sequential()
   */
  CQuery<T> sequential();

  /**
   * Changes type of this query from CQuery to Stream
   *
   * @return stream of elements of this query
   * @see java.util.stream.Stream
   */
  Stream<T> stream();

  /**
   * Changes type of this query from CQuery to Iterator
   *
   * @return iterator over elements of this query
   * @see java.util.Iterator
   */
  @Override
  Iterator<T> iterator();

  /**
   * @see java.util.Spliterator
   */
  @Override
  Spliterator<T> spliterator();

  /**
   * @return number of elements available in this query
   */
  int size();

  /**
   * @see java.util.stream.Stream#collect(java.util.stream.Collector)
   */
  <A, R> R collect(Collector<? super T, A, R> collector);

  /**
   * Returns all elements from this query in an array.
   *
   * @return new array with all elements from this query.
   */
  T[] array();

  /**
   * Returns all elements from this query in an array provided by specific generator
   *
   * @param generator generator
   * @param <A>       type
   * @return new array (use provided generator) with all elements from this query.
   */
  <A> A[] array(IntFunction<A[]> generator);

  /**
   * @return List containing results of this query
   */
  List<T> list();

  /**
   * @return Set containing results of this query
   */
  Set<T> set();

  /**
   * Joins toString representation of all items from this query
   */
  String join();

  /**
   * Joins toString representation of all items from this query with separator in between
   */
  String join(String separator);

  /**
   * Loads results of this query into memory.
   */
  CQuery<T> fetch();

  /**
   * Loads results of this query into memory ahead.
   */
  CQuery<T> prefetch();

  /**
   * Caches results of this query in a file in the given directory
   */
  CQuery<T> cache(Path tempDir) throws IOException;

  /**
   * Adds to this query results of provided query
   */
  CQuery<T> append(CQuery<T> tail);

  /**
   * Simple, procedural group by implementation.
   *
   * @param key   field getter that provides map key
   */

  <K> Map<K, T> group(Function<? super T, ? extends K> key);

  /**
   * Simple, procedural group by implementation.
   *
   * @param key   field getter that provides map key
   * @param value field getter that provides map value
   */
  <K, V> Map<K, V> group(Function<? super T, ? extends K> key, Function<? super T, V> value);

  /// Filters

  boolean isEmpty();

  CQuery<T> limit(Predicate<? super T> predicate);

  CQuery<T> limit(int count);

  CQuery<T> skip(int count);

  CQuery<T> slice(int from, int to);

  CQuery<T> filter(Predicate<? super T> predicate);

  CQuery<T> filterEach(Predicates.EachPredicate<? super T> predicate);

  <R> CQuery<R> filter(Class<R> predicate);

  <R> CQuery<R> filter(IClass<R> predicate);

  CQuery<T> discard(Predicate<? super T> predicate);

  CQuery<T> discardEach(Predicates.EachPredicate<? super T> predicate);

  CQuery<T> discard(Class<?> predicate);

  CQuery<T> discard(IClass<?> map);

  /**
   * Transformations
   */

  <R> CQuery<R> map(Function<? super T, R> map);

  <R> CQuery<R> map(Class<R> map);

  <R> CQuery<R> map(IClass<R> map);

  <R> CQuery<R> mapOptional(Function<? super T, Optional<R>> map);

  <R> CQuery<R> mapEach(Functions.EachFunction<? super T, R> map);

  /**
   * Flat Map
   */

  <R> CQuery<R> flat(Function<? super T, CQuery<R>> map);

  <R> CQuery<R> flatIterable(Function<? super T, Iterable<R>> map);

  <R> CQuery<R> flatArray(Function<? super T, R[]> map);

  /* Map only elements matching the predicate */
  CQuery<T> mapIf(Predicate<? super T> test, Function<? super T, T> map);

  CQuery<T> mapEachIf(Predicates.EachPredicate<? super T> test, Functions.EachFunction<? super T, T> map);

  CQuery<T> mapOptionalIf(Predicate<? super T> test, Function<? super T, Optional<T>> map);

  /* Flat Map or self */
  CQuery<T> flatIf(Predicate<? super T> test, Function<? super T, CQuery<T>> map);

  CQuery<T> flatIterableIf(Predicate<? super T> test, Function<? super T, Iterable<T>> map);

  CQuery<T> flatArrayIf(Predicate<? super T> test, Function<? super T, T[]> map);

  /* Deep Flat Map (recursive - as long as it match predicate) */
  CQuery<T> deepFlatIf(Predicate<? super T> test, Function<? super T, CQuery<T>> map);

  CQuery<T> deepFlatIterableIf(Predicate<? super T> test, Function<? super T, Iterable<T>> map);

  CQuery<T> deepFlatArrayIf(Predicate<? super T> test, Function<? super T, T[]> map);

  /* Tree flatten */
  CQuery<T> treeFlatIf(Predicate<? super T> test, Function<? super T, CQuery<T>> map);

  CQuery<T> treeFlatIterableIf(Predicate<? super T> test, Function<? super T, Iterable<T>> map);

  CQuery<T> treeFlatArrayIf(Predicate<? super T> test, Function<? super T, T[]> map);


  /*
   * Reducers
   */

  T reduce(T identity, BinaryOperator<T> accumulator);

  T reduce(BinaryOperator<T> accumulator);

  T min(Comparator<? super T> comparator);

  T max(Comparator<? super T> comparator);

  Optional<T> single();

  <X extends Throwable> Optional<T> single(Supplier<X> exceptionSupplier) throws X;

  Optional<T> first();

  Optional<T> last();

  Optional<T> at(int i);


  /// sort, distinct


  CQuery<T> distinct();

  CQuery<T> distinct(HashFunction<T> hasher);

  CQuery<T> distinct(Comparator<? super T> hasher);

  CQuery<T> sort();

  CQuery<T> sort(Comparator<? super T> comparator);

  CQuery<T> reverse();

  /**
   * Procedural
   */

  @Override
  void forEach(Consumer<? super T> consumer);

  void forEach(Consumers.EachConsumer<? super T> consumer);

  boolean whileEach(Predicate<? super T> consumer);

  boolean whileEach(Predicates.EachPredicate<? super T> consumer);

  CQuery<T> onEach(Consumer<? super T> consumer);

  CQuery<T> onEach(Consumers.EachConsumer<? super T> consumer);

  void into(Collection<? super T> list);

  /**
   * Tests
   */

  boolean matchAny(Predicate<? super T> test);

  boolean matchAll(Predicate<? super T> test);

  boolean matchNone(Predicate<? super T> test);

  int indexOf(T entry);

  int indexOf(Predicate<? super T> test);

  int indexOfEach(Predicates.EachPredicate<? super T> test);

  int lastIndexOf(T entry);

  int lastIndexOf(Predicate<? super T> test);

  int lastIndexOfEach(Predicates.EachPredicate<? super T> test);

  /**
   * Applying
   */

  <R> R apply(Function<? extends CQuery<? super T>, R> f);

  // delegates to apply with this query's exact element type
  default <R> R applyThis(Function<? extends CQuery<T>, R> f) {
    // The narrower function type lets callers pass functions written for CQuery<T> itself.
    return apply(f);
  }

  boolean test(Predicate<? extends CQuery<? super T>> t);

  // delegates to test with this query's exact element type
  default boolean testThis(Predicate<? extends CQuery<T>> t) {
    // The narrower predicate type lets callers pass predicates written for CQuery<T> itself.
    return test(t);
  }

  // builds queries from external sources

  class WrapBuilder<F> {
    /**
     * The raw type lets this one instance be returned as WrapBuilder<T> for any T through an
     * unchecked conversion.
     */
    protected static final WrapBuilder INSTANCE = new WrapBuilder();

    /**
     * A single raw instance backs empty() for every element type. It wraps
     * Collections.emptyList(), so no element of a wrong type can ever come out of it.
     */
    protected static final CQuery EMPTY = new CQCollection(Collections.emptyList());

    public final <T extends F> CQuery<T> empty() {
      // Every call returns the same EMPTY object, so callers must not rely on identity to tell two
      // empty queries apart.
      return EMPTY;
    }

    public final <T extends F> CQuery<T> optional(T source) {
      // A null source yields the shared empty query, not a one-element query holding null. Use
      // value(null) when a null element is wanted.
      return source == null ? empty() : value(source);
    }

    public final <T extends F> CQuery<T> value(T source) {
      return new CQSingle(source);
    }

    @SafeVarargs
    public final <T extends F> CQuery<T> values(T... source) {
      return new CQArray(source);
    }

    public final <T extends F> CQuery<T> iterable(Iterable<T> source) {
      // The method reference does not call source.iterator() here. The iterator is obtained only
      // when the supplier is invoked.
      return iterator(source::iterator);
    }

    public final <T extends F> CQuery<T> iterable(CheckedSupplier<Iterable<T>, ?> source) {
      // source.$get() runs inside the supplier, so the Iterable is produced only when an iterator
      // is requested, not when this query is created.
      return iterator(() -> source.$get().iterator());
    }

    public final <T extends F, P> CQuery<T> iterable(P param, CheckedFunction<? super P, Iterable<T>, ?> source) {
      // param is captured now, and the function is applied to it only when an iterator is
      // requested.
      return iterator(() -> source.apply(param).iterator());
    }

    public final <T extends F> CQuery<T> iterator(CheckedSupplier<Iterator<T>, ?> source) {
      return CQIterator.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> iterator(P param, CheckedFunction<? super P, Iterator<T>, ?> source) {
      // param is captured now, and the function runs only when the iterator supplier is invoked.
      return iterator(() -> source.apply(param));
    }

    public final <T extends F> CQuery<T> enumeration(CheckedSupplier<Enumeration<T>, ?> source) {
      // Each Enumeration obtained from the supplier is adapted to an Iterator, so the rest of the
      // query works on iterators only.
      return iterator(() -> EnumerationUtils.iterator(source.$get()));
    }

    public final <T extends F, P> CQuery<T> enumeration(P param, CheckedFunction<? super P, Enumeration<T>, ?> source) {
      // This delegates through the supplier form, so the function is applied to param lazily.
      return enumeration(() -> source.apply(param));
    }

    public final <T extends F> CQuery<T> spliterator(CheckedSupplier<Spliterator<T>, ?> source) {
      return CQSpliterator.from(source::$get);
    }

    public final <T extends F> CQuery<T> stream(CheckedSupplier<Stream<T>, ?> source) {
      return CQStream.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> stream(P param, CheckedFunction<? super P, Stream<T>, ?> source) {
      return CQStream.from(() -> source.$apply(param));
    }

    public final <T extends F> CQuery<T> collection(Collection<T> source) {
      return new CQCollection(source);
    }

    public final <T extends F> CQuery<T> collection(CheckedSupplier<Collection<T>, ?> source) {
      return CQCollectionSupplier.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> collection(P param, CheckedFunction<? super P, Collection<T>, ?> source) {
      // param is captured now, and the collection is fetched through the supplier form only when
      // that supplier is invoked.
      return collection(() -> source.apply(param));
    }

    public final <T extends F> CQuery<T> list(List<T> source) {
      return new CQList(source);
    }

    public final <T extends F> CQuery<T> list(CheckedSupplier<List<T>, ?> source) {
      return CQListSupplier.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> list(P param, CheckedFunction<? super P, List<T>, ?> source) {
      // param is captured now, and the list is fetched through the supplier form only when that
      // supplier is invoked.
      return list(() -> source.apply(param));
    }

    /**
     * A reference array such as String[] resolves to the more specific array(T[]) overload, so
     * only values typed as Object, such as a primitive int[], reach this one. The elements come
     * back typed as Object, not as F.
     */
    public final CQuery<Object> array(Object source) {
      return new CQList<>(NativeArrayList.wrap(source));
    }

    public final <T extends F> CQuery<T> array(T[] source) {
      return new CQArray(source);
    }

    public final <T extends F> CQuery<T> array(CheckedSupplier<T[], ?> source) {
      return CQArraySupplier.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> array(P param, CheckedFunction<? super P, T[], ?> source) {
      // param is captured now, and the array is fetched through the supplier form only when that
      // supplier is invoked.
      return array(() -> source.apply(param));
    }

    public final <T extends F> CQuery<T> query(CheckedSupplier<CQuery<T>, ?> source) {
      return CQQuerySupplier.from(source::$get);
    }

    public final <T extends F, P> CQuery<T> query(P param, CheckedFunction<? super P, CQuery<T>, ?> source) {
      // param is captured now, and the inner query is produced only when that supplier is invoked.
      return query(() -> source.apply(param));
    }

    // casts select the iterable(Iterable) overload
    public final <T extends F> CQuery<T> infinite(CheckedSupplier<T, ?> source) {
      // The casts force the iterable(Iterable) overload, because a bare lambda would also fit the
      // CheckedSupplier overload. The Iterable lambda calls IteratorUtils.infinite again each time
      // an iterator is requested, so every new traversal starts over from the supplier.
      return iterable((Iterable) ((Iterable<Object>) () -> IteratorUtils.infinite(source)));
    }

    public final <T extends F> CQuery<T> infinite(T identity, CheckedFunction<T, T, ?> source) {
      // Each traversal builds a fresh iterator seeded with identity, so repeating the query starts
      // the sequence again from identity rather than from where the last traversal stopped.
      return iterable((Iterable) ((Iterable<Object>) () -> IteratorUtils.infinite(identity, source)));
    }

    public CQuery<Integer> range(int begin, int end) {
      // The size is clamped at zero, so end <= begin gives an empty query. For example, range(3,
      // 7) yields 3, 4, 5, 6 (size 7 - 3 = 4), and range(5, 2) yields nothing.
      return CQuery.from(VirtualList.of(Math.max(0, end - begin), v -> begin + v));
    }

    public CQuery<Long> range(long begin, long end) {
      // The size is cast to int while each element is begin plus an int index widened to long. For
      // example, range(10L, 13L) yields 10, 11, 12.
      return CQuery.from(VirtualList.of((int) Math.max(0, end - begin), v -> begin + v));
    }

    public <T> CQuery<T> tree(Supplier<T> root, Predicate<T> isTerm, Function<T, CQuery<T>> children) {
      // isTerm marks nodes whose children are not requested, and children supplies each remaining
      // node's sub-nodes.
      return new CQTreeDFS<>(root, isTerm, children);
    }

    public <T> CQuery<T> tree(Supplier<T> root, Function<T, CQuery<T>> children) {
      // With no terminal predicate, children is called for every node, so leaves must return an
      // empty query to end the descent.
      return new CQTreeDFS<>(root, (node)->false, children);
    }

    public <T> CQuery<T> tree(T root, Function<T, CQuery<T>> children) {
      // The same root object is captured once and supplied to every traversal.
      return new CQTreeDFS<>(()->root, (node)->false, children);
    }

  }

  // concatenates several sources into a single query
  final class Builder<F> {

    private final List<CQuery<? extends F>> list;

    protected Builder() {
      // This list records the sources in call order, and build() keeps that order.
      list = new ArrayList<>();
    }

    private <T> Builder<T> self() {
      // This is an unchecked cast of the same builder to a narrower element type. The list stays
      // shared, so sources added earlier remain part of the result.
      return (Builder<T>) this;
    }

    @SafeVarargs
    public final <T extends F> Builder<T> with(T... items) {
      // All varargs items together form one source. Calling with() with no arguments adds an empty
      // source.
      list.add(CQuery.from().values(items));

      return self();
    }

    public <T extends F> Builder<T> withQuery(CQuery<T> item) {
      // The query is stored as given, so it is traversed only when the built query is.
      list.add(item);

      return self();
    }

    public <T extends F> Builder<T> withQuery(CheckedSupplier<CQuery<T>, ?> item) {
      // The supplier is kept unevaluated, so the inner query is produced only when the built query
      // is traversed.
      list.add(CQuery.from().query(item));

      return self();
    }

    public <T extends F, P> Builder<T> withQuery(P param, CheckedFunction<? super P, CQuery<T>, ?> item) {
      // param is captured now, and the function runs only when the built query is traversed.
      list.add(CQuery.from().query(param, item));

      return self();
    }

    public <T extends F> Builder<T> withIterable(Iterable<T> f) {
      // This wraps the Iterable before storing it, so elements are pulled only when the built
      // query is traversed.
      return withQuery(CQuery.from().iterable(f));
    }

    public <T extends F> Builder<T> withIterable(CheckedSupplier<Iterable<T>, ?> f) {
      return withQuery(CQuery.from().iterable(f));
    }

    public <T extends F, P> Builder<T> withIterable(P param, CheckedFunction<? super P, Iterable<T>, ?> f) {
      return withQuery(CQuery.from().iterable(param, f));
    }

    public <T extends F> Builder<T> withCollection(Collection<T> f) {
      return withQuery(CQuery.from().collection(f));
    }

    public <T extends F> Builder<T> withCollection(CheckedSupplier<Collection<T>, ?> f) {
      return withQuery(CQuery.from().collection(f));
    }

    public <T extends F, P> Builder<T> withCollection(P param, CheckedFunction<? super P, Collection<T>, ?> f) {
      return withQuery(CQuery.from().collection(param, f));
    }

    public <T extends F> Builder<T> withArray(T[] f) {
      return withQuery(CQuery.from().array(f));
    }

    public <T extends F> Builder<T> withArray(CheckedSupplier<T[], ?> f) {
      return withQuery(CQuery.from().array(f));
    }

    public <T extends F, P> Builder<T> withArray(P param, CheckedFunction<? super P, T[], ?> f) {
      return withQuery(CQuery.from().array(param, f));
    }

    public CQuery<F> build() {
      // The sources are concatenated in the order they were added. With no sources added, the
      // result is empty. The cast widens each source's element type, since every stored query
      // holds elements of some T extends F.
      return CQuery.<CQuery<? extends F>>from().collection(list).flat(v -> (CQuery<F>) v);
    }

  }

}
