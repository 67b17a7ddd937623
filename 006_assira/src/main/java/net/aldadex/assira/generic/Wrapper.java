package net.aldadex.assira.generic;

import net.aldadex.assira.reflection.IClass;

/**
 * A readable and writable value of a known type.
 *
 * @param <T> value type
 */
public interface Wrapper<T> {

    T get();

    void set(T value);

    IClass<?> type();

    /**
     * Sets the value and returns the previous one.
     */
    default T replace(T value) {
        // The value is read before it is set. These are two separate calls, so they are not
        // atomic.
        T previous = get();
        set(value);
        return previous;
    }
}
