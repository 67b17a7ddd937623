/*
 * Static helpers that either consume an iterator to compute a result or wrap it in a lazy view.
 * The terminal helpers advance the given iterator and leave it wherever they stopped, so it cannot
 * be reused from the start afterwards. The views read from their source only when they themselves
 * are read. The filter, limit and generator views look one element ahead, so a call to hasNext may
 * already consume from the source. Once a source is wrapped, it should be advanced only through
 * the wrapper. Map and reverse views pass remove through to the source, while the filter, flat and
 * buffered views refuse it.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Spliterators;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.generic.CompareUtils;

/**
 * Set of common operations on iterators
 */
public final class IteratorUtils {

    private IteratorUtils() {
    }

    /**
     * Consumes at most one element.
     */
    public static <T> Optional<T> first(Iterator<? extends T> iterator) {
        if (iterator.hasNext()) {
            return Optional.of(iterator.next());
        }
        return Optional.empty();
    }

    /**
     * Consumes elements up to and including the first match, so the iterator is left just after
     * it.
     */
    public static <T> Optional<T> first(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
        while (iterator.hasNext()) {
            T v = iterator.next();
            if (predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    /**
     * Drains the whole iterator. The check up front is what separates an empty iterator from one
     * that has a last element, because result starts as null either way.
     */
    public static <T> Optional<T> last(Iterator<? extends T> iterator) {
        if (!iterator.hasNext()) {
            return Optional.empty();
        }

        T result = null;

        while (iterator.hasNext()) {
            result = iterator.next();
        }

        return Optional.of(result);
    }

    /**
     * Skips index elements, then returns the one after them. For example, index 2 on [a, b, c]
     * skips a and b and returns c, while index 2 on [a, b] runs out and returns empty.
     */
    public static <T> Optional<T> at(Iterator<? extends T> iterator, int index) {
        for (int i = 0; i < index; i++) {
            if (!iterator.hasNext()) {
                return Optional.empty();
            }
            iterator.next();
        }
        return iterator.hasNext() ? Optional.of(iterator.next()) : Optional.empty();
    }

    /**
     * Always drains the iterator and keeps the latest match. found records whether anything
     * matched, since result alone starts as null.
     */
    public static <T> Optional<T> last(Iterator<? extends T> iterator, Predicate<? super T> predicate) {

        boolean found = false;
        T result = null;

        while (iterator.hasNext()) {
            T v = iterator.next();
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
     * Counts by draining the iterator, so it is exhausted afterwards.
     */
    public static int size(Iterator<?> iterator) {
        if (iterator == null) {
            return 0;
        }
        
        int c = 0;
        while (iterator.hasNext()) {
            c++;
            iterator.next();
        }
        return c;
    }

    /**
     * Skips non-matching elements and keeps going. For example, [2, 4, 5, 6] filtered for even
     * values gives 2, 4, 6.
     */
    public static <T> Iterator<T> filter(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterIterator<>(iterator, predicate, false);
    }

    public static <T> ListIterator<T> filter(ListIterator<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterListIterator<>(iterator, predicate, false);
    }

    /**
     * Stops at the first non-matching element instead of skipping it. For example, [2, 4, 5, 6]
     * limited to even values gives 2, 4, and the 5 is consumed from the source.
     */
    public static <T> Iterator<T> limit(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterIterator<>(iterator, predicate, true);
    }

    public static <T> ListIterator<T> limit(ListIterator<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilterListIterator<>(iterator, predicate, true);
    }
    
    /**
     * The function receives a running count starting at 0 together with each element.
     */
    public static <S,T> Iterator<T> map(Iterator<? extends S> iterator,  Functions.EachFunction<? super S,? extends T> function) {
        return new EachAdapter<>(iterator, function);
    }

    public static <S,T> Iterator<T> map(Iterator<? extends S> iterator, Function<? super S, ? extends T> function) {
        return new Adapter<>(iterator, function);
    }
    
    /**
     * The function receives the source's own index, so the index stays correct when moving
     * backward as well.
     */
    public static <S,T> ListIterator<T> map(ListIterator<? extends S> iterator,  Functions.EachFunction<S,T> function) {
        return new EachListAdapter<>(iterator, function);
    }

    public static <S,T> ListIterator<T> map(ListIterator<? extends S> iterator, Function<? super S, ? extends T> function) {
        return new ListAdapter<>(iterator, function);
    }

    /**
     * Empty inner iterators are skipped, and each inner one is read to its end before the outer
     * iterator is advanced.
     */
    public static <T> Iterator<T> flat(Iterator<? extends Iterator<? extends T>> iterator) {
        return new FlatIterator<>(iterator);
    }
    
    
    @SafeVarargs
    public static <T> Iterator<T> concat(Iterator<? extends T>... iterators) {
        // With no arguments this yields an empty iterator.
        return flat(Arrays.asList(iterators).iterator());
    }
    
    public static <T> Stream<T> stream(Iterator<? extends T> iterator) {
        // Builds a sequential stream of unknown size with no characteristics. Consuming the stream
        // advances the iterator.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
    }
    
    /**
     * Adds every remaining element to target and returns that same target object.
     */
    public static <T, C extends Collection<? super T>> C collect(Iterator<? extends T> iterator, C target) {
        while (iterator.hasNext()) {
            target.add(iterator.next());
        }
        return target;
    }

    /**
     * Walks backward from the list iterator's current position, so it covers the whole list only
     * if that iterator is positioned at the end.
     */
    public static <T> Iterator<T> reverse(ListIterator<? extends T> iterator) {
        return new ReverseIterator<>(iterator);
    }

    /**
     * Gives list-style stepping back over a plain iterator by remembering up to max recently
     * visited elements.
     */
    public static <T> ListIterator<T> buffered(Iterator<? extends T> iterator, int max) {
        return new BufferedIterator<>(iterator, max);
    }
    
    /**
     * Returns how many elements were actually skipped, which is fewer than count when the source
     * runs out. For example, count 5 with 3 elements left returns 3.
     */
    public static <T> int next(Iterator<? extends T> iterator, int count) {
        int i = 0;
        while (i < count && iterator.hasNext()) {
            i++;
            iterator.next();
        }
        return i;
    }

    public static <T> boolean equals(Iterator<? extends T> a, Iterator<? extends T> b) {
        return equals(a, b, CompareUtils::equals);
    }
    
    /**
     * Returns true only when both iterators have the same length and every pair passes predicate.
     * Both are consumed up to the first mismatch or the end of the shorter one.
     */
    public static <T> boolean equals(Iterator<? extends T> a, Iterator<? extends T> b, BiPredicate<? super T,? super T> predicate) {
        while (a.hasNext() && b.hasNext()) {
            if (!predicate.test(a.next(), b.next())) {
                return false;
            }
        }
        return !(a.hasNext() || b.hasNext());
    }

    public static <T> int compare(Iterator<? extends T> a, Iterator<? extends T> b) {
        return compare(a, b, CompareUtils.comparator());
    }

    /**
     * Compares lexicographically, and a sequence that is a prefix of the other sorts first. For
     * example, [1, 2] against [1, 2, 3] returns -1.
     */
    public static <T> int compare(Iterator<? extends T> a, Iterator<? extends T> b, Comparator<? super T> cmp) {
        while (a.hasNext() && b.hasNext()) {
            int icmp = cmp.compare(a.next(), b.next());
            if (icmp != 0) {
                return icmp;
            }
        }
        return a.hasNext() ? 1 : (b.hasNext() ? -1 : 0);
    }

    /**
     * Uses the source's own remove, so it works only on iterators that support removal.
     */
    public static <T> void remove(Iterator<? extends T> iterator, Predicate<? super T> predicate) {        
        while (iterator.hasNext()) {
            T v = iterator.next();
            if (predicate.test(v)) {
                iterator.remove();
            }
        }
    }
    
    /**
     * hasNext pulls a value from the generator only when none is cached, and next returns the
     * cached value, pulling one first if needed.
     */
    public static <T> Iterator<T> iterator(CheckedSupplier<Optional<T>,?> generator) {
        return new Iterator<T>() {
            private Optional<T> last = Optional.empty();
            // Set once hasNext has called the generator and cleared by next. An empty result keeps
            // it set, so the generator is not called again after it reports the end.
            private boolean fetched;
            
            @Override
            public boolean hasNext() {
                if (fetched) {
                    return last.isPresent();
                }
                try {
                    last = generator.get();
                    fetched = true;
                    return last.isPresent();
                } catch (RuntimeException cause) {
                    // Unchecked exceptions from the generator are rethrown unchanged, while
                    // checked ones are wrapped in RuntimeException.
                    throw cause;
                } catch (Exception cause) {
                    throw new RuntimeException(cause);
                }
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Clearing the flag makes the following hasNext pull a fresh value.
                fetched = false;
                return last.get();
            }
        };
    }
    
   
    /**
     * Maps each element on the fly and passes removal straight through to the source.
     */
    private static final class Adapter<S, T> implements Iterator<T> {

        protected final Iterator<S> delegate;
        protected final Function<? super S, ? extends T> function;

        protected <E> Adapter(Iterator<S> delegate, Function<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public T next() {
            return function.apply(delegate.next());
        }

        @Override
        public void remove() {
            delegate.remove();
        }

    }

   
    private static final class EachAdapter<S, T> implements Iterator<T> {

        protected final Iterator<S> delegate;
        protected final Functions.EachFunction<? super S, ? extends T> function;
        /**
         * Counts the elements returned so far. It is not adjusted by remove, so it counts elements
         * passed rather than their position in a changed source.
         */
        protected int index;

        protected <E> EachAdapter(Iterator<S> delegate, Functions.EachFunction<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
            this.index = 0;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public T next() {
            return function.apply(index++, delegate.next());
        }

        @Override
        public void remove() {
            delegate.remove();
        }

    }
    
    private static final class ListAdapter<S, T> implements ListIterator<T> {

        protected final ListIterator<S> delegate;
        protected final Function<? super S, ? extends T> function;

        protected <E> ListAdapter(ListIterator<S> delegate, Function<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public T next() {
            return function.apply(delegate.next());
        }
        
        @Override
        public T previous() {
            return function.apply(delegate.previous());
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
            // Mapped values cannot be written back to the source, so set and add are refused while
            // remove is passed through.
            throw new UnsupportedOperationException("");
        }

        @Override
        public void add(T value) {
            throw new UnsupportedOperationException("");
        }

    }
    
    private static final class EachListAdapter<S, T> implements ListIterator<T> {

        protected final ListIterator<S> delegate;
        protected final Functions.EachFunction<? super S, ? extends T> function;

        protected <E> EachListAdapter(ListIterator<S> delegate, Functions.EachFunction<? super S, ? extends T> function) {
            this.delegate = delegate;
            this.function = function;
        }

        @Override
        public T next() {
            // nextIndex is read before next moves the cursor, so the index belongs to the element
            // that next returns.
            return function.apply(delegate.nextIndex(), delegate.next());
        }
        
        @Override
        public T previous() {
            // previousIndex is read before previous moves the cursor, for the same reason.
            return function.apply(delegate.previousIndex(), delegate.previous());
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
            throw new UnsupportedOperationException("");
        }

        @Override
        public void add(T value) {
            throw new UnsupportedOperationException("");
        }

    }
    
    /**
     * Reads one match ahead, but only when asked: hasNext fetches the next match and caches it,
     * and next returns the cached match without reading further.
     */
    private static class FilterIterator<T> implements Iterator<T> {

        private final Iterator<? extends T> iterator;
        private final Predicate<? super T> predicate;
        private final boolean limit;
        private T next;
        private boolean hasNext;
        /**
         * Whether the look-ahead for the current position has already run. next clears it.
         */
        private boolean fetched;

        public FilterIterator(Iterator<? extends T> iterator, Predicate<? super T> predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            if (!fetched) {
                fetched = true;
                nextMatch();
            }
            return hasNext;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Clearing this flag makes the following hasNext read on from the source.
            fetched = false;
            return next;
        }

        /**
         * Caches the next match. In limit mode a non-matching element ends the iteration for
         * good, since fetched then stays set.
         */
        private void nextMatch() {
            while (iterator.hasNext()) {
                T value = iterator.next();
                if (predicate.test(value)) {
                    hasNext = true;
                    next = value;
                    return;
                }
                if (limit) {
                    break;
                }
            }

            hasNext = false;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }
    

    /**
     * index counts matches returned, so hasPrevious and the index methods track the filtered
     * sequence, not the source. The cursor sits in the source where the last next or previous left
     * it; looking for a match in either direction first walks the source back to the cursor.
     */
    private static class FilterListIterator<T> implements ListIterator<T> {

        private final ListIterator<? extends T> iterator;
        private final Predicate<? super T> predicate;
        private final boolean limit;
        /**
         * Matches returned by next minus those returned by previous. It starts at 0 whatever the
         * source position is.
         */
        int index;
        private T next;
        private boolean found;
        /**
         * Direction of the last look: 1 forward, -1 backward, 0 none since the cursor moved.
         */
        private int look;
        /**
         * Source steps taken from the cursor by that look, negative when backward.
         */
        private int moved;

        public FilterListIterator(ListIterator<? extends T> iterator, Predicate<? super T> predicate, boolean limit) {
            this.iterator = iterator;
            this.predicate = predicate;
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            // A forward look that has already run is reused as it is. Otherwise seek first undoes
            // any backward look.
            if (look != 1) {
                seek(1);
            }
            return found;
        }

        @Override
        public boolean hasPrevious() {
            // Answers from the count alone, without reading the source.
            return index > 0;
        }
        
        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            // The source cursor now sits just past the returned match, which becomes the new
            // reference point, so no steps are left to undo.
            look = 0;
            moved = 0;
            return next;
        }
        
        @Override
        public T previous() {
            if (index <= 0) {
                throw new NoSuchElementException();
            }
            if (look != -1) {
                // For example, with source [1, 2, 3, 4] filtered for even values, after next has
                // returned 2 a hasNext call reads 3 and 4 (moved 2). previous then steps the
                // source back twice before it reads 2 again.
                seek(-1);
            }
            // index greater than zero means a match exists behind.
            if (!found) {
                throw new AssertionError("unreachable code");
            }
            index--;
            look = 0;
            moved = 0;
            return next;
        }

        /**
         * Walks the source back to the cursor, then to the nearest match in the given direction
         * and caches it. In limit mode a non-matching element ends the look.
         */
        private void seek(int direction) {
            // Undoes the steps of an earlier look, so every search starts from the cursor.
            for (; moved > 0; moved--) {
                iterator.previous();
            }
            for (; moved < 0; moved++) {
                iterator.next();
            }

            look = direction;
            found = false;
            while (direction > 0 ? iterator.hasNext() : iterator.hasPrevious()) {
                T value = direction > 0 ? iterator.next() : iterator.previous();
                moved += direction;
                if (predicate.test(value)) {
                    found = true;
                    next = value;
                    return;
                }
                // The non-matching element stays counted in moved, so the next seek rewinds over
                // it.
                if (limit) {
                    return;
                }
            }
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
        public void set(T e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(T e) {
            throw new UnsupportedOperationException();
        }

    }
    
   

    /**
     * Since ListIterator.remove also removes the element returned by previous, remove can be
     * passed through as it is.
     */
    private static class ReverseIterator<T> implements Iterator<T> {

        private final ListIterator<? extends T> iterator;

        public ReverseIterator(ListIterator<? extends T> iterator) {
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
        public T next() {
            return iterator.previous();
        }
    }
    
   /**
    * prev holds recently returned elements with the newest at its end, capped at max. next holds
    * elements that previous stepped back over, with the nearest at its end. next() serves from
    * that buffer before reading the source, so the source is never read twice. Stepping back is
    * limited to what prev still holds.
    */
   private static class BufferedIterator<T> implements ListIterator<T> {

        private final int max;
        private final Iterator<? extends T> iterator;
        private final Deque<T> prev = new LinkedList<>();
        private final Deque<T> next = new LinkedList<>();
        /**
         * Net count of next calls minus previous calls, which is relative to where buffering
         * began.
         */
        private int index;

        public BufferedIterator(Iterator<? extends T> iterator, int max) {
            this.max = max;
            this.index = 0;
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return !next.isEmpty() || iterator.hasNext();
        }

        @Override
        public T next() {
            index++;
            
            T out = !next.isEmpty() ? next.removeLast() : iterator.next();
            
            prev.addLast(out);
            if (prev.size() > max) {
                prev.removeFirst();
            }
            return out;
        }

        @Override
        public boolean hasPrevious() {
            return !prev.isEmpty();
        }
        
        @Override
        public T previous() {
            index--;
            
            T out = prev.removeLast();
            
            next.addLast(out);
            if (next.size() > max) {
                next.removeFirst();
            }
            return out;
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
        public void set(T t) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(T t) {
            throw new UnsupportedOperationException();
        }

    }

    private static final class FlatIterator<T> implements Iterator<T> {

        private final Iterator<? extends Iterator<? extends T>> li;
        /**
         * Starts as an empty iterator, so the first hasNext moves on to the first inner iterator.
         */
        private Iterator<? extends T> ci;

        public FlatIterator(Iterator<? extends Iterator<? extends T>> data) {
            this.li = data;
            this.ci = Collections.emptyListIterator();
        }

        @Override
        public boolean hasNext() {
            if (ci.hasNext()) {
                return true;
            }

            // Advances the outer iterator past empty inner ones. Because of this, hasNext alone
            // can consume outer elements.
            while (li.hasNext()) {
                ci = li.next();
                if (ci.hasNext()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return ci.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
