/*
 * Constructor query that redeclares each filter inherited from IExecutables with the narrower
 * return type IConstructors<T>. A chain such as require(...).discard(...).accessible() therefore
 * keeps T and can end in reflective() to get the raw constructors.
 */
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;

/**
 * Constructor query; every override narrows the result to IConstructors so chained filters keep
 * the constructed type.
 *
 * @param <T> constructed type
 */
public interface IConstructors<T> extends IExecutables<IConstructor<T>> {

    @Override
    IConstructors<T> require(Predicate<? super IConstructor<T>> pred);

    @Override
    IConstructors<T> require(IAnnotations ann);

    @Override
    IConstructors<T> require(Class<? extends Annotation> ann);

    @Override
    IConstructors<T> require(IAttribute modifiers);

    @Override
    IConstructors<T> require(IAttributes modifiers);

    @Override
    IConstructors<T> require(String name);

    /**
     * The IClass and IArguments overloads compare against a single type or a whole argument list.
     */
    @Override
    IConstructors<T> require(IClass<?> compares);

    @Override
    IConstructors<T> require(IArguments compares);

    /**
     * Filters on the number of arguments; for example, require(2) concerns two-argument
     * constructors.
     */
    @Override
    IConstructors<T> require(int arity);

    /**
     * Each discard mirrors the require of the same argument type above, with the same narrowed
     * return.
     */
    @Override
    IConstructors<T> discard(Predicate<? super IConstructor<T>> pred);

    @Override
    IConstructors<T> discard(IAnnotations ann);

    @Override
    IConstructors<T> discard(Class<? extends Annotation> ann);

    @Override
    IConstructors<T> discard(IAttribute modifiers);

    @Override
    IConstructors<T> discard(IAttributes modifiers);

    @Override
    IConstructors<T> discard(String name);

    @Override
    IConstructors<T> discard(IClass<?> compares);

    @Override
    IConstructors<T> discard(IArguments compares);

    @Override
    IConstructors<T> discard(int arity);

    /**
     * matches takes argument types, while accepts takes argument values; both keep the narrowed
     * query type.
     */
    @Override
    IConstructors<T> matches(IClasses compares);

    @Override
    IConstructors<T> accepts(Object... args);

    /**
     * Keeps the IConstructors type, so that reflective() can still follow in the chain.
     */
    @Override
    IConstructors<T> accessible();

    /**
     * Underlying java.lang.reflect.Constructor objects of the elements still in the query.
     */
    CQuery<Constructor<T>> reflective();
}
