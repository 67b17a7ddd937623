/*
 * Wraps one reflected field for the library's member views, giving its name, generic type,
 * declaring class, attributes and annotations through the context it was built with. Values are
 * read and written either with Field.get and Field.set, where IllegalAccessException becomes
 * IReflectiveException, or with the MethodHandles from getter() and setter(). The declared flag
 * changes only the attributes reported. Serialization writes a proxy that rebuilds the field
 * through FField, so the handles are made again after reading.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Supplier;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.util.ReflectUtils;

/**
 * Field backed by java.lang.reflect.Field; get and set go through reflection, getter() and setter()
 * are lazily built MethodHandles.
 */
public class RField extends AField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * True when the field is seen from the class that declares it; attributes() then adds
     * IAttribute.DECLARED.
     */
    private final boolean declared;
    private final Field field;
    private final Supplier<MethodHandle> getter;
    private final Supplier<MethodHandle> setter;

    RField(final boolean declared, final IContext context, final Field field) {
        super(context);
        this.declared = declared;
        this.field = field;
        // Access is enabled first, so the handles reach non-public fields too.
        this.getter = LazyReference.concurrent(() -> {
            try {
                // The lookup runs inside the supplier, so an access failure is thrown as
                // AbnormalException from getter(), not from this constructor.
                return MethodHandles.lookup().unreflectGetter(ReflectUtils.access(field));
            } catch (IllegalAccessException cause) {
                throw new IReflectiveException.AbnormalException(cause);
            }
        });
        this.setter = LazyReference.concurrent(() -> {
            try {
                // For a final field, unreflectSetter succeeds only if the field is non-static and
                // access is enabled; otherwise its IllegalAccessException becomes
                // AbnormalException.
                return MethodHandles.lookup().unreflectSetter(ReflectUtils.access(field));
            } catch (IllegalAccessException cause) {
                throw new IReflectiveException.AbnormalException(cause);
            }
        });
    }

    @Override
    public String name() {
        return field.getName();
    }

    @Override
    public IClass<?> type() {
        // Passes the generic type rather than getType(), so type arguments and variables reach the
        // context, and the annotated type carries annotations written on this use.
        return FClass.newClass(context(), field.getGenericType(), field.getAnnotatedType());
    }

    @Override
    public IClass<?> parent() {
        // Always the declaring class, even when the field is seen from a subclass with declared
        // false.
        return context().typeinfo(field.getDeclaringClass());
    }

    /**
     * A wrong receiver throws IllegalArgumentException; a field that is not accessible throws
     * IReflectiveException.
     */
    @Override
    public Object get(final Object that) {
        try {
            // For a static field the receiver is ignored and may be null; for an instance field a
            // null receiver throws NullPointerException.
            return field.get(that);
        } catch (IllegalAccessException cause) {
            throw new IReflectiveException(cause);
        }
    }

    /**
     * A value of the wrong type throws IllegalArgumentException.
     */
    @Override
    public void set(final Object that, final Object value) {
        try {
            // A final field is refused with IllegalAccessException unless access was enabled first
            // through rewritable() or accessible(); a static final field stays unwritable.
            field.set(that, value);
        } catch (IllegalAccessException cause) {
            throw new IReflectiveException(cause);
        }
    }

    @Override
    public Field reflective() {
        return field;
    }

    /**
     * With access checks off a final instance field can be written as well.
     */
    @Override
    public IField rewritable() {
        ReflectUtils.access(field);
        return this;
    }

    @Override
    public IField accessible() {
        ReflectUtils.access(field);
        return this;
    }

    @Override
    public MethodHandle getter() {
        return getter.get();
    }

    @Override
    public MethodHandle setter() {
        return setter.get();
    }

    @Override
    public IAttributes attributes() {
        // DECLARED is added only when declared is true; a field made through
        // FField.newField(context, field) always gets it.
        final IAttributes attr = IAttributes.of(field);
        if (declared) {
            attr.add(IAttribute.DECLARED);
        }
        return attr;
    }

    @Override
    public IAnnotations annotations() {
        return FElements.newAnnotations(IHints.none(), CQuery.from().array(field.getAnnotations()));
    }

    @Override
    public int hashCode() {
        // Each call builds a type view and a declaring-class view, so the result rests on their
        // hashCode as well as on the name.
        return Objects.hash(name(), type(), parent());
    }

    /**
     * Serialized as a proxy that rebuilds the field through FField; the handles are not written.
     */
    protected Object writeReplace() {
        // Copied into locals so the lambda captures only the context, the flag and the Field, not
        // this with its handle suppliers.
        final IContext cContext = context();
        final boolean cDeclared = declared;
        final Field cField = field;
        return SerializationUtils.proxy(() -> FField.newField(cDeclared, cContext, cField));
    }
}
