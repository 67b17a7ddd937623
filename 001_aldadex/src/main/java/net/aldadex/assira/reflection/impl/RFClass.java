package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.AnnotatedType;
import java.lang.reflect.Type;
import java.util.List;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IMethods;

/**
 * Type as used at one place (a field, an argument, a return value): the resolved type itself plus
 * the annotations written on that use. Everything but annotations() is delegated to the type.
 */
public class RFClass<T> extends AClass<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IClass<T> itype;
    private final AnnotatedType atype;

    @SuppressWarnings("unchecked")
    RFClass(final IContext context, final IClass<?> itype, final AnnotatedType atype) {
        super(context);
        // Unchecked: the caller must give a type whose parameter matches T.
        this.itype = (IClass<T>) itype;
        this.atype = atype;
    }

    /**
     * The type without its use.
     */
    IClass<?> $itype() {
        // Gives the wrapped type with this use's annotations stripped.
        return itype;
    }

    /**
     * Annotations written on this use of the type, e.g. on a return type.
     */
    @Override
    public IAnnotations annotations() {
        // Only the annotations of this use; those declared on the class itself come through itype.
        return FElements.newAnnotations(IHints.none(), CQuery.from().array(atype.getAnnotations()));
    }

    @Override
    public IContext context() {
        // Not the context passed to the constructor: the context is always the wrapped type's.
        return itype.context();
    }

    @Override
    public IAttributes attributes() {
        return itype.attributes();
    }

    @Override
    public String name() {
        return itype.name();
    }

    @Override
    public String shortName() {
        return itype.shortName();
    }

    @Override
    public List<IClass<?>> params() {
        return itype.params();
    }

    @Override
    public IFields fields() {
        return itype.fields();
    }

    @Override
    public IConstructors<T> constructors() {
        return itype.constructors();
    }

    @Override
    public IMethods methods() {
        return itype.methods();
    }

    @Override
    public IClass<?> parent() {
        return itype.parent();
    }

    @Override
    public IClasses parents() {
        return itype.parents();
    }

    @Override
    public IClasses interfaces() {
        return itype.interfaces();
    }

    @Override
    public IClass<?> outer() {
        return itype.outer();
    }

    @Override
    public IClasses inner() {
        return itype.inner();
    }

    @Override
    public IClass<?> component() {
        return itype.component();
    }

    @Override
    public Type reflective() {
        // The reflected type is the wrapped one; the annotated use is reachable only through
        // annotations().
        return itype.reflective();
    }

    @Override
    public Class<?> raw() {
        return itype.raw();
    }

    @Override
    public boolean isInstance(Object value) {
        return itype.isInstance(value);
    }

    /**
     * Serialized as the type alone; the use's annotations are not written.
     */
    protected Object writeReplace() {
        // A read-back object is the wrapped type itself, not an RFClass, so annotations() then
        // gives the type's own.
        return itype;
    }
}
