package net.aldadex.assira.functional.checked;

/**
 * A function that may throw a checked exception.
 *
 * @param <T> argument type
 * @param <R> result type
 * @param <E> exception type
 */
@FunctionalInterface
public interface CheckedFunction<T, R, E extends Exception> {

    R apply(T value) throws E;

    /**
     * Calls {@link #apply(Object)}; its checked exception is rethrown as it is, undeclared.
     */
    default R $apply(T value) {
        try {
            return apply(value);
        } catch (Exception cause) {
            // The same exception object is rethrown, and runtime exceptions also pass through
            // unchanged.
            throw Rethrow.unchecked(cause);
        }
    }
}
