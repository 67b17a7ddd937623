/*
 * Checks the ClassTraits predicates on classes: primitive and primitive-array detection,
 * boxed-type and numeric-type tests, modifier flags, and isSuper. isSuper decides whether a value
 * of one type can stand where another is expected; boxing counts in both directions, Number covers
 * primitive numbers, and there is no widening between primitives. The list form of isSuper
 * compares two class arrays position by position.
 */
package net.aldadex.assira.reflection.util;

import java.math.BigDecimal;

import net.aldadex.test.mockup.reflection.ForClassTraits;

import org.junit.Assert;
import org.junit.Test;

public class ClassTraitsTest {

    /**
     * Test of isPrimitive method, of class ClassTraits.
     */
    @Test
    public void testIsPrimitive() {
        // The eight primitive types pass, and so does void, as Class.isPrimitive also reports.
        Assert.assertTrue(ClassTraits.isPrimitive(byte.class));
        Assert.assertTrue(ClassTraits.isPrimitive(short.class));
        Assert.assertTrue(ClassTraits.isPrimitive(int.class));
        Assert.assertTrue(ClassTraits.isPrimitive(long.class));
        Assert.assertTrue(ClassTraits.isPrimitive(char.class));
        Assert.assertTrue(ClassTraits.isPrimitive(float.class));
        Assert.assertTrue(ClassTraits.isPrimitive(double.class));
        Assert.assertTrue(ClassTraits.isPrimitive(boolean.class));
        Assert.assertTrue(ClassTraits.isPrimitive(void.class));

        // Wrapper classes are not primitive, so boxing does not blur this test.
        Assert.assertFalse(ClassTraits.isPrimitive(Byte.class));
        Assert.assertFalse(ClassTraits.isPrimitive(Integer.class));
        Assert.assertFalse(ClassTraits.isPrimitive(Number.class));
    }

    /**
     * Test of isPrimitiveArray method, of class ClassTraits.
     */
    @Test
    public void testIsPrimitiveArray() {
        // Only arrays whose element type is primitive pass.
        Assert.assertTrue(ClassTraits.isPrimitiveArray(byte[].class));
        Assert.assertTrue(ClassTraits.isPrimitiveArray(short[].class));
        Assert.assertTrue(ClassTraits.isPrimitiveArray(int[].class));

        // A primitive on its own, or an array of wrappers or of Number, does not count.
        Assert.assertFalse(ClassTraits.isPrimitiveArray(byte.class));
        Assert.assertFalse(ClassTraits.isPrimitiveArray(Byte[].class));
        Assert.assertFalse(ClassTraits.isPrimitiveArray(Integer[].class));
        Assert.assertFalse(ClassTraits.isPrimitiveArray(Number[].class));
    }

    /**
     * Test of modifier methods, of class ClassTraits.
     */
    @Test
    public void testModifiers() throws Exception {
        // Each flag is checked against the ForClassTraits constant named for it.
        Assert.assertTrue(ClassTraits.isAbstract(ForClassTraits.ABSTRACT));
        Assert.assertTrue(ClassTraits.isFinal(ForClassTraits.FINAL));
        Assert.assertTrue(ClassTraits.isInterface(ForClassTraits.INTERFACE));
        Assert.assertTrue(ClassTraits.isPrivate(ForClassTraits.PRIVATE));
        Assert.assertTrue(ClassTraits.isProtected(ForClassTraits.PROTECTED));
        Assert.assertTrue(ClassTraits.isPublic(ForClassTraits.PUBLIC));
        Assert.assertTrue(ClassTraits.isStatic(ForClassTraits.STATIC));

        // NOTHING is expected to fail every one of the seven checks above.
        Assert.assertFalse(ClassTraits.isAbstract(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isFinal(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isInterface(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isPrivate(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isProtected(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isPublic(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isStatic(ForClassTraits.NOTHING));

        // isPackage is the reverse case: NOTHING passes, while the private, public and protected
        // constants each fail.
        Assert.assertTrue(ClassTraits.isPackage(ForClassTraits.NOTHING));
        Assert.assertFalse(ClassTraits.isPackage(ForClassTraits.PRIVATE));
        Assert.assertFalse(ClassTraits.isPackage(ForClassTraits.PUBLIC));
        Assert.assertFalse(ClassTraits.isPackage(ForClassTraits.PROTECTED));
    }

    /**
     * Test of isBoxed method, of class ClassTraits.
     */
    @Test
    public void testIsBoxed() {
        // All nine wrappers count as boxed, Void included, just as void counted as primitive
        // above.
        Assert.assertTrue(ClassTraits.isBoxed(Byte.class));
        Assert.assertTrue(ClassTraits.isBoxed(Short.class));
        Assert.assertTrue(ClassTraits.isBoxed(Integer.class));
        Assert.assertTrue(ClassTraits.isBoxed(Long.class));
        Assert.assertTrue(ClassTraits.isBoxed(Character.class));
        Assert.assertTrue(ClassTraits.isBoxed(Float.class));
        Assert.assertTrue(ClassTraits.isBoxed(Double.class));
        Assert.assertTrue(ClassTraits.isBoxed(Boolean.class));
        Assert.assertTrue(ClassTraits.isBoxed(Void.class));

        // Primitives and Number are not boxed: only the exact wrapper classes qualify.
        Assert.assertFalse(ClassTraits.isBoxed(byte.class));
        Assert.assertFalse(ClassTraits.isBoxed(int.class));
        Assert.assertFalse(ClassTraits.isBoxed(Number.class));
    }

    /**
     * Test of isBool method, of class ClassTraits.
     */
    @Test
    public void testIsBool() {
        // Both the primitive and the wrapper form of boolean pass.
        Assert.assertTrue(ClassTraits.isBool(Boolean.class));
        Assert.assertTrue(ClassTraits.isBool(boolean.class));

        Assert.assertFalse(ClassTraits.isBool(Number.class));
    }

    /**
     * Test of isNumber method, of class ClassTraits.
     */
    @Test
    public void testIsNumber() {
        // Both wrapper and primitive forms of the six numeric primitives count as numbers.
        Assert.assertTrue(ClassTraits.isNumber(Byte.class));
        Assert.assertTrue(ClassTraits.isNumber(Short.class));
        Assert.assertTrue(ClassTraits.isNumber(Integer.class));
        Assert.assertTrue(ClassTraits.isNumber(Long.class));
        Assert.assertTrue(ClassTraits.isNumber(Float.class));
        Assert.assertTrue(ClassTraits.isNumber(Double.class));
        Assert.assertTrue(ClassTraits.isNumber(byte.class));
        Assert.assertTrue(ClassTraits.isNumber(short.class));
        Assert.assertTrue(ClassTraits.isNumber(int.class));
        Assert.assertTrue(ClassTraits.isNumber(long.class));
        Assert.assertTrue(ClassTraits.isNumber(float.class));
        Assert.assertTrue(ClassTraits.isNumber(double.class));
        // Number itself and its subclasses beyond the wrappers, such as BigDecimal, also count.
        Assert.assertTrue(ClassTraits.isNumber(Number.class));
        Assert.assertTrue(ClassTraits.isNumber(BigDecimal.class));

        // char and Character are excluded even though char holds a numeric code, as are boolean,
        // void and their wrappers.
        Assert.assertFalse(ClassTraits.isNumber(Character.class));
        Assert.assertFalse(ClassTraits.isNumber(char.class));
        Assert.assertFalse(ClassTraits.isNumber(Boolean.class));
        Assert.assertFalse(ClassTraits.isNumber(Void.class));

        Assert.assertFalse(ClassTraits.isNumber(boolean.class));
        Assert.assertFalse(ClassTraits.isNumber(void.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_int() {
        // isSuper(a, b) asks whether b can be used where a is expected; a primitive and its
        // wrapper pass in either direction.
        Assert.assertTrue(ClassTraits.isSuper(int.class, Integer.class));
        Assert.assertTrue(ClassTraits.isSuper(Integer.class, int.class));
        // Number accepts a wrapper and also its primitive, counting the primitive as its wrapper.
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Integer.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, int.class));

        // No widening between primitives: byte is not accepted where int is, nor Byte where
        // Integer is.
        Assert.assertFalse(ClassTraits.isSuper(int.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Integer.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_long() {
        // The same four cases hold for long: both boxing directions, and Number over wrapper and
        // primitive.
        Assert.assertTrue(ClassTraits.isSuper(long.class, Long.class));
        Assert.assertTrue(ClassTraits.isSuper(Long.class, long.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Long.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, long.class));

        Assert.assertFalse(ClassTraits.isSuper(long.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Long.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_float() {
        // For float the pattern repeats, and byte is still refused although a byte fits in a
        // float.
        Assert.assertTrue(ClassTraits.isSuper(float.class, Float.class));
        Assert.assertTrue(ClassTraits.isSuper(Float.class, float.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Float.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, float.class));

        Assert.assertFalse(ClassTraits.isSuper(float.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Float.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_double() {
        // double follows the same rules, with no widening from byte.
        Assert.assertTrue(ClassTraits.isSuper(double.class, Double.class));
        Assert.assertTrue(ClassTraits.isSuper(Double.class, double.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Double.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, double.class));

        Assert.assertFalse(ClassTraits.isSuper(double.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Double.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_byte() {
        // For byte the test turns the other way: byte does not accept double either.
        Assert.assertTrue(ClassTraits.isSuper(byte.class, Byte.class));
        Assert.assertTrue(ClassTraits.isSuper(Byte.class, byte.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Byte.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, byte.class));

        // Narrowing fails just as widening does: double is not accepted where byte is.
        Assert.assertFalse(ClassTraits.isSuper(byte.class, double.class));
        Assert.assertFalse(ClassTraits.isSuper(Byte.class, Double.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_short() {
        // short behaves like the other numeric types.
        Assert.assertTrue(ClassTraits.isSuper(short.class, Short.class));
        Assert.assertTrue(ClassTraits.isSuper(Short.class, short.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, Short.class));
        Assert.assertTrue(ClassTraits.isSuper(Number.class, short.class));

        Assert.assertFalse(ClassTraits.isSuper(short.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Short.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_boolean() {
        // boolean has no Number relation, so only the boolean and Boolean pairing is checked.
        Assert.assertTrue(ClassTraits.isSuper(boolean.class, Boolean.class));
        Assert.assertTrue(ClassTraits.isSuper(Boolean.class, boolean.class));

        Assert.assertFalse(ClassTraits.isSuper(boolean.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Boolean.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_char() {
        // char likewise pairs only with Character, and it is not accepted where byte is or the
        // reverse.
        Assert.assertTrue(ClassTraits.isSuper(char.class, Character.class));
        Assert.assertTrue(ClassTraits.isSuper(Character.class, char.class));

        Assert.assertFalse(ClassTraits.isSuper(char.class, byte.class));
        Assert.assertFalse(ClassTraits.isSuper(Character.class, Byte.class));
    }

    /**
     * Test of isSuper method, of class ClassTraits.
     */
    @Test
    public void testIsSuper_object() {
        // For reference types this follows ordinary assignability: a type accepts itself and its
        // subtypes.
        Assert.assertTrue(ClassTraits.isSuper(CharSequence.class, CharSequence.class));
        Assert.assertTrue(ClassTraits.isSuper(CharSequence.class, String.class));
        Assert.assertTrue(ClassTraits.isSuper(Object.class, String.class));

        // A supertype is never accepted where a subtype is expected.
        Assert.assertFalse(ClassTraits.isSuper(String.class, CharSequence.class));
        Assert.assertFalse(ClassTraits.isSuper(String.class, Object.class));

        // Object accepts even a primitive such as int, and void is accepted by void itself.
        Assert.assertTrue(ClassTraits.isSuper(Object.class, int.class));
        Assert.assertTrue(ClassTraits.isSuper(void.class, void.class));

        // void is also accepted by Void and by Object.
        Assert.assertTrue(ClassTraits.isSuper(Void.class, void.class));
        Assert.assertTrue(ClassTraits.isSuper(Object.class, void.class));
    }

    /**
     * Test of isSuper method for class lists, of class ClassTraits.
     */
    @Test
    public void testIsSuper_list() {
        Class<?> a = int.class;
        Class<?> b = Integer.class;
        Class<?> c = Number.class;

        // Two empty arrays pass, since there are no positions to compare.
        Assert.assertTrue(ClassTraits.isSuper(new Class<?>[0], new Class<?>[0]));
        Assert.assertTrue(ClassTraits.isSuper(new Class<?>[]{a}, new Class<?>[]{a}));
        // Checked position by position: Integer accepts int and Number accepts Integer, so the
        // pair passes.
        Assert.assertTrue(ClassTraits.isSuper(new Class<?>[]{b, c}, new Class<?>[]{a, b}));
        // Arrays of different lengths fail.
        Assert.assertFalse(ClassTraits.isSuper(new Class<?>[]{a, a, a}, new Class<?>[]{a, a}));
        // Same length, but one failing position is enough: int does not accept Number at the last
        // position.
        Assert.assertFalse(ClassTraits.isSuper(new Class<?>[]{a, a, a}, new Class<?>[]{a, a, c}));
        // void at the last position is not accepted by int either.
        Assert.assertFalse(ClassTraits.isSuper(new Class<?>[]{a, a, a}, new Class<?>[]{a, a, void.class}));
    }
}
