package net.aldadex.assira.functional.covariant;

import java.io.Serializable;
import java.util.function.IntUnaryOperator;

/**
 * A function from int to int together with its inverse.
 */
public interface IntProjectionFunction extends IntUnaryOperator, IntCoFunction {

    /**
     * Same as applyAsInt, under the name ProjectionFunction uses.
     */
    default int apply(int value) {
        return applyAsInt(value);
    }

    /**
     * Each call returns a new object that delegates to both functions; nothing checks that one
     * inverts the other.
     */
    static IntProjectionFunction produce(IntUnaryOperator function, IntCoFunction inverse) {
        /*
         * A local class, so the result is Serializable where both functions are.
         */
        class Projection implements IntProjectionFunction, Serializable {

            @Override
            public int applyAsInt(int value) {
                return function.applyAsInt(value);
            }

            @Override
            public int invert(int value) {
                return inverse.invert(value);
            }
        }
        return new Projection();
    }
}
