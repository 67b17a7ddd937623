/*
 * Identity mapping both ways: apply and inverse return their argument unchanged.
 */
package net.aldadex.assira.generic;

public class IdentFunction<T> implements BiFunction<T, T> {

    @Override
    public T apply(T source) {
        return source;
    }

    @Override
    public T inverse(T value) {
        return value;
    }
}
