package net.aldadex.assira.generic;

/**
 *
 * @param <S> source data type
 */
public interface Predicate<S> extends Function<Boolean, S> {
}
