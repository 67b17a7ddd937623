/*
 * Supplies a skeleton IClass whose defaults describe a type named "$NULL": params, fields,
 * methods, constructors, parents, interfaces and inner classes are empty, while parent, outer, raw
 * and reflective throw IReflectiveException. Subclasses override the accessors they can back with
 * real data, and the final methods build on those overrides: construct picks from constructors(),
 * field and method search fields() and methods(), and equality, hashing and ordering all go to
 * RCompareUtils. The context given to the constructor is kept for the instance's lifetime and is
 * what component() uses to describe array element types.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.text.StrBuilder;

/**
 * Default abstract class implementation of {@linkplain IClass} interface.
 * @param <T> - reflected class
 *
 */
public abstract class AClass<T> implements IClass<T>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Attribute set reported by default, made immutable so the shared instance cannot be changed
     * through attributes().
     */
    private static final IAttributes ATTRS = IAttributes.of(
            IAttribute.FINAL, IAttribute.NATIVE, IAttribute.PUBLIC, IAttribute.SYMBOLIC
    ).immutable();

    /**
     * Shared zero-length array, so construct() asks for a constructor that accepts no arguments.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];

    private final IContext context;

    protected AClass() {
        this(IContext.DEFAULT);
    }

    protected AClass(IContext context) {
        this.context = context;
    }

    @Override
    public IContext context() {
        return this.context;
    }

    @Override
    public List<IClass<?>> params() {
        return Collections.emptyList();
    }

    @Override
    public IFields fields() {
        return AFields.EMPTY;
    }

    @Override
    public Optional<IField> field(String name) {
        // ANY is required first so the search is not limited to one visibility; first() yields
        // empty when no field has that name.
        return fields().require(IAttribute.ANY).require(name).first();
    }

    @Override
    public IConstructors<T> constructors() {
        return AConstructors.empty();
    }

    @Override
    public IMethods methods() {
        return AMethods.EMPTY;
    }

    @Override
    public Optional<IMethod> method(String name) {
        return methods().require(IAttribute.ANY).require(name).first();
    }

    @Override
    public IClass<?> parent() {
        throw new IReflectiveException("IClass<NULL> has no parent");
    }

    @Override
    public IClasses parents() {
        return AClasses.EMPTY;
    }

    @Override
    public IClasses interfaces() {
        return AClasses.EMPTY;
    }

    @Override
    public IClass<?> outer() {
        throw new IReflectiveException("IClass<NULL> has no outer class");
    }

    @Override
    public IClasses inner() {
        return AClasses.EMPTY;
    }

    @Override
    public final T construct() {
        return construct(EMPTY_ARGS);
    }

    @Override
    public final T construct(Object... arguments) {
        // Picks the first declared constructor whose parameter types accept the runtime arguments,
        // makes it accessible and calls it; with no match it throws naming this type.
        return (T) constructors().require(IAttribute.DECLARED).accepts(arguments).first()
                .orElseThrow(() -> new IReflectiveException("Constructor for type: " + this.name() + " not found"))
                .accessible().call(arguments);
    }

    @Override
    public IClass<?> component() {
        // The check runs before raw(), so a non-array type fails with a clear message instead of
        // reaching getComponentType, which returns null for non-array classes.
        if (!attributes().contains(IAttribute.ARRAY)) {
            throw new IReflectiveException(name() + " is not array");
        }

        return context.typeinfo(raw().getComponentType());
    }

    @Override
    public Type reflective() {
        throw new IReflectiveException("IClass<NULL> is not reflective");
    }

    @Override
    public Class<?> raw() {
        throw new IReflectiveException("IClass<NULL> is not reflective");
    }

    @Override
    public final boolean isSuper(IClass<?> type) {
        return RCompareUtils.isSuper(this, type);
    }

    @Override
    public final boolean isSubclass(IClass<?> type) {
        return RCompareUtils.isSubclass(this, type);
    }

    @Override
    public final boolean isEquivalent(IClass<?> type) {
        return RCompareUtils.isEquivalent(this, type);
    }

    @Override
    public boolean isInstance(Object value) {
        // The base accepts every value, null included, so cast() below never throws unless an
        // override narrows isInstance.
        return true;
    }

    @Override
    public T cast(Object value) {
        if (!isInstance(value)) {
            throw new ClassCastException(value + " is not instance of " + this.name());
        }
        return (T) value;
    }

    @Override
    public final IClasses collect() {
        return FElements.newClasses(AHints.EMPTY, CQuery.<IClass<?>>from().value(this));
    }

    @Override
    public String name() {
        return "$NULL";
    }

    @Override
    public String shortName() {
        return name();
    }

    @Override
    public String packageName() {
        // Strips any generic suffix before looking for the last dot:
        // "java.util.List<java.lang.String>" becomes "java.util.List" and yields "java.util"; a
        // name with no dot, such as "$NULL", yields "".
        String fqn = name();

        int end = fqn.indexOf('<');
        if (end != -1) {
            fqn = fqn.substring(0, end);
        }

        int sep = fqn.lastIndexOf('.');
        if (sep != -1) {
            return fqn.substring(0, sep);
        }

        return "";
    }

    @Override
    public IAttributes attributes() {
        return ATTRS;
    }

    @Override
    public final boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }

    @Override
    public IAnnotations annotations() {
        return AAnnotations.EMPTY;
    }

    @Override
    public <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }

    @Override
    public final int compareTo(IClass<?> object) {
        return RCompareUtils.compare(this, object);
    }

    @Override
    public final boolean equals(Object that) {
        // Any IClass implementation may be equal to this one as RCompareUtils decides, so hashCode
        // uses the same helper to stay consistent.
        return that instanceof IClass && RCompareUtils.equals(this, (IClass) that);
    }

    @Override
    public final int hashCode() {
        return RCompareUtils.hashcode(this);
    }

    @Override
    public final String toString() {
        // Without parameters only the name is printed; otherwise the parameters follow the name
        // inside angle brackets, separated by ", ".
        List<IClass<?>> params = params();
        if (params.isEmpty()) {
            return name();
        }

        return new StrBuilder()
                .append(name()).open("<", ">", ", ").append(params).close()
                .toString();
    }

}
