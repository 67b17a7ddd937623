/*
 * Filterable collection of fields. Each require and discard overload reduces to
 * require(Predicate), which filters this instance in place and returns it, so chained calls keep
 * narrowing the same collection. Attribute-based calls also record the attribute in the hints held
 * by this collection. type and parent map the fields into new class collections with empty hints,
 * and writeReplace rebuilds a copy from a snapshot when serializing.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IHints;

public class AFields extends AElements<IField> implements IFields, Serializable {

    static final AFields EMPTY = FElements.newFields(AHints.EMPTY, CQuery.empty());

    /**
     * Returns the one shared empty instance instead of creating a new one.
     */
    public static AFields $empty() {
        return EMPTY;
    }

    AFields(final IHints hints, final CQuery<IField> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    @Override
    public IFields require(final Predicate<? super IField> predicate) {
        this.filter(predicate);
        return this;
    }

    @Override
    public IFields require(final IAnnotations req) {
        return require(f -> {
            // Keeps a field only when its annotations contain every required annotation; e.g.
            // required {A} keeps a field annotated {A, B} and drops one annotated {B}.
            final Set<Annotation> set = f.annotations().stream().collect(Collectors.toSet());
            return req.stream().matchAll(set::contains);
        });
    }

    @Override
    public IFields require(final Class<? extends Annotation> annotation) {
        return require(f -> !f.annotations().require(annotation).isEmpty());
    }

    @Override
    public IFields require(final IClass<?> type) {
        // Keeps fields whose declared type is a subclass of the given class as decided by
        // isSubclass.
        return require(f -> f.type().isSubclass(type));
    }

    @Override
    public IFields require(final IAttribute attribute) {
        hints().require(attribute);
        // The attribute is added to the hints even when it is ANY; ANY then returns without a
        // filter since it accepts every field.
        return attribute.equals(IAttribute.ANY) ? this : require(f -> f.attributes().contains(attribute));
    }

    @Override
    public IFields require(final IAttributes attributes) {
        hints().require(attributes);
        return attributes.contains(IAttribute.ANY) ? this : require(f -> f.attributes().containsAll(attributes));
    }

    @Override
    public IFields require(final String name) {
        return require(f -> f.name().equals(name));
    }

    @Override
    public IFields discard(final Predicate<? super IField> predicate) {
        return require(predicate.negate());
    }

    @Override
    public IFields discard(final IAnnotations annotations) {
        // Collected once outside the lambda so each field is tested against the same set.
        final Set<Annotation> req = annotations.stream().set();
        return require(f -> !f.annotations().stream().matchAny(req::contains));
    }

    @Override
    public IFields discard(final Class<? extends Annotation> annotation) {
        return require(f -> f.annotations().require(annotation).isEmpty());
    }

    @Override
    public IFields discard(final IClass<?> type) {
        return require(f -> !f.type().isSubclass(type));
    }

    @Override
    public IFields discard(final IAttribute attribute) {
        hints().discard(attribute);
        return require(f -> !f.attributes().contains(attribute));
    }

    @Override
    public IFields discard(final IAttributes attributes) {
        hints().discard(attributes);
        // A field is dropped only when it has every listed attribute; one that has just part of
        // them stays.
        return require(f -> !f.attributes().containsAll(attributes));
    }

    @Override
    public IFields discard(final String name) {
        return require(f -> !f.name().equals(name));
    }

    @Override
    public IClasses type() {
        return FElements.newClasses(AHints.EMPTY, stream(IField::type));
    }

    @Override
    public CQuery<Field> reflective() {
        return stream().map(IField::reflective);
    }

    @Override
    public IFields rewritable() {
        // Calls rewritable on each field for its effect and keeps the collection as it is.
        each(IField::rewritable);
        return this;
    }

    @Override
    public IClasses parent() {
        return FElements.newClasses(AHints.EMPTY, stream(IField::parent));
    }

    @Override
    public IFields accessible() {
        forEach(IField::accessible);
        return this;
    }

    protected Object writeReplace() {
        final IHints cHints = hints();
        final List<IField> cList = list();
        // The proxy holds only the captured hints and element list and builds a new AFields from
        // them when it is invoked.
        return SerializationUtils.proxy(() -> FElements.newFields(cHints, CQuery.from(cList)));
    }
}
