/*
 * Base for field metadata: subclasses provide get, set, type, parent and the getter and setter
 * handles, and this class adds replacement, a receiver-bound wrapper and equality. bind creates an
 * inner FWrapper holding both handles bound to one object, so later reads and writes need no
 * receiver. Equality covers name, type and parent, while hashCode is left for subclasses to define
 * consistently with it.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.util.Optional;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.trace.ExceptionUtils;

/**
 * Default implementation of {@linkplain IField} metadata.
 *
 * 
 */
public abstract class AField implements IField, Serializable {

    private static final long serialVersionUID = 1L;

    private final IContext context;

    protected AField(IContext context) {
        this.context = context;
    }

    @Override
    public final IContext context() {
        return context;
    }

    @Override
    public final IFields collect() {
        return FElements.newFields(AHints.EMPTY, CQuery.<IField>from().value(this));
    }

    @Override
    public final Object replace(Object that, Object value) {
        // The old value is read before the write, so the result is what the field held just before
        // set.
        Object prv = get(that);
        set(that, value);
        return prv;
    }

    @Override
    public final Wrapper<Object> bind(Object that) {
        return new FWrapper(that);
    }

    @Override
    public final boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }

    @Override
    public final <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }

    @Override
    public abstract int hashCode();

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof IField)) {
            return false;
        }

        IField that = (IField) object;

        return name().equals(that.name())
                && type().equals(that.type())
                && parent().equals(that.parent());
    }

    @Override
    public final String toString() {
        // Prints as "type parent.name"; e.g. an int field x in a class Point with no package
        // prints "int Point.x".
        return type() + " " + parent() + "." + name();
    }

    private final class FWrapper implements Wrapper<Object> {

        private final MethodHandle getter;
        private final MethodHandle setter;

        public FWrapper(Object that) {
            // Both handles are bound here, so the constructor needs setter() as well as getter()
            // to succeed, even for a wrapper that is only read.
            this.getter = AField.this.getter().bindTo(that);
            this.setter = AField.this.setter().bindTo(that);
        }

        @Override
        public Object get() {
            try {
                // Throwables from the handle, checked ones included, leave through
                // ExceptionUtils.rethrow, as in set below.
                return this.getter.invoke();
            } catch (Throwable cause) {
                throw ExceptionUtils.rethrow(cause);
            }
        }

        @Override
        public void set(Object value) {
            try {
                this.setter.invoke(value);
            } catch (Throwable cause) {
                throw ExceptionUtils.rethrow(cause);
            }
        }

        @Override
        public IClass<?> type() {
            return AField.this.type();
        }

    }

}
