package net.aldadex.assira.collection.sets;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

import net.aldadex.assira.collection.iterators.IteratorUtils;

/**
 * Helpers for sets.
 */
public final class SetUtils {

    private SetUtils() {
    }

    /**
     * A live view that reads each element of {@code set} through {@code function}. The function
     * must keep distinct elements distinct; size() is the size of the source set. Removal through
     * the iterator reaches the source.
     */
    public static <S, T> Set<T> map(Set<S> set, Function<? super S, ? extends T> function) {
        return new ASet<T>() {

            @Override
            public Iterator<T> iterator() {
                // Each element is mapped when it is read, so the view follows later changes to the
                // source.
                return IteratorUtils.map(set.iterator(), function);
            }

            @Override
            public int size() {
                // This equals the view's size only while the function maps distinct elements to
                // distinct results.
                return set.size();
            }
        };
    }
}
