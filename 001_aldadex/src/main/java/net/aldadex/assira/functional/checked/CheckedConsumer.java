package net.aldadex.assira.functional.checked;

/**
 * A consumer that may throw a checked exception.
 *
 * @param <T> argument type
 * @param <E> exception type
 */
@FunctionalInterface
public interface CheckedConsumer<T, E extends Exception> {

    void accept(T value) throws E;

    /**
     * Calls {@link #accept(Object)}; its checked exception is rethrown as it is, undeclared.
     */
    default void $accept(T value) {
        try {
            accept(value);
        } catch (Exception cause) {
            // The original exception is thrown, not a wrapper, so callers can still catch it by
            // its own type.
            throw Rethrow.unchecked(cause);
        }
    }
}
