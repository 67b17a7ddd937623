package net.aldadex.assira.functional;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.functional.special.AnyFunction;

/**
 * Utility methods related to the {@link Function}, its variations and subtypes.
 *
 */
@UtilityClass
public class FunctionUtils {

    /**
     * Cast raw {@link Supplier} to {@link Functions.Function0}.
     *
     * @param function functional object
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link Supplier}
     */

    public static <R> Functions.Function0<R> raw(Supplier<?> function) {

        // This is an unchecked cast; the real type of the results is only checked where they are
        // used.
        Supplier<R> ready = Supplier.class.cast(function);

        return ready::get;
    }

    /**
     * Cast raw {@link Function} to {@link Functions.Function1}.
     *
     * @param function functional object
     * @param <T>      first argument type
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link Function}
     */

    public static <T, R> Functions.Function1<T, R> raw(Function<?, ?> function) {

        Function<T, R> ready = Function.class.cast(function);

        return ready::apply;
    }

    /**
     * Cast raw {@link java.util.function.BiFunction} to {@link Functions.Function2}.
     *
     * @param function functional object
     * @param <T>      first argument type
     * @param <U>      second argument type
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link java.util.function.BiFunction}
     */

    public static <T, U, R> Functions.Function2<T, U, R> raw(BiFunction<?, ?, ?> function) {

        BiFunction<T, U, R> ready = BiFunction.class.cast(function);

        return ready::apply;
    }

    /**
     * Cast raw {@link Functions.Function3} to {@link Functions.Function3}.
     *
     * @param function functional object
     * @param <A>      first argument type
     * @param <B>      second argument type
     * @param <C>      thrid argument type
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link Functions.Function3}
     */

    public static <A, B, C, R> Functions.Function3<A, B, C, R> raw(Functions.Function3<?, ?, ?, ?> function) {

        return Functions.Function3.class.cast(function);
    }

    /**
     * Cast raw {@link Functions.Function4} to {@link Functions.Function4}.
     *
     * @param function functional object
     * @param <A>      first argument type
     * @param <B>      second argument type
     * @param <C>      thrid argument type
     * @param <D>      fourth argument type
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link Functions.Function4}
     */

    public static <A, B, C, D, R> Functions.Function4<A, B, C, D, R> raw(Functions.Function4<?, ?, ?, ?, ?> function) {

        return Functions.Function4.class.cast(function);
    }

    /**
     * Cast raw {@link AnyFunction} to {@link AnyFunction}.
     *
     * @param function functional object
     * @param <R>      return type
     *
     * @return casted function
     *
     * @throws ClassCastException not {@link AnyFunction}
     */

    public static <R> AnyFunction<R> rawAny(AnyFunction<?> function) {

        return AnyFunction.class.cast(function);
    }

    /**
     * Cast raw {@link Optional} to {@link Optional}. Allows to use both {@link Optional} and raw nullable value.
     *
     * @param result functional result
     * @param <R>    return type
     *
     * @return casted result
     *
     * @throws ClassCastException not {@link Optional}
     */

    public static <R> Optional<R> rawOptional(Object result) {

        // An Optional passes through unchanged; any other value, null included, is wrapped, so
        // null becomes Optional.empty().
        return Optional.class.cast(result instanceof Optional ? result : Optional.ofNullable(result));
    }

    /**
     * Create function that tries to cast its argument to the given type and delegate it to the given function. If cast
     * would fail returns null.
     *
     * @param argument type of accepted arguments
     * @param function function that accepts only given type
     * @param <T>      the type of the input to the operation
     * @param <R>      the type of the result of the operation
     *
     * @return casted function
     */
    public static <T, R> Functions.Function1<? extends T, R> castArgument(Class<T> argument,
                                                                          final Function<? super T, R> function) {

        // Arguments of other types, null included, give null instead of a ClassCastException.
        return (input) -> argument.isInstance(input) ? function.apply(argument.cast(input)) : null;
    }

    /**
     * Create function that invokes the given function and if its result is nullable return given default value.
     *
     * @param function function that accepts only given type
     * @param other    default value for nullable result
     * @param <T>      the type of the input to the operation
     * @param <R>      the type of the result of the operation
     *
     * @return wrapped function
     */
    public static <T, R> Functions.Function1<T, R> withDefault(Function<T, R> function, final R other) {

        // The default replaces only a null result; a non-null result is returned as it is.
        return (arg) -> Optional.ofNullable(function.apply(arg)).orElse(other);
    }

    /**
     * Create function that invokes the given function and returns nullable result. In case the result is Optional
     * empty, return given default value.
     *
     * @param function function that accepts only given type
     * @param other    default value for empty Optional
     * @param <T>      the type of the input to the operation
     * @param <R>      the type of the result of the operation
     *
     * @return wrapped function
     */
    public static <T, R> Functions.Function1<T, R> withOptional(Function<T, Optional<R>> function, final R other) {

        // The wrapped function must not return null, because orElse would then be called on null.
        return (arg) -> function.apply(arg).orElse(other);
    }

    /**
     * Wraps {@link Consumer} to function with the same signature and semantic but that returns consumed parameter.
     *
     * @param consumer consumer
     * @param <T>      the type of the input to the operation
     *
     * @return consumer that returns consumed parameter
     */
    public static <T> Functions.Function1<? super T, T> asFunction(final Consumer<? super T> consumer) {

        return (input) -> {
            consumer.accept(input);
            // The same input is returned after the consumer runs, so calls can be chained.
            return input;
        };
    }

    /**
     * Wraps {@link Supplier} to function that ignores its argument.
     *
     * @param supplier supplier
     * @param <T>      the type of the result of the operation
     *
     * @return function that returns supplied value
     */
    public static <T> Functions.Function1<Object, T> asFunction(final Supplier<T> supplier) {

        // The argument is ignored, and the supplier runs again on every call.
        return (input) -> supplier.get();
    }

    /**
     * Wraps {@link Consumers.EachConsumer} to function with the same signature and semantic but that returns consumed
     * parameter.
     *
     * @param consumer each consumer
     * @param <T>      the type of the input to the operation
     *
     * @return consumer that returns consumed parameter
     */
    public static <T> Functions.EachFunction<? super T, T> asEachFunction(final Consumers.EachConsumer<? super T>
                                                                                  consumer) {

        return (index, value) -> {
            consumer.apply(index, value);
            return value;
        };
    }

    /**
     * Returns a composed function that first applies the mapper to its input, and then applies the given
     * function to the result.
     *
     * @param function function to compose
     * @param mapper1  input mapper
     * @param <R>      the type of result
     * @param <A1>     the type of the result of {@code mapper1} function
     * @param <V1>     new function input type
     *
     * @return function composition
     */
    public static <R, A1, V1> Functions.Function1<V1, R> compose(Function<A1, R> function,
                                                                 Function<V1, A1> mapper1) {

        return input -> function.apply(mapper1.apply(input));
    }

    /**
     * Returns a composed function that first applies the mappers to its input, and then applies the given
     * function to the results.
     *
     * @param function function to compose
     * @param mapper1  first input mapper
     * @param mapper2  second input mapper
     * @param <R>      the type of result
     * @param <A1>     the type of the result of {@code mapper1} function
     * @param <A2>     the type of the result of {@code mapper2} function
     * @param <V>      new function input type
     *
     * @return function composition
     */
    public static <R, A1, A2, V> Functions.Function1<V, R> compose(BiFunction<A1, A2, R> function,
                                                                   Function<V, A1> mapper1,
                                                                   Function<V, A2> mapper2) {

        // The mappers run left to right, each once per call, before the function is applied.
        return arg -> function.apply(mapper1.apply(arg), mapper2.apply(arg));
    }

    /**
     * Returns a composed function that first applies the mappers to its input, and then applies the given
     * function to the results.
     *
     * @param function function to compose
     * @param mapper1  first input mapper
     * @param mapper2  second input mapper
     * @param mapper3  third input mapper
     * @param <R>      the type of result
     * @param <A1>     the type of the result of {@code mapper1} function
     * @param <A2>     the type of the result of {@code mapper2} function
     * @param <A3>     the type of the result of {@code mapper3} function
     * @param <V>      new function input type
     *
     * @return function composition
     */
    public static <R, A1, A2, A3, V> Functions.Function1<V, R> compose(Functions.Function3<A1, A2, A3, R> function,
                                                                       Function<V, A1> mapper1,
                                                                       Function<V, A2> mapper2,
                                                                       Function<V, A3> mapper3) {

        return arg -> function.apply(mapper1.apply(arg), mapper2.apply(arg), mapper3.apply(arg));
    }

    /**
     * Returns a composed function that first applies the mappers to its input, and then applies the given
     * function to the results.
     *
     * @param function function to compose
     * @param mapper1  first input mapper
     * @param mapper2  second input mapper
     * @param mapper3  third input mapper
     * @param mapper4  fourth input mapper
     * @param <R>      the type of result
     * @param <A1>     the type of the result of {@code mapper1} function
     * @param <A2>     the type of the result of {@code mapper2} function
     * @param <A3>     the type of the result of {@code mapper3} function
     * @param <A4>     the type of the result of {@code mapper4} function
     * @param <V>      new function input type
     *
     * @return function composition
     */
    public static <R, A1, A2, A3, A4, V> Functions.Function1<V, R> compose(Functions.Function4<A1, A2, A3, A4, R>
                                                                                   function,
                                                                           Function<V, A1> mapper1,
                                                                           Function<V, A2> mapper2,
                                                                           Function<V, A3> mapper3,
                                                                           Function<V, A4> mapper4) {

        return arg -> function.apply(mapper1.apply(arg), mapper2.apply(arg), mapper3.apply(arg), mapper4.apply(arg));
    }
}
