package net.aldadex.assira.collection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.functional.covariant.ProjectionFunction;

/**
 * Utility store for {@link java.util.Collection}.<br>
 */
public final class CollectionUtils {

    private CollectionUtils() {}

    /**
     * Get the first element from collection.
     *
     * @param <T> the type of element
     * @param values collection to retrieve the elements from
     *
     * @return the first element from collection (or empty optional)
     */
    public static <T> Optional<T> first(Collection<? extends T> values) {
        return IteratorUtils.first(values.iterator());
    }

    /**
     * Get the first element from collection matching a predicate.
     *
     * @param <T> the type of element
     * @param values collection to retrieve the elements from
     * @param predicate elements filter
     *
     * @return the first matching element from collection (or empty optional)
     */
    public static <T> Optional<T> first(Collection<? extends T> values, Predicate<? super T> predicate) {
        return IteratorUtils.first(values.iterator(), predicate);
    }

    /**
     * Get the last element from collection.
     *
     * @param <T> the type of element
     * @param values collection to retrieve the elements from
     *
     * @return the last element from collection (or empty optional)
     */
    public static <T> Optional<T> last(Collection<? extends T> values) {
        return IteratorUtils.last(values.iterator());
    }

    /**
     * Get the last element from collection matching a predicate.
     *
     * @param <T> the type of element
     * @param values collection to retrieve the elements from
     * @param predicate elements filter
     *
     * @return the last matching element from collection (or empty optional)
     */
    public static <T> Optional<T> last(Collection<? extends T> values, Predicate<? super T> predicate) {
        return IteratorUtils.last(values.iterator(), predicate);
    }

    /**
     * A live view: changes to values show through. size() walks the whole filter on every call.
     */
    public static <T> Collection<T> filter(Collection<? extends T> values, Predicate<? super T> predicate) {
        return new ACollection<T>() {

            @Override
            public Iterator<T> iterator() {
                return IteratorUtils.filter(values.iterator(), predicate);
            }

            @Override
            public int size() {
                return IteratorUtils.size(iterator());
            }

            @Override
            public boolean contains(Object value) {
                // The cast is unchecked, so a value of another type reaches the predicate as it
                // is. Membership is checked only after the predicate passes.
                return predicate.test((T) value) && values.contains(value);
            }
        };
    }

    /**
     * A live, read-only view. size() is the source size even when the function maps several
     * elements to equal results.
     */
    public static <S, T> Collection<T> map(Collection<? extends S> values, Function<? super S, ? extends T> function) {
        return new ACollection<T>() {

            @Override
            public Iterator<T> iterator() {
                return IteratorUtils.map(values.iterator(), function);
            }

            @Override
            public int size() {
                return values.size();
            }
        };
    }

    /**
     * A live view whose add, remove and contains map values back to the source through invert.
     */
    public static <S, T> Collection<T> map(Collection<S> values, ProjectionFunction<S, T> function) {
        return new ACollection<T>() {

            @Override
            public Iterator<T> iterator() {
                return IteratorUtils.map(values.iterator(), function);
            }

            @Override
            public int size() {
                return values.size();
            }

            @Override
            public boolean remove(Object value) {
                Object v;
                try {
                    v = function.invert((T) value);
                } catch(ClassCastException _e) {
                    return false;
                }
                return values.remove(v);
            }

            @Override
            public boolean add(T value) {
                // Unlike remove and contains, add lets a ClassCastException from invert propagate.
                return values.add(function.invert(value));
            }

            @Override
            public boolean contains(Object value) {
                Object v;
                try {
                    v = function.invert((T) value);
                } catch(ClassCastException _e) {
                    return false;
                }
                return values.contains(v);
            }

        };
    }

    /**
     * Check if two collection have the same elements (regardless of order)
     *
     * @param a first collections
     * @param b second collection
     *
     * @return true if they are of the same size and hold exactly the same elements, false otherwise
     */
    public static <T> boolean equivalent(Collection<? extends T> a, Collection<? extends T> b) {
        // Collections of different sizes cannot hold the same elements.
        if(a.size() != b.size()) {
            return false;
        }

        // a set allows a direct membership check
        if(a instanceof Set) {
            return a.containsAll(b) && b.containsAll(a);
        }
        if(b instanceof Set) {
            return b.containsAll(a) && a.containsAll(b);
        }

        // Either side's equals may recognise the other, so both directions are tried before
        // sorting.
        if(a.equals(b) || b.equals(a)) {
            return true;
        }

        Object[] asort = a.toArray();
        Object[] bsort = b.toArray();

        // Sorting needs mutually Comparable elements. Otherwise ClassCastException is thrown, and
        // a null element throws NullPointerException.
        Arrays.sort(asort);
        Arrays.sort(bsort);

        // The comparison is element-wise after sorting, so duplicate counts matter: [1,1,2] and
        // [1,2,2] are not equivalent.
        return Arrays.equals(asort, bsort);
    }

}
