/*
 * Forwards get and set straight to the value getter and setter, throwing
 * UnsupportedOperationException when the needed accessor is absent.
 */
package net.aldadex.assira.reflection.impl.bean;

import net.aldadex.assira.reflection.IMethod;

public class RPField extends ABeanProperty {

    private final IMethod setter;
    private final IMethod getter;

    public RPField(RBeanPropertyInfo info) {
        super(info.type(), info.name());
        this.getter = info.vgetter();
        this.setter = info.vsetter();
    }

    @Override
    public void set(Object that, Object value) {
        // A missing setter is reported as read-only, before anything is invoked on the bean.
        if (null == setter) {
            throw new UnsupportedOperationException("Property " + name() + " is read-only");
        }
        setter.invoke(that, value);
    }

    @Override
    public Object get(Object that) {
        if (null == getter) {
            throw new UnsupportedOperationException("Property " + name() + " is write-only");
        }
        return getter.invoke(that);
    }

    @Override
    public boolean isReadable() {
        return getter != null;
    }

    @Override
    public boolean isWritable() {
        return setter != null;
    }
}
