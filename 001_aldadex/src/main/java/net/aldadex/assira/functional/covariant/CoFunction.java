package net.aldadex.assira.functional.covariant;

/**
 * The inverse of a function from S to T.
 *
 * @param <S> source type
 * @param <T> target type
 */
@FunctionalInterface
public interface CoFunction<S, T> {

    /**
     * Maps a target value back to its source value.
     */
    S invert(T value);
}
