/*
 * Describes a method or constructor with queries for parameters, return type, declared exceptions
 * and owner, checks against argument lists, and several invocation styles. The $-prefixed defaults
 * forward to invoke, call and apply and cast the result unchecked to whatever type the caller's
 * context infers. A wrong target type therefore fails only where the caller uses the value, with
 * ClassCastException. Each remaining default tests one IAttribute flag.
 */
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;
import java.util.List;

import net.aldadex.assira.functional.special.AnyFunction;

public interface IExecutable extends IElement {

    IExecutables<? extends IExecutable> collect();

    List<IClass<?>> params();

    IClass<?> returns();

    IArguments arguments();

    List<IClass<?>> exceptions();

    IClass<?> parent();

    boolean declares(IArguments arguments);

    boolean declares(IClasses classes);

    boolean declares(IClass<?>... classes);

    boolean declares(Class<?>... classes);

    boolean declares();

    boolean matches(IArguments arguments);

    boolean matches(IClasses classes);

    boolean matches(IClass<?>... classes);

    boolean matches(Class<?>... classes);

    boolean matches();

    boolean accepts(Object... arguments);

    boolean $accepts1(Object... arguments);

    Object invoke();

    Object invoke(Object that);

    Object invoke(Object that, Object... arguments);

    Object call(Object... arguments);

    Object apply(Object[] arguments);

    Object apply(Object that, Object[] arguments);

    /**
     * The cast is unchecked, so T is never verified here; a mismatch appears as ClassCastException
     * at the call site.
     */
    default <T> T $invoke() {
        return (T) invoke();
    }

    default <T> T $invoke(Object that) {
        return (T) invoke(that);
    }

    default <T> T $invoke(Object that, Object... arguments) {
        return (T) invoke(that, arguments);
    }

    default <T> T $call(Object... arguments) {
        return (T) call(arguments);
    }

    /**
     * The varargs become the Object[] argument of apply(Object, Object[]).
     */
    default <T> T $apply(Object that, Object... arguments) {
        return (T) apply(that, arguments);
    }

    AnyFunction<Object> bind(Object that);

    MethodHandle handle();

    <F> F handle(Class<F> type);

    <F> F handle(IClass<F> type);

    IExecutable accessible();

    default boolean isAbstract() {
        return attribute(IAttribute.ABSTRACT);
    }

    default boolean isSynchronized() {
        return attribute(IAttribute.SYNCHRONIZED);
    }

    default boolean isBridge() {
        return attribute(IAttribute.BRIDGE);
    }

    default boolean isNative() { return attribute(IAttribute.NATIVE); }

    default boolean isLambda() { return  attribute(IAttribute.LAMBDA); }

}
