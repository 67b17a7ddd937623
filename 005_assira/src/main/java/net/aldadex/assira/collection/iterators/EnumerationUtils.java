/*
 * Static helpers that convert between Enumeration and Iterator and run common queries over an
 * Enumeration: first and last matches, counting, skipping, collecting, streaming, and element-wise
 * equality and ordering. Each query reads the enumeration it is given, so that enumeration is
 * consumed and cannot be reused. The filter, limit, map and flat methods return Iterator views
 * built on private nested classes, which pull from the source only as they are iterated. The
 * exception is filtering, which reads ahead to the next match, starting in its constructor.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Spliterators;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.generic.CompareUtils;

@UtilityClass
public final class EnumerationUtils {

    @SafeVarargs
    public static <T> Enumeration<T> of(T... values) {
        // Arrays.asList wraps the varargs array without copying it, so writes to an array passed
        // in directly show up in the enumeration.
        return enumeration(Arrays.asList(values));
    }

    public static <T> Enumeration<T> enumeration(Iterable<? extends T> values) {
        return enumeration(values.iterator());
    }

    /**
     * The returned enumeration shares the iterator's cursor, so advancing either one advances
     * both.
     */
    public static <T> Enumeration<T> enumeration(Iterator<? extends T> values) {
        return new Enumeration<T>() {
            @Override
            public boolean hasMoreElements() {
                return values.hasNext();
            }

            @Override
            public T nextElement() {
                return values.next();
            }
        };
    }

    /**
     * Only hasNext and next are overridden, so remove falls back to Iterator's default, which
     * throws UnsupportedOperationException.
     */
    public static <T> Iterator<T> iterator(Enumeration<? extends T> values) {
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return values.hasMoreElements();
            }

            @Override
            public T next() {
                return values.nextElement();
            }
        };
    }

    /**
     * Reads at most one element. Optional.of throws NullPointerException if that element is null.
     */
    public static <T> Optional<T> first(Enumeration<? extends T> iterator) {
        if (iterator.hasMoreElements()) {
            return Optional.of(iterator.nextElement());
        }
        return Optional.empty();
    }

    /**
     * Consumes elements up to and including the first match. When nothing matches, the enumeration
     * is left exhausted.
     */
    public static <T> Optional<T> first(Enumeration<? extends T> iterator, Predicate<? super T> predicate) {
        while (iterator.hasMoreElements()) {
            T v = iterator.nextElement();
            if (predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    public static <T> Optional<T> last(Enumeration<? extends T> iterator) {
        if (!iterator.hasMoreElements()) {
            return Optional.empty();
        }

        // Every element overwrites result, so only the final one survives the loop.
        T result = null;

        while (iterator.hasMoreElements()) {
            result = iterator.nextElement();
        }

        // ofNullable makes a null last element yield an empty Optional, the same result as an
        // empty source.
        return Optional.ofNullable(result);
    }

    public static <T> Optional<T> last(Enumeration<? extends T> iterator, Predicate<? super T> predicate) {
        // Always reads to the end, because a later match replaces an earlier one. found records
        // whether any element passed at all.
        boolean found = false;

        T result = null;

        while (iterator.hasMoreElements()) {
            T v = iterator.nextElement();
            if (predicate.test(v)) {
                result = v;
                found = true;
            }
        }

        if (!found) {
            return Optional.empty();
        }

        return Optional.of(result);
    }

    /**
     * Counts by consuming the enumeration. A null enumeration counts as 0.
     */
    public static int size(Enumeration<?> iterator) {
        if (iterator == null) {
            return 0;
        }
        int c = 0;
        while (iterator.hasMoreElements()) {
            c++;
            iterator.nextElement();
        }
        return c;
    }

    /**
     * Skips non-matching elements anywhere in the source. The source is already read up to its
     * first match when this returns.
     */
    public static <T> Iterator<T> filter(Enumeration<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterIterator<>(iterator, predicate, false);
    }

    /**
     * Ends at the first element that fails the predicate: for 2, 4, 5, 6 with an even test it
     * yields 2 and 4 and never reaches 6.
     */
    public static <T> Iterator<T> limit(Enumeration<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterIterator<>(iterator, predicate, true);
    }

    /**
     * Besides each element, the function receives a zero-based position that goes up by one on
     * every next call.
     */
    public static <S, T> Iterator<T> map(Enumeration<? extends S> iterator,
            Functions.EachFunction<? super S, ? extends T> function) {
        return new EachAdapter<>(iterator, function);
    }

    public static <S, T> Iterator<T> map(Enumeration<? extends S> iterator, Function<? super S, ? extends T> function) {
        return new Adapter<>(iterator, function);
    }

    /**
     * Concatenates the inner enumerations in outer order, skipping empty ones.
     */
    public static <T> Iterator<T> flat(Enumeration<? extends Enumeration<? extends T>> iterator) {
        return new FlatIterator<>(iterator);
    }

    public static <T> Stream<T> stream(Enumeration<? extends T> iterator) {
        // The spliterator reports unknown size and no characteristics, and the stream is
        // sequential. Elements are pulled only as the stream is consumed.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(iterator), 0), false);
    }

    /**
     * Adds every remaining element to target and returns that same target.
     */
    public static <T, C extends Collection<T>> C collect(Enumeration<? extends T> iterator, C target) {
        while (iterator.hasMoreElements()) {
            target.add(iterator.nextElement());
        }
        return target;
    }

    /**
     * Skips up to count elements and returns how many were skipped, which is below count only if
     * the source ran out. A count of 0 or less skips nothing.
     */
    public static <T> int next(Enumeration<? extends T> iterator, int count) {
        int i = 0;

        while (i < count && iterator.hasMoreElements()) {
            iterator.nextElement();
            i++;
        }

        return i;
    }

    public static <T> boolean equals(Enumeration<? extends T> a, Enumeration<? extends T> b) {
        // Pairwise comparison using CompareUtils.equals as the element test.
        return equals(a, b, CompareUtils::equals);
    }

    public static <T> boolean equals(Enumeration<? extends T> a, Enumeration<? extends T> b,
            BiPredicate<? super T, ? super T> predicate) {
        // Stops at the first failing pair; elements read up to that point stay consumed.
        while (a.hasMoreElements() && b.hasMoreElements()) {
            final T an = a.nextElement();
            final T bn = b.nextElement();

            if (!predicate.test(an, bn)) {
                return false;
            }
        }

        // Both must run out together: 1, 2 against 1, 2, 3 gives false even though every compared
        // pair matched.
        return !a.hasMoreElements() && !b.hasMoreElements();
    }

    public static <T> int compare(Enumeration<? extends T> a, Enumeration<? extends T> b) {
        return compare(a, b, CompareUtils.comparator());
    }

    public static <T> int compare(Enumeration<? extends T> a, Enumeration<? extends T> b, Comparator<? super T> cmp) {
        // Lexicographic order: the first non-zero comparator result decides.
        while (a.hasMoreElements() && b.hasMoreElements()) {
            final T an = a.nextElement();
            final T bn = b.nextElement();

            final int icmp = cmp.compare(an, bn);

            if (icmp != 0) {
                return icmp;
            }
        }

        // A sequence that is a prefix of the other sorts first: 1, 2 against 1, 2, 3 gives -1, and
        // the reverse call gives 1.
        return a.hasMoreElements() ? 1 : b.hasMoreElements() ? -1 : 0;
    }

    /**
     * Lazily applies function to each element as next is called. remove is left to Iterator's
     * default.
     */
    private static final class Adapter<S, T> implements Iterator<T> {
        protected final Enumeration<S> delegate;
        protected final Function<? super S, ? extends T> function;

        protected <E> Adapter(Enumeration<S> delegate, Function<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasMoreElements();
        }

        @Override
        public T next() {
            return function.apply(delegate.nextElement());
        }
    }

    private static final class EachAdapter<S, T> implements Iterator<T> {
        protected final Enumeration<S> delegate;
        protected final Functions.EachFunction<? super S, ? extends T> function;
        /**
         * Number of elements already mapped. It is passed to the function and then incremented on
         * each next.
         */
        protected int index;

        protected <E> EachAdapter(Enumeration<S> delegate, Functions.EachFunction<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
            this.index = 0;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasMoreElements();
        }

        @Override
        public T next() {
            return function.apply(index++, delegate.nextElement());
        }
    }

    /**
     * Holds one prefetched match in next, with hasNext telling whether that value is valid. The
     * constructor primes it, so hasNext needs no lookahead.
     */
    private static class FilterIterator<T> implements Iterator<T> {

        private final Enumeration<? extends T> iterator;
        private final Predicate<? super T> predicate;
        private final boolean limit;
        private T next;
        private boolean hasNext;

        public FilterIterator(Enumeration<? extends T> iterator, Predicate<? super T> predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
            // Primes the first match. The value returned here (the initial null) is discarded.
            this.nextMatch();
        }

        @Override
        public boolean hasNext() {
            return this.hasNext;
        }

        @Override
        public T next() {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }

            // Returns the prefetched element and prefetches the one after. For source 4, 7, 6 with
            // an even test: the constructor prefetches 4, the first next returns 4 after reading
            // past 7 to 6, and the second returns 6 and clears hasNext.
            return this.nextMatch();
        }

        // Prefetches the next matching element and returns the previously prefetched one.
        // In limit mode the search stops at the first non-matching element.
        private T nextMatch() {
            T last = this.next;

            while (this.iterator.hasMoreElements()) {
                final T value = this.iterator.nextElement();
                if (this.predicate.test(value)) {
                    this.hasNext = true;
                    this.next = value;
                    return last;
                }
                if (this.limit) {
                    break;
                }
            }

            this.hasNext = false;
            return last;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * li is the outer enumeration and ci the current inner one. ci starts empty, so the first
     * hasNext moves straight to the outer enumeration.
     */
    private static final class FlatIterator<T> implements Iterator<T> {

        private final Enumeration<? extends Enumeration<? extends T>> li;
        private Enumeration<? extends T> ci;

        public FlatIterator(Enumeration<? extends Enumeration<? extends T>> data) {
            this.li = data;
            this.ci = Collections.emptyEnumeration();
        }

        @Override
        public boolean hasNext() {
            if (this.ci.hasMoreElements()) {
                return true;
            }

            // Moves past empty inner enumerations until one has an element or the outer runs out.
            while (this.li.hasMoreElements()) {
                this.ci = this.li.nextElement();
                if (this.ci.hasMoreElements()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public T next() {
            // Calling hasNext here lets next work without a prior hasNext call, and positions ci
            // on a non-empty inner enumeration.
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return this.ci.nextElement();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
