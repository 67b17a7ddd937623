package net.aldadex.assira.functional.special;

import java.io.Serializable;

import net.aldadex.assira.functional.Functions.Function0;
import net.aldadex.assira.functional.Functions.Function1;
import net.aldadex.assira.functional.Functions.Function2;
import net.aldadex.assira.functional.Functions.Function3;
import net.aldadex.assira.functional.Functions.Function4;

/**
 * A function of a variable argument list.
 *
 * @param <R> result type
 */
@FunctionalInterface
public interface AnyFunction<R> extends Serializable {

    R apply(Object... args);

    default R call(Object... args) {
        return apply(args);
    }

    /**
     * Default refuses binding; functions that support a bound receiver override this together
     * with unbinded.
     */
    default AnyFunction<R> bind(Object that) {
        throw new UnsupportedOperationException("Bind is not supported by: " + this.getClass().getName());
    }

    default boolean unbinded() {
        return false;
    }

    /**
     * Any argument list is accepted by default.
     */
    default boolean matches(Object... arguments) {
        return true;
    }

    /**
     * The argument at the index, or null where fewer arguments are given.
     */
    private static <A> A arg(Object[] args, int index) {
        @SuppressWarnings("unchecked")
        A value = args != null && index < args.length ? (A) args[index] : null;
        return value;
    }

    /*
     * The from methods ignore extra arguments and pass null for missing ones.
     */

    static <R> AnyFunction<R> from(Function0<R> function) {
        // The argument array is ignored entirely.
        return args -> function.apply();
    }

    static <A, R> AnyFunction<R> from(Function1<A, R> function) {
        return args -> function.apply(arg(args, 0));
    }

    static <A, B, R> AnyFunction<R> from(Function2<A, B, R> function) {
        // For example, call(6) passes 6 and null, and call(6, 7, 99) drops the 99.
        return args -> function.apply(arg(args, 0), arg(args, 1));
    }

    static <A, B, C, R> AnyFunction<R> from(Function3<A, B, C, R> function) {
        return args -> function.apply(arg(args, 0), arg(args, 1), arg(args, 2));
    }

    static <A, B, C, D, R> AnyFunction<R> from(Function4<A, B, C, D, R> function) {
        return args -> function.apply(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3));
    }

    /*
     * The toFunction methods return null for a null function.
     */

    static <R> Function0<R> toFunction0(AnyFunction<R> function) {
        return function == null ? null : () -> function.apply();
    }

    static <R> Function1<Object, R> toFunction1(AnyFunction<R> function) {
        // a is typed Object, so even an array argument is wrapped as one element rather than
        // spread into the argument list.
        return function == null ? null : a -> function.apply(a);
    }

    static <R> Function2<Object, Object, R> toFunction2(AnyFunction<R> function) {
        return function == null ? null : (a, b) -> function.apply(a, b);
    }

    static <R> Function3<Object, Object, Object, R> toFunction3(AnyFunction<R> function) {
        return function == null ? null : (a, b, c) -> function.apply(a, b, c);
    }

    static <R> Function4<Object, Object, Object, Object, R> toFunction4(AnyFunction<R> function) {
        return function == null ? null : (a, b, c, d) -> function.apply(a, b, c, d);
    }
}
