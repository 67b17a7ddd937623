/*
 * Describes a class known only by its fully qualified name, optionally backed by a runtime class.
 * Hierarchy answers come from the name alone: the parent is always OBJECT, and the outer class is
 * taken from the text before the last '$'. Without a runtime class, raw() throws and isInstance()
 * returns false, and cast() throws in every case.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Type;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IReflectiveException;

public class SClass extends AClass<Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final IAttributes ATTRS = IAttributes.of(IAttribute.SYMBOLIC).immutable();

    private final String fqn;
    private final Class<Object> raw;
    private final Type type;

    public SClass(final String fqn, final Class<?> raw) {
        this.fqn = fqn;
        this.raw = (Class<Object>) raw;
        // Type's getTypeName() defaults to toString(), so the fqn also serves as the type name.
        this.type = new Type() {
            @Override
            public String toString() {
                return fqn;
            }
        };
    }

    public SClass(final String fqn) {
        this(fqn, null);
    }

    @Override
    public IClass<?> parent() {
        return OBJECT;
    }

    @Override
    public IClass<?> outer() {
        final int i = this.fqn.lastIndexOf('$');
        // For a.B$C$D the outer class is a new SClass named a.B$C with no runtime class; a name
        // without '$' yields NULL.
        return i < 0 ? NULL : new SClass(this.fqn.substring(0, i));
    }

    @Override
    public Type reflective() {
        return type;
    }

    @Override
    public Class<Object> raw() {
        if (this.raw == null) {
            throw new IReflectiveException("Symbolic IClass<" + this.fqn + "> is not reflective");
        }
        return this.raw;
    }

    @Override
    public boolean isInstance(Object value) {
        return this.raw != null && this.raw.isInstance(value);
    }

    @Override
    public Object cast(Object value) {
        // Throws for every value, even when a runtime class is set and the value is an instance of
        // it.
        throw new ClassCastException(value + " is not instance of " + name());
    }

    @Override
    public String name() {
        return this.fqn;
    }

    @Override
    public String shortName() {
        final int i = this.fqn.lastIndexOf('.');
        // Keeps everything after the last dot, so a.B$C gives B$C; a name with no dot is returned
        // whole.
        return i < 0 ? this.fqn : this.fqn.substring(i + 1);
    }

    @Override
    public IAttributes attributes() {
        return ATTRS;
    }
}
