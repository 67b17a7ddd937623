/*
 * Base query class that turns each operation into one of two kinds of result: a new derived query
 * object that wraps this one (filter, map, slice, sort, distinct, append and so on), or a finished
 * result computed by a helper strategy. Finished results include collect, list, reduce and
 * indexOf. The five hasFast* hints choose the strategy; all are false here, so a subclass opts in
 * by overriding the hints its storage serves cheaply. The object is also its own feature
 * descriptor. Many methods are defined through others, such as forEach through whileEach, matchAll
 * through matchAny, and limit and skip through slice.
 */
package net.aldadex.assira.collection.query;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.TreeSet;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.iterators.IterableUtils;
import net.aldadex.assira.collection.query.base.CQArray;
import net.aldadex.assira.collection.query.base.CQList;
import net.aldadex.assira.collection.query.derived.CQAppend;
import net.aldadex.assira.collection.query.derived.CQFilter;
import net.aldadex.assira.collection.query.derived.CQFilterEach;
import net.aldadex.assira.collection.query.derived.CQLimit;
import net.aldadex.assira.collection.query.derived.CQMap;
import net.aldadex.assira.collection.query.derived.CQMapEach;
import net.aldadex.assira.collection.query.derived.CQMapOptional;
import net.aldadex.assira.collection.query.derived.CQPrefetch;
import net.aldadex.assira.collection.query.derived.CQReverse;
import net.aldadex.assira.collection.query.derived.CQSlice;
import net.aldadex.assira.collection.query.derived.CQSort;
import net.aldadex.assira.collection.query.support.BaseEach;
import net.aldadex.assira.collection.query.support.BaseFeatures;
import net.aldadex.assira.collection.query.support.BaseFlat;
import net.aldadex.assira.collection.query.support.BaseIterable;
import net.aldadex.assira.collection.query.support.BaseList;
import net.aldadex.assira.collection.query.support.BaseState;
import net.aldadex.assira.collection.query.support.BaseStream;
import net.aldadex.assira.collection.sets.CustomSet;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.FunctionUtils;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.PredicateUtils;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.util.ClassUtils;

public abstract class CQueryAbstract<T> implements CQuery<T>, CQueryFeatures {

    /**
     * Capability hints default to false; every dispatching method below reads them, so overriding
     * one changes which helper each operation uses.
     */
    @Override
    public boolean hasFastEach() {
        return false;
    }

    @Override
    public boolean hasFastStream() {
        return false;
    }

    @Override
    public boolean hasFastIterator() {
        return false;
    }

    @Override
    public boolean hasFastLength() {
        return false;
    }

    @Override
    public boolean hasFastList() {
        return false;
    }

    /**
     * The bit set is built from features(), which returns this object, so overriding features()
     * changes what flags() reports.
     */
    @Override
    public int flags() {
        return BaseFeatures.flags(this.features());
    }

    @Override
    public CQueryFeatures features() {
        return this;
    }

    /**
     * true selects parallel() and false selects sequential(); sequential(boolean) below is the
     * mirror image.
     */
    @Override
    public CQuery<T> parallel(boolean enabled) {
        return enabled ? this.parallel() : this.sequential();
    }

    @Override
    public CQuery<T> sequential(boolean enabled) {
        return enabled ? this.sequential() : this.parallel();
    }

    /**
     * Only the stream hint is consulted; any query without a fast stream gets an iterable-based
     * spliterator, even if it has a fast list or a fast each.
     */
    @Override
    public Spliterator<T> spliterator() {
        if (this.hasFastStream()) {
            return BaseStream.spliterator(this);
        }

        return BaseIterable.spliterator(this);
    }

    /**
     * Shared dispatch order: a fast stream wins; otherwise fast each, then fast iterator; with no
     * fast hint at all the stream path is still the fallback. For example, a subclass with only
     * hasFastIterator true ends in BaseIterable.collect.
     */
    @Override
    public <A, R> R collect(Collector<? super T, A, R> collector) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.collect(this, collector);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.collect(this, collector);
            }
        }

        return BaseStream.collect(this, collector);
    }

    @Override
    public T[] array() {
        // The generator is Object[]::new, so the returned array's runtime type is Object[]
        // whatever T is; the cast to T[] is unchecked, and assigning the result to a concrete
        // array type such as String[] throws ClassCastException.
        return (T[]) this.array(Object[]::new);
    }

    /**
     * Same order as collect, with a fast list as a third option tried after each and iterator.
     */
    @Override
    public <A> A[] array(IntFunction<A[]> generator) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.array(this, generator);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.array(this, generator);
            }
            if (this.hasFastList()) {
                return BaseList.array(this, generator);
            }
        }

        return BaseStream.array(this, generator);
    }

    @Override
    public List<T> list() {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.list(this);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.list(this);
            }
        }

        return BaseStream.list(this);
    }

    /**
     * Unlike list(), a fast list is checked first, before the stream hint, so a list-backed query
     * builds its set from the list even if it also streams fast.
     */
    @Override
    public Set<T> set() {
        if (this.hasFastList()) {
            return BaseList.set(this);
        }
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.set(this);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.set(this);
            }
        }

        return BaseStream.set(this);
    }

    /**
     * The stream fallback passes every element through String.valueOf, so a null element
     * contributes the text "null" instead of failing.
     */
    @Override
    public final String join() {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.join(this);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.join(this);
            }
        }

        return this.map(String::valueOf).collect(Collectors.joining());
    }

    @Override
    public final String join(String joiner) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.join(this, joiner);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.join(this, joiner);
            }
        }

        return this.map(String::valueOf).collect(Collectors.joining(joiner));
    }

    @Override
    public CQuery<T> append(CQuery<T> next) {
        return new CQAppend<>(this, next);
    }

    /**
     * Runs the whole query now through collect and wraps the resulting list, keeping this query's
     * parallel setting. Later operations on the result read that list instead of running this
     * query again.
     */
    @Override
    public CQuery<T> fetch() {
        return new CQList<>(this.isParallel(), this.collect(Collectors.toList()));
    }

    @Override
    public CQuery<T> prefetch() {
        return new CQPrefetch<>(this);
    }

    /**
     * If the file already exists, its contents are read back and this query is never evaluated, so
     * the result reflects the file rather than the current source. Only when the file is absent is
     * the query run into an array and written. Either way the returned array query copies this
     * query's parallel setting.
     */
    @Override
    public CQuery<T> cache(Path filename) throws IOException {

        T[] data;

        if (Files.exists(filename)) {
            data = SerializationUtils.read(new TypeToken<T[]>() { }, filename);
        } else {
            data = array();
            SerializationUtils.write(filename, data);
        }

        return new CQArray<>(data).parallel(isParallel());
    }

    @Override
    public CQuery<T> limit(Predicate<? super T> p) {
        return new CQLimit<>(this, p);
    }

    /**
     * limit(n) is slice(0, n), and skip(n) is slice(n, Integer.MAX_VALUE), which is open-ended on
     * the right.
     */
    @Override
    public CQuery<T> limit(int n) {
        return this.slice(0, n);
    }

    @Override
    public CQuery<T> skip(int n) {
        return this.slice(n, Integer.MAX_VALUE);
    }

    /**
     * An end below 1 returns the empty query without wrapping, so limit(0) becomes slice(0, 0),
     * which becomes empty. The begin value is passed on unchecked here.
     */
    @Override
    public CQuery<T> slice(int begin, int end) {
        return end < 1 ? CQuery.empty() : new CQSlice<>(this, begin, end);
    }

    @Override
    public <K> Map<K, T> group(Function<? super T, ? extends K> key) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.group(this, key);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.group(this, key);
            }
        }

        return BaseStream.group(this, key);
    }

    @Override
    public <K, V> Map<K, V> group(Function<? super T, ? extends K> key, Function<? super T, V> value) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.group(this, key, value);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.group(this, key, value);
            }
        }
        return BaseStream.group(this, key, value);
    }

    /**
     * With a fast length the answer is size() == 0. Otherwise fast each is used, then the iterable
     * path; the stream hint is never read.
     */
    @Override
    public boolean isEmpty() {
        if (this.hasFastLength()) {
            return this.size() == 0;
        }

        if (this.hasFastEach()) {
            return BaseEach.isEmpty(this);
        }

        return BaseIterable.isEmpty(this);
    }

    @Override
    public CQuery<T> filter(Predicate<? super T> p) {
        return new CQFilter<>(this, p);
    }

    @Override
    public CQuery<T> filterEach(Predicates.EachPredicate<? super T> p) {
        return new CQFilterEach<>(this, p);
    }

    /**
     * The class is boxed first, so int.class matches Integer elements. isInstance is false for
     * null, so null elements are dropped before the cast.
     */
    @Override
    public <R> CQuery<R> filter(Class<R> p) {
        final Class<R> type = ClassUtils.box(p);
        return this.filter(type::isInstance).map(type::cast);
    }

    /**
     * No boxing here; the IClass decides both the match and the cast.
     */
    @Override
    public <R> CQuery<R> filter(IClass<R> p) {
        return this.filter(p::isInstance).map(p::cast);
    }

    /**
     * discard variants are filter with the predicate negated, so null handling follows the
     * predicate.
     */
    @Override
    public final CQuery<T> discard(Predicate<? super T> p) {
        return this.filter(p.negate());
    }

    @Override
    public final CQuery<T> discardEach(Predicates.EachPredicate<? super T> p) {
        return this.filterEach(p.negate());
    }

    /**
     * Unlike filter(Class), this does not box, so discard(int.class) removes nothing, because no
     * element is an instance of a primitive class.
     */
    @Override
    public final CQuery<T> discard(Class<?> p) {
        return this.discard(p::isInstance);
    }

    @Override
    public final CQuery<T> discard(IClass<?> p) {
        return this.discard(p::isInstance);
    }

    @Override
    public <R> CQuery<R> map(Function<? super T, R> f) {
        return new CQMap<>(this, f);
    }

    /**
     * Class.cast throws ClassCastException for an element of another type instead of skipping it;
     * null elements pass through as null.
     */
    @Override
    public <R> CQuery<R> map(Class<R> f) {
        return this.map(f::cast);
    }

    @Override
    public <R> CQuery<R> map(IClass<R> f) {
        return this.map(f::cast);
    }

    @Override
    public <R> CQuery<R> mapOptional(Function<? super T, Optional<R>> f) {
        return new CQMapOptional<>(this, f);
    }

    @Override
    public <R> CQuery<R> mapEach(Functions.EachFunction<? super T, R> f) {
        return new CQMapEach<>(this, f);
    }

    @Override
    public <R> CQuery<R> flat(Function<? super T, CQuery<R>> f) {
        return BaseFlat.flat(this, f);
    }

    @Override
    public <R> CQuery<R> flatIterable(Function<? super T, Iterable<R>> f) {
        return BaseFlat.flatIterable(this, f);
    }

    @Override
    public <R> CQuery<R> flatArray(Function<? super T, R[]> f) {
        return BaseFlat.flatArray(this, f);
    }

    /**
     * Elements failing p are kept unchanged; only those passing p are replaced by f's result.
     */
    @Override
    public CQuery<T> mapIf(Predicate<? super T> p, Function<? super T, T> f) {
        return this.map(v -> p.test(v) ? f.apply(v) : v);
    }

    @Override
    public CQuery<T> mapEachIf(Predicates.EachPredicate<? super T> p, Functions.EachFunction<? super T, T> f) {
        return this.mapEach((i, v) -> p.test(i, v) ? f.apply(i, v) : v);
    }

    /**
     * Elements failing p are wrapped with Optional.of, which throws NullPointerException for a
     * null element that fails p.
     */
    @Override
    public CQuery<T> mapOptionalIf(Predicate<? super T> p, Function<? super T, Optional<T>> f) {
        return this.mapOptional(v -> p.test(v) ? f.apply(v) : Optional.of(v));
    }

    @Override
    public CQuery<T> flatIf(Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        return BaseFlat.flatIf(this, p, f);
    }

    @Override
    public CQuery<T> flatIterableIf(Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return BaseFlat.flatIterableIf(this, p, f);
    }

    @Override
    public CQuery<T> flatArrayIf(Predicate<? super T> p, Function<? super T, T[]> f) {
        return BaseFlat.flatArrayIf(this, p, f);
    }

    @Override
    public CQuery<T> deepFlatIf(Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        return BaseFlat.deepFlatIf(this, p, f);
    }

    @Override
    public CQuery<T> deepFlatIterableIf(Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return BaseFlat.deepFlatIterableIf(this, p, f);
    }

    @Override
    public CQuery<T> deepFlatArrayIf(Predicate<? super T> p, Function<? super T, T[]> f) {
        return BaseFlat.deepFlatArrayIf(this, p, f);
    }

    @Override
    public CQuery<T> treeFlatIf(Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        return BaseFlat.treeFlatIf(this, p, f);
    }

    @Override
    public CQuery<T> treeFlatIterableIf(Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return BaseFlat.treeFlatIterableIf(this, p, f);
    }

    @Override
    public CQuery<T> treeFlatArrayIf(Predicate<? super T> p, Function<? super T, T[]> f) {
        return BaseFlat.treeFlatArrayIf(this, p, f);
    }

    /**
     * Both reduce forms use the same dispatch order as collect.
     */
    @Override
    public T reduce(T identity, BinaryOperator<T> accumulator) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.reduce(this, identity, accumulator);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.reduce(this, identity, accumulator);
            }
        }
        return BaseStream.reduce(this, identity, accumulator);
    }

    @Override
    public T reduce(BinaryOperator<T> accumulator) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.reduce(this, accumulator);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.reduce(this, accumulator);
            }
        }
        return BaseStream.reduce(this, accumulator);
    }

    /**
     * On a tie the comparator returns 0, so the lambda returns b; among equal minimums the later
     * one wins. For example, keyed values 1a, 1b give 1b. The same applies to max.
     */
    @Override
    public T min(Comparator<? super T> cmp) {
        return this.reduce((a, b) -> cmp.compare(a, b) < 0 ? a : b);
    }

    @Override
    public T max(Comparator<? super T> cmp) {
        return this.reduce((a, b) -> cmp.compare(a, b) > 0 ? a : b);
    }

    @Override
    public Optional<T> single() {
        return BaseIterable.single(this);
    }

    @Override
    public <X extends Throwable> Optional<T> single(Supplier<X> ambigous) throws X {
        return BaseIterable.single(this, ambigous);
    }

    /**
     * The order differs from the other methods: a fast list is tried first, and without a fast
     * stream, iterator comes before each.
     */
    @Override
    public Optional<T> first() {
        if (this.hasFastList()) {
            return BaseList.first(this);
        }
        if (!this.hasFastStream()) {
            if (this.hasFastIterator()) {
                return BaseIterable.first(this);
            }
            if (this.hasFastEach()) {
                return BaseEach.first(this);
            }
        }

        return BaseStream.first(this);
    }

    /**
     * With a fast length, skip(n - 1) leaves only the final element. For example, size 5 gives
     * slice(4, MAX), whose first element is the fifth. Size 0 returns empty without slicing.
     * Without list or length, each then iterable is used; the stream hint is not read.
     */
    @Override
    public Optional<T> last() {
        if (this.hasFastList()) {
            return BaseList.last(this);
        }
        if (this.hasFastLength()) {
            final int n = this.size();
            return n > 0 ? this.skip(n - 1).first() : Optional.empty();
        }

        if (this.hasFastEach()) {
            return BaseEach.last(this);
        }

        return BaseIterable.last(this);
    }

    /**
     * Without a fast list, at(2) becomes slice(2, Integer.MAX_VALUE).first(); a negative index is
     * passed on to slice unchanged.
     */
    @Override
    public Optional<T> at(int index) {
        if (this.hasFastList()) {
            return BaseList.at(this, index);
        }

        return this.skip(index).first();
    }

    /**
     * CQFilter gets a supplier that makes a fresh empty set on each call and yields that set's add
     * method. An element passes when add returns true, meaning its first occurrence; repeats
     * return false and are dropped.
     */
    @Override
    public CQuery<T> distinct() {
        return new CQFilter<>(this, () -> new OpenSet<T>()::add);
    }

    /**
     * Equality and hashing come from the given HashFunction instead of equals/hashCode.
     */
    @Override
    public CQuery<T> distinct(HashFunction<T> eq) {
        return new CQFilter<>(this, () -> new CustomSet<>(eq)::add);
    }

    /**
     * Two elements count as duplicates when cmp returns 0, because TreeSet.add uses the comparator
     * alone.
     */
    @Override
    public CQuery<T> distinct(Comparator<? super T> cmp) {
        return new CQFilter<>(this, () -> new TreeSet<T>(cmp)::add);
    }

    @Override
    public CQuery<T> sort() {
        return this.sort(CompareUtils.comparator());
    }

    @Override
    public CQuery<T> sort(Comparator<? super T> cmp) {
        return new CQSort<>(this, cmp);
    }

    @Override
    public CQuery<T> reverse() {
        return new CQReverse<>(this);
    }

    /**
     * The predicate always returns true, so whileEach never stops early and visits every element.
     */
    @Override
    public void forEach(Consumer<? super T> consumer) {
        this.whileEach(v -> {
            consumer.accept(v);
            return true;
        });
    }

    @Override
    public void forEach(Consumers.EachConsumer<? super T> consumer) {
        this.whileEach((i, v) -> {
            consumer.accept(i, v);
            return true;
        });
    }

    /**
     * When hasFastEach is true, this method and the indexed whileEach below call each other. A
     * subclass that reports fast each must override at least one of them, or the two recurse
     * without end.
     */
    @Override
    public boolean whileEach(Predicate<? super T> consumer) {
        if (this.hasFastEach()) {
            return this.whileEach((i, v) -> consumer.test(v));
        }

        if (this.hasFastIterator()) {
            return BaseIterable.whileEach(this, consumer);
        }

        // The list path is tried after the iterator path here, the reverse of array().
        if (this.hasFastList()) {
            return BaseList.whileEach(this, consumer);
        }

        return BaseStream.whileEach(this, consumer);
    }

    @Override
    public boolean whileEach(Predicates.EachPredicate<? super T> consumer) {
        if (this.hasFastEach()) {
            // One index counter is created per call and advanced once per element, so the position
            // seen by the consumer comes from this counter, not from the source.
            final BaseState.Index index = BaseState.newIndex(this);
            return this.whileEach(v -> consumer.test(index.next(), v));
        }

        if (this.hasFastIterator()) {
            return BaseIterable.whileEach(this, consumer);
        }

        if (this.hasFastList()) {
            return BaseList.whileEach(this, consumer);
        }

        return BaseStream.whileEach(this, consumer);
    }

    /**
     * The consumer is turned into a function and added as a map step, so it runs only when the
     * returned query is consumed, not when onEach is called.
     */
    @Override
    public final CQuery<T> onEach(Consumer<? super T> consumer) {
        return this.map(FunctionUtils.asFunction(consumer));
    }

    @Override
    public final CQuery<T> onEach(Consumers.EachConsumer<? super T> consumer) {
        return this.mapEach(FunctionUtils.asEachFunction(consumer));
    }

    /**
     * A fast list is copied with a single addAll. Fast each pushes elements one by one. Everything
     * else goes through the iterator; the stream hint is not read.
     */
    @Override
    public final void into(Collection<? super T> collection) {
        if (this.hasFastList()) {
            collection.addAll(this.list());
        } else if (this.hasFastEach()) {
            this.forEach(collection::add);
        } else {
            IterableUtils.collect(this, collection);
        }
    }

    @Override
    public boolean matchAny(Predicate<? super T> predicate) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.matchAny(this, predicate);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.matchAny(this, predicate);
            }
        }
        return BaseStream.matchAny(this, predicate);
    }

    /**
     * On an empty query matchAny returns false for any predicate, so both matchAll and matchNone
     * return true.
     */
    @Override
    public final boolean matchAll(Predicate<? super T> predicate) {
        return !this.matchAny(predicate.negate());
    }

    @Override
    public final boolean matchNone(Predicate<? super T> predicate) {
        return !this.matchAny(predicate);
    }

    /**
     * The list path uses List.indexOf, which compares with equals; the fallback uses
     * Objects.equals, so null can be searched for either way.
     */
    @Override
    public int indexOf(T value) {
        if (this.hasFastList()) {
            return this.list().indexOf(value);
        }

        return this.indexOf(v -> Objects.equals(v, value));
    }

    /**
     * Adapts to the indexed form by ignoring the index; the result comes from indexOfEach's
     * dispatch.
     */
    @Override
    public int indexOf(Predicate<? super T> predicate) {
        return this.indexOfEach((i, v) -> predicate.test(v));
    }

    @Override
    public int indexOfEach(Predicates.EachPredicate<? super T> predicate) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.indexOf(this, predicate);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.indexOf(this, predicate);
            }
        }

        return BaseStream.indexOf(this, predicate);
    }

    /**
     * Same split as indexOf, but the search scans for the last match.
     */
    @Override
    public int lastIndexOf(T value) {
        if (this.hasFastList()) {
            return this.list().lastIndexOf(value);
        }

        return this.lastIndexOf(v -> Objects.equals(v, value));
    }

    @Override
    public int lastIndexOf(Predicate<? super T> predicate) {
        return this.lastIndexOfEach((i, v) -> predicate.test(v));
    }

    @Override
    public int lastIndexOfEach(Predicates.EachPredicate<? super T> predicate) {
        if (!this.hasFastStream()) {
            if (this.hasFastEach()) {
                return BaseEach.lastIndexOf(this, predicate);
            }
            if (this.hasFastIterator()) {
                return BaseIterable.lastIndexOf(this, predicate);
            }
        }

        return BaseStream.lastIndexOf(this, predicate);
    }

    /**
     * The function is cast to raw type, so a function accepting a query of some supertype of T can
     * be applied to this query; the unchecked warning is suppressed for that reason.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final <R> R apply(Function<? extends CQuery<? super T>, R> function) {
        return FunctionUtils.raw(function).apply(this);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final boolean test(Predicate<? extends CQuery<? super T>> function) {
        return PredicateUtils.raw(function).test(this);
    }

}
