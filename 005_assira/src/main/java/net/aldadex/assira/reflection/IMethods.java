/*
 * Narrows IExecutables to IMethod by overriding each filter, plus matches, accepts and accessible,
 * so that they return IMethods. Factories either build one from Method objects through FElements
 * or return the empty instance from AMethods, and reflective exposes the raw Method objects as a
 * CQuery.
 */
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.impl.AMethods;
import net.aldadex.assira.reflection.impl.FElements;

public interface IMethods extends IExecutables<IMethod> {

    static IMethods typeinfo(Method... ms) {
        return FElements.newMethods(ms);
    }

    static IMethods empty() {
        return AMethods.$empty();
    }

    /**
     * These overrides change only the return type. Without them, require(name).reflective() would
     * not compile, because reflective is declared here and not on IExecutables, and each filter
     * would hand back the wider IExecutables<IMethod>.
     */
    @Override
    IMethods require(Predicate<? super IMethod> pred);

    @Override
    IMethods require(IAnnotations ann);

    @Override
    IMethods require(Class<? extends Annotation> ann);

    @Override
    public IMethods require(IAttribute modifiers);

    @Override
    public IMethods require(IAttributes modifiers);

    @Override
    public IMethods require(String name);

    @Override
    public IMethods require(IClass<?> compares);

    @Override
    public IMethods require(IArguments compares);

    @Override
    public IMethods require(int arity);

    @Override
    IMethods discard(Predicate<? super IMethod> pred);

    @Override
    IMethods discard(IAnnotations ann);

    @Override
    IMethods discard(Class<? extends Annotation> ann);

    @Override
    public IMethods discard(IAttribute modifiers);

    @Override
    public IMethods discard(IAttributes modifiers);

    @Override
    public IMethods discard(String name);

    @Override
    public IMethods discard(IClass<?> compares);

    @Override
    public IMethods discard(IArguments compares);

    @Override
    public IMethods discard(int arity);

    @Override
    IMethods matches(IClasses compares);

    @Override
    IMethods accepts(Object... args);

    @Override
    IMethods accessible();

    CQuery<Method> reflective();
}
