package net.aldadex.assira.functional.covariant;

import java.io.Serializable;
import java.util.function.Function;

/**
 * A function from S to T together with its inverse.
 *
 * @param <S> source type
 * @param <T> target type
 */
public interface ProjectionFunction<S, T> extends Function<S, T>, CoFunction<S, T> {

    /**
     * The two functions are paired without checking that one inverts the other, and the result
     * delegates each call.
     */
    static <S, T> ProjectionFunction<S, T> produce(Function<S, T> function, CoFunction<S, T> inverse) {
        /*
         * A local class, so the result is Serializable where both functions are.
         */
        class Projection implements ProjectionFunction<S, T>, Serializable {

            @Override
            public T apply(S value) {
                return function.apply(value);
            }

            @Override
            public S invert(T value) {
                return inverse.invert(value);
            }
        }
        return new Projection();
    }
}
