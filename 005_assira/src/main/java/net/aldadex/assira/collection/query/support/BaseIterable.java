/*
 * Generic CQuery terminal operations that need only the query's iterator or for-each loop, plus
 * hasFastLength() and size(). Operations that can presize their output (spliterator, array, list,
 * set) check features().hasFastLength() first and call size() only when it is true. Everything
 * else walks the elements in iterator order on the calling thread. Lookups such as single, indexOf
 * and matchAny stop as soon as their result is known, while lastIndexOf always walks to the end.
 */
package net.aldadex.assira.collection.query.support;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.arrays.NativeArrayBuilder;
import net.aldadex.assira.collection.iterators.IterableUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Predicates;
import net.aldadex.assira.functional.special.Fold;
import net.aldadex.assira.text.StringUtils;

@SuppressWarnings({"PMD.FormalParameterNamingConventions", "PMD.ShortVariable"})
public final class BaseIterable {

    private BaseIterable() { // NOPMD - suppressed InstantiationToStatic - intentional
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static <T> Spliterator<T> spliterator(CQuery<T> that) {
        // With a fast length, Spliterators.spliterator reports an exact size (SIZED and SUBSIZED);
        // otherwise the size is unknown, and the characteristics argument of 0 adds no further
        // flags, not even ORDERED.
        if (that.features().hasFastLength()) {
            return Spliterators.spliterator(that.iterator(), that.size(), 0);
        }

        return Spliterators.spliteratorUnknownSize(that.iterator(), 0);
    }

    public static <T> Stream<T> stream(CQuery<T> that) {
        // false makes the stream sequential whatever the query's own parallel setting.
        return StreamSupport.stream(spliterator(that), false);
    }

    public static <T> int size(CQuery<T> that) {
        // Counts by consuming a fresh iterator from the query.
        return IteratorUtils.size(that.iterator());
    }

    public static <T, A, R> R collect(CQuery<T> that, Collector<? super T, A, R> collector) {
        // Supplier, accumulator and finisher run in sequence on one container; the combiner is
        // never called, so the collector need not support merging.
        A out = collector.supplier().get();
        BiConsumer<A, ? super T> acc = collector.accumulator();
        for (T value : that) {
            acc.accept(out, value);
        }
        return collector.finisher().apply(out);
    }

    @SuppressWarnings("unchecked")
    public static <T, A> A[] array(CQuery<T> that, IntFunction<A[]> generator) {
        if (that.features().hasFastLength()) {
            // The presized path relies on size() matching the number of elements iterated; a
            // larger count would run past the array's end.
            A[] out = generator.apply(that.size());
            int i = 0;
            for (T v : that) {
                // The cast is unchecked; an element of the wrong type shows up as an
                // ArrayStoreException when stored.
                out[i++] = (A)v;
            }
            return out;
        }

        // Unknown length: the builder collects the elements, then toArray yields the result.
        NativeArrayBuilder array = new NativeArrayBuilder(generator, 8);
        for (T v : that) {
            array.value(v);
        }
        return (A[])array.toArray();
    }

    public static <T> List<T> list(CQuery<T> that) {
        // The size is only a capacity hint; elements are still added one by one.
        List<T> out = that.features().hasFastLength() ? new ArrayList<>(that.size()) : new ArrayList<>();
        for (T v : that) {
            out.add(v);
        }
        return out;
    }

    public static <T> Set<T> set(CQuery<T> that) {
        // Set.add collapses duplicates, so the set can end up smaller than size().
        Set<T> out = that.features().hasFastLength() ? new OpenSet<>(that.size()) : new OpenSet<>();
        for (T v : that) {
            out.add(v);
        }
        return out;
    }

    public static <T> String join(CQuery<T> that) {
        return StringUtils.join(that, "");
    }

    public static <T> String join(CQuery<T> that, String joiner) {
        return StringUtils.join(that, joiner);
    }

    public static <T, K> Map<K, T> group(CQuery<T> that, Function<? super T, ? extends K> key) {
        // Under the Map contract a later element with an equal key replaces the earlier one.
        // Example: "ab", "ac" keyed by first letter give {a=ac}.
        Map<K, T> map = new OpenMap<>();
        for (T v : that) {
            map.put(key.apply(v), v);
        }
        return map;
    }

    public static <T, K, V> Map<K, V> group(CQuery<T> that, Function<? super T, ? extends K> key, Function<? super T, ? extends V> value) {
        Map<K, V> map = new OpenMap<>();
        for (T v : that) {
            map.put(key.apply(v), value.apply(v));
        }
        return map;
    }

    public static <T> boolean isEmpty(CQuery<T> that) {
        // One hasNext call on a fresh iterator decides emptiness.
        return !that.iterator().hasNext();
    }

    // Returns empty both for no element and for more than one; a lone null element also gives
    // empty because of ofNullable.
    public static <T> Optional<T> single(CQuery<T> that) {
        Iterator<T> i = that.iterator();
        if (!i.hasNext()) {
            return Optional.empty();
        }

        T out = i.next();
        if (i.hasNext()) {
            return Optional.empty();
        }

        return Optional.ofNullable(out);
    }

    // Same as single, but a second element throws the supplied throwable instead of returning
    // empty; no element still gives empty.
    public static <T, X extends Throwable> Optional<T> single(CQuery<T> that, Supplier<? extends X> ambigous) throws X {
        Iterator<T> i = that.iterator();
        if (!i.hasNext()) {
            return Optional.empty();
        }

        T out = i.next();
        if (i.hasNext()) {
            throw ambigous.get();
        }

        return Optional.ofNullable(out);
    }

    public static <T, R> Iterator<R> mapOptional(CQuery<T> that, Function<? super T, Optional<R>> f) {
        // Empty Optionals are dropped and present ones unwrapped, so the result can be shorter
        // than the source.
        Iterator<Optional<R>> a = IteratorUtils.map(that.iterator(), f);
        Iterator<Optional<R>> b = IteratorUtils.filter(a, Optional::isPresent);
        return IteratorUtils.map(b, Optional::get);
    }

    public static <T> boolean matchAny(CQuery<T> that, Predicate<? super T> predicate) {
        for (T t : that) {
            if (predicate.test(t)) {
                return true;
            }
        }
        return false;
    }

    public static <T> void forEach(Iterable<T> that, Consumer<? super T> consumer) {
        for (T t : that) {
            consumer.accept(t);
        }
    }

    public static <T> void forEach(Iterable<T> that, Consumers.EachConsumer<? super T> consumer) {
        int index = 0;
        for (T t : that) {
            // The index starts at 0 and rises by one for every element passed to the consumer.
            consumer.accept(index++, t);
        }
    }

    // Returns false at the first false from the consumer, and true once the Iterable is exhausted,
    // including when it is empty.
    public static <T> boolean whileEach(Iterable<T> that, Predicate<? super T> consumer) {
        for (T t : that) {
            if (!consumer.test(t)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean whileEach(Iterable<T> that, Predicates.EachPredicate<? super T> consumer) {
        int index = 0;
        for (T t : that) {
            if (!consumer.test(index++, t)) {
                return false;
            }
        }
        return true;
    }

    public static <T> T reduce(CQuery<T> that, T identity, BinaryOperator<T> accumulator) {
        return Fold.apply(that.iterator(), identity, accumulator);
    }

    public static <T> T reduce(CQuery<T> that, BinaryOperator<T> accumulator) {
        Iterator<T> i = that.iterator();
        // An empty query returns null without calling Fold.
        return i.hasNext() ? Fold.apply(i, accumulator) : null;
    }

    public static <T> Optional<T> first(CQuery<T> that) {
        return IterableUtils.first(that);
    }

    public static <T> Optional<T> last(CQuery<T> that) {
        return IterableUtils.last(that);
    }

    // Returns the first index the predicate accepts, or -1; the index counts every element,
    // matched or not. Example: a predicate matching b on [a, b, b] gives 1 here and 2 from
    // lastIndexOf.
    public static <T> int indexOf(CQuery<T> that, Predicates.EachPredicate<? super T> predicate) {
        Iterator<T> itr = that.iterator();

        int i = 0;
        while (itr.hasNext()) {
            if (predicate.test(i, itr.next())) {
                return i;
            }
            i++;
        }

        return -1;
    }

    public static <T> int lastIndexOf(CQuery<T> that, Predicates.EachPredicate<? super T> predicate) {
        Iterator<T> itr = that.iterator();

        // Overwritten on each match, so the whole sequence is walked and the last match wins.
        int found = -1;
        int i = 0;
        while (itr.hasNext()) {
            if (predicate.test(i, itr.next())) {
                found = i;
            }
            i++;
        }

        return found;

    }
}
