package net.aldadex.assira.reflection;

/**
 * A method call whose result is read on demand.
 *
 * @param <T> result type
 */
@FunctionalInterface
public interface MethodPointer<T> {

    /**
     * Any Exception may escape, checked ones included, so a caller of call() must handle them.
     */
    T call() throws Exception;
}
