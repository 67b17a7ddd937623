/*
 * Captures a generic type and exposes it as an IClass by delegating reflective queries to a
 * wrapped IClass. The no-argument constructor reads the type from the subclass's generic
 * superclass, typically for an anonymous subclass. The other constructors take the type directly.
 * On serialization, writeReplace substitutes the wrapped IClass, so the token itself is not
 * written.
 */
package net.aldadex.assira.generic;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.reflection.impl.AClass;

public abstract class TypeToken<T> extends AClass<T> implements Serializable {

    private final IClass<T> type;

    @SuppressWarnings("unchecked")
    protected TypeToken() {
        // The first type argument of the direct superclass is used; new TypeToken<List<String>>()
        // {} yields List<String>. If the direct superclass is not parameterised, the cast throws
        // ClassCastException.
        ParameterizedType ptype = (ParameterizedType) getClass().getGenericSuperclass();
        type = (IClass<T>) IClass.typeinfo(ptype.getActualTypeArguments()[0]);
    }

    @SuppressWarnings("unchecked")
    protected TypeToken(Type type) {
        this.type = (IClass<T>) IClass.typeinfo(type);
    }

    @SuppressWarnings("unchecked")
    protected TypeToken(IClass<?> type) {
        // The given IClass is used as is, with an unchecked cast and no conversion.
        this.type = (IClass<T>) type;
    }

    @Override
    public IContext context() {
        return type.context();
    }

    @Override
    public IAnnotations annotations() {
        return type.annotations();
    }

    @Override
    public IAttributes attributes() {
        return type.attributes();
    }

    @Override
    public String name() {
        return type.name();
    }

    @Override
    public final String shortName() {
        return type.shortName();
    }

    @Override
    public boolean isInstance(Object value) {
        return type.isInstance(value);
    }

    @Override
    public Class<?> raw() {
        return type.raw();
    }

    @Override
    public Type reflective() {
        return type.reflective();
    }

    @Override
    public IClasses inner() {
        return type.inner();
    }

    @Override
    public IClass<?> outer() {
        return type.outer();
    }

    @Override
    public IClasses interfaces() {
        return type.interfaces();
    }

    @Override
    public IClasses parents() {
        return type.parents();
    }

    @Override
    public IClass<?> parent() {
        return type.parent();
    }

    @Override
    public IMethods methods() {
        return type.methods();
    }

    @Override
    public IConstructors<T> constructors() {
        return type.constructors();
    }

    @Override
    public IFields fields() {
        return type.fields();
    }

    @Override
    public List<IClass<?>> params() {
        return type.params();
    }

    /**
     * Deserialization therefore yields the wrapped IClass, not a TypeToken.
     */
    protected Object writeReplace() {
        return type;
    }

}
