package net.aldadex.assira.reflection.util;

import java.lang.reflect.Modifier;

import lombok.experimental.UtilityClass;

/**
 * Predicates on classes. Boxed and primitive types count alike wherever boxing is mentioned.
 */
@UtilityClass
public final class ClassTraits {

    public static boolean isPrimitive(Class<?> type) {
        return type.isPrimitive();
    }

    public static boolean isPrimitiveArray(Class<?> type) {
        // getComponentType is null for a non-array, so it is read only after isArray holds.
        return type.isArray() && type.getComponentType().isPrimitive();
    }

    /**
     * The wrappers of the primitive types, Void included.
     */
    public static boolean isBoxed(Class<?> type) {
        // Class objects are compared by identity, so only the platform wrapper classes themselves
        // match.
        return type == Byte.class || type == Short.class || type == Integer.class || type == Long.class
                || type == Character.class || type == Float.class || type == Double.class
                || type == Boolean.class || type == Void.class;
    }

    public static boolean isBool(Class<?> type) {
        return type == boolean.class || type == Boolean.class;
    }

    public static boolean isVoid(Class<?> type) {
        return type == void.class || type == Void.class;
    }

    /**
     * Numeric primitives and every Number class; char is no number.
     */
    public static boolean isNumber(Class<?> type) {
        // int counts through its wrapper Integer; boolean and char do not.
        return Number.class.isAssignableFrom(ClassUtils.box(type));
    }

    /**
     * byte, short, int and long, boxed or not.
     */
    public static boolean isInteger(Class<?> type) {
        final Class<?> boxed = ClassUtils.box(type);
        return boxed == Byte.class || boxed == Short.class || boxed == Integer.class || boxed == Long.class;
    }

    /**
     * Whether a value of type iclass can be assigned to isuper, with boxing and unboxing but no
     * widening: isSuper(Long, long) and isSuper(Number, int) hold, isSuper(long, byte) does not.
     */
    public static boolean isSuper(Class<?> isuper, Class<?> iclass) {
        // Argument order matters: isSuper(Number, Integer) holds, isSuper(Integer, Number) does
        // not; Long is not assignable from Byte, so widening is never accepted.
        return ClassUtils.box(isuper).isAssignableFrom(ClassUtils.box(iclass));
    }

    /**
     * isSuper position by position; lists of different length never match.
     */
    public static boolean isSuper(Class<?>[] isuper, Class<?>[] iclass) {
        // Equal length is checked first so the loop can index both arrays alike.
        if (isuper.length != iclass.length) {
            return false;
        }
        for (int i = 0; i < isuper.length; i++) {
            if (!isSuper(isuper[i], iclass[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPublic(Class<?> type) {
        return Modifier.isPublic(type.getModifiers());
    }

    public static boolean isProtected(Class<?> type) {
        return Modifier.isProtected(type.getModifiers());
    }

    public static boolean isPrivate(Class<?> type) {
        return Modifier.isPrivate(type.getModifiers());
    }

    /**
     * None of public, protected and private.
     */
    public static boolean isPackage(Class<?> type) {
        // A zero result under the mask means no access modifier at all; a top-level class is then
        // visible in its package only.
        return 0 == (type.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE));
    }

    public static boolean isStatic(Class<?> type) {
        return Modifier.isStatic(type.getModifiers());
    }

    public static boolean isFinal(Class<?> type) {
        // For an array, a primitive type or void, Java always reports final.
        return Modifier.isFinal(type.getModifiers());
    }

    public static boolean isAbstract(Class<?> type) {
        return Modifier.isAbstract(type.getModifiers());
    }

    public static boolean isInterface(Class<?> type) {
        // Annotation types are interfaces too and give true.
        return type.isInterface();
    }
}
