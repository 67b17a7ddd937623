/*
 * Holds a filterable collection of methods and constructors and narrows it through require and
 * discard overloads. Every overload ends in require(Predicate), which filters this same instance
 * and returns it, so a chain of calls keeps narrowing one object. Attribute filters also record
 * the attribute in the shared hints object before filtering. Mapping methods such as returns and
 * parent produce new class collections with empty hints, and writeReplace swaps in a rebuilt copy
 * for serialization.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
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
import net.aldadex.assira.reflection.IExecutables;
import net.aldadex.assira.reflection.IHints;

public class AExecutables extends AElements<IExecutable> implements IExecutables<IExecutable>, Serializable {

    /**
     * Package-private shared empty instance, created once from the empty hints and an empty query.
     */
    static final AExecutables EMPTY = FElements.newExecutables(AHints.EMPTY, CQuery.empty());

    AExecutables(final IHints hints, final CQuery<IExecutable> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    @Override
    public AExecutables require(final Predicate<? super IExecutable> predicate) {
        // Filters in place rather than building a new collection; the returned value is this same
        // object.
        this.filter(predicate);
        return this;
    }

    @Override
    public AExecutables require(final IAnnotations req) {
        return require(m -> {
            // Each element's annotations go into a set so every required annotation is a single
            // lookup; e.g. required {A, B} keeps an element annotated {A, B, C} and drops one
            // annotated only {A}.
            final Set<Annotation> set = m.annotations().stream().collect(Collectors.toSet());
            return req.stream().matchAll(set::contains);
        });
    }

    @Override
    public AExecutables require(final Class<? extends Annotation> annotation) {
        return require(m -> !m.annotations().require(annotation).isEmpty());
    }

    @Override
    public AExecutables require(final IAttribute attribute) {
        // The attribute is stored in the hints first, even for ANY; ANY then skips filtering
        // because it matches every element.
        hints().require(attribute);
        return attribute.equals(IAttribute.ANY) ? this : require(m -> m.attributes().contains(attribute));
    }

    @Override
    public AExecutables require(final IAttributes attributes) {
        hints().require(attributes);
        return attributes.contains(IAttribute.ANY) ? this : require(m -> m.attributes().containsAll(attributes));
    }

    @Override
    public AExecutables require(final String name) {
        return require(m -> m.name().equals(name));
    }

    @Override
    public AExecutables require(final IClass<?> returns) {
        // Keeps an executable when its return type is a subclass of the given class, as decided by
        // isSubclass on that return type.
        return require(m -> m.returns().isSubclass(returns));
    }

    @Override
    public AExecutables require(final IArguments args) {
        final List<IClass<?>> req = args.types().list();
        // Compares ordered type lists, so parameters (int, String) do not match a request for
        // (String, int), and the counts must be equal too.
        return require(m -> m.arguments().types().list().equals(req));
    }

    @Override
    public AExecutables require(final int args) {
        return require(m -> m.arguments().count() == args);
    }

    @Override
    public AExecutables discard(final Predicate<? super IExecutable> predicate) {
        return require(predicate.negate());
    }

    @Override
    public AExecutables discard(final IAnnotations annotations) {
        final Set<Annotation> req = annotations.stream().collect(Collectors.toSet());
        // Drops an element if it carries any one of the given annotations, not only when it
        // carries all of them.
        return require(m -> !m.annotations().stream().matchAny(req::contains));
    }

    @Override
    public AExecutables discard(final Class<? extends Annotation> annotation) {
        return require(m -> m.annotations().require(annotation).isEmpty());
    }

    @Override
    public AExecutables discard(final IAttribute attribute) {
        hints().discard(attribute);
        return require(m -> !m.attributes().contains(attribute));
    }

    @Override
    public AExecutables discard(final IAttributes attributes) {
        hints().discard(attributes);
        return require(m -> !m.attributes().containsAll(attributes));
    }

    @Override
    public AExecutables discard(final String name) {
        return require(m -> !m.name().equals(name));
    }

    @Override
    public AExecutables discard(final IClass<?> returns) {
        return require(m -> !m.returns().isSubclass(returns));
    }

    @Override
    public AExecutables discard(final IArguments args) {
        final IClasses req = args.types();
        return require(m -> !m.arguments().types().equals(req));
    }

    @Override
    public AExecutables discard(final int args) {
        return require(m -> m.arguments().count() != args);
    }

    @Override
    public AExecutables matches(final IClasses args) {
        return require(m -> m.matches(args));
    }

    @Override
    public AExecutables accepts(final Object... args) {
        return require(m -> m.accepts(args));
    }

    @Override
    public IClasses returns() {
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::returns));
    }

    @Override
    public IClasses parent() {
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::parent));
    }

    @Override
    public CQuery<MethodHandle> handle() {
        return stream().map(m -> m.handle());
    }

    @Override
    public AExecutables accessible() {
        // Calls accessible on every element for its effect and returns this collection with the
        // same elements.
        forEach(IExecutable::accessible);
        return this;
    }

    @Override
    public AnyFunction<Object> dispatcher() {
        return new CDispatchFunctions.SimpleCall(this);
    }

    /**
     * Serialization hook: hints and the element list are captured into locals before the lambda,
     * so the proxy rebuilds a fresh collection from that snapshot rather than holding this
     * object's query.
     */
    protected Object writeReplace() {
        final IHints cHints = hints();
        final List<IExecutable> cList = list();
        return SerializationUtils.proxy(() -> FElements.newExecutables(cHints, CQuery.from(cList)));
    }
}
