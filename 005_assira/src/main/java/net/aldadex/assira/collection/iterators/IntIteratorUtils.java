/*
 * Static helpers over IntIterator and IntListIterator that work on primitive ints. The query
 * methods read and consume the iterator, and first, last and at signal absence by throwing
 * exceptions. The lazy views filter, limit, map, flatten, reverse or stream an iterator through
 * private adapter classes. The filter classes read ahead to the next match starting in their
 * constructors, and the list variant also tracks a filtered position so it can step backward. The
 * mapping adapters and ReverseIterator forward remove to their source.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.functional.special.IntBiPredicate;

public final class IntIteratorUtils {
    private IntIteratorUtils() {
    }

    public static int first(IntIterator iterator) {
        // There is no hasNext check, so what happens on an empty iterator depends on its nextInt.
        return iterator.nextInt();
    }

    public static int first(IntIterator iterator, IntPredicate predicate) {
        while (iterator.hasNext()) {
            final int v = iterator.nextInt();
            if (predicate.test(v)) {
                return v;
            }
        }

        // Reached only when no element matched, and the iterator is then exhausted.
        throw new NoSuchElementException();
    }

    public static int last(IntIterator iterator) {
        int result;

        // The do-while reads one element before the first hasNext check, so an empty iterator goes
        // straight to nextInt. On 3, 8, 5 the result is 5.
        do {
            result = iterator.nextInt();
        } while (iterator.hasNext());

        return result;
    }

    public static int last(IntIterator iterator, IntPredicate predicate) {
        // Boxed so that null means no match so far, which a plain int could not distinguish from a
        // matched 0.
        Integer result = null;

        while (iterator.hasNext()) {
            final int v = iterator.nextInt();
            if (predicate.test(v)) {
                result = v;
            }
        }

        if (null == result) {
            throw new NoSuchElementException();
        }

        return result.intValue();
    }

    public static int at(IntIterator iterator, int index) {
        // Skips index elements, checking before each, then returns the next one: index 2 on 5, 6,
        // 7 returns 7, while on 5, 6 it throws IndexOutOfBoundsException with message 2. A
        // negative index skips nothing and returns the first element.
        for (int i = 0; i < index; i++) {
            if (!iterator.hasNext()) {
                throw new IndexOutOfBoundsException("" + index);
            }

            iterator.nextInt();
        }

        if (!iterator.hasNext()) {
            throw new IndexOutOfBoundsException("" + index);
        }

        return iterator.nextInt();
    }

    public static int size(IntIterator iterator) {
        // A null iterator counts as 0. Any other iterator is consumed while counting.
        if (iterator == null) {
            return 0;
        }

        int c = 0;

        while (iterator.hasNext()) {
            c++;
            iterator.nextInt();
        }

        return c;
    }

    public static IntIterator filter(IntIterator iterator, IntPredicate predicate) {
        return new FilterIterator(iterator, predicate, false);
    }

    public static IntListIterator filter(IntListIterator iterator, IntPredicate predicate) {
        return new FilterListIterator(iterator, predicate, false);
    }

    public static IntIterator limit(IntIterator iterator, IntPredicate predicate) {
        // Ends at the first element that fails the test: 2, 4, 5, 6 with an even test yields 2 and
        // 4.
        return new FilterIterator(iterator, predicate, true);
    }

    public static IntListIterator limit(IntListIterator iterator, IntPredicate predicate) {
        return new FilterListIterator(iterator, predicate, true);
    }

    /**
     * The four map overloads cover object and int results, for plain and list iterators. The list
     * forms keep bidirectional movement and indexes.
     */
    public static <T> Iterator<T> map(IntIterator iterator, IntFunction<T> function) {
        return new Adapter<>(iterator, function);
    }

    public static IntIterator map(IntIterator iterator, IntUnaryOperator function) {
        return new IntAdapter(iterator, function);
    }

    public static <T> ListIterator<T> map(IntListIterator iterator, IntFunction<T> function) {
        return new ListAdapter<>(iterator, function);
    }

    public static IntListIterator map(IntListIterator iterator, IntUnaryOperator function) {
        return new IntListAdapter(iterator, function);
    }

    public static IntIterator flat(Iterator<IntIterator> iterator) {
        return new IntFlatIterator(iterator);
    }

    public static IntStream stream(IntIterator iterator) {
        // A sequential stream over IntSpliterator, which never splits and reports unknown size.
        return StreamSupport.intStream(new IntSpliterator(iterator), false);
    }

    public static IntIterator concat(IntIterator... iterators) {
        // Chains the iterators in argument order through the flat iterator, reading each only once
        // the previous one is exhausted.
        return flat(Arrays.asList(iterators).iterator());
    }

    public static <C extends IntCollection> C collect(IntIterator iterator, C target) {
        while (iterator.hasNext()) {
            target.add(iterator.next());
        }
        return target;
    }

    public static IntIterator reverse(IntListIterator iterator) {
        // Walks backward from the list iterator's current position, so the list iterator must
        // start at the end to reverse the whole list.
        return new ReverseIterator(iterator);
    }

    /**
     * Skips up to count elements and returns how many were skipped. A count of 0 or less skips
     * nothing.
     */
    public static int next(IntIterator iterator, int count) {
        int i = 0;

        while (i < count && iterator.hasNext()) {
            iterator.nextInt();
            i++;
        }

        return i;
    }

    public static boolean equals(IntIterator a, IntIterator b) {
        // The default element test is plain int equality.
        return equals(a, b, (p, q) -> p == q);
    }

    public static boolean equals(IntIterator a, IntIterator b, IntBiPredicate predicate) {
        while (a.hasNext() && b.hasNext()) {
            if (!predicate.test(a.nextInt(), b.nextInt())) {
                return false;
            }
        }

        // Both must end together: 1, 2 against 1, 2, 3 gives false.
        return !a.hasNext() && !b.hasNext();
    }

    public static int compare(IntIterator a, IntIterator b) {
        return compare(a, b, Integer::compare);
    }

    public static int compare(IntIterator a, IntIterator b, IntComparator cmp) {
        while (a.hasNext() && b.hasNext()) {
            final int icmp = cmp.compare(a.nextInt(), b.nextInt());

            if (icmp != 0) {
                return icmp;
            }
        }

        // A prefix sorts first: 1, 2 against 1, 2, 3 gives -1.
        return a.hasNext() ? 1 : b.hasNext() ? -1 : 0;
    }

    public static void remove(IntIterator iterator, IntPredicate predicate) {
        // remove is called right after the next that returned the matching value. The iterator
        // must override remove, because IntIterator's default throws
        // UnsupportedOperationException.
        while (iterator.hasNext()) {
            final int v = iterator.next();
            if (predicate.test(v)) {
                iterator.remove();
            }
        }
    }

    /**
     * Boxes each int through the function into an object as it is read. hasNext and remove are
     * forwarded to the delegate.
     */
    private static final class Adapter<T> implements Iterator<T> {
        protected final IntIterator delegate;
        protected final IntFunction<T> function;

        protected <E> Adapter(IntIterator delegate, IntFunction<T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public T next() {
            return function.apply(delegate.nextInt());
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    /**
     * Same as Adapter, but stays primitive by using an IntUnaryOperator.
     */
    private static final class IntAdapter implements IntIterator {
        protected final IntIterator delegate;
        protected final IntUnaryOperator function;

        protected IntAdapter(IntIterator delegate, IntUnaryOperator function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public int nextInt() {
            return function.applyAsInt(delegate.nextInt());
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    /**
     * Maps values in both directions. Indexes and removal come from the delegate, while set and
     * add throw UnsupportedOperationException.
     */
    private static final class ListAdapter<T> implements ListIterator<T> {
        protected final IntListIterator delegate;
        protected final IntFunction<T> function;

        protected <E> ListAdapter(IntListIterator delegate, IntFunction<T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public T next() {
            return function.apply(delegate.nextInt());
        }

        @Override
        public T previous() {
            return function.apply(delegate.previousInt());
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return delegate.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return delegate.nextIndex();
        }

        @Override
        public int previousIndex() {
            return delegate.previousIndex();
        }

        @Override
        public void remove() {
            delegate.remove();
        }

        @Override
        public void set(T e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(T e) {
            throw new UnsupportedOperationException();
        }
    }

    private static final class IntListAdapter implements IntListIterator {
        protected final IntListIterator delegate;
        protected final IntUnaryOperator function;

        protected <E> IntListAdapter(IntListIterator delegate, IntUnaryOperator function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public int nextInt() {
            return function.applyAsInt(delegate.nextInt());
        }

        @Override
        public int previousInt() {
            return function.applyAsInt(delegate.previousInt());
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return delegate.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return delegate.nextIndex();
        }

        @Override
        public int previousIndex() {
            return delegate.previousIndex();
        }

        @Override
        public void remove() {
            delegate.remove();
        }

        @Override
        public void add(int e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(int e) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * trySplit returning null keeps the stream on one thread. estimateSize Long.MAX_VALUE means
     * unknown, and no characteristics are reported.
     */
    private static final class IntSpliterator implements Spliterator.OfInt {
        private final IntIterator iterator;

        public IntSpliterator(IntIterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public Spliterator.OfInt trySplit() {
            return null;
        }

        @Override
        public boolean tryAdvance(IntConsumer action) {
            if (iterator.hasNext()) {
                action.accept(iterator.nextInt());
                return true;
            }

            return false;
        }

        @Override
        public boolean tryAdvance(Consumer<? super Integer> action) {
            // The boxed entry point routes through the int tryAdvance, boxing each value for the
            // consumer.
            return tryAdvance((IntConsumer) n -> {
                action.accept(n);
            });
        }

        @Override
        public long estimateSize() {
            return Long.MAX_VALUE;
        }

        @Override
        public int characteristics() {
            return 0;
        }
    }

    /**
     * Uses the same prefetch scheme as EnumerationUtils' filter: next holds the pending match, and
     * hasNext says whether it exists.
     */
    private static class FilterIterator implements IntIterator {

        private final IntIterator iterator;
        private final IntPredicate predicate;
        private final boolean limit;
        private int next;
        private boolean hasNext;

        public FilterIterator(IntIterator iterator, IntPredicate predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
            // Primes the first match. The returned initial 0 is discarded.
            this.nextMatch();
        }

        @Override
        public boolean hasNext() {
            return this.hasNext;
        }

        @Override
        public int nextInt() {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }

            return this.nextMatch();
        }

        // Prefetches the next matching element and returns the previously prefetched one.
        // In limit mode the search stops at the first non-matching element.
        private int nextMatch() {
            final int last = this.next;

            while (this.iterator.hasNext()) {
                final int value = this.iterator.nextInt();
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
     * Adds backward movement to the prefetching filter. The underlying cursor normally sits just
     * past the prefetched match.
     */
    private static class FilterListIterator implements IntListIterator {

        private final IntListIterator iterator;
        private final IntPredicate predicate;
        private final boolean limit;
        /**
         * Filtered position: matches handed out forward minus those stepped back over. It drives
         * hasPrevious, nextIndex and previousIndex.
         */
        int index;
        private int next;
        private boolean hasNext;

        public FilterListIterator(IntListIterator iterator, IntPredicate predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
            this.nextMatch();
        }

        @Override
        public boolean hasNext() {
            return this.hasNext;
        }

        @Override
        public boolean hasPrevious() {
            return this.index > 0;
        }

        @Override
        public int nextInt() {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }

            // Counts the match about to be returned before the next one is prefetched.
            index++;

            return this.nextMatch();
        }

        @Override
        public int previousInt() {
            if (index <= 0) {
                throw new NoSuchElementException();
            }

            index--;

            return this.prevMatch();
        }

        private int nextMatch() {
            final int ilast = this.next;

            while (this.iterator.hasNext()) {
                final int value = this.iterator.next();
                if (this.predicate.test(value)) {
                    this.hasNext = true;
                    this.next = value;
                    return ilast;
                }
                if (this.limit) {
                    break;
                }
            }

            this.hasNext = false;
            return ilast;
        }

        /**
         * Searches backward for the nearest match, makes it the prefetched element and steps the
         * underlying cursor forward over it, so a following nextInt returns it again. For 2, 3, 4
         * with an even test after one nextInt, the cursor is past the prefetched 4. This method
         * steps back over 4, reads 3 and then 2, prefetches 2, moves past 2 and returns 2.
         */
        private int prevMatch() {
            if (this.hasNext) {
                // Step back over the prefetched match, which has not been handed out yet.
                this.iterator.previous();
            }
            while (this.iterator.hasPrevious()) {
                final int value = this.iterator.previous();
                if (this.predicate.test(value)) {
                    this.hasNext = true;
                    this.next = value;
                    this.iterator.next();
                    return this.next;
                }
            }

            // previousInt calls this only when index > 0, that is after at least one match was
            // handed out forward.
            throw new AssertionError("unreachable code");
        }

        @Override
        public int nextIndex() {
            return this.index;
        }

        @Override
        public int previousIndex() {
            return this.index - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(int e) {
            throw new UnsupportedOperationException();

        }

        @Override
        public void add(int e) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Turns a list iterator's previous into nextInt. remove forwards, so it deletes the element
     * last returned by previous.
     */
    private static class ReverseIterator implements IntIterator {

        private final IntListIterator iterator;

        public ReverseIterator(IntListIterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public void remove() {
            this.iterator.remove();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasPrevious();
        }

        @Override
        public int nextInt() {
            return iterator.previous();
        }
    }

    private static final class IntFlatIterator implements IntIterator {

        /**
         * li supplies the inner iterators, and ci is the current one. ci starts at
         * IntCollection.EMPTY's iterator and is replaced as hasNext moves along li.
         */
        private final Iterator<IntIterator> li;
        private IntIterator ci;

        public IntFlatIterator(Iterator<IntIterator> data) {
            this.li = data;
            this.ci = IntCollection.EMPTY.iterator();
        }

        @Override
        public boolean hasNext() {
            if (this.ci.hasNext()) {
                return true;
            }
            // Skips exhausted inner iterators until one has an element or li runs out.
            while (this.li.hasNext()) {
                this.ci = this.li.next();
                if (this.ci.hasNext()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int nextInt() {
            // Calling hasNext positions ci on a non-empty inner iterator, so nextInt works without
            // a prior hasNext call.
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return this.ci.nextInt();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
