/*
 * Collection of constructor descriptors with the same in-place filtering as the class collection:
 * each require or discard wraps the stored query in one more filter and returns this object.
 * Besides annotation and attribute filters, it selects by name, return type, exact argument types,
 * argument count, assignable argument types and runtime values. Mapping methods produce queries of
 * return types, declaring classes, reflective constructors and method handles. dispatcher hands
 * the whole collection to a call dispatcher.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Constructor;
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
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IHints;

public class AConstructors<T> extends AElements<IConstructor<T>> implements IConstructors<T>, Serializable {

    /**
     * A raw-typed shared empty instance. empty() returns it under any type argument through an
     * unchecked conversion.
     */
    static final AConstructors EMPTY = FElements.newConstructors(AHints.EMPTY, CQuery.empty());

    static <T> AConstructors<T> empty() {
        return EMPTY;
    }

    AConstructors(IHints hints, CQuery<IConstructor<T>> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    @Override
    public IConstructors<T> require(Predicate<? super IConstructor<T>> predicate) {
        this.filter(predicate);
        return this;
    }

    @Override
    public IConstructors<T> require(IAnnotations req) {
        return require(m -> {
            Set<Annotation> set = m.annotations()
                    .stream().collect(Collectors.toSet());

            return req.stream().matchAll(set::contains);
        });
    }

    @Override
    public IConstructors<T> require(Class<? extends Annotation> annotation) {
        return require(m -> !m.annotations().require(annotation).isEmpty());
    }

    @Override
    public IConstructors<T> require(IAttribute attribute) {
        hints().require(attribute);
        return attribute.equals(IAttribute.ANY) ? this : require(m -> m.attributes().contains(attribute));
    }

    @Override
    public IConstructors<T> require(IAttributes attributes) {
        hints().require(attributes);
        return attributes.contains(IAttribute.ANY) ? this : require(m -> m.attributes().containsAll(attributes));
    }

    @Override
    public IConstructors<T> require(String name) {
        return require(m -> m.name().equals(name));
    }

    @Override
    public IConstructors<T> require(IClass<?> returns) {
        // Keeps constructors whose return type answers true to isSubclass against the given type.
        return require(m -> m.returns().isSubclass(returns));
    }

    @Override
    public IConstructors<T> require(IArguments args) {
        // The required type list is built once. A constructor matches only when its argument type
        // list is equal entry for entry and in order, so (int, String) does not match (String,
        // int).
        List<IClass<?>> req = args.types().list();
        return require(m -> m.arguments().types().list().equals(req));
    }

    @Override
    public IConstructors<T> require(int args) {
        // Keeps constructors whose parameter count is exactly args, so 0 selects the no-argument
        // constructors.
        return require(m -> m.arguments().count() == args);
    }

    // ------
    // discard
    // ------  
    @Override
    public IConstructors<T> discard(Predicate<? super IConstructor<T>> predicate) {
        return require(predicate.negate());
    }

    @Override
    public IConstructors<T> discard(IAnnotations annotations) {
        Set<Annotation> req = annotations.stream().collect(Collectors.toSet());
        // The rejected annotations are gathered into a set once. A constructor carrying any one of
        // them is dropped.
        return require(m -> !m.annotations().stream().matchAny(req::contains));
    }

    @Override
    public IConstructors<T> discard(Class<? extends Annotation> annotation) {
        return require(m -> m.annotations().require(annotation).isEmpty());
    }

    @Override
    public IConstructors<T> discard(IAttribute attribute) {
        hints().discard(attribute);
        return require(m -> !m.attributes().contains(attribute));
    }

    @Override
    public IConstructors<T> discard(IAttributes attributes) {
        hints().discard(attributes);
        // A constructor is dropped only if it has every listed attribute.
        return require(m -> !m.attributes().containsAll(attributes));
    }

    @Override
    public IConstructors<T> discard(String name) {
        return require(m -> !m.name().equals(name));
    }

    @Override
    public IConstructors<T> discard(IClass<?> returns) {
        // Drops constructors whose return type is a subclass of the given type; all others remain.
        return require(m -> !m.returns().isSubclass(returns));
    }

    @Override
    public IConstructors<T> discard(IArguments args) {
        final IClasses req = args.types();
        // This compares the IClasses objects with equals, whereas require(IArguments) compares
        // their lists.
        return require(m -> !m.arguments().types().equals(req));
    }

    @Override
    public IConstructors<T> discard(int args) {
        // Keeps every constructor whose parameter count differs from args.
        return require(m -> m.arguments().count() != args);
    }

    @Override
    public IConstructors<T> matches(IClasses args) {
        // Each constructor's matches checks its declared argument types against the given types
        // with isSuper, position by position.
        return require(m -> m.matches(args));
    }

    @Override
    public IConstructors<T> accepts(Object... args) {
        // Tests runtime values. For AExecutable-based constructors, a constructor stays only if
        // the value count equals its parameter count and each value is an instance of the matching
        // parameter type.
        return require(m -> m.accepts(args));
    }

    @Override
    public IClasses returns() {
        // map gives one entry per constructor, so the same return type can appear several times.
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::returns));
    }

    @Override
    public IClasses parent() {
        return FElements.newClasses(AHints.EMPTY, stream().map(IExecutable::parent));
    }

    @Override
    public CQuery<Constructor<T>> reflective() {
        return stream().map(IConstructor::reflective);
    }

    @Override
    public IConstructors<T> accessible() {
        // Calls accessible on each constructor for its side effect and returns this same
        // collection.
        this.forEach(IConstructor::accessible);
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
        IHints cHints = hints();
        // list() takes a snapshot of the filtered constructors, so deserialization rebuilds that
        // selection rather than re-running the filters.
        List<IConstructor<T>> cList = list();

        return SerializationUtils.proxy(() -> FElements.newConstructors(cHints, CQuery.from(cList)));
    }
}
