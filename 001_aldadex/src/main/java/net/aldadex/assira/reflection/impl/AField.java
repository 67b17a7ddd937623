/*
 * Base for field wrappers that keep the context they were created in and build reading, writing
 * and binding on top of get, set, getter and setter supplied by subclasses. Equality is defined
 * here from name, type and declaring class, while subclasses must supply a hashCode consistent
 * with it.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.trace.ExceptionUtils;

public abstract class AField extends AElement implements IField, Serializable {

    private static final long serialVersionUID = 1L;

    private final IContext context;

    protected AField(final IContext context) {
        this.context = context;
    }

    @Override
    public final IContext context() {
        return context;
    }

    @Override
    public final IFields collect() {
        return FElements.newFields(AHints.EMPTY, CQuery.from().value(this));
    }

    @Override
    public final Object getStatic() {
        // Only static fields may be read without a receiver; a null receiver is passed to get once
        // that is checked.
        if (!isStatic()) {
            throw new IReflectiveException("Field is not static: " + this);
        }
        return get(null);
    }

    @Override
    public final Object replace(final Object that, final Object value) {
        // Reads the old value before writing, as two separate calls, and returns that old value.
        final Object prv = get(that);
        set(that, value);
        return prv;
    }

    @Override
    public final Wrapper<Object> bind(final Object that) {
        return new FWrapper(that);
    }

    @Override
    public final boolean isVolatile() {
        return attribute(IAttribute.VOLATILE);
    }

    @Override
    public final boolean isTransient() {
        return attribute(IAttribute.TRANSIENT);
    }

    /**
     * Left abstract so each subclass supplies it; it has to agree with equals, which compares
     * name, type and parent.
     */
    @Override
    public abstract int hashCode();

    @Override
    public final boolean equals(final Object object) {
        if (!(object instanceof IField)) {
            return false;
        }

        final IField that = (IField) object;
        return name().equals(that.name())
            && type().equals(that.type())
            && parent().equals(that.parent());
    }

    @Override
    public final String toString() {
        return type() + " " + parent() + "." + name();
    }

    /**
     * A Wrapper tied to one receiver: getter and setter handles are bound to it once at
     * construction, so get and set then invoke them without passing the receiver.
     */
    private final class FWrapper implements Wrapper<Object> {

        private final MethodHandle getter;
        private final MethodHandle setter;

        public FWrapper(final Object that) {
            getter = AField.this.getter().bindTo(that);
            setter = AField.this.setter().bindTo(that);
        }

        @Override
        public Object get() {
            try {
                return (Object) getter.invoke();
            } catch (final Throwable cause) {
                // Any Throwable from the handle, checked ones included, passes through
                // ExceptionUtils.rethrow and is thrown from here.
                throw ExceptionUtils.rethrow(cause);
            }
        }

        @Override
        public void set(Object value) {
            try {
                setter.invoke(value);
            } catch (final Throwable cause) {
                throw ExceptionUtils.rethrow(cause);
            }
        }

        @Override
        public IClass<?> type() {
            return AField.this.type();
        }

    }
}
