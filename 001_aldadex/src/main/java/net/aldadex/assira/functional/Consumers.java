package net.aldadex.assira.functional;

import java.io.Serializable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.experimental.UtilityClass;

/**
 * Set of consumers with custom signatures.
 *
 * @see Consumer
 * @see Runnable
 * @see BiConsumer
 */
@UtilityClass
public class Consumers {

    /**
     * Represents a consumer of values and index number.
     *
     * @param <U> value type
     */
    @SuppressWarnings("checkstyle:declarationorder")
    public interface EachConsumer<U> extends Serializable {

        /**
         * Performs this operation on the given arguments.
         *
         * @param index the index number
         * @param value the value to consume
         */
        void apply(int index, U value);
    }

    /**
     * Represents a four parameter operation with no explicit return.
     *
     * @param <A> the type of the first argument to the consumer
     * @param <B> the type of the second argument to the consumer
     * @param <C> the type of the third argument to the consumer
     * @param <D> the type of the fourth argument to the consumer
     */
    public interface Consumer4<A, B, C, D> extends Serializable {

        /**
         * Performs this operation on the given arguments.
         *
         * @param a the first value to consume
         * @param b the second value to consume
         * @param c the third value to consume
         * @param d the fourth value to consume
         */

        void accept(A a, B b, C c, D d);
    }

    /**
     * Represents a three parameter operation with no explicit return.
     *
     * @param <A> the type of the first argument to the consumer
     * @param <B> the type of the second argument to the consumer
     * @param <C> the type of the third argument to the consumer
     */
    public interface Consumer3<A, B, C> extends Serializable {

        /**
         * Performs this operation on the given arguments.
         *
         * @param a the first value to consume
         * @param b the second value to consume
         * @param c the third value to consume
         */
        void accept(A a, B b, C c);
    }

    /**
     * Represents an operation with two arguments and no result.
     *
     * @param <A> the type of the first argument to the operation
     * @param <B> the type of the second argument to the operation
     */
    public interface Consumer2<A, B> extends BiConsumer<A, B>, Serializable {

        /**
         * Consumes the parameters.
         *
         * @param p0 first parameter
         * @param p1 second parameter
         */
        @Override
        void accept(A p0, B p1);
    }

    /**
     * Represents an operation with one parameter and no result.
     *
     * @param <A> the type of the input value to the operation
     */

    public interface Consumer1<A> extends Consumer<A>, Serializable {

        /**
         * Consumes the parameter.
         */
        @Override
        void accept(A p0);
    }

    /**
     * Represents an operation with no parameter and no result.
     *
     */
    public interface Consumer0 extends Runnable, Serializable {

        /**
         * Performs the operation.
         */
        void accept();

        /**
         * Calls {@link #accept()}.
         */
        @Override
        default void run() {
            // This lets a Consumer0 be passed wherever a Runnable is expected.
            accept();
        }
    }
}
