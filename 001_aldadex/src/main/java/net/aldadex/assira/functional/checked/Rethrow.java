package net.aldadex.assira.functional.checked;

/**
 * Rethrows a checked exception of a checked function without declaring it.
 */
final class Rethrow {

    private Rethrow() {
    }

    @SuppressWarnings("unchecked")
    static <X extends Exception> RuntimeException unchecked(Exception cause) throws X {
        // This never returns; X is erased, so any exception leaves undeclared.
        throw (X) cause;
    }
}
