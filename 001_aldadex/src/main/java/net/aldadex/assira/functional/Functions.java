package net.aldadex.assira.functional;

import java.io.Serializable;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

/**
 * Set of functions with custom signatures.
 *
 * @see Supplier
 * @see Function
 * @see BiFunction
 */
@UtilityClass
public class Functions {

    /**
     * Represents a function of a value and its index number.
     *
     * @param <T> value type
     * @param <R> result type
     */
    public interface EachFunction<T, R> extends Serializable {

        /**
         * Applies this function to the given arguments.
         *
         * @param index the index number
         * @param value the value
         * @return the function result
         */
        R apply(int index, T value);
    }

    /**
     * Represents a function of four arguments.
     */
    public interface Function4<A, B, C, D, R> extends Serializable {

        /**
         * Every type here is Serializable, so a lambda given one of these types can be serialized
         * when the values it captures can be.
         */
        R apply(A a, B b, C c, D d);
    }

    /**
     * Represents a function of three arguments.
     */
    public interface Function3<A, B, C, R> extends Serializable {

        R apply(A a, B b, C c);
    }

    /**
     * Represents a function of two arguments.
     */
    public interface Function2<A, B, R> extends BiFunction<A, B, R>, Serializable {

        /**
         * This is the same method as BiFunction.apply, so one lambda implements both.
         */
        @Override
        R apply(A a, B b);
    }

    /**
     * Represents a function of one argument.
     */
    public interface Function1<A, R> extends Function<A, R>, Serializable {

        @Override
        R apply(A a);
    }

    /**
     * Represents a function with no argument.
     */
    public interface Function0<R> extends Supplier<R>, Serializable {

        /**
         * Function0 names its method apply, unlike Supplier; get forwards to it, so a lambda
         * implements apply.
         */
        R apply();

        /**
         * Calls {@link #apply()}, so a Function0 can be passed wherever a Supplier is expected.
         */
        @Override
        default R get() {
            return apply();
        }
    }
}
