/*
 * Static helpers for java.util.List: optional lookups at an index or by predicate from either end,
 * copying filters, lazy mapped or generated views built on VirtualList, element-wise equality and
 * ordering, swapping, and range views. sublist picks RandomSubList for RandomAccess lists and
 * SubList otherwise. Both shift every index by begin onto the backing list and keep their own end
 * in step with structural changes made through them. The views from map and produce store no
 * elements and call their function anew on every read.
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

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.functional.covariant.ProjectionFunction;

public final class ListUtils {

    private ListUtils() {
        /* NONE */
    }

    public static <T> Optional<T> at(final List<? extends T> values, final int index) {
        // Only the upper bound is checked: index 5 on a 5-element list gives an empty Optional,
        // while a negative index goes on to values.get.
        if (values.size() <= index) {
            return Optional.empty();
        }

        return Optional.of(values.get(index));
    }

    /**
     * Returns the first element of the list.
     *
     * @param values a {@link java.util.List} object.
     * @param <T> a T object.
     * @return a {@link java.util.Optional} object, empty if the list is empty.
     */
    public static <T> Optional<T> first(final List<? extends T> values) {
        if (values.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(values.get(0));
    }

    public static <T> Optional<T> first(final List<? extends T> values, final Predicate<? super T> predicate) {
        return CollectionUtils.first(values, predicate);
    }

    public static <T> Optional<T> first(final List<? extends T> values, final int begin, final int end, final Predicate<? super T> predicate) {
        // The range is applied through values.subList, so its bounds follow that list's own
        // subList rules.
        return first(values.subList(begin, end), predicate);
    }

    public static <T> Optional<T> last(final List<? extends T> values) {
        if (values.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(values.get(values.size() - 1));
    }

    public static <T> Optional<T> last(final List<? extends T> values, final Predicate<? super T> predicate) {
        // Starts the iterator past the last element and walks backward, so the match closest to
        // the end wins; an even-number predicate over [2, 3, 4, 5] yields 4.
        final ListIterator<? extends T> iterator = values.listIterator(values.size());

        while (iterator.hasPrevious()) {
            final T v = iterator.previous();

            if (predicate.test(v)) {
                return Optional.of(v);
            }

        }

        return Optional.empty();
    }

    public static <T> Optional<T> last(final List<? extends T> values, final int begin, final int end, final Predicate<? super T> predicate) {
        return last(values.subList(begin, end), predicate);
    }

    public static <T> List<T> filter(final List<? extends T> values, final Predicate<? super T> predicate) {
        return values.stream().filter(predicate).collect(Collectors.toList());
    }

    public static <T> List<T> limit(final List<? extends T> values, final Predicate<? super T> fun) {
        // Copies into a fresh ArrayList what IteratorUtils.limit yields from the list's iterator
        // under fun.
        return IteratorUtils.collect(IteratorUtils.limit(values.iterator(), fun), new ArrayList<>());
    }

    public static <S, T> List<T> map(final List<? extends S> values, final Function<? super S, ? extends T> function) {
        // size and get follow values live and cache nothing, so function runs on every read; set
        // and add keep VirtualList's throwing defaults.
        return new VirtualList<T>() {
            private static final long serialVersionUID = 1L;

            @Override
            public T get(final int index) {
                return function.apply(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public T remove(final int index) {
                // Removes from values and returns the removed element passed through function.
                return function.apply(values.remove(index));
            }

        };
    }

    public static <S, T> List<T> map(final List<S> values, final ProjectionFunction<S, T> function) {
        // Writable view: writes go into values through function.invert, and reads come back
        // through function.apply.
        return new VirtualList<T>() {
            @Override
            public T get(final int index) {
                return function.apply(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public T set(final int index, final T element) {
                final S prev = values.set(index, function.invert(element));
                // A null previous element is returned as null without calling function.
                return null == prev ? null : function.apply(prev);
            }

            @Override
            public void add(final int index, final T element) {
                values.add(index, function.invert(element));
            }

            @Override
            public T remove(final int index) {
                return function.apply(values.remove(index));
            }
        };
    }

    public static <Q> List<Q> produce(final int size, final IntFunction<? extends Q> function) {
        // Fixed-size view whose element i is function.apply(i), computed on every read; size 3
        // with i -> i * i reads as [0, 1, 4].
        return new VirtualList<Q>() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public Q get(final int index) {
                return function.apply(index);
            }
        };
    }

    /**
     * Returns a view of the given range of this {@code List}.
     *
     * @param <T> a T object.
     * @param list a {@link java.util.List} object.
     * @param begin a int.
     * @param end a int.
     * @return a {@link java.util.List} object.
     */
    public static <T> List<T> sublist(final List<T> list, final int begin, final int end) {
        // The range is checked against list.size() before a view is built.
        NativeArrayAllocator.ensureFromTo(list.size(), begin, end);

        // RandomAccess lists get an index-based iterator; other lists are walked with their own
        // ListIterator through SubList.SIterator.
        if (list instanceof RandomAccess) {
            return new RandomSubList<>(list, begin, end);
        }

        return new SubList<>(list, begin, end);
    }

    /**
     * Compares two {@link List}s using a custom predicate.
     *
     * @param <T> type of elements in the list
     * @param a {@code List} to compare
     * @param b {@code List} to compare
     * @param predicate custom fuction to compare values
     * @return {@code true} if and only if the given {@code List}'s have the same
     * size and all values are considered
     * equal by the custom predicate {@link java.util.function.BiPredicate}.
     * @see net.aldadex.assira.collection.lists.ListUtils#compare(List, List,
     * Comparator)
     */
    public static <T> boolean equals(final List<? extends T> a, final List<? extends T> b, final BiPredicate<? super T, ? super T> predicate) {
        // Sizes are compared first, so lists of different length are rejected without calling
        // predicate.
        return a.size() == b.size() && IteratorUtils.equals(a.iterator(), b.iterator(), predicate);
    }

    /**
     * Compares lists element by element using the given comparator.
     *
     * @param <T> a T object.
     * @param a a {@link java.util.List} object.
     * @param b a {@link java.util.List} object.
     * @param cmp a {@link java.util.Comparator} object.
     * @return a int.
     */
    public static <T> int compare(final List<? extends T> a, final List<? extends T> b, final Comparator<? super T> cmp) {
        return IteratorUtils.compare(a.iterator(), b.iterator(), cmp);
    }

    public static <T> Swapper swapper(final List<T> list) {
        // The lambda captures list, so each swap acts on that list as it is when the swap runs.
        return (a, b) -> swap(list, a, b);
    }

    public static <T> void swap(final List<T> list, final int a, final int b) {
        // Reads a before overwriting it, so swapping 0 and 2 in [x, y, z] gives [z, y, x]; equal a
        // and b write the same value back.
        final T t = list.get(a);
        list.set(a, list.get(b));
        list.set(b, t);
    }

    /**
     * Iterates by index through the view's own get, set, add and remove, so every iterator step
     * goes through SubList's begin offset and end bookkeeping.
     */
    private static class RandomSubList<T> extends SubList<T> implements RandomAccess {

        public RandomSubList(final List<T> list, final int begin, final int end) {
            super(list, begin, end);
        }

        @Override
        public ListIterator<T> listIterator(final int offset) {
            return new RandomAccessIterator<T>(offset) {
                @Override
                protected int size() {
                    return RandomSubList.this.size();
                }

                @Override
                protected T get(final int index) {
                    return RandomSubList.this.get(index);
                }

                @Override
                protected void set(final int index, final T value) {
                    RandomSubList.this.set(index, value);
                }

                @Override
                protected void add(final int index, final T value) {
                    RandomSubList.this.add(index, value);
                }

                @Override
                protected void remove(final int index) {
                    RandomSubList.this.remove(index);
                }
            };
        }

    }

    /**
     * Range view over data from begin, inclusive, to end, exclusive; begin stays fixed, while end
     * moves with each insert or removal made through the view or its iterators.
     */
    private static class SubList<T> extends AbstractList<T> implements Serializable {

        private static final long serialVersionUID = 2L;
        protected final List<T> data;
        protected final int begin;
        protected int end;

        public SubList(final List<T> list, final int begin, final int end) {
            this.data = list;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void add(final int index, final T value) {
            data.add(this.begin + index, value);
            this.end++;
        }

        @Override
        public boolean addAll(final int index, final Collection<? extends T> values) {
            if (data.addAll(this.begin + index, values)) {
                // end grows by values.size() only when data reports a change.
                this.end += values.size();
                return true;
            }

            return false;
        }

        @Override
        public T get(final int index) {
            return data.get(this.begin + index);
        }

        @Override
        public T remove(final int index) {
            final T prev = data.remove(this.begin + index);
            this.end--;
            return prev;
        }

        @Override
        public T set(final int index, final T value) {
            return data.set(this.begin + index, value);
        }

        @Override
        public void clear() {
            // super.clear removes through this view's list iterator; end is then set to begin so
            // size() reads 0.
            super.clear();
            end = begin;
        }

        @Override
        public int size() {
            return this.end - this.begin;
        }

        @Override
        public ListIterator<T> listIterator(final int index) {
            return new SIterator(index);
        }

        @Override
        public List<T> subList(final int from, final int to) {
            // Checked against this view's size, and the new view wraps this one, so offsets add
            // up: an inner view from 1 inside an outer one from 2 reads data index 3 as its
            // element 0.
            NativeArrayAllocator.ensureFromTo(size(), from, to);
            return new SubList<>(this, from, to);
        }

        protected final class SIterator implements ListIterator<T> {

            private final ListIterator<T> delegate;

            public SIterator(final int index) {
                // Positions the backing iterator at the absolute index begin + index; the bounds
                // tests below compare absolute indexes.
                this.delegate = data.listIterator(SubList.this.begin + index);
            }

            @Override
            public boolean hasNext() {
                // With begin 2 and end 5, iteration stops once the delegate's next index reaches
                // 5, which gives three elements.
                return delegate.nextIndex() < SubList.this.end;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                return delegate.next();
            }

            @Override
            public boolean hasPrevious() {
                return delegate.previousIndex() >= SubList.this.begin;
            }

            @Override
            public T previous() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }

                return delegate.previous();
            }

            @Override
            public int nextIndex() {
                // Turns the delegate's absolute position back into one relative to the view.
                return delegate.nextIndex() - SubList.this.begin;
            }

            @Override
            public int previousIndex() {
                return delegate.previousIndex() - SubList.this.begin;
            }

            @Override
            public void remove() {
                delegate.remove();
                // Keeps the view's size in step with a removal made through the iterator; add
                // below raises end for the same reason.
                SubList.this.end--;
            }

            @Override
            public void set(final T e) {
                delegate.set(e);
            }

            @Override
            public void add(final T e) {
                delegate.add(e);
                SubList.this.end++;
            }

        }

    }

}
