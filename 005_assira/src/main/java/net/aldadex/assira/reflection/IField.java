/*
 * Declares a reflected field: its type and owning class, instance and static reads, writes and
 * replacement, a Wrapper bound to one receiver, the raw Field, and getter and setter handles.
 * typeinfo wraps a Field under the default IContext.
 */
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;

import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.impl.FField;

public interface IField extends IElement {

    static IField typeinfo(Field f) {
        return FField.newField(IContext.getDefault(), f);
    }

    @Override
    IFields collect();

    IClass<?> type();

    @Override
    IClass<?> parent();

    Object get(Object self);

    Object getStatic();

    void set(Object self, Object value);

    Object replace(Object self, Object value);

    Wrapper<Object> bind(Object self);

    Field reflective();

    IField rewritable();

    IField accessible();

    MethodHandle getter();

    MethodHandle setter();

    boolean isVolatile();

    boolean isTransient();
}
