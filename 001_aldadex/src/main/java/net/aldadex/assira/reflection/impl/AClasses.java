/*
 * Holds a query of class descriptors and narrows it in place. Each require or discard call wraps
 * the stored query in one more filter on this same object and returns it, so chained calls add up,
 * and any other holder of the object sees the narrowed result. Attribute filters also record the
 * attribute in the hints object. Navigation methods such as fields, methods, parents and inner
 * build a new collection with a fresh hints object. That object is passed to each class's own
 * sub-collection through hint, and unfold flattens those sub-collections into one query.
 * Positional checks compare this list entry by entry with another list or with an array of values.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;

public final class AClasses extends AElements<IClass<?>> implements IClasses, Serializable {

    private static final long serialVersionUID = -1L;

    /**
     * A shared instance built through the factory, with empty hints and an empty query.
     */
    static final AClasses EMPTY = FElements.newClasses(AHints.EMPTY, CQuery.empty());

    AClasses(IHints hints, CQuery<IClass<?>> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    // ------
    // require
    // ------  
    @Override
    public IClasses require(Predicate<? super IClass<?>> predicate) {
        // filter replaces the stored query with a filtered one, so the condition applies to this
        // object and to every later read of it. The value returned is this same instance, not a
        // narrowed copy.
        this.filter(predicate);
        return this;
    }

    @Override
    public IClasses require(IAnnotations req) {
        // A class passes only if every requested annotation appears among its own annotations.
        // Each class's annotations are gathered into a set first, so each membership test is a
        // hash lookup.
        return require(c -> {
            Set<Annotation> set = c.annotations()
                    .stream().collect(Collectors.toSet());

            return req.stream().matchAll(set::contains);
        });
    }

    @Override
    public IClasses require(Class<? extends Annotation> annotation) {
        // require(annotation) narrows the class's annotations to that annotation type, so a
        // non-empty result means the class carries it.
        return require(c -> !c.annotations().require(annotation).isEmpty());
    }

    @Override
    public IClasses require(IAttribute attribute) {
        // The attribute is recorded in the hints even when it is ANY. ANY then adds no filter, so
        // every class stays.
        hints().require(attribute);
        return attribute.equals(IAttribute.ANY) ? this : require(c -> c.attributes().contains(attribute));
    }

    @Override
    public IClasses require(IAttributes attributes) {
        hints().require(attributes);
        // If the set includes ANY, no filter is added, even when it also lists other attributes.
        // Otherwise a class must carry all of them.
        return attributes.contains(IAttribute.ANY) ? this : require(c -> c.attributes().containsAll(attributes));
    }

    @Override
    public IClasses require(IMethod method) {
        // Keeps classes that have at least one method for which method.equals returns true.
        return require(c -> c.methods().stream().matchAny(method::equals));
    }

    // ------
    // discard
    // ------  
    @Override
    public IClasses discard(Predicate<? super IClass<?>> predicate) {
        // A discard is a negated require, so it also narrows this object in place.
        return require(predicate.negate());
    }

    @Override
    public IClasses discard(IAnnotations annotations) {
        // The annotations to reject are collected once, outside the per-class test. A class is
        // dropped if it carries any of them, whereas require(IAnnotations) needs all of them.
        Set<Annotation> req = annotations.stream().collect(Collectors.toSet());
        return require(c -> !c.annotations().stream().matchAny(req::contains));
    }

    @Override
    public IClasses discard(Class<? extends Annotation> annotation) {
        return require(c -> c.annotations().require(annotation).isEmpty());
    }

    @Override
    public IClasses discard(IAttribute attribute) {
        // Records the discarded attribute in the hints. Unlike require, ANY gets no special case
        // here.
        hints().discard(attribute);
        return require(c -> !c.attributes().contains(attribute));
    }

    @Override
    public IClasses discard(IAttributes attributes) {
        hints().discard(attributes);
        // A class is dropped only if it carries every listed attribute. One that has just some of
        // them is kept.
        return require(c -> !c.attributes().containsAll(attributes));
    }

    @Override
    public IClasses discard(IMethod method) {
        return require(c -> !c.methods().stream().matchAny(method::equals));
    }

    // ------
    // access/select
    // ------  
    @Override
    public IFields fields() {
        // The fresh hints object is given to the new field collection and, through hint, to each
        // class's field sub-collection before unfold joins their queries.
        IHints attr = FElements.newHints();
        return FElements.newFields(attr, stream().unfold(c -> c.fields().hint(attr).stream()));
    }

    @Override
    public IConstructors<?> constructors() {
        IHints attr = FElements.newHints();
        return FElements.newConstructors(attr, stream().unfold(c -> c.constructors().hint(attr).stream()));
    }

    @Override
    public IMethods methods() {
        IHints attr = FElements.newHints();
        return FElements.newMethods(attr, stream().unfold(c -> c.methods().hint(attr).stream()));
    }

    @Override
    public IClasses parent() {
        // Maps each class to its single parent, giving one entry per class. No per-class hints are
        // gathered, so the shared empty hints are used.
        return FElements.newClasses(AHints.EMPTY, stream(IClass::parent));
    }

    @Override
    public IClasses parents() {
        IHints attr = FElements.newHints();
        return FElements.newClasses(attr, stream().unfold(c -> c.parents().hint(attr).stream()));
    }

    @Override
    public IClasses interfaces() {
        IHints attr = FElements.newHints();
        return FElements.newClasses(attr, stream().unfold(c -> c.interfaces().hint(attr).stream()));
    }

    @Override
    public IClasses outer() {
        return FElements.newClasses(AHints.EMPTY, stream(IClass::outer));
    }

    @Override
    public IClasses inner() {
        IHints attr = FElements.newHints();
        return FElements.newClasses(attr, stream().unfold(c -> c.inner().hint(attr).stream()));
    }

    @Override
    public CQuery<Class<?>> raw() {
        return stream().map(IClass::raw);
    }

    @Override
    public CQuery<Type> reflective() {
        return stream().map(IClass::reflective);
    }

    @Override
    public boolean isSuper(IClasses types) {
        // ListUtils.equals compares the two lists using IClass::isSuper in place of plain
        // equality, so the answer depends on the type relation between entries rather than on
        // identity.
        return ListUtils.equals(this.list(), types.list(), IClass::isSuper);
    }

    @Override
    public boolean isSubclass(IClasses types) {
        return ListUtils.equals(this.list(), types.list(), IClass::isSubclass);
    }

    @Override
    public boolean isInstance(Object... values) {
        // A count mismatch returns false before any instance test. For example, two types against
        // three values gives false.
        if (count() != values.length) {
            return false;
        }
        int i = 0;
        // Walks the types in order, testing value i against type i, and stops at the first value
        // that is not an instance.
        for (IClass<?> type : this) {
            if (!type.isInstance(values[i++])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean $isInstance1(Object... values) {
        // Like isInstance, but the first value is skipped. The values array must hold one more
        // entry than there are types, and type i is checked against values[i+1]. For example,
        // types [String] with values (x, "a") tests only "a". An empty array never matches, since
        // count can't be -1.
        if (count() != values.length - 1) {
            return false;
        }
        int i = 1;
        for (IClass<?> type : this) {
            if (!type.isInstance(values[i++])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Java serialization writes the object returned here in place of this collection. The supplier
     * rebuilds an equivalent collection from the captured hints and elements.
     */
    protected Object writeReplace() {
        IHints cHints = hints();
        // list() evaluates the query now, so the supplier holds the selected elements and not the
        // chain of filters.
        List<IClass<?>> cList = list();

        return SerializationUtils.proxy(() -> FElements.newClasses(cHints, CQuery.from(cList)));
    }
}
