package net.aldadex.assira.functional.checked;

/**
 * A runnable that may throw a checked exception.
 *
 * @param <E> exception type
 */
@FunctionalInterface
public interface CheckedRunnable<E extends Exception> {

    void run() throws E;

    /**
     * Calls {@link #run()}; its checked exception is rethrown as it is, undeclared.
     */
    default void $run() {
        try {
            run();
        } catch (Exception cause) {
            // Runtime exceptions thrown by run are also caught and rethrown unchanged.
            throw Rethrow.unchecked(cause);
        }
    }
}
