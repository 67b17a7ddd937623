/*
 * Static helpers over IntList. They cover first and last lookups (whole list, by predicate, or
 * within a range), filtering into a new IntArrayList, and lazy mapped views that compute values on
 * each read and forward removals to the source. They also cover an index-computed virtual list,
 * sublist views that keep random access when the source has it, and element swapping. The views
 * hold no copies, so they reflect later changes to the source list.
 */
package net.aldadex.assira.collection.lists;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

import net.aldadex.assira.collection.IntCollectionUtils;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.collection.iterators.IntListIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIntIterator;
import net.aldadex.assira.functional.covariant.IntProjectionFunction;

public final class IntListUtils {

    private IntListUtils() {
    }

    public static int first(final IntList values) {
        if (values.isEmpty()) {
            throw new NoSuchElementException();
        }

        return values.getInt(0);
    }

    public static int first(final IntList values, final IntPredicate predicate) {
        return IntCollectionUtils.first(values, predicate);
    }

    public static int first(final IntList values, int begin, int end, final IntPredicate predicate) {
        // Searches a subList view, so the result is a matching value, not an index; the bounds are
        // checked by the list's own subList.
        return first(values.subList(begin, end), predicate);
    }

    public static int last(final IntList values) {
        if (values.isEmpty()) {
            throw new NoSuchElementException();
        }

        return values.getInt(values.size() - 1);
    }

    public static int last(final IntList values, final IntPredicate predicate) {
        // Starts the iterator past the last element and walks backward, returning the first match
        // from the end, or throwing NoSuchElementException when none matches.
        final IntListIterator iterator = values.listIterator(values.size());

        while (iterator.hasPrevious()) {
            int v = iterator.previousInt();
            if (predicate.test(v)) {
                return v;
            }
        }

        throw new NoSuchElementException();
    }

    public static int last(final IntList values, int begin, int end, final IntPredicate predicate) {
        return last(values.subList(begin, end), predicate);
    }

    public static IntList filter(final IntList values, final IntPredicate predicate) {
        // Copies matching values in order into a new IntArrayList and reads the source by index,
        // so the cost depends on the source's getInt.
        IntList ret = new IntArrayList();
        int n = values.size();

        for (int i = 0; i < n; i++) {
            int v = values.getInt(i);
            if (predicate.test(v)) {
                ret.add(v);
            }
        }

        return ret;
    }

    public static <T> List<T> map(IntList values, IntFunction<? extends T> function) {
        // Lazy view: each get applies the function to the current source element, size follows the
        // source, and remove deletes from the source and returns the mapped removed value.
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

    public static IntList map(final IntList values, final IntUnaryOperator function) {
        // Read-only mapped view apart from removal: add and set throw, while removeInt deletes
        // from the source and returns the mapped value.
        return new AIntList() {

            private static final long serialVersionUID = 1L;

            @Override
            public int getInt(int index) {
                return function.applyAsInt(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public void add(int index, int k) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int removeInt(int index) {
                return function.applyAsInt(values.removeInt(index));
            }

            @Override
            public int set(int index, int k) {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static <R> IntList map(final IntList values, final IntProjectionFunction function) {
        // Two-way mapped view: values written through set or add are passed through
        // function.invert before they are stored, and reads apply applyAsInt, so set returns the
        // mapped previous value.
        return new AIntList() {

            private static final long serialVersionUID = 1L;

            @Override
            public int getInt(int index) {
                return function.applyAsInt(values.get(index));
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public int set(int index, int element) {
                return function.applyAsInt(values.set(index, function.invert(element)));
            }

            @Override
            public void add(int index, int element) {
                values.add(index, function.invert(element));
            }

            @Override
            public int removeInt(int index) {
                return function.applyAsInt(values.remove(index));
            }
        };
    }

    public static IntList produce(final int size, final IntUnaryOperator function) {
        // Stores nothing: getInt(i) computes function(i) on each call, and the size is fixed when
        // the list is created.
        return new IntVirtualList() {

            private static final long serialVersionUID = 1L;

            @Override
            public int size() {
                return size;
            }

            @Override
            public int getInt(int index) {
                return function.applyAsInt(index);
            }
        };
    }

    public static IntList sublist(final IntList list, int begin, int end) {
        // Bounds are validated before a view is made, and a RandomAccess source gets a view that
        // also implements RandomAccess and iterates by index.
        NativeArrayAllocator.ensureFromTo(list.size(), begin, end);

        if (list instanceof RandomAccess) {
            return new RandomSubList(list, begin, end);
        }

        return new AIntList.SubList(list, begin, end);
    }

    public static Swapper swapper(IntList list) {
        return (a, b) -> swap(list, a, b);
    }

    public static void swap(IntList list, int a, int b) {
        // The first value is saved before it is overwritten; when a == b the same value is written
        // back.
        int t = list.getInt(a);
        list.set(a, list.getInt(b));
        list.set(b, t);
    }

    /**
     * Sublist whose list iterator works by index through its own size, get, set, add and remove,
     * so cursor moves cost one indexed access each.
     */
    private static class RandomSubList extends AIntList.SubList implements RandomAccess {

        private static final long serialVersionUID = 1L;

        public RandomSubList(IntList list, int begin, int end) {
            super(list, begin, end);
        }

        @Override
        public IntListIterator listIterator(int offset) {
            return new RandomAccessIntIterator(offset) {

                @Override
                protected int size() {
                    return RandomSubList.this.size();
                }

                @Override
                protected int get(int index) {
                    return RandomSubList.this.get(index);
                }

                @Override
                protected void set(int index, int value) {
                    RandomSubList.this.set(index, value);
                }

                @Override
                protected void add(int index, int value) {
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
