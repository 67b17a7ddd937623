package net.aldadex.assira.functional.checked;

/**
 * A supplier that may throw a checked exception.
 *
 * @param <T> result type
 * @param <E> exception type
 */
@FunctionalInterface
public interface CheckedSupplier<T, E extends Exception> {

    T get() throws E;

    /**
     * Calls {@link #get()}; its checked exception is rethrown as it is, undeclared.
     */
    default T $get() {
        try {
            return get();
        } catch (Exception cause) {
            // There is no wrapping: the caller sees the exact exception get threw.
            throw Rethrow.unchecked(cause);
        }
    }
}
