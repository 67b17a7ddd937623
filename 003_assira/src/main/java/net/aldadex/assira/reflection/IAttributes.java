/*
 * Holds a set of IAttribute flags for a reflected class, field, executable or parameter, together
 * with the element's raw reflective modifier int. The static of factories start from the element's
 * getModifiers bits and always add DECLARED. They add PACKAGE when no access bit is set, then OR
 * in traits such as PARAMETERIZED before the shared MaskFactory turns the mask into a MaskSet.
 * Instances are mutable through add, which merges both the set and the reflective bits.
 * immutable() wraps the data in a CAttributes whose add methods return it unchanged, and EMPTY is
 * such an instance.
 */
package net.aldadex.assira.reflection;

import static net.aldadex.assira.reflection.IAttribute.*;

import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Objects;

import net.aldadex.assira.collection.sets.MaskFactory;
import net.aldadex.assira.collection.sets.MaskSet;
import net.aldadex.assira.reflection.util.ClassTraits;

public class IAttributes {

    /**
     * In method access flags 0x40 marks a bridge method and 0x80 a varargs method. On fields the
     * same bits mean volatile and transient, which is why they are remapped only in
     * of(Executable).
     */
    private static final int M_BRIDGE = 0x40;
    private static final int M_VARARGS = 0x80;

    /**
     * The public, private and protected modifier bits (0x01, 0x02, 0x04).
     */
    private static final int ACCESS_ANY = 0x07;
    /**
     * Converts between int masks or attribute arrays and MaskSets, using each attribute's mask
     * field as its bit.
     */
    private static final MaskFactory<IAttribute> MAP = new MaskFactory<>(values(), attr -> attr.mask);
    public static final IAttributes EMPTY = new IAttributes(0, 0).immutable();

    /**
     * The raw modifiers; not final because add ORs in the reflective bits of added attributes.
     * equals and hashCode use it alongside the set.
     */
    private int reflective;
    private final MaskSet<IAttribute> values;

    private IAttributes(int reflective, MaskSet<IAttribute> values) {
        this.reflective = reflective;
        this.values = values;
    }

    private IAttributes(int reflective, int mask) {
        this.reflective = reflective;
        this.values = MAP.collect(mask);
    }

    public IAttributes immutable() {
        return new CAttributes(this);
    }

    public String toString() {
        return this.values.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof IAttributes)) {
            return false;
        }

        final IAttributes that = (IAttributes) o;
        return this.reflective == that.reflective && this.values.equals(that.values);
    }

    public int hashCode() {
        return Objects.hash(this.reflective, this.values);
    }

    public boolean contains(IAttribute attr) {
        return this.values.contains(attr);
    }

    public boolean containsAll(IAttributes attrs) {
        return this.values.containsAll(attrs.values);
    }

    /**
     * Same test as contains, offered under another name.
     */
    public boolean has(IAttribute attr) {
        return this.values.contains(attr);
    }

    public boolean has(IAttributes attrs) {
        return this.values.containsAll(attrs.values);
    }

    public IAttributes add(IAttribute attr) {
        this.values.add(attr);
        this.reflective |= attr.reflective;
        return this;
    }

    public IAttributes add(IAttributes attrs) {
        this.values.addAll(attrs.values);
        this.reflective |= attrs.reflective;
        return this;
    }

    public int reflective() {
        return this.reflective;
    }

    /**
     * reflective becomes the OR of every given attribute's reflective bits; an empty argument list
     * gives 0 and an empty set.
     */
    public static IAttributes of(IAttribute... attrs) {
        int reflective = 0;
        for (IAttribute attr : attrs) {
            reflective |= attr.reflective;
        }
        return new IAttributes(reflective, MAP.collect(attrs));
    }

    public static IAttributes of(Field field) {
        final int reflective = field.getModifiers();
        int mask = getModifiers(reflective);

        // A generic field type such as List<String> or T is reported as a ParameterizedType or
        // TypeVariable rather than a Class, and is flagged PARAMETERIZED.
        if (!(field.getGenericType() instanceof Class)) {
            mask |= PARAMETERIZED.mask;
        }

        return new IAttributes(reflective, mask);
    }

    public static IAttributes of(Executable method) {
        final int reflective = method.getModifiers();
        int mask = getModifiers(reflective);

        if (method instanceof Method) {
            // Clears the DECLARED flag that getModifiers just set, so it stays only for
            // executables that are not Method, such as constructors.
            mask &= ~DECLARED.mask;
        }

        // map the raw bridge/varargs modifier bits onto their attributes
        if (0 != ((M_BRIDGE | M_VARARGS) & mask)) {
            mask |= (0 != (mask & M_BRIDGE)) ? BRIDGE.mask : 0;
            mask |= (0 != (mask & M_VARARGS)) ? VARARGS.mask : 0;
            mask &= ~(M_BRIDGE | M_VARARGS);
        }

        if (0 != method.getTypeParameters().length) {
            mask |= PARAMETERIZED.mask;
        }

        return new IAttributes(reflective, mask);
    }

    public static IAttributes of(Parameter param) {
        final int reflective = param.getModifiers();
        int mask = getModifiers(reflective);

        if (!(param.getParameterizedType() instanceof Class)) {
            mask |= PARAMETERIZED.mask;
        }

        return new IAttributes(reflective, mask);
    }

    /**
     * Each ClassTraits test adds its flag independently, so one type can carry several trait flags
     * at once.
     */
    public static IAttributes of(Class<?> type) {
        final int reflective = type.getModifiers();
        int mask = getModifiers(reflective);

        if (0 != type.getTypeParameters().length) {
            mask |= PARAMETERIZED.mask;
        }

        if (ClassTraits.isBoxed(type)) {
            mask |= BOXED.mask;
        }

        if (ClassTraits.isPrimitive(type)) {
            mask |= PRIMITIVE.mask;
        }

        if (ClassTraits.isNumber(type)) {
            mask |= NUMBER.mask;
        }

        if (ClassTraits.isInteger(type)) {
            mask |= INTEGER.mask;
        }

        if (type.isArray()) {
            mask |= ARRAY.mask;
        }

        if (ClassTraits.isVoid(type)) {
            mask |= VOID.mask;
        }

        if (ClassTraits.isBool(type)) {
            mask |= BOOLEAN.mask;
        }

        return new IAttributes(reflective, mask);
    }

    /**
     * Example: a static, package-private member has modifiers 0x08. Since 0x08 & 0x07 is 0,
     * PACKAGE is added, along with DECLARED.
     */
    private static int getModifiers(int mask) {
        mask |= DECLARED.mask;
        if (0 == (mask & ACCESS_ANY)) {
            mask |= PACKAGE.mask;
        }

        return mask;
    }

    /**
     * Built from MAP.clone of the source set. Both add overrides ignore their argument and return
     * this, so changes are dropped silently rather than rejected.
     */
    private static class CAttributes extends IAttributes {

        public CAttributes(IAttributes src) {
            super(src.reflective, MAP.clone(src.values));
        }

        @Override
        public IAttributes add(IAttribute attr) {
            return this;
        }

        @Override
        public IAttributes add(IAttributes attrs) {
            return this;
        }
    }
}
