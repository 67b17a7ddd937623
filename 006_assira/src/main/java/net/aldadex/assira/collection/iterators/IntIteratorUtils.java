/*
 * Static helpers that query, consume, transform and compare primitive int iterators, plus the
 * private iterator wrappers that the factory methods return. Query methods such as first, last,
 * at, size and next advance the iterator they are given, so the elements they read cannot be read
 * from it again. The wrappers are lazy: filter, limit, map, reverse, flat and concat only pull
 * from their source when their own hasNext or nextInt runs. The exception is the filtering
 * wrappers, which read one accepted element ahead as soon as they are built. stream exposes an
 * iterator through a spliterator that never splits, giving a sequential IntStream.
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
        return iterator.next();
    }

    /**
     * Consumes elements up to and including the first one the predicate accepts; if none matches,
     * the iterator is left exhausted and NoSuchElementException is thrown.
     */
    public static int first(IntIterator iterator, IntPredicate predicate) {
        while (iterator.hasNext()) {
            final int v = iterator.nextInt();
            if (predicate.test(v)) {
                return v;
            }
        }
        throw new NoSuchElementException();
    }

    /**
     * Keeps overwriting result until hasNext turns false; nextInt is called before the first
     * hasNext check, so at least one element must remain.
     */
    public static int last(IntIterator iterator) {
        int result = 0;
        do {
            result = iterator.nextInt();
        } while (iterator.hasNext());
        return result;
    }

    public static int last(IntIterator iterator, IntPredicate predicate) {
        // A boxed Integer holds the latest match so that null can mean no match without reserving
        // any int value; for 3, 8, 4, 7 with an even predicate it ends as 4.
        Integer result = null;
        while (iterator.hasNext()) {
            final int v = iterator.nextInt();
            if (predicate.test(v)) {
                result = v;
            }
        }
        if (null == result) {
            throw new NoSuchElementException();
        } else {
            return result;
        }
    }

    /**
     * Skips index elements and returns the one after them, so index 2 on 10, 20, 30 returns 30;
     * running out before that throws IndexOutOfBoundsException carrying the index.
     */
    public static int at(IntIterator iterator, int index) {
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

    /**
     * Counts by draining the iterator, so it is exhausted afterwards; a null iterator counts as 0.
     */
    public static int size(IntIterator iterator) {
        
        if(iterator == null) {
            return 0;
        }
        
        int c = 0;
        while(iterator.hasNext()) {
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

    /**
     * Unlike filter, the returned iterator stops at the first rejected element instead of skipping
     * it, so limit over 1, 2, 5, 1 with x < 3 yields 1 and 2 but never the trailing 1.
     */
    public static IntIterator limit(IntIterator iterator, IntPredicate predicate) {
        return new FilterIterator(iterator, predicate, true);
    }

    public static IntListIterator limit(IntListIterator iterator, IntPredicate predicate) {
        return new FilterListIterator(iterator, predicate, true);
    }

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

    /**
     * Joins the inner iterators end to end in outer order, passing over empty ones.
     */
    public static IntIterator flat(Iterator<IntIterator> iterator) {
        return new IntFlatIterator(iterator);
    }

    public static IntStream stream(IntIterator iterator) {
        return StreamSupport.intStream(new IntSpliterator(iterator), false);
    }

    /**
     * Arrays.asList wraps the argument array, so the iterators are drained in argument order
     * through flat.
     */
    public static IntIterator concat(IntIterator... iterators) {
        return IntIteratorUtils.flat(Arrays.asList(iterators).iterator());
    }

    /**
     * Adds every remaining element to target and returns target itself, so a new collection can be
     * filled and used in one expression.
     */
    public static <C extends IntCollection> C collect(IntIterator iterator, C target) {

        while (iterator.hasNext()) {
            target.add(iterator.next());
        }

        return target;
    }

    /**
     * Walks the list iterator backward from its current position, so only elements before that
     * position are produced; to reverse the whole list, position it at the end first.
     */
    public static IntIterator reverse(IntListIterator iterator) {
        return new ReverseIterator(iterator);
    }

    /**
     * Skips at most count elements and returns how many were actually skipped: count 5 with three
     * elements left gives 3, and a count of 0 or less gives 0.
     */
    public static int next(IntIterator iterator, int count) {
        int i;
        for (i = 0; i < count && iterator.hasNext(); i++) {
            iterator.nextInt();
        }
        return i;
    }

    public static boolean equals(IntIterator a, IntIterator b) {
        return equals(a, b, (p, q) -> p == q);
    }

    /**
     * Compares pairwise until one side runs out; true only if every pair passes and both run out
     * together, so 1, 2 against 1, 2, 3 is false.
     */
    public static boolean equals(IntIterator a, IntIterator b, IntBiPredicate predicate) {

        while (a.hasNext() && b.hasNext()) {
            if (!predicate.test(a.nextInt(), b.nextInt())) {
                return false;
            }
        }

        return !a.hasNext() && !b.hasNext();
    }

    public static <T> int compare(IntIterator a, IntIterator b) {
        return compare(a, b, Integer::compare);
    }

    /**
     * Lexicographic: the first pair the comparator ranks unequal decides, and its value is
     * returned unchanged; when one sequence is a prefix of the other the longer ranks higher, so
     * 1, 2 against 1, 2, 3 gives -1.
     */
    public static <T> int compare(IntIterator a, IntIterator b, IntComparator cmp) {
        while (a.hasNext() && b.hasNext()) {
            int icmp = cmp.compare(a.nextInt(), b.nextInt());
            if (icmp != 0) {
                return icmp;
            }
        }
        return a.hasNext() ? 1 : b.hasNext() ? -1 : 0;
    }

    /**
     * Drains the iterator and removes each accepted element through the iterator's own remove, so
     * the iterator must support removal; the filter, limit, flat and concat wrappers here throw
     * UnsupportedOperationException on remove.
     */
    public static void remove(IntIterator iterator, IntPredicate predicate) {
        while (iterator.hasNext()) {
            int v = iterator.next();
            if (predicate.test(v)) {
                iterator.remove();
            }
        }
    }

    /**
     * Never splits and reports an unknown size of Long.MAX_VALUE with no characteristics, so the
     * derived stream is sequential and unsized.
     */
    private static final class IntSpliterator implements Spliterator.OfInt {

        private final IntIterator iterator;

        public IntSpliterator(IntIterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public OfInt trySplit() {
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

        /**
         * The cast to IntConsumer selects the primitive overload for the lambda, which would
         * otherwise match both tryAdvance signatures.
         */
        @Override
        public boolean tryAdvance(Consumer<? super Integer> action) {
            return tryAdvance((IntConsumer) (n) -> action.accept(n));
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
     * Applies the function to each element as it is read; remove is forwarded, so it deletes the
     * source element whose mapped value was last returned.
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
     * Same as Adapter, except the mapping stays primitive and yields an IntIterator.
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
     * Maps values in both directions of a list iterator, while indices and removal come straight
     * from the source; set and add are refused because the function gives no way back from a
     * mapped value to an int.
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
        public void set(T value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(T value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Primitive counterpart of ListAdapter, with the same delegation and the same refusals.
     */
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
        public void add(int value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(int value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Look-ahead filter in which next holds the next accepted source element and hasNext says
     * whether one exists. The constructor primes this buffer, so the source is read ahead of the
     * caller: on 1, 5, 2, 6 with an even predicate, construction pulls 1, 5 and 2, and the first
     * nextInt returns 2 while buffering 6.
     */
    private static class FilterIterator implements IntIterator {

        private final IntIterator iterator;
        private final IntPredicate predicate;
        /**
         * When true, the first rejected element ends iteration instead of being skipped.
         */
        private final boolean limit;

        private int next;
        private boolean hasNext;

        public FilterIterator(IntIterator iterator, IntPredicate predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
            this.nextMatch();
        }

        @Override
        public boolean hasNext() {
            return hasNext;
        }

        @Override
        public int nextInt() {
            if (!hasNext) {
                throw new NoSuchElementException();
            }

            return nextMatch();
        }

        /**
         * Returns the previously buffered value and refills the buffer with the next accepted
         * element; hasNext drops to false when the source runs out, or when limit is set and an
         * element is rejected. The constructor's call ignores the return value.
         */
        private int nextMatch() {
            final int last = next;

            while (iterator.hasNext()) {
                int value = iterator.nextInt();
                if (predicate.test(value)) {
                    hasNext = true;
                    next = value;
                    return last;
                }
                if (limit) {
                    break;
                }
            }

            hasNext = false;
            return last;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * List variant of the look-ahead filter; index counts the accepted elements delivered so far,
     * so nextIndex and hasPrevious describe the filtered sequence rather than the source.
     */
    private static class FilterListIterator implements IntListIterator {

        private final IntListIterator iterator;
        private final IntPredicate predicate;
        private final boolean limit;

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
            return hasNext;
        }

        @Override
        public boolean hasPrevious() {
            return index > 0;
        }

        @Override
        public int nextInt() {
            if (!hasNext) {
                throw new NoSuchElementException();
            }

            index++;
            return nextMatch();
        }

        /**
         * index is lowered before stepping back; as with ListIterator.previous, the returned
         * element is also buffered as next, so a following nextInt returns it again.
         */
        @Override
        public int previousInt() {
            if (index <= 0) {
                throw new NoSuchElementException();
            }

            index--;
            return prevMatch();
        }

        /**
         * Same buffering as FilterIterator.nextMatch, reading the source through its boxed next.
         */
        private int nextMatch() {
            final int ilast = next;

            while (iterator.hasNext()) {
                int value = iterator.next();
                if (predicate.test(value)) {
                    hasNext = true;
                    next = value;
                    return ilast;
                }
                if (limit) {
                    break;
                }
            }

            hasNext = false;
            return ilast;
        }

        /**
         * Walks the source backward past any buffered match to the nearest earlier matching
         * element, buffers it as next and leaves the source just past it.
         * Finding none ends in AssertionError.
         */
        private int prevMatch() {
            // While a match is buffered, the source sits just past it, so the first accepted
            // element met walking back is that buffered one and is skipped.
            boolean skip = hasNext;
            while (iterator.hasPrevious()) {
                int value = iterator.previous();
                if (predicate.test(value)) {
                    if (skip) {
                        skip = false;
                        continue;
                    }
                    // Stepping forward again leaves the source just past the found element, which
                    // is the position nextMatch expects once an element is buffered.
                    iterator.next();
                    hasNext = true;
                    next = value;
                    return next;
                }
            }
            throw new AssertionError("unreachable code");
        }

        @Override
        public int nextIndex() {
            return index;
        }

        @Override
        public int previousIndex() {
            return index - 1;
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
     * remove is forwarded, deleting the element the source last returned from previous.
     */
    private static class ReverseIterator implements IntIterator {

        private final IntListIterator iterator;

        public ReverseIterator(IntListIterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public void remove() {
            iterator.remove();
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

    /**
     * ci is the inner iterator currently being read and li supplies the rest; ci starts as an
     * empty iterator so hasNext needs no null check.
     */
    private static final class IntFlatIterator implements IntIterator {

        private final Iterator<IntIterator> li;
        private IntIterator ci;

        public IntFlatIterator(Iterator<IntIterator> data) {
            this.li = data;
            this.ci = IntCollection.EMPTY.iterator();
        }

        /**
         * Moves ci past exhausted and empty inner iterators until one has an element; once li is
         * drained, the result stays false.
         */
        @Override
        public boolean hasNext() {

            if (ci.hasNext()) {
                return true;
            }

            while (li.hasNext()) {

                ci = li.next();
                if (ci.hasNext()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Calling hasNext first leaves ci on a non-empty inner iterator, which is why nextInt can
         * read ci directly.
         */
        @Override
        public int nextInt() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            return ci.nextInt();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
