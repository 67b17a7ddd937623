/*
 * Plain bean property that forwards get and set straight to the value getter and setter. It throws
 * an unsupported-operation error when the needed accessor is absent.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;

import net.aldadex.assira.reflection.IMethod;

public class RPField extends ABeanProperty implements Serializable {
    private static final long serialVersionUID = 3L;

    private final IMethod setter;
    private final IMethod getter;

    RPField(RBeanPropertyBuilder info) {
        super(info.type(), info.name());
        this.getter = info.vgetter();
        this.setter = info.vsetter();
    }

    @Override
    public void set(Object that, Object value) {
        // A missing setter makes the property read-only, so writes fail before any invocation.
        if (null == this.setter) {
            throw FBeanModel.newUnsupportedOperationException("Property " + this.name() + " is read-only");
        }
        this.setter.invoke(that, value);
    }

    @Override
    public Object get(Object that) {
        // Likewise, a missing getter makes the property write-only and reads fail at once.
        if (null == this.getter) {
            throw FBeanModel.newUnsupportedOperationException("Property " + this.name() + " is write-only");
        }
        return this.getter.invoke(that);
    }

    @Override
    public boolean isReadable() {
        return this.getter != null;
    }

    @Override
    public boolean isWritable() {
        return this.setter != null;
    }

}
