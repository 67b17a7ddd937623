/*
 * Static helpers for java.util.List: optional lookups by position or predicate, eager filtering,
 * lazy mapping views that recompute an element on each access, bounded sublist views, element-wise
 * equality and ordering, swapping and binary search. The sublist views wrap the parent, shift
 * every index by begin and track their own end so that adds and removes made through the view keep
 * its size correct; parents that implement RandomAccess get a variant whose iterator works by
 * index. Binary search turns a list and a key into a NativeComparator over indices and delegates
 * to NativeArraySearch.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.RandomAccess;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.arrays.NativeArraySearch;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.covariant.ProjectionFunction;

@UtilityClass
public final class ListUtils {

    public static <T> Optional<T> at(List<? extends T> values, int index) {
        // Only the upper side is tested, so a negative index reaches get unchanged. A null element
        // makes Optional.of throw NullPointerException rather than return empty.
        if (values.size() <= index) {
            return Optional.empty();
        }
        return Optional.of(values.get(index));
    }

    public static <T> Optional<T> first(List<? extends T> values) {
        if (values.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(values.get(0));
    }

    public static <T> Optional<T> first(List<? extends T> values, Predicate<? super T> predicate) {
        return CollectionUtils.first(values, predicate);
    }

    /**
     * Uses the list's own subList, so the range is checked by the source list.
     */
    public static <T> Optional<T> first(List<? extends T> values, int begin, int end, Predicate<? super T> predicate) {
        return ListUtils.first(values.subList(begin, end), predicate);
    }

    public static <T> Optional<T> last(List<? extends T> values) {
        if (values.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(values.get(values.size() - 1));
    }

    public static <T> Optional<T> last(List<? extends T> values, Predicate<? super T> predicate) {
        // Starting the iterator at size and walking back returns the match nearest the end.
        ListIterator<? extends T> iterator = values.listIterator(values.size());
        while(iterator.hasPrevious()) {
            T v = iterator.previous();
            if (predicate.test(v)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    public static <T> Optional<T> last(List<? extends T> values, int begin, int end, Predicate<? super T> predicate) {
        return ListUtils.last(values.subList(begin, end), predicate);
    }

    public static <T> List<T> filter(List<? extends T> values, Predicate<? super T> predicate) {
        // Eager copy; later changes to the source are not reflected.
        return values.stream().filter(predicate).collect(Collectors.toList());
    }

    public static <T> List<T> limit(List<? extends T> values, Predicate<? super T> predicate) {
        return IteratorUtils.collect(IteratorUtils.limit(values.iterator(), predicate), new ArrayList<>());
    }

    /**
     * Lazy view: the function runs on every get with no caching, and size follows the source.
     * remove deletes from the source and returns the mapped removed element.
     */
    public static <S, T> List<T> map(List<? extends S> values, final Function<? super S, ? extends T> function) {
        return new VirtualList<T>() {

            private static final long serialVersionUID = 1L;

            @Override
            public T get(int index) {
                return function.apply(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public T remove(int index) {
                return function.apply(values.remove(index));
            }
        };
    }

    /**
     * The function also receives the index; in remove that is the position the element held before
     * removal.
     */
    public static <S, T> List<T> mapEach(List<? extends S> values, final Functions.EachFunction<? super S, ? extends T> function) {
        return new VirtualList<T>() {

            private static final long serialVersionUID = 1L;

            @Override
            public T get(int index) {
                return function.apply(index, values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public T remove(int index) {
                return function.apply(index, values.remove(index));
            }
        };
    }

    /**
     * Writable view: set and add store function.invert(element) into the source. set returns null
     * when the replaced source element was null instead of applying the function to it.
     */
    public static <S, T> List<T> map(List<S> values, final ProjectionFunction<S, T> function) {
        return new VirtualList<T>() {

            @Override
            public T get(int index) {
                return function.apply(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public T set(int index, T element) {
                S prev = values.set(index, function.invert(element));
                return null == prev ? null : function.apply(prev);
            }

            @Override
            public void add(int index, T element) {
                values.add(index, function.invert(element));
            }

            @Override
            public T remove(int index) {
                return function.apply(values.remove(index));
            }
        };
    }

    /**
     * Fixed-size read-only view; each get calls the function with the index.
     */
    public static <T> List<T> produce(int size, IntFunction<? extends T> function) {
        return new VirtualList<T>() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public T get(final int index) {
                return function.apply(index);
            }
        };
    }

    /**
     * Bounds are validated once against the list's current size; a RandomAccess source gets the
     * index-based iterator variant.
     */
    public static <T> List<T> sublist(List<T> list, int begin, int end) {
        NativeArrayAllocator.ensureFromTo(list.size(), begin, end);
        if(list instanceof RandomAccess) {
            return new RandomSubList<>(list, begin, end);
        }
        return new SubList<>(list, begin, end);
    }

    public static <T> boolean equals(List<? extends T> a, List<? extends T> b, BiPredicate<? super T, ? super T> predicate) {
        // Sizes are compared first, so lists of different length return false without being
        // iterated.
        return a.size() == b.size() && IteratorUtils.equals(a.iterator(), b.iterator(), predicate);
    }

    public static <T> int compare(List<? extends T> a, List<? extends T> b, Comparator<? super T> cmp) {
        return IteratorUtils.compare(a.iterator(), b.iterator(), cmp);
    }

    public static <T> Swapper swapper(List<T> list) {
        return (a, b) -> ListUtils.swap(list, a, b);
    }

    public static <T> void swap(List<T> list, int a, int b) {
        // Works through get and set only; swapping an index with itself leaves the list unchanged.
        T t = list.get(a);
        list.set(a, list.get(b));
        list.set(b, t);
    }

    public static <T extends Comparable<T>> int binarySearch(List<T> list, T value) {
        return ListUtils.binarySearch(list, 0, list.size(), value);
    }

    public static <T extends Comparable<T>> int binarySearch(List<T> list, int begin, int end, T value) {
        // Negating value.compareTo(element) gives the sign of comparing the element to the key,
        // the same orientation as the comparator overload: for element 3 and key 5, 5.compareTo(3)
        // is positive, so the result is negative and the element ranks below the key.
        NativeArray.NativeComparator ncmp = index -> -value.compareTo(list.get(index));
        return NativeArraySearch.binarySearch(ncmp, begin, end);
    }

    public static <T> int binarySearch(List<T> list, T value, Comparator<? super T> cmp) {
        return ListUtils.binarySearch(list, 0, list.size(), value, cmp);
    }

    public static <T> int binarySearch(List<T> list, int begin, int end, T value, Comparator<? super T> cmp) {
        NativeArray.NativeComparator ncmp = index -> cmp.compare(list.get(index), value);
        return NativeArraySearch.binarySearch(ncmp, begin, end);
    }
    
    /**
     * end is mutable because each add and remove through the view, or through its iterator, moves
     * the upper boundary with the shifted parent elements.
     */
    private static class SubList<T> extends AbstractList<T> implements Serializable {

        private static final long serialVersionUID = 2L;

        protected final List<T> data;

        protected final int begin;

        protected int end;

        public SubList(List<T> list, int begin, int end) {
            this.data = list;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void add(int index, T value) {
            this.data.add(this.begin + index, value);
            this.end += 1;
        }

        @Override
        public boolean addAll(int index, Collection<? extends T> values) {
            // end grows by the argument's size only when the parent reports a change.
            if (this.data.addAll(this.begin + index, values)) {
                this.end += values.size();
                return true;
            }
            return false;
        }

        @Override
        public T get(int index) {
            return this.data.get(this.begin + index);
        }

        @Override
        public T remove(int index) {
            T prev = this.data.remove(this.begin + index);
            this.end -= 1;
            return prev;
        }

        @Override
        public T set(int index, T value) {
            return this.data.set(this.begin + index, value);
        }

        @Override
        public void clear() {
            // AbstractList.clear removes the elements one by one through this view's list
            // iterator, whose remove decrements end; end is then set to begin so the size reads
            // zero.
            super.clear();
            this.end = this.begin;
        }

        @Override
        public int size() {
            return this.end - this.begin;
        }

        @Override
        public ListIterator<T> listIterator(int index) {
            return new SIterator(index);
        }

        @Override
        public List<T> subList(int from, int to) {
            // The nested view is checked against this view's size and wraps this view, so its
            // changes pass through each layer and update every end on the way.
            NativeArrayAllocator.ensureFromTo(this.size(), from, to);
            return new SubList<>(this, from, to);
        }

        protected final class SIterator implements ListIterator<T> {

            private final ListIterator<T> delegate;

            public SIterator(int index) {
                // The parent iterator is positioned at begin + index; the upper limit is read live
                // from the enclosing end, so changes made through the view move the boundary.
                this.delegate = data.listIterator(begin + index);
            }

            @Override
            public boolean hasNext() {
                // With begin 2 and end 5 iteration stops once the parent iterator's next index
                // reaches 5.
                return this.delegate.nextIndex() < end;
            }

            @Override
            public T next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                return this.delegate.next();
            }

            @Override
            public boolean hasPrevious() {
                return this.delegate.previousIndex() >= begin;
            }

            @Override
            public T previous() {
                if (!this.hasPrevious()) {
                    throw new NoSuchElementException();
                }
                return this.delegate.previous();
            }

            @Override
            public int nextIndex() {
                return this.delegate.nextIndex() - begin;
            }

            @Override
            public int previousIndex() {
                return this.delegate.previousIndex() - begin;
            }

            @Override
            public void remove() {
                this.delegate.remove();
                // The view shrinks with the parent so hasNext keeps stopping at the right element.
                end--;
            }

            @Override
            public void set(T e) {
                this.delegate.set(e);
            }

            @Override
            public void add(T e) {
                this.delegate.add(e);
                end++;
            }
        }
    }
    
    private static class RandomSubList<T> extends SubList<T> implements RandomAccess {

        public RandomSubList(List<T> list, int begin, int end) {
            super(list, begin, end);
        }

        @Override
        public ListIterator<T> listIterator(int offset) {
            // The iterator is built on this view's own size, get, set, add and remove, so index
            // shifting and end tracking go through the methods above rather than through a parent
            // iterator.
            return new RandomAccessIterator<T>(offset) {
                @Override
                protected int size() {
                    return RandomSubList.this.size();
                }

                @Override
                protected T get(int index) {
                    return RandomSubList.this.get(index);
                }

                @Override
                protected void set(int index, T value) {
                    RandomSubList.this.set(index, value);
                }

                @Override
                protected void add(int index, T value) {
                    RandomSubList.this.add(index, value);
                }

                @Override
                protected void remove(int index) {
                    RandomSubList.this.remove(index);
                }
            };
        }
    }
}
