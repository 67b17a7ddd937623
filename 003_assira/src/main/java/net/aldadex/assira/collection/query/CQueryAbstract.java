/*
 * Implements most of the query operations on top of four primitives that subclasses supply:
 * iterator(), stream(), spliterator() and size(). Terminal operations such as list, fold, group or
 * the match methods run at once over the stream or iterator. Intermediate operations such as
 * filter, map, sort or distinct return a new nested query object holding a supplier, which is read
 * again on every traversal, so a chain does its work only when something iterates it. The nested
 * classes fall into two groups: sources that wrap a single value, an iterable, a collection, an
 * array or another query, and combinators for bounded windows, prefetching and concatenation.
 * Several of them override limit, skip, at, last or reverse with shortcuts that avoid walking the
 * whole sequence.
 */
package net.aldadex.assira.collection.query;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.lists.ReversedList;
import net.aldadex.assira.collection.sets.CustomSet;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.collection.sets.RBTreeSet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.FunctionUtils;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.functional.special.Fold;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;

public abstract class CQueryAbstract<T> implements CQuery<T> {

    @Override
    public final <A, R> R collect(Collector<? super T, A, R> collector) {
        return stream().collect(collector);
    }

    @Override
    public final Object[] array() {
        return stream().toArray();
    }

    @Override
    public final <A> A[] array(IntFunction<A[]> generator) {
        return stream().toArray(generator);
    }

    @Override
    public final List<T> list() {
        return stream().collect(Collectors.toList());
    }

    @Override
    public final Set<T> set() {
        return stream().collect(Collectors.toSet());
    }

    @Override
    public CQuery<T> append(CQuery<T> next) {
        return new CQMerge<>(this, next);
    }

    @Override
    public final CQuery<T> fetch() {
        // Calls list() immediately, so the result is a snapshot taken now, and later traversals
        // never go back to this query's source.
        return CQuery.from().collection(list());
    }

    @Override
    public CQuery<T> prefetch() {
        return new CQPrefetch<>(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CQuery<T> cache(Path filename) throws IOException {
        // When the file already exists, its contents are returned as they are and this query is
        // never evaluated; only a missing file causes the data to be computed with list() and
        // written out.
        List<T> data;

        if (Files.exists(filename)) {
            data = (List<T>) SerializationUtils.read(new TypeToken<List<T>>() {
            }, filename);
        } else {
            data = list();
            SerializationUtils.write(filename, data);
        }

        return CQuery.from().collection(data);
    }

    @Override
    public CQuery<T> limit(Predicate<? super T> p) {
        return new CQIterable<>(() -> IteratorUtils.limit(iterator(), p));
    }

    @Override
    public CQuery<T> limit(int n) {
        // Each bound is expressed as a CQBounded window of (begin, size); for example, slice(2, 7)
        // becomes begin 2 and size 5.
        return new CQBounded<>(this, 0, n);
    }

    @Override
    public CQuery<T> skip(int n) {
        return new CQBounded<>(this, n, Integer.MAX_VALUE);
    }

    @Override
    public CQuery<T> slice(int begin, int end) {
        return new CQBounded<>(this, begin, end - begin);
    }

    @Override
    public final <K> Map<K, T> group(Function<? super T, ? extends K> key) {
        // Collectors.toMap throws IllegalStateException when two elements produce the same key, so
        // the key function must be unique across the sequence.
        return stream().collect(Collectors.toMap(key, v -> v));
    }

    @Override
    public final <K, V> Map<K, V> group(Function<? super T, ? extends K> key, Function<? super T, ? extends V> value) {
        return stream().collect(Collectors.toMap(key, value));
    }

    @Override
    public final boolean isEmpty() {
        // FIXME: Is it ok? Should be consistent with Collection.isEmpty()...
        return !iterator().hasNext();
    }

    @Override
    public final CQuery<T> filter(Predicate<? super T> p) {
        return new CQIterable<>(() -> IteratorUtils.filter(iterator(), p));
    }

    @Override
    public CQuery<T> filterEach(Predicates.EachPredicate<? super T> p) {
        return new CQIterable<>(() -> IteratorUtils.filterEach(iterator(), p));
    }

    @Override
    public <R> CQuery<R> filter(Class<R> p) {
        // The raw Function cast is needed because map cannot infer R from p::cast; the instance
        // filter that runs first means the cast cannot fail at runtime.
        return filter(p::isInstance).map((Function) p::cast);
    }

    @Override
    public <R> CQuery<R> filter(IClass<R> p) {
        return filter(p::isInstance).map((Function) p::cast);
    }

    @Override
    public CQuery<T> discard(Predicate<? super T> p) {
        return filter(p.negate());
    }

    @Override
    public CQuery<T> discardEach(Predicates.EachPredicate<? super T> p) {
        return filterEach(p.negate());
    }

    @Override
    public CQuery<T> discard(Class<?> p) {
        return discard(p::isInstance);
    }

    @Override
    public CQuery<T> discard(IClass<?> p) {
        return discard(p::isInstance);
    }

    @Override
    public final <R> CQuery<R> map(Function<? super T, ? extends R> f) {
        return new CQIterable<>(() -> IteratorUtils.map(iterator(), f));
    }

    @Override
    public <R> CQuery<R> mapOptional(Function<? super T, Optional<R>> f) {
        // Results of f that are empty are dropped, and the present ones are unwrapped, so the
        // output can be shorter than the input.
        return map(f).filter(Optional::isPresent).map(Optional::get);
    }

    @Override
    public final <R> CQuery<R> mapEach(Functions.EachFunction<? super T, ? extends R> f) {
        return new CQIterable<>(() -> IteratorUtils.map(iterator(), f));
    }

    @Override
    public CQuery<T> mapIf(Predicate<? super T> p, Function<? super T, ? extends T> f) {
        return map(v -> !p.test(v) ? v : f.apply(v));
    }

    @Override
    public CQuery<T> mapEachIf(Predicates.EachPredicate<? super T> p, Functions.EachFunction<? super T, ? extends T> f) {
        return mapEach((i, v) -> !p.test(i, v) ? v : f.apply(i, v));
    }

    @Override
    public CQuery<T> mapOptionalIf(Predicate<? super T> p, Function<? super T, Optional<? extends T>> f) {
        // Elements that fail p are wrapped with Optional.of, so a null element that fails p throws
        // NullPointerException. Elements that pass p are kept or dropped according to the Optional
        // that f returns.
        return map(v -> !p.test(v) ? Optional.of(v) : f.apply(v))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    @Override
    public final <R> CQuery<R> unfold(Function<? super T, CQuery<R>> f) {
        // Each element's inner query is iterated lazily, one at a time, and concatenated in order;
        // unfold and flat differ only in whether f returns a CQuery or an Iterable.
        return new CQIterable<>(() -> IteratorUtils.flat(IteratorUtils.map(iterator(), v -> f.apply(v).iterator())));
    }

    @Override
    public CQuery<T> unfoldIf(Predicate<? super T> p, Function<? super T, CQuery<T>> f) {
        // Elements that fail p are passed through unchanged as one-element collections, so only
        // matching elements are expanded.
        return flat(v -> !p.test(v) ? Collections.singleton(v) : f.apply(v));
    }

    @Override
    public final <R> CQuery<R> flat(Function<? super T, Iterable<R>> f) {
        return new CQIterable<>(() -> IteratorUtils.flat(IteratorUtils.map(iterator(), v -> f.apply(v).iterator())));
    }

    @Override
    public CQuery<T> flatIf(Predicate<? super T> p, Function<? super T, Iterable<T>> f) {
        return flat(v -> !p.test(v) ? Collections.singleton(v) : f.apply(v));
    }

    @Override
    public <R> CQuery<R> split(Function<? super T, R[]> f) {
        // Each array that f returns is turned into an array-backed query, then concatenated
        // through unfold.
        return unfold(v -> CQuery.from().array(f.apply(v)));
    }

    @Override
    public CQuery<T> splitIf(Predicate<? super T> p, Function<? super T, T[]> f) {
        return flat(v -> !p.test(v) ? Collections.singleton(v) : Arrays.asList(f.apply(v)));
    }

    @Override
    public final T fold(T identity, BinaryOperator<T> accumulator) {
        Iterator<T> i = iterator();
        // The identity is only returned for an empty sequence and is never passed to the
        // accumulator, so fold(0, Integer::sum) over no elements gives 0.
        return i.hasNext() ? Fold.apply(i, accumulator) : identity;
    }

    @Override
    public final T fold(BinaryOperator<T> accumulator) {
        // On an empty sequence this returns null, and so do min and max.
        return fold(null, accumulator);
    }

    @Override
    public final T min(Comparator<? super T> cmp) {
        // On ties the comparison is not below zero, so the later element b wins; the same holds
        // for max.
        return fold((a, b) -> cmp.compare(a, b) < 0 ? a : b);
    }

    @Override
    public final T max(Comparator<? super T> cmp) {
        return fold((a, b) -> cmp.compare(a, b) > 0 ? a : b);
    }

    @Override
    public Optional<T> single() {
        Optional<T> out = first();
        // Walks the source twice: once for first() and once for size(). A two-element query
        // therefore gives empty here rather than either element.
        return out.isPresent() && size() == 1 ? out : Optional.empty();
    }

    @Override
    public <X extends Throwable> Optional<T> single(Supplier<? extends X> ambigous) throws X {
        Optional<T> out = first();

        // When size() is 0 or 1, the result of first() is returned as it is, so an empty sequence
        // yields an empty Optional instead of an exception.
        if (size() > 1) {
            throw ambigous.get();
        }

        return out;
    }

    @Override
    public final Optional<T> first() {
        return IteratorUtils.first(iterator());
    }

    @Override
    public Optional<T> last() {
        return IteratorUtils.last(iterator());
    }

    @Override
    public Optional<T> at(int index) {
        return IteratorUtils.at(iterator(), index);
    }

    @Override
    public final CQuery<T> distinct() {
        // Because the set is built inside the supplier, the deduplication is redone on every
        // traversal of the returned query.
        return new CQCollection<>(() -> new OpenSet<>(iterator()));
    }

    @Override
    public final CQuery<T> distinct(HashFunction<T> eq) {
        return new CQCollection<>(() -> new CustomSet<>(iterator(), eq));
    }

    @Override
    public final CQuery<T> distinct(Comparator<? super T> cmp) {
        return new CQCollection<>(() -> new RBTreeSet<>(iterator(), cmp));
    }

    @Override
    public final CQuery<T> sort() {
        return new CQCollection<>(() -> {
            // list() produces a fresh list on each call, so sorting in place never touches the
            // source, and the sort is repeated on each traversal.
            List<T> list = list();
            list.sort(CompareUtils.comparator());
            return list;
        });
    }

    @Override
    public final CQuery<T> sort(Comparator<? super T> cmp) {
        return new CQCollection<>(() -> {
            List<T> list = list();
            list.sort(cmp);
            return list;
        });
    }

    @Override
    public CQuery<T> reverse() {
        // Unlike sort, this calls list() right away, so the reversed order is fixed at the moment
        // reverse() is called.
        return new CQCollection<>(new ReversedList<>(list()));
    }

    @Override
    public final void each(Consumer<? super T> consumer) {
        stream().forEach(consumer);
    }

    @Override
    public final void each(Consumers.EachConsumer<? super T> consumer) {
        // Indices start at 0 and count the elements in iteration order.
        int index = 0;
        for (T t : this) {
            consumer.apply(index++, t);
        }
    }

    @Override
    public final CQuery<T> onEach(Consumer<? super T> consumer) {
        // The consumer is turned into an identity-style mapping, so it runs only when the returned
        // query is traversed, once per traversal.
        return map(FunctionUtils.asFunction(consumer));
    }

    @Override
    public final CQuery<T> onEach(Consumers.EachConsumer<? super T> consumer) {
        return mapEach(FunctionUtils.asEachFunction(consumer));
    }

    @Override
    public void into(Collection<? super T> collection) {
        stream().forEach(collection::add);
    }

    @Override
    public final boolean matchAny(Predicate<? super T> predicate) {
        return stream().anyMatch(predicate);
    }

    @Override
    public final boolean matchAll(Predicate<? super T> predicate) {
        return stream().allMatch(predicate);
    }

    @Override
    public final boolean matchNone(Predicate<? super T> predicate) {
        return stream().noneMatch(predicate);
    }

    @Override
    public <R> R apply(Function<CQuery<? extends T>, R> function) {
        return function.apply(this);
    }

    // Support structures
    protected static class CQSingle<T> extends CQueryAbstract<T> {

        /**
         * The only element of the query; reverse, last and the limit and skip shortcuts are all
         * answered from this value without iterating.
         */
        private final T value;

        public CQSingle(T value) {
            this.value = value;
        }

        @Override
        public Iterator<T> iterator() {
            return IteratorUtils.singletonIterator(value);
        }

        @Override
        public Spliterator<T> spliterator() {
            return IteratorUtils.singletonSpliterator(value);
        }

        @Override
        public Stream<T> stream() {
            return Stream.of(value);
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public CQuery<T> limit(int n) {
            // Only an exact 0 empties the query; any other n, including negative values, keeps the
            // single element.
            return n == 0 ? CQuery.empty() : this;
        }

        @Override
        public CQuery<T> skip(int n) {
            return n > 0 ? CQuery.empty() : this;
        }

        @Override
        public Optional<T> at(int index) {
            // Any index that is not positive returns the value; 1 and above return empty.
            return index > 0 ? Optional.empty() : Optional.of(value);
        }

        @Override
        public final Optional<T> last() {
            return Optional.of(value);
        }

        @Override
        public CQuery<T> reverse() {
            return this;
        }

    }

    protected static class CQIterable<T> extends CQueryAbstract<T> {

        /**
         * Called on every iterator, spliterator, stream and size request, so a lazily composed
         * chain is re-evaluated each time it is used.
         */
        private final Supplier<Iterable<T>> source;

        public CQIterable(Supplier<Iterable<T>> source) {
            this.source = source;
        }

        public CQIterable(Iterable<T> source) {
            this(() -> source);
        }

        @Override
        public Iterator<T> iterator() {
            return source.get().iterator();
        }

        @Override
        public Spliterator<T> spliterator() {
            return source.get().spliterator();
        }

        @Override
        public Stream<T> stream() {
            return StreamSupport.stream(source.get().spliterator(), false);
        }

        @Override
        public int size() {
            // Counts by walking a fresh iterator to the end, which costs a full traversal of the
            // underlying chain.
            return IteratorUtils.size(source.get().iterator());
        }
    }

    protected static class CQCollection<T> extends CQueryAbstract<T> {

        private final Supplier<Collection<T>> source;

        public CQCollection(Supplier<Collection<T>> source) {
            this.source = source;
        }

        public CQCollection(Collection<T> source) {
            this(() -> source);
        }

        @Override
        public Iterator<T> iterator() {
            return source.get().iterator();
        }

        @Override
        public Spliterator<T> spliterator() {
            return source.get().spliterator();
        }

        @Override
        public Stream<T> stream() {
            return source.get().stream();
        }

        @Override
        public final Optional<T> at(int index) {
            Collection<T> c = source.get();
            // Lists get direct positional access through ListUtils; other collections fall back to
            // walking the iterator.
            return c instanceof List ? ListUtils.at((List<T>) c, index) : super.at(index);
        }

        @Override
        public final Optional<T> last() {
            Collection<T> c = source.get();
            return c instanceof List ? ListUtils.last((List<T>) c) : super.last();
        }

        @Override
        public CQuery<T> reverse() {
            Collection<T> c = source.get();
            // For a List the existing list itself is passed to ReversedList, instead of first
            // building a copy with list() as the inherited version does.
            return c instanceof List ? new CQCollection<>(new ReversedList<>((List<T>) c)) : super.reverse();
        }

        @Override
        public int size() {
            return source.get().size();
        }

    }

    protected static class CQQuery<T> extends CQueryAbstract<T> {

        /**
         * Pure delegation: every primitive asks the supplier for a query afresh and forwards the
         * call to it.
         */
        private final Supplier<CQuery<T>> source;

        public CQQuery(Supplier<CQuery<T>> source) {
            this.source = source;
        }

        @Override
        public Iterator<T> iterator() {
            return source.get().iterator();
        }

        @Override
        public Spliterator<T> spliterator() {
            return source.get().spliterator();
        }

        @Override
        public Stream<T> stream() {
            return source.get().stream();
        }

        @Override
        public int size() {
            return source.get().size();
        }

    }

    protected static class CQPrefetch<T> extends CQueryAbstract<T> {

        private final Supplier<CQuery<T>> source;

        public CQPrefetch(CQuery<T> source) {
            // The source is not read at construction; fetch, which materializes the source into a
            // list, runs only when LazyReference supplies the value.
            this.source = LazyReference.shared(source::fetch);
        }

        @Override
        public Stream<T> stream() {
            return source.get().stream();
        }

        @Override
        public Iterator<T> iterator() {
            return source.get().iterator();
        }

        @Override
        public int size() {
            return source.get().size();
        }
    }

    protected static class CQArray<T> extends CQueryAbstract<T> {

        /**
         * The window is [offset, offset + limit) and is clipped to the array length each time the
         * array is obtained from the supplier.
         */
        private final Supplier<T[]> source;
        private final int offset;
        private final int limit;

        public CQArray(Supplier<T[]> source) {
            // The array length is unknown until the supplier runs, so the window is left open with
            // Integer.MAX_VALUE and clipped later.
            this(source, 0, Integer.MAX_VALUE);
        }

        public CQArray(Supplier<T[]> source, int offset, int limit) {
            this.source = source;
            this.offset = offset;
            this.limit = limit;
        }

        public CQArray(T[] source) {
            this(source, 0, source.length);
        }

        public CQArray(T[] source, int offset, int limit) {
            this(() -> source, offset, limit);
        }

        @Override
        public Iterator<T> iterator() {
            T[] array = source.get();
            int from = Math.min(offset, array.length);
            // For example, with length 5, offset 2 and limit 10, from is 2 and the end is min(5,
            // 12) = 5, giving elements 2 to 4; with offset 7, both bounds clamp to 5 and the
            // iterator is empty.
            return ArrayUtils.iterator(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public Spliterator<T> spliterator() {
            T[] array = source.get();

            int from = Math.min(offset, array.length);
            return Arrays.spliterator(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public Stream<T> stream() {
            T[] array = source.get();

            int from = Math.min(offset, array.length);
            return Arrays.stream(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public int size() {
            // The subtraction can go negative when offset passes the end, for example length 5 and
            // offset 7 gives -2, so the result is floored at 0.
            return Math.max(0, Math.min(limit, source.get().length - offset));
        }

        @Override
        public CQuery<T> limit(int n) {
            // Narrows the same array window instead of wrapping, so chained limit and skip calls
            // stay a single CQArray.
            return new CQArray<>(source, offset, Math.min(limit, n));
        }

        @Override
        public CQuery<T> skip(int n) {
            // For example, offset 1 and limit 4, after skip(2), become offset 3 and limit 2; the
            // limit never drops below 0.
            return new CQArray<>(source, offset + n, Math.max(0, limit - n));
        }

        @Override
        public Optional<T> at(int index) {
            T[] array = source.get();
            int end = Math.min(array.length, offset + limit);
            return offset + index < end ? Optional.of(array[offset + index]) : Optional.empty();
        }

        @Override
        public final Optional<T> last() {
            T[] array = source.get();
            int end = Math.min(array.length, offset + limit);
            // An empty window, with end at or before offset, yields empty rather than reading
            // outside the window.
            return end > offset ? Optional.of(array[end - 1]) : Optional.empty();
        }

        @Override
        public CQuery<T> reverse() {
            T[] c = source.get();
            int end = Math.min(c.length, offset + limit);
            // The start is clamped to end so that an offset beyond the array gives an empty
            // sublist; for example, length 3 with offset 5 becomes subList(3, 3).
            return new CQCollection<>(new ReversedList<>(Arrays.asList(c).subList(Math.min(offset, end), end)));
        }
    }

    protected static class CQBounded<T> extends CQueryAbstract<T> {

        /**
         * The wrapped query; begin elements are skipped and at most size elements are returned
         * after them.
         */
        private final CQuery<T> stream;
        private final int begin;
        private final int size;

        public CQBounded(CQuery<T> stream, int begin, int size) {
            this.stream = stream;
            this.begin = begin;
            this.size = size;
        }

        @Override
        public CQuery<T> limit(int n) {
            // Rewrites the window over the same source instead of nesting a new bounded query:
            // limit keeps the smaller size.
            return new CQBounded<>(stream, begin, Math.min(n, size));
        }

        @Override
        public CQuery<T> skip(int n) {
            // For example, begin 2 and size 5, after skip(3), become begin 5 and size 2; the size
            // is floored at 0.
            return new CQBounded<>(stream, begin + n, Math.max(0, size - n));
        }

        @Override
        public Iterator<T> iterator() {
            Iterator<T> i = stream.iterator();
            // Mirrors stream()'s skip(begin) before handing the iterator to BIterator, which then
            // enforces the size cap.
            IteratorUtils.next(i, begin);
            return new BIterator<>(i, size);
        }

        @Override
        public Spliterator<T> spliterator() {
            return stream().spliterator();
        }

        @Override
        public Stream<T> stream() {
            return stream.stream().skip(begin).limit(size);
        }

        @Override
        public int size() {
            // For example, a source of size 4 with begin 2 and size 5 gives min(2, 5) = 2; a begin
            // past the source end gives 0.
            return Math.max(0, Math.min(stream.size() - begin, size));
        }
    }

    private static final class BIterator<T> implements Iterator<T> {

        private final Iterator<T> src;
        private final int limit;
        /**
         * Counts how many elements have been returned so far, and is compared against limit.
         */
        private int count;

        public BIterator(Iterator<T> src, int limit) {
            this.src = src;
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            // Stops at the cap even when the source has more elements, so the caller never sees
            // past the window.
            return count < limit && src.hasNext();
        }

        @Override
        public T next() {
            // The cap is checked before touching src, so a call past the limit throws without
            // advancing the source.
            if (count >= limit) {
                throw new NoSuchElementException();
            }
            count++;
            return src.next();
        }

    }

    protected static class CQMerge<T> extends CQueryAbstract<T> {

        /**
         * The parts in concatenation order; size and traversal both process them from first to
         * last.
         */
        private final List<CQuery<T>> source;

        public CQMerge(CQuery<T> a, CQuery<T> b) {
            source = Arrays.asList(a, b);
        }

        public CQMerge(CQMerge<T> a, CQuery<T> b) {
            // Copies the parts into a growable list so the new merge can add one more part without
            // changing a, which may still be in use.
            source = new ArrayList<>(a.source);
            source.add(b);
        }

        @Override
        public Stream<T> stream() {
            return source.stream().flatMap(CQuery::stream);
        }

        @Override
        public int size() {
            // The total is the sum of each part's own size(), so each part is sized separately.
            return source.stream().map(CQuery::size).reduce(0, Integer::sum);
        }

        @Override
        public Iterator<T> iterator() {
            return source.stream().flatMap(CQuery::stream).iterator();
        }

        @Override
        public CQuery<T> append(CQuery<T> next) {
            // Overload resolution picks the CQMerge constructor for this, so repeated appends
            // produce one flat list of parts instead of nested merges.
            return new CQMerge<>(this, next);
        }

    }
}
