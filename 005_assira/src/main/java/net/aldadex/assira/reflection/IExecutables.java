/*
 * Declares a filterable collection of executables that keeps its element type T through each
 * filter, so require and discard calls chain without casts. Each of the nine require overloads has
 * a discard twin that takes the same kind of argument: predicate, annotations, annotation class,
 * attribute or attributes, name, class, arguments or arity. Aggregate views return the return and
 * parent types as IClasses, the method handles as a CQuery, and one AnyFunction dispatcher.
 */
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.special.AnyFunction;

public interface IExecutables<T extends IExecutable> extends IElements<T> {

    IExecutables<T> require(Predicate<? super T> pred);

    IExecutables<T> require(IAnnotations ann);

    IExecutables<T> require(Class<? extends Annotation> ann);

    IExecutables<T> require(IAttribute modifiers);

    IExecutables<T> require(IAttributes modifiers);

    IExecutables<T> require(String name);

    IExecutables<T> require(IClass<?> compares);

    IExecutables<T> require(IArguments compares);

    IExecutables<T> require(int arity);

    IExecutables<T> discard(Predicate<? super T> pred);

    IExecutables<T> discard(IAnnotations ann);

    IExecutables<T> discard(Class<? extends Annotation> ann);

    IExecutables<T> discard(IAttribute modifiers);

    IExecutables<T> discard(IAttributes modifiers);

    IExecutables<T> discard(String name);

    IExecutables<T> discard(IClass<?> compares);

    IExecutables<T> discard(IArguments compares);

    IExecutables<T> discard(int arity);

    IExecutables<T> matches(IClasses compares);

    IExecutables<T> accepts(Object... args);

    IClasses returns();

    @Override
    IClasses parent();

    CQuery<MethodHandle> handle();

    AnyFunction<Object> dispatcher();

    IExecutables<T> accessible();
}
