package net.aldadex.assira.generic;

/**
 *
 * @param <T> target data type
 * @param <S> source data type
 */
public interface BiFunction<T, S> extends Function<T, S>, CoFunction<T, S> {
}
