/*
 * Declares an executable element: its parent class, its parameter, return and exception types,
 * signature checks, invocation, binding to a receiver, method-handle access and modifier flags.
 * The checks come in two families, declares and matches, and each family is overloaded for
 * IArguments, IClasses, IClass varargs, Class varargs and no argument. Each call form exists
 * twice: once returning Object, and once, marked Meta.Unsafe, returning a type the caller chooses.
 */
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;
import java.util.List;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.functional.special.AnyFunction;

public interface IExecutable extends IElement {

    @Override
    IExecutables<? extends IExecutable> collect();

    @Override
    IClass<?> parent();

    List<IClass<?>> params();

    IClass<?> returns();

    IArguments arguments();

    List<IClass<?>> exceptions();

    boolean declares(IArguments compares);

    boolean declares(IClasses compares);

    boolean declares(IClass<?>... compares);

    boolean declares(Class<?>... compares);

    boolean declares();

    boolean matches(IArguments compares);

    boolean matches(IClasses compares);

    boolean matches(IClass<?>... compares);

    boolean matches(Class<?>... compares);

    boolean matches();

    boolean accepts(Object... args);

    boolean $accepts1(Object... args);

    Object invoke();

    Object invoke(Object self);

    Object invoke(Object self, Object... args);

    Object call(Object... args);

    Object apply(Object[] args);

    Object apply(Object self, Object[] args);

    /**
     * T is inferred at the call site, so assigning the result to the wrong type compiles but fails
     * with ClassCastException where the value is used.
     */
    @Meta.Unsafe
    <T> T $invoke();

    @Meta.Unsafe
    <T> T $invoke(Object self);

    @Meta.Unsafe
    <T> T $invoke(Object self, Object... args);

    @Meta.Unsafe
    <T> T $call(Object... args);

    @Meta.Unsafe
    <T> T $apply(Object[] args);

    @Meta.Unsafe
    <T> T $apply(Object self, Object[] args);

    AnyFunction<Object> bind(Object self);

    MethodHandle handle();

    <F> F handle(Class<F> type);

    <F> F handle(IClass<F> type);

    IExecutable accessible();

    boolean isAbstract();

    boolean isSynchronized();

    boolean isBridge();

    boolean isNative();

    boolean isLambda();
}
