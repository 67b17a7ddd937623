/*
 * Describes a field with typed reads and writes, bound wrappers, method-handle accessors and
 * attribute-flag queries.
 */
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;

import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.impl.FField;

public interface IField extends IElement {

    static IField typeinfo(final Field field) {
        return FField.newField(IContext.DEFAULT, field);
    }

    IFields collect();

    IClass<?> type();

    IClass<?> parent();

    Object get(Object object);

    /**
     * Checks the static flag first, so an instance field fails with an IReflectiveException naming
     * the field instead of passing a null receiver to get.
     */
    default Object getStatic() {
        if (!isStatic()) {
            throw new IReflectiveException("Field is not static: " + this);
        }
        return this.get(null);
    }

    void set(Object object, Object value);

    Object replace(Object object, Object value);

    Wrapper<Object> bind(Object object);

    Field reflective();

    IField rewritable();

    IField accessible();

    MethodHandle getter();

    MethodHandle setter();

    default boolean isVolatile() {
        return attribute(IAttribute.VOLATILE);
    }

    default boolean isTransient() {
        return attribute(IAttribute.TRANSIENT);
    }


}
