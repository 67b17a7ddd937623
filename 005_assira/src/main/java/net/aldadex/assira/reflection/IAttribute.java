package net.aldadex.assira.reflection;

import java.lang.reflect.Modifier;

/**
 * Attributes of reflected elements. The JVM modifiers keep their java.lang.reflect.Modifier bit as
 * mask, so modifier bits can be put into an attribute mask as they are; the other attributes use
 * the bits above 0xFFFF.
 * <p>
 * reflective holds the access flag the attribute stands for in a class file (BRIDGE and VARARGS
 * share their bits with VOLATILE and TRANSIENT), or 0 for attributes with no such flag.
 */
public enum IAttribute {

    PUBLIC(Modifier.PUBLIC, Modifier.PUBLIC),
    PRIVATE(Modifier.PRIVATE, Modifier.PRIVATE),
    PROTECTED(Modifier.PROTECTED, Modifier.PROTECTED),
    STATIC(Modifier.STATIC, Modifier.STATIC),
    FINAL(Modifier.FINAL, Modifier.FINAL),
    SYNCHRONIZED(Modifier.SYNCHRONIZED, Modifier.SYNCHRONIZED),
    VOLATILE(Modifier.VOLATILE, Modifier.VOLATILE),
    TRANSIENT(Modifier.TRANSIENT, Modifier.TRANSIENT),
    NATIVE(Modifier.NATIVE, Modifier.NATIVE),
    INTERFACE(Modifier.INTERFACE, Modifier.INTERFACE),
    ABSTRACT(Modifier.ABSTRACT, Modifier.ABSTRACT),
    /**
     * These are the class file flags ACC_SYNTHETIC, ACC_ANNOTATION and ACC_ENUM, for which
     * Modifier has no public constants.
     */
    SYNTHETIC(0x1000, 0x1000),
    ANNOTATION(0x2000, 0x2000),
    ENUM(0x4000, 0x4000),

    /**
     * None of public, protected and private.
     */
    PACKAGE(1 << 16, 0),
    /**
     * PACKAGE takes 1 << 16 (0x10000), the lowest bit past the 16 access-flag bits. In a class
     * file, 0x40 and 0x80 mean bridge and varargs on a method but volatile and transient on a
     * field. Separate mask bits keep both meanings apart in one mask.
     */
    BRIDGE(1 << 17, 0x40),
    VARARGS(1 << 18, 0x80),
    /**
     * Declared by the element itself rather than inherited.
     */
    DECLARED(1 << 19, 0),
    /**
     * Has type parameters of its own, or a generic type.
     */
    PARAMETERIZED(1 << 20, 0),
    BOXED(1 << 21, 0),
    PRIMITIVE(1 << 22, 0),
    NUMBER(1 << 23, 0),
    INTEGER(1 << 24, 0),
    ARRAY(1 << 25, 0),
    VOID(1 << 26, 0),
    BOOLEAN(1 << 27, 0),
    /**
     * Type resolved to a real class.
     */
    RESOLVED(1 << 28, 0),
    /**
     * Known by name only, with nothing reflective behind it.
     */
    SYMBOLIC(1 << 29, 0),
    /**
     * LAMBDA takes the last positive bit, 1 << 30. ANY after it takes 1 << 31, the sign bit, so
     * its mask is Integer.MIN_VALUE and therefore negative: test bits with != 0, not > 0.
     */
    LAMBDA(1 << 30, 0),
    /**
     * Matches anything: as a requirement it lifts every filter.
     */
    ANY(1 << 31, 0);

    /**
     * Bit of this attribute in an attribute mask.
     */
    public final int mask;

    /**
     * Class file access flag of this attribute, 0 if none.
     */
    public final int reflective;

    IAttribute(int mask, int reflective) {
        this.mask = mask;
        this.reflective = reflective;
    }
}
