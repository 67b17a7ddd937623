package net.aldadex.assira.collection.iterators;

import java.util.Collections;
import java.util.function.Function;

/**
 * Helpers for {@link Iterable}s.
 *
 * @see IteratorUtils
 */
public final class IterableUtils {

    /**
     * No instances; the class only holds static helpers.
     */
    private IterableUtils() {
    }

    /**
     * The iterable itself, or an empty one for null.
     */
    public static <T> Iterable<T> safe(Iterable<T> iterable) {
        return null == iterable ? Collections.emptyList() : iterable;
    }

    /**
     * A live view that reads each element through {@code function}.
     */
    public static <S, T> Iterable<T> map(Iterable<S> iterable, Function<? super S, ? extends T> function) {
        // Each iterator() call asks the source for a fresh iterator, so the view follows later
        // changes. A null iterable throws only at that call.
        return () -> IteratorUtils.map(iterable.iterator(), function);
    }
}
