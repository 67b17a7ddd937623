/*
 * Builds the flattening operators of CQuery, where each source element is mapped to a nested
 * query, iterable or array and the nested elements are emitted in its place. The single-level
 * variants wrap the source in a local subclass of CQAbstractSplit that captures the mapping
 * function. That subclass offers three traversal paths, stream(), iterator() and whileEach(), and
 * each path calls the function again on every traversal. The "If" variants map only the elements
 * that pass the predicate and let the rest through unchanged. The deep and tree variants hand the
 * walk to IteratorUtils behind a supplier of fresh iterators. When
 * RuntimeConfiguration.FIX_FLAT_STREAM() is on, stream() is built from iterator() and
 * hasFastStream() reports false.
 */
package net.aldadex.assira.collection.query.support;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.base.CQAbstractFilter;
import net.aldadex.assira.system.RuntimeConfiguration;

@SuppressWarnings({"PMD.FormalParameterNamingConventions", "PMD.ShortVariable"})
public final class BaseFlat {

    // Throwing here means not even reflection can create an instance; every member is static.
    private BaseFlat() { // NOPMD - suppressed InstantiationToStatic - intentional
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    // The result is lazy: nothing is mapped until it is traversed, and f runs for each source
    // element on every traversal. Example: source [a, b] with f(a) yielding 1, 2 and f(b) yielding
    // nothing gives 1, 2.
    public static <T, R> CQuery<R> flat(CQuery<T> that, Function<? super T, CQuery<R>> f) {
        // A local class, so it captures f; every CQFlat made by parallel() or sequential() uses
        // the same f.
        class CQFlat extends CQAbstractSplit<T, R> {

            public CQFlat(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<R> parallel() {
                // Returns a new wrapper over the source's parallel form with the same f;
                // sequential() mirrors this.
                return new CQFlat(source.parallel());
            }

            @Override
            public CQuery<R> sequential() {
                return new CQFlat(source.sequential());
            }

            @Override
            public Stream<R> stream() {
                // With the flag on, the stream comes from this query's own iterator() through
                // BaseIterable.stream, which gives a sequential stream even when the source is
                // parallel; otherwise the source stream is flat-mapped directly.
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                return source.stream().flatMap(s -> f.apply(s).stream());
            }

            @Override
            public Iterator<R> iterator() {
                // IteratorUtils.flat joins the per-element iterators obtained by mapping each
                // source element to its nested query's iterator.
                return IteratorUtils.flat(IteratorUtils.map(source.iterator(), s -> f.apply(s).iterator()));
            }

            @Override
            public boolean whileEach(Predicate<? super R> consumer) {
                // The nested whileEach result becomes the outer predicate's answer, so a false
                // from the consumer reaches the source loop. Example: source [a, b] with f(a)
                // yielding 1, 2; if the consumer returns false on 2, the outer predicate for a
                // returns false.
                return source.whileEach(s -> f.apply(s).whileEach(consumer));
            }

            @Override
            public List<R> list() {
                // Only this wrapper overrides list(), collecting through BaseStream.list; the
                // other flat wrappers keep the list() they inherit.
                return BaseStream.list(this);
            }
        }

        return new CQFlat(that);
    }

    // Same structure as flat, but each element maps to an Iterable, so the stream path turns that
    // Iterable's iterator into a stream with IteratorUtils.stream.
    public static <T, R> CQuery<R> flatIterable(CQuery<T> that, Function<? super T, Iterable<R>> f) {
        class CQFlatIterable extends CQAbstractSplit<T, R> {

            public CQFlatIterable(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<R> parallel() {
                return new CQFlatIterable(source.parallel());
            }

            @Override
            public CQuery<R> sequential() {
                return new CQFlatIterable(source.sequential());
            }

            @Override
            public Stream<R> stream() {
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                return source.stream().flatMap(s -> IteratorUtils.stream(f.apply(s).iterator()));
            }

            @Override
            public Iterator<R> iterator() {
                return IteratorUtils.flat(IteratorUtils.map(source.iterator(), s -> f.apply(s).iterator()));
            }

            @Override
            public boolean whileEach(Predicate<? super R> consumer) {
                // BaseIterable.whileEach stops at the first false from the consumer and returns
                // it, so the outer loop sees that same false.
                return source.whileEach(s -> BaseIterable.whileEach(f.apply(s), consumer));
            }
        }

        return new CQFlatIterable(that);
    }

    // Array variant: each element maps to an array, and whileEach passes the source's parallel
    // flag to BaseArray.whileEach for every produced array.
    public static <T, R> CQuery<R> flatArray(CQuery<T> that, Function<? super T, R[]> f) {
        class CQFlatArray extends CQAbstractSplit<T, R> {

            public CQFlatArray(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<R> parallel() {
                return new CQFlatArray(source.parallel());
            }

            @Override
            public CQuery<R> sequential() {
                return new CQFlatArray(source.sequential());
            }

            @Override
            public Stream<R> stream() {
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                // Stream.of given an array resolves to the varargs overload, so it streams the
                // array's elements rather than the array itself.
                return source.stream().flatMap(s -> Stream.of(f.apply(s)));
            }

            @Override
            public Iterator<R> iterator() {
                return IteratorUtils.flat(IteratorUtils.map(source.iterator(), s -> ArrayUtils.iterator(f.apply(s))));
            }

            @Override
            public boolean whileEach(Predicate<? super R> consumer) {
                // Read once per whileEach call, before traversal starts, and captured by the
                // lambda for every element.
                final boolean parallel = source.features().isParallel();
                return source.whileEach(s -> BaseArray.whileEach(f.apply(s), parallel, consumer));
            }
        }

        return new CQFlatArray(that);
    }

    // Only elements for which p is true are replaced by f's nested query; the others are emitted
    // unchanged. Example: with p true only for b and f(b) yielding x, y, source [a, b, c] gives a,
    // x, y, c.
    public static <T> CQuery<T> flatIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        class CQFlatIf extends CQAbstractSplit<T, T> {

            public CQFlatIf(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<T> parallel() {
                return new CQFlatIf(source.parallel());
            }

            @Override
            public CQuery<T> sequential() {
                return new CQFlatIf(source.sequential());
            }

            @Override
            public Stream<T> stream() {
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                return source.stream().flatMap(s -> p.test(s) ? f.apply(s).stream() : Stream.of(s));
            }

            @Override
            public Iterator<T> iterator() {
                // The predicate test and the choice between the nested iterator and the element
                // itself are left to IteratorUtils.flatIf.
                return IteratorUtils.flatIf(source.iterator(), p, item -> f.apply(item).iterator());
            }

            @Override
            public boolean whileEach(Predicate<? super T> consumer) {
                // Unmatched elements go straight to the consumer, so its answer becomes the outer
                // predicate's answer, just as a nested whileEach result does.
                return source.whileEach(s -> p.test(s) ? f.apply(s).whileEach(consumer) : consumer.test(s));
            }
        }

        return new CQFlatIf(that);
    }

    // Like flatIf, but a matched element expands to an Iterable.
    public static <T> CQuery<T> flatIterableIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        class CQFlatIterableIf extends CQAbstractSplit<T, T> {

            public CQFlatIterableIf(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<T> parallel() {
                return new CQFlatIterableIf(source.parallel());
            }

            @Override
            public CQuery<T> sequential() {
                return new CQFlatIterableIf(source.sequential());
            }

            @Override
            public Stream<T> stream() {
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                return source.stream().flatMap(s -> p.test(s) ? IteratorUtils.stream(f.apply(s).iterator()) : Stream.of(s));
            }

            @Override
            public Iterator<T> iterator() {
                return IteratorUtils.flatIf(source.iterator(), p, item -> f.apply(item).iterator());
            }

            @Override
            public boolean whileEach(Predicate<? super T> consumer) {
                return source.whileEach(s -> p.test(s) ? BaseIterable.whileEach(f.apply(s), consumer) : consumer.test(s));
            }
        }

        return new CQFlatIterableIf(that);
    }

    // Like flatIf with an array per matched element; an unmatched element becomes a one-element
    // iterator so that IteratorUtils.flat treats both cases alike.
    public static <T> CQuery<T> flatArrayIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, T[]> f) {
        class CQFlatArrayIf extends CQAbstractSplit<T, T> {

            public CQFlatArrayIf(CQuery<T> source) {
                super(source);
            }

            @Override
            public CQuery<T> parallel() {
                return new CQFlatArrayIf(source.parallel());
            }

            @Override
            public CQuery<T> sequential() {
                return new CQFlatArrayIf(source.sequential());
            }

            @Override
            public Stream<T> stream() {
                if (RuntimeConfiguration.FIX_FLAT_STREAM()) {
                    return BaseIterable.stream(this);
                }
                return source.stream().flatMap(s -> p.test(s) ? Stream.of(f.apply(s)) : Stream.of(s));
            }

            @Override
            public Iterator<T> iterator() {
                return IteratorUtils.flat(IteratorUtils.map(source.iterator(), s -> p.test(s) ? ArrayUtils.iterator(f.apply(s)) : IteratorUtils.singletonIterator(s)));
            }

            @Override
            public boolean whileEach(Predicate<? super T> consumer) {
                final boolean parallel = source.features().isParallel();
                return source.whileEach(s -> p.test(s) ? BaseArray.whileEach(f.apply(s), parallel, consumer) : consumer.test(s));
            }
        }

        return new CQFlatArrayIf(that);
    }

    // Unlike the wrappers above, the result is a plain iterable query whose supplier calls
    // that.iterator() and rebuilds the IteratorUtils.deepFlatIf chain each time it is iterated.
    public static <T> CQuery<T> deepFlatIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        return CQuery.from().iterable(() -> IteratorUtils.deepFlatIf(that.iterator(), p, item -> f.apply(item).iterator()));
    }

    // The Iterable and array forms differ only in how a matched element's children become an
    // iterator.
    public static <T> CQuery<T> deepFlatIterableIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return CQuery.from().iterable(() -> IteratorUtils.deepFlatIf(that.iterator(), p, item -> f.apply(item).iterator()));
    }

    public static <T> CQuery<T> deepFlatArrayIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, T[]> f) {
        return CQuery.from().iterable(() -> IteratorUtils.deepFlatIf(that.iterator(), p, item -> ArrayUtils.iterator(f.apply(item))));
    }

    // Same supplier pattern as the deep variants, but IteratorUtils.treeFlatIf performs the walk.
    public static <T> CQuery<T> treeFlatIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        return CQuery.from().iterable(() -> IteratorUtils.treeFlatIf(that.iterator(), p, item -> f.apply(item).iterator()));
    }

    public static <T> CQuery<T> treeFlatIterableIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return CQuery.from().iterable(() -> IteratorUtils.treeFlatIf(that.iterator(), p, item -> f.apply(item).iterator()));
    }

    public static <T> CQuery<T> treeFlatArrayIf(CQuery<T> that, Predicate<? super T> p, Function<? super T, T[]> f) {
        return CQuery.from().iterable(() -> IteratorUtils.treeFlatIf(that.iterator(), p, item -> ArrayUtils.iterator(f.apply(item))));
    }

    // Shared base of the single-level wrappers; the source field they all use comes from
    // CQAbstractFilter.
    private abstract static class CQAbstractSplit<T, R> extends CQAbstractFilter<T, R> {

        public CQAbstractSplit(CQuery<T> source) {
            super(source);
        }

        @Override
        public boolean hasFastStream() {
            // Must agree with stream(): when the flag is on, stream() ignores the source stream,
            // so a fast source stream says nothing about this wrapper.
            return !RuntimeConfiguration.FIX_FLAT_STREAM() && source.features().hasFastStream();
        }

    }
}
