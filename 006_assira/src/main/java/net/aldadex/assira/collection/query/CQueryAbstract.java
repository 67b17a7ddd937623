/*
 * Implements the query operations for CQuery on top of iterator(), stream() and size(), which the
 * nested source classes supply. Transforming operations such as filter, map, unfold, distinct and
 * sort return new lazy queries that wrap a lambda or supplier, so the source is read again each
 * time a result is iterated, while terminal operations such as list, fold, first and matchAny walk
 * it at once. CQCollection, CQArray, CQIterable and CQQuery adapt different kinds of source.
 * CQBounded and CQArray handle skip and limit by tracking a start and a count. CQMerge
 * concatenates queries in the order they were appended.
 */
package net.aldadex.assira.collection.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import net.aldadex.assira.collection.sets.CustomSet;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.collection.sets.RBTreeSet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.special.Fold;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.reflection.IClass;

/**
 * Every method below builds only on iterator(), stream(), size() and the other methods here, which
 * the nested subclasses provide.
 */
public abstract class CQueryAbstract<T> implements CQuery<T> {

    // -- Element Query Operations ---------------------------------------

    @Override
    public final <A, R> R collect(Collector<? super T, A, R> collector) {
        return this.stream().collect(collector);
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
        // Materialises the current elements into a list once, so the returned query no longer
        // re-runs this pipeline on each read.
        return CQuery.from().collection(list());
    }

    // -- Projection: Range Operations -----------------------------------    

    @Override
    public CQuery<T> limit(Predicate<? super T> p) {
        // The lambda makes a fresh iterator each time the returned query is iterated, so it can be
        // read as many times as this query can.
        return new CQIterable<>((Iterable<T>) () -> IteratorUtils.limit(iterator(), p));
    }

    @Override
    public CQuery<T> limit(int n) {
        return new CQBounded<>(this, 0, n);
    }

    @Override
    public CQuery<T> skip(int n) {
        // Integer.MAX_VALUE serves as an unbounded count of elements kept after the first n.
        return new CQBounded<>(this, n, Integer.MAX_VALUE);
    }

    @Override
    public CQuery<T> slice(int begin, int end) {
        // Converts the end index to a count, so slice(2, 5) keeps the elements at indexes 2, 3 and
        // 4.
        return new CQBounded<>(this, begin, end - begin);
    }

    @Override
    public final <K> Map<K, T> group(Function<? super T, ? extends K> key) {
        // Collectors.toMap throws IllegalStateException when two elements yield the same key, so
        // keys must be unique.
        return stream().collect(Collectors.toMap(key, v -> v));
    }

    @Override
    public final <K, V> Map<K, V> group(Function<? super T, ? extends K> key, Function<? super T, ? extends V> value) {
        return stream().collect(Collectors.toMap(key, value));
    }

    // -- Projection: Simple Operations ----------------------------------    

    @Override
    public final boolean isEmpty() {
        // Opens a new iterator and checks only for a first element, so the source is not walked in
        // full.
        return !this.iterator().hasNext();
    }

    @Override
    public final CQuery<T> filter(Predicate<? super T> p) {
        return new CQIterable<>((Iterable<T>) () -> IteratorUtils.filter(iterator(), p));
    }

    @Override
    public <R> CQuery<R> filter(Class<R> p) {
        // Class.isInstance is false for null, so null elements are dropped before the cast.
        return this.filter(p::isInstance).map(p::cast);
    }

    @Override
    public <R> CQuery<R> filter(IClass<R> p) {
        return this.filter(p::isInstance).map(p::cast);
    }

    @Override
    public final <R> CQuery<R> map(Function<? super T, ? extends R> f) {
        return new CQIterable<>((Iterable<R>) () -> IteratorUtils.map(iterator(), f));
    }

    @Override
    public final <R> CQuery<R> map(Functions.EachFunction<? super T, ? extends R> f) {
        return new CQIterable<>((Iterable<R>) () -> IteratorUtils.map(iterator(), f));
    }

    @Override
    public final <R> CQuery<R> unfold(Function<? super T, CQuery<R>> f) {
        // Each element is mapped to the iterator of its own query, and IteratorUtils.flat joins
        // those iterators in element order.
        return new CQIterable<>((Iterable<R>) () -> IteratorUtils.flat(IteratorUtils.map(this.iterator(), v -> f.apply(v).iterator())));
    }

    @Override
    public final <R> CQuery<R> flat(Function<? super T, Iterable<R>> f) {
        return new CQIterable<>((Iterable<R>) () -> IteratorUtils.flat(IteratorUtils.map(this.iterator(), v -> f.apply(v).iterator())));
    }

    @Override
    public <R> CQuery<R> split(Function<? super T, R[]> f) {
        return this.unfold(v -> CQuery.from().array(f.apply(v)));
    }

    @Override
    public final T fold(T identity, BinaryOperator<T> accumulator) {
        var i = iterator();
        // Fold.apply is only reached with a non-empty iterator; an empty source returns identity
        // unchanged.
        return i.hasNext() ? Fold.apply(i, accumulator) : identity;
    }

    @Override
    public final T fold(BinaryOperator<T> accumulator) {
        // With no identity, an empty source yields null, which is therefore also what min and max
        // return for an empty query.
        return fold(null, accumulator);
    }

    @Override
    public final T min(Comparator<? super T> cmp) {
        return this.fold((a, b) -> cmp.compare(a, b) < 0 ? a : b);
    }

    @Override
    public final T max(Comparator<? super T> cmp) {
        return this.fold((a, b) -> cmp.compare(a, b) > 0 ? a : b);
    }

    @Override
    public Optional<T> single() {
        final Optional<T> out = this.first();
        // Returns empty both when there are no elements and when there are several; size() may
        // walk the whole source, as CQIterable counts by iterating.
        return out.isPresent() && this.size() == 1 ? out : Optional.empty();
    }

    @Override
    public <X extends Throwable> Optional<T> single(Supplier<? extends X> ambigous) throws X {
        final Optional<T> out = this.first();
        // Only more than one element is an error; an empty source returns an empty Optional.
        if (this.size() > 1) {
            throw ambigous.get();
        }
        return out;
    }

    @Override
    public final Optional<T> first() {
        return IteratorUtils.first(this.iterator());
    }

    @Override
    public Optional<T> last() {
        return IteratorUtils.last(this.iterator());
    }

    @Override
    public Optional<T> at(int index) {
        return IteratorUtils.at(this.iterator(), index);
    }

    @Override
    public final CQuery<T> distinct() {
        // The supplier runs on every read, so the set is rebuilt from the current source each time
        // the result is iterated or sized.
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
        // list() builds a new list on every read, so the in-place sort changes only that list;
        // CompareUtils.comparator() supplies the ordering.
        return new CQCollection<>(() -> {
            final var list = this.list();
            list.sort(CompareUtils.comparator());
            return list;
        });
    }

    @Override
    public final CQuery<T> sort(Comparator<? super T> cmp) {
        return new CQCollection<>(() -> {
            final var list = this.list();
            list.sort(cmp);
            return list;
        });
    }

    @Override
    public final void each(Consumer<? super T> consumer) {
        stream().forEach(consumer);
    }

    @Override
    public final void each(Consumers.EachConsumer<? super T> consumer) {
        // Indexes start at 0 and increase by one per element in iteration order.
        int index = 0;
        for (T t : this) {
            consumer.apply(index++, t);
        }
    }

    @Override
    public void into(Collection<? super T> collection) {
        stream().forEach(collection::add);
    }

    // -- Predicate Matching ---------------------------------------------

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

    // -- Queries --------------------------------------------------------    
    protected static class CQCollection<T> extends CQueryAbstract<T> {

        /**
         * Called on every iterator, stream, size, at and last call, so a supplier that builds a
         * collection rebuilds it each time.
         */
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
            var c = source.get();
            // Lists get direct indexed access through ListUtils; other collections fall back to
            // walking an iterator.
            return c instanceof List ? ListUtils.at((List<T>) c, index) : super.at(index);
        }

        @Override
        public final Optional<T> last() {
            var c = source.get();
            return c instanceof List ? ListUtils.last((List<T>) c) : super.last();
        }

        @Override
        public int size() {
            return source.get().size();
        }
    }

    protected static class CQArray<T> extends CQueryAbstract<T> {

        /**
         * offset is the first array index exposed and limit the maximum count from there; either
         * may exceed the array, and reads clamp against array.length.
         */
        private final Supplier<T[]> source;
        private final int offset;
        private final int limit;

        public CQArray(Supplier<T[]> source) {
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
            var array = source.get();
            int from = Math.min(offset, array.length);
            // from is clamped to the array length and the end is kept at least from, so an offset
            // past the end gives an empty range; with offset 2, limit 3 and length 4, indexes 2
            // and 3 are read.
            return ArrayUtils.iterator(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public Spliterator<T> spliterator() {
            var array = source.get();
            int from = Math.min(offset, array.length);
            return Arrays.spliterator(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public Stream<T> stream() {
            var array = source.get();
            int from = Math.min(offset, array.length);
            return Arrays.stream(array, from, Math.max(from, Math.min(array.length, offset + limit)));
        }

        @Override
        public int size() {
            // With offset 2, limit 3 and length 4 this is min(3, 2) = 2; an offset beyond the
            // length makes the difference negative and it is raised to 0.
            return Math.max(0, Math.min(limit, source.get().length - offset));
        }

        @Override
        public CQuery<T> limit(int n) {
            // Narrows the view without copying: the new count is the smaller of the current limit
            // and n.
            return new CQArray<>(source, offset, Math.min(limit, n));
        }

        @Override
        public CQuery<T> skip(int n) {
            // Moves the start forward and shrinks the count, so skip(1) on offset 2, limit 3 gives
            // offset 3, limit 2.
            return new CQArray<>(source, offset + n, Math.max(0, limit - n));
        }

        @Override
        public Optional<T> at(int index) {
            var array = source.get();
            int end = Math.min(array.length, offset + limit);
            // index is relative to offset, so at(0) with offset 2 reads array[2]; negative indexes
            // and those at or past the clamped end give empty.
            return index >= 0 && offset + index < end ? Optional.of(array[offset + index]) : Optional.empty();
        }

        @Override
        public final Optional<T> last() {
            var array = source.get();
            int end = Math.min(array.length, offset + limit);
            // end - 1 is the last index inside both the view and the array.
            return end > offset ? Optional.of(array[end - 1]) : Optional.empty();
        }
    }

    protected static class CQIterable<T> extends CQueryAbstract<T> {

        private final Supplier<Iterable<T>> source;

        public CQIterable(Supplier<Iterable<T>> source) {
            this.source = source;
        }

        public CQIterable(Iterable<T> source) {
            this((Supplier<Iterable<T>>) () -> source);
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
            // The false argument makes the stream sequential.
            return StreamSupport.stream(source.get().spliterator(), false);
        }

        @Override
        public int size() {
            // Counts by walking a fresh iterator, so size costs a full traversal of the source.
            return IteratorUtils.size(source.get().iterator());
        }
    }

    protected static class CQQuery<T> extends CQueryAbstract<T> {

        /**
         * A new query is obtained from the supplier for each operation, and the call is forwarded
         * to it.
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

    protected static class CQBounded<T> extends CQueryAbstract<T> {

        /**
         * begin is how many leading elements of the wrapped query are passed over, and size is the
         * maximum number returned after them.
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
            // Keeps the same start and takes the smaller count, instead of wrapping this bounded
            // view in another one.
            return new CQBounded<>(stream, begin, Math.min(n, size));
        }

        @Override
        public CQuery<T> skip(int n) {
            // skip(2) on begin 1, size 5 gives begin 3, size 3; the count never goes below 0.
            return new CQBounded<>(stream, begin + n, Math.max(0, size - n));
        }

        @Override
        public Iterator<T> iterator() {
            var i = stream.iterator();
            // IteratorUtils.next receives the begin count before BIterator caps how many elements
            // follow.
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
            // With a source of 10, begin 3 and size 4 this is min(7, 4) = 4; with a source of 5 it
            // is min(2, 4) = 2; a begin past the end is raised to 0.
            return Math.max(0, Math.min(stream.size() - begin, size));
        }
    }

    private static final class BIterator<T> implements Iterator<T> {

        private final Iterator<T> src;
        private final int limit;
        /**
         * Number of elements already returned; once it reaches limit, hasNext reports false.
         */
        private int count;

        public BIterator(Iterator<T> src, int limit) {
            this.src = src;
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            return count < limit && src.hasNext();
        }

        @Override
        public T next() {
            // The cap is checked before delegating, so the source is never advanced past the
            // limit.
            if (count >= limit) {
                throw new NoSuchElementException();
            }
            count++;
            return src.next();
        }
    }

    protected static class CQMerge<T> extends CQueryAbstract<T> {

        private final List<CQuery<T>> source;

        public CQMerge(CQuery<T> a, CQuery<T> b) {
            // Arrays.asList gives a fixed-size list, which is why the other constructor copies
            // into an ArrayList before adding.
            source = Arrays.asList(a, b);
        }

        public CQMerge(CQMerge<T> a, CQuery<T> b) {
            source = new ArrayList<>(a.source);
            source.add(b);
        }

        @Override
        public Stream<T> stream() {
            return source.stream().flatMap(CQuery::stream);
        }

        @Override
        public int size() {
            // Adds up the sizes of the parts, each computed by that part.
            return source.stream().map(CQuery::size).reduce(0, Integer::sum);
        }

        @Override
        public Iterator<T> iterator() {
            // Iteration runs through the parts' streams in the order they were appended.
            return source.stream().flatMap(CQuery::stream).iterator();
        }

        @Override
        public CQuery<T> append(CQuery<T> next) {
            // Because this is a CQMerge, the copying constructor is chosen, so chained appends
            // stay one flat list of parts instead of nesting.
            return new CQMerge<>(this, next);
        }
    }
}
