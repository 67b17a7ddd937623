/*
 * Filterable collection of methods that mirrors the executable collection for IMethod elements and
 * adds a view of the underlying reflective Method objects. All require and discard overloads end
 * in require(Predicate), which filters this instance in place and returns it, so chained calls
 * narrow one object. Attribute overloads first write the attribute into the collection's hints.
 * returns, parent, reflective and handle map the current elements into new results, and dispatcher
 * wraps this collection as a callable function.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;

public class AMethods extends AElements<IMethod> implements IMethods, Serializable {

    static final AMethods EMPTY = FElements.newMethods(AHints.EMPTY, CQuery.empty());

    /**
     * Hands out the single shared empty instance.
     */
    public static AMethods $empty() {
        return EMPTY;
    }

    AMethods(final IHints hints, final CQuery<IMethod> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    @Override
    public IMethods require(final Predicate<? super IMethod> predicate) {
        // No copy is made: the filter is applied to this collection and the same object is
        // returned.
        this.filter(predicate);
        return this;
    }

    @Override
    public IMethods require(final IAnnotations req) {
        return require(m -> {
            final Set<Annotation> set = m.annotations().stream().collect(Collectors.toSet());
            // Every annotation in req must appear on the method; a set of the method's own
            // annotations makes each check a lookup.
            return req.stream().matchAll(set::contains);
        });
    }

    @Override
    public IMethods require(final Class<? extends Annotation> annotation) {
        return require(m -> !m.annotations().require(annotation).isEmpty());
    }

    @Override
    public IMethods require(final IAttribute attribute) {
        hints().require(attribute);
        // Recorded in the hints before the ANY shortcut, which returns this without a filter.
        return attribute.equals(IAttribute.ANY) ? this : require(m -> m.attributes().contains(attribute));
    }

    @Override
    public IMethods require(final IAttributes attributes) {
        hints().require(attributes);
        return attributes.contains(IAttribute.ANY) ? this : require(m -> m.attributes().containsAll(attributes));
    }

    @Override
    public IMethods require(final String name) {
        return require(m -> m.name().equals(name));
    }

    @Override
    public IMethods require(final IClass<?> returns) {
        return require(m -> m.returns().isSubclass(returns));
    }

    @Override
    public IMethods require(final IArguments args) {
        final List<IClass<?>> req = args.types().list();
        // Exact ordered comparison of parameter types, so a method taking (String, int) fails a
        // request for (int, String).
        return require(m -> m.arguments().types().list().equals(req));
    }

    @Override
    public IMethods require(final int args) {
        // Keeps methods with exactly args parameters; e.g. 0 keeps only no-argument methods.
        return require(m -> m.arguments().count() == args);
    }

    @Override
    public IMethods discard(final Predicate<? super IMethod> predicate) {
        return require(predicate.negate());
    }

    @Override
    public IMethods discard(final IAnnotations annotations) {
        final Set<Annotation> req = annotations.stream().collect(Collectors.toSet());
        // Discards a method that has at least one of the listed annotations.
        return require(m -> !m.annotations().stream().matchAny(req::contains));
    }

    @Override
    public IMethods discard(final Class<? extends Annotation> annotation) {
        return require(m -> m.annotations().require(annotation).isEmpty());
    }

    @Override
    public IMethods discard(final IAttribute attribute) {
        hints().discard(attribute);
        // Unlike require, ANY gets no shortcut here; the test runs for every method.
        return require(m -> !m.attributes().contains(attribute));
    }

    @Override
    public IMethods discard(final IAttributes attributes) {
        hints().discard(attributes);
        // Removes a method only when it holds all listed attributes together.
        return require(m -> !m.attributes().containsAll(attributes));
    }

    @Override
    public IMethods discard(final String name) {
        return require(m -> !m.name().equals(name));
    }

    @Override
    public IMethods discard(final IClass<?> returns) {
        return require(m -> !m.returns().isSubclass(returns));
    }

    @Override
    public IMethods discard(final IArguments args) {
        final IClasses req = args.types();
        return require(m -> !m.arguments().types().equals(req));
    }

    @Override
    public IMethods discard(final int args) {
        return require(m -> m.arguments().count() != args);
    }

    @Override
    public IMethods matches(final IClasses args) {
        // Delegates the type test to each method's own matches.
        return require(m -> m.matches(args));
    }

    @Override
    public IMethods accepts(final Object... args) {
        // Keeps methods whose own accepts says the given argument values fit them.
        return require(m -> m.accepts(args));
    }

    @Override
    public IClasses returns() {
        // Each method's return type, in element order, becomes one entry of a new class collection
        // that has empty hints.
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::returns));
    }

    @Override
    public IClasses parent() {
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::parent));
    }

    @Override
    public CQuery<Method> reflective() {
        return stream().map(IMethod::reflective);
    }

    @Override
    public IMethods accessible() {
        forEach(IMethod::accessible);
        return this;
    }

    @Override
    public CQuery<MethodHandle> handle() {
        return stream().map(m -> m.handle());
    }

    @Override
    public AnyFunction<Object> dispatcher() {
        return new CDispatchFunctions.SimpleCall(this);
    }

    protected Object writeReplace() {
        final IHints cHints = hints();
        final List<IMethod> cList = list();
        // Hints and elements are taken into locals first, so the proxy carries a snapshot and
        // builds a new AMethods from it.
        return SerializationUtils.proxy(() -> FElements.newMethods(cHints, CQuery.from(cList)));
    }
}
