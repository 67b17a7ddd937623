/*
 * Base for bean properties that keeps a property's name and type and builds shared operations on
 * the subclass's get and set. Binding wraps a target object in an inner RWrapper whose get, set,
 * replace and type calls go back to this property with that object. One property instance can
 * therefore serve many beans.
 */
package net.aldadex.assira.reflection.impl.bean;

import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IClass;

public abstract class ABeanProperty implements BeanProperty {

    private final IClass<?> type;
    private final String name;

    protected ABeanProperty(IClass<?> type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public IClass<?> type() {
        return this.type;
    }

    @Override
    public Wrapper<Object> bind(Object that) {
        return new RWrapper(that);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Wrapper<T> $bind(Object that) {
        return (Wrapper) new RWrapper(that);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T $get(Object that) {
        return (T) get(that);
    }

    /**
     * The old value is read only when the property is readable, so an unreadable property returns
     * null without get being called. The read comes before set, so the value returned is the one
     * being replaced.
     */
    @Override
    public Object replace(Object that, Object value) {
        final Object prv = isReadable() ? get(that) : null;
        this.set(that, value);
        return prv;
    }

    /**
     * Holds no value of its own; it pairs one target object with the enclosing property.
     */
    private class RWrapper implements Wrapper<Object> {

        private final Object that;

        public RWrapper(Object that) {
            this.that = that;
        }

        @Override
        public Object get() {
            return ABeanProperty.this.get(that);
        }

        @Override
        public void set(Object value) {
            ABeanProperty.this.set(that, value);
        }

        @Override
        public Object replace(Object value) {
            return ABeanProperty.this.replace(that, value);
        }

        @Override
        public IClass<?> type() {
            return ABeanProperty.this.type();
        }

    }
}
