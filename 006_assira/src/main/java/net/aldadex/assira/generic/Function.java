package net.aldadex.assira.generic;

import java.io.Serializable;

/**
 *
 * @param <T> target data type
 * @param <S> source data type
 */
public interface Function<T, S> extends Serializable {
    /**
     * Applies mapping function to a given source argument.
     *
     * @param source source value
     * @return a value derived from the input argument
     */
    T apply(S source);
}
