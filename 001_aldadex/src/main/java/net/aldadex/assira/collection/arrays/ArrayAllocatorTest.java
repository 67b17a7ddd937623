/*
 * Unit tests for ArrayAllocator's static helpers, on object arrays and on primitive arrays. The
 * helpers covered are capacity checks that return the same instance when no growth is needed,
 * growth by doubling or to an exact size, range checks for offset/length and from/to pairs,
 * trimming, exact resizing, and reflective allocation from a prototype array or a component class.
 * Each object-array test has a primitive twin ending in _native whose expectations match, except
 * that new slots hold 0 instead of null. Every test builds its own input array, so the tests share
 * no state; allocation results go through the assertArray helper, which checks the exact runtime
 * class and reflective length.
 */
package net.aldadex.assira.collection.arrays;

import java.lang.reflect.Array;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.data.TPoint;

import org.junit.Assert;
import org.junit.Test;

public class ArrayAllocatorTest {

    /**
     * Requests at or below the current length (0, 3 and 6 against length 6) must return the very
     * same instance, checked with assertSame rather than equality. A request of 8 must yield a new
     * array of exactly 8 slots, not a doubled one, with the old elements copied in order and the
     * two new slots null.
     */
    @Test
    public void testEnsureCapacity() {
        Integer[] array1 = { 1, 2, 3, 4, 5, 6 };

        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 3));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 6));

        Integer[] array2 = ArrayAllocator.ensureCapacity(array1, 8);

        Assert.assertNotSame(array1, array2);
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, 4, 5, 6, null, null }, array2);
    }

    /**
     * Same contract for byte arrays; the two added slots are 0, the default value for byte.
     */
    @Test
    public void testEnsureCapacity_native() {
        byte[] array1 = { 1, 2, 3, 4, 5, 6 };

        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 3));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 6));

        byte[] array2 = ArrayAllocator.ensureCapacity(array1, 8);

        Assert.assertNotSame(array1, array2);
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0 }, array2);
    }

    /**
     * The third argument caps how many leading elements are copied into the new array. With 8
     * requested and 6 preserved all data survives; with 4 preserved, the values 5 and 6 are
     * dropped and slots 4 to 7 are null. When no allocation is needed, the same instance is
     * returned even with a preserve count of 0.
     */
    @Test
    public void testEnsureCapacity_Preserve() {
        Integer[] array1 = { 1, 2, 3, 4, 5, 6 };

        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 0, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 3, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 6, 0));

        Integer[] array2 = ArrayAllocator.ensureCapacity(array1, 8, 6);

        Assert.assertNotSame(array1, array2);
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, 4, 5, 6, null, null }, array2);

        Integer[] array3 = ArrayAllocator.ensureCapacity(array1, 8, 4);

        Assert.assertNotSame(array1, array3);
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, 4, null, null, null, null }, array3);

        // Preserving 7 elements from a 6-element source reads past its end and must fail with
        // ArrayIndexOutOfBoundsException; the lambda defers the call so assertThrows can observe
        // the exception.
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureCapacity(array1, 8, 7));

    }

    /**
     * Byte twin of the preserve test; positions that are not preserved or are newly added read 0.
     */
    @Test
    public void testEnsureCapacity_Preserve_native() {
        byte[] array1 = { 1, 2, 3, 4, 5, 6 };

        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 0, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 3, 0));
        Assert.assertSame(array1, ArrayAllocator.ensureCapacity(array1, 6, 0));

        byte[] array2 = ArrayAllocator.ensureCapacity(array1, 8, 6);

        Assert.assertNotSame(array1, array2);
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0 }, array2);

        byte[] array3 = ArrayAllocator.ensureCapacity(array1, 8, 4);

        Assert.assertNotSame(array1, array3);
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 0, 0, 0 }, array3);

        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureCapacity(array1, 8, 7));

    }
    /**
     * The method is called only for its exceptions, and no return value is checked. A window
     * ending exactly at the array end (offset 1, length 3 against length 4) is valid. A negative
     * length gives IllegalArgumentException even when offset 8 is also out of range, so the length
     * check must run before the index checks. A bad offset (-1 or 8), or a window that overruns
     * the end (3 + 10 > 4), gives ArrayIndexOutOfBoundsException.
     */
    @Test
    public void testEnsureOffsetLength() {
        Integer[] array1 = new Integer[4];

        ArrayAllocator.ensureOffsetLength(array1, 1, 2);
        ArrayAllocator.ensureOffsetLength(array1, 0, 4);
        ArrayAllocator.ensureOffsetLength(array1, 1, 3);

        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 1, -1));
        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 8, -1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, -1, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 8, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 3, 10));

    }

    /**
     * Byte twin; the exception types and the order of the checks must be the same for primitive
     * arrays.
     */
    @Test
    public void testEnsureOffsetLength_native() {
        byte[] array1 = new byte[4];

        ArrayAllocator.ensureOffsetLength(array1, 1, 2);
        ArrayAllocator.ensureOffsetLength(array1, 0, 4);
        ArrayAllocator.ensureOffsetLength(array1, 1, 3);

        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 1, -1));
        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 8, -1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, -1, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 8, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureOffsetLength(array1, 3, 10));

    }


    /**
     * The upper bound is exclusive, so a to value equal to the length (4) is accepted. A reversed
     * pair (3, 1) gives IllegalArgumentException. A negative from, a to past the end (8), or a
     * from past the end (5) gives ArrayIndexOutOfBoundsException. The pair (-1, 8) is in order, so
     * it exercises only the index check.
     */
    @Test
    public void testEnsureFromTo() {
        Integer[] array1 = new Integer[4];

        ArrayAllocator.ensureFromTo(array1, 1, 3);
        ArrayAllocator.ensureFromTo(array1, 0, 4);
        ArrayAllocator.ensureFromTo(array1, 1, 4);

        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 3, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, -1, 8));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 2, 8));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 5, 6));

    }

    /**
     * Byte twin of the from/to checks, with identical expected exception types.
     */
    @Test
    public void testEnsureFromTo_native() {
        byte[] array1 = new byte[4];

        ArrayAllocator.ensureFromTo(array1, 1, 3);
        ArrayAllocator.ensureFromTo(array1, 0, 4);
        ArrayAllocator.ensureFromTo(array1, 1, 4);

        NewAssert.assertThrows(IllegalArgumentException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 3, 1));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, -1, 8));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 2, 8));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
                                () -> ArrayAllocator.ensureFromTo(array1, 5, 6));
    }

    /**
     * grow allocates differently from ensureCapacity: the expected lengths show the new size is
     * the larger of twice the old length and the requested minimum. For length 3, requests of 4, 5
     * and 6 all give 6 slots, while 7 and 9 give exactly 7 and 9 slots. Requests not above 3
     * return the same instance.
     */
    @Test
    public void testGrow() {
        Integer[] array1 = { 1, 2, 3 };

        Assert.assertSame(array1, ArrayAllocator.grow(array1, 2));
        Assert.assertSame(array1, ArrayAllocator.grow(array1, 3));

        // The cast to Object[] selects JUnit's Object[] overload of assertArrayEquals for the
        // returned value.
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null, null },(Object[]) ArrayAllocator.grow(array1, 4));
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null, null },(Object[]) ArrayAllocator.grow(array1, 5));
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null, null },(Object[]) ArrayAllocator.grow(array1, 6));
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null, null,null },(Object[]) ArrayAllocator.grow(array1, 7));
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null, null,null,null,null },(Object[]) ArrayAllocator.grow(array1, 9));

    }

    /**
     * Byte twin of the doubling rule; new slots past the copied 1, 2, 3 are 0.
     */
    @Test
    public void testGrow_native() {
        byte[] array1 = { 1, 2, 3 };

        Assert.assertSame(array1, ArrayAllocator.grow(array1, 2));
        Assert.assertSame(array1, ArrayAllocator.grow(array1, 3));
        
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0 }, ArrayAllocator.grow(array1, 4));
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0 }, ArrayAllocator.grow(array1, 5));
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0 }, ArrayAllocator.grow(array1, 6));
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0,0 }, ArrayAllocator.grow(array1, 7));
        Assert.assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0,0,0,0 }, ArrayAllocator.grow(array1, 9));

    }
    
    /**
     * With a preserve count of 2, only the values 1 and 2 are kept; the 3 is dropped even though
     * the new array has room for it. The new length still follows the doubling rule: 4 becomes 6,
     * and 9 stays 9.
     */
    @Test
    public void testGrow_preserve() {
        Integer[] array1 = { 1, 2, 3 };

        Assert.assertSame(array1, ArrayAllocator.grow(array1, 2, 2));
        Assert.assertSame(array1, ArrayAllocator.grow(array1, 3, 2));

        Assert.assertArrayEquals(new Integer[] { 1, 2, null, null, null, null },(Object[]) ArrayAllocator.grow(array1, 4, 2));
        Assert.assertArrayEquals(new Integer[] { 1, 2, null, null, null, null },(Object[]) ArrayAllocator.grow(array1, 5, 2));
        Assert.assertArrayEquals(new Integer[] { 1, 2, null, null, null, null },(Object[]) ArrayAllocator.grow(array1, 6, 2));
        Assert.assertArrayEquals(new Integer[] { 1, 2, null, null, null, null,null },(Object[]) ArrayAllocator.grow(array1, 7, 2));
        Assert.assertArrayEquals(new Integer[] { 1, 2, null, null, null, null,null,null,null },(Object[]) ArrayAllocator.grow(array1, 9, 2));

    }

    /**
     * Byte twin; the dropped third element and all added slots read 0.
     */
    @Test
    public void testGrow_preserve_native() {
        byte[] array1 = { 1, 2, 3 };

        Assert.assertSame(array1, ArrayAllocator.grow(array1, 2, 2));
        Assert.assertSame(array1, ArrayAllocator.grow(array1, 3, 2));
        
        Assert.assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0 }, ArrayAllocator.grow(array1, 4, 2));
        Assert.assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0 }, ArrayAllocator.grow(array1, 5, 2));
        Assert.assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0 }, ArrayAllocator.grow(array1, 6, 2));
        Assert.assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0,0 }, ArrayAllocator.grow(array1, 7, 2));
        Assert.assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0,0,0,0 }, ArrayAllocator.grow(array1, 9, 2));

    }
    
    /**
     * trim only shrinks. Limits at or above the length (5 and 3) return the same instance, smaller
     * limits return a copy of the leading elements, and a limit of 0 yields an empty array rather
     * than null.
     */
    @Test
    public void testTrim() {
        Integer[] array1 = { 1, 2, 3};

        Assert.assertSame(array1, ArrayAllocator.trim(array1, 5));
        Assert.assertSame(array1, ArrayAllocator.trim(array1, 3));

        Assert.assertArrayEquals(new Integer[] { 1, 2 }, (Object[]) ArrayAllocator.trim(array1, 2));
        Assert.assertArrayEquals(new Integer[] { 1 }, (Object[]) ArrayAllocator.trim(array1, 1));
        Assert.assertArrayEquals(new Integer[] { }, (Object[]) ArrayAllocator.trim(array1, 0));

    }

    /**
     * Byte twin of trim, including the empty result for a limit of 0.
     */
    @Test
    public void testTrim_native() {
        byte[] array1 = { 1, 2, 3 };
        
        Assert.assertSame(array1, ArrayAllocator.trim(array1, 5));
        Assert.assertSame(array1, ArrayAllocator.trim(array1, 3));

        Assert.assertArrayEquals(new byte[] { 1, 2 }, ArrayAllocator.trim(array1, 2));
        Assert.assertArrayEquals(new byte[] { 1 }, ArrayAllocator.trim(array1, 1));
        Assert.assertArrayEquals(new byte[] { }, ArrayAllocator.trim(array1, 0));
    }
    

    /**
     * The result must have exactly the prototype's runtime class, such as Float[] rather than
     * Object[], with the requested length. The prototypes passed are empty, so the result's length
     * comes from the size argument and not from the prototype.
     */
    @Test
    public void testForPrototype() {

        assertArray(Float[].class, 4, ArrayAllocator.forPrototype(new Float[] { }, 4));
        assertArray(Integer[].class, 4, ArrayAllocator.forPrototype(new Integer[] { }, 4));
        assertArray(Float[].class, 0, ArrayAllocator.forPrototype(new Float[] { }, 0));
        assertArray(Object[].class, 4, ArrayAllocator.forPrototype(new Object[] { }, 4));
        assertArray(Object[].class, 0, ArrayAllocator.forPrototype(new Object[] { }, 0));

    }

    /**
     * Primitive prototypes must yield primitive arrays, such as float[] rather than boxed Float[].
     */
    @Test
    public void testForPrototype_native() {
        assertArray(float[].class, 4, ArrayAllocator.forPrototype(new float[] {  }, 4));
        assertArray(int[].class, 4, ArrayAllocator.forPrototype(new int[] {  }, 4));
        assertArray(float[].class, 0, ArrayAllocator.forPrototype(new float[] {  }, 0));
    }

    /**
     * Allocation from a component class covers boxed types, Object and a plain class, at sizes 4
     * and 0. The result class must match exactly; for example, TPoint.class must give TPoint[].
     */
    @Test
    public void testForComponent() {

        assertArray(Float[].class, 4, ArrayAllocator.forComponent(Float.class, 4));
        assertArray(Integer[].class, 4, ArrayAllocator.forComponent(Integer.class, 4));
        assertArray(Object[].class, 4, ArrayAllocator.forComponent(Object.class, 4));
        assertArray(TPoint[].class, 4, ArrayAllocator.forComponent(TPoint.class, 4));

        assertArray(Float[].class, 0, ArrayAllocator.forComponent(Float.class, 0));
        assertArray(Integer[].class, 0, ArrayAllocator.forComponent(Integer.class, 0));
        assertArray(Object[].class, 0, ArrayAllocator.forComponent(Object.class, 0));
        assertArray(TPoint[].class, 0, ArrayAllocator.forComponent(TPoint.class, 0));

    }

    /**
     * Each of the eight primitive classes must map to its primitive array type, for example
     * int.class to int[] and not Integer[], both for empty and non-empty sizes.
     */
    @Test
    public void testForComponent_native() {

        assertArray(byte[].class, 0, ArrayAllocator.forComponent(byte.class, 0));
        assertArray(short[].class, 0, ArrayAllocator.forComponent(short.class, 0));
        assertArray(int[].class, 0, ArrayAllocator.forComponent(int.class, 0));
        assertArray(long[].class, 0, ArrayAllocator.forComponent(long.class, 0));
        assertArray(float[].class, 0, ArrayAllocator.forComponent(float.class, 0));
        assertArray(double[].class, 0, ArrayAllocator.forComponent(double.class, 0));
        assertArray(boolean[].class, 0, ArrayAllocator.forComponent(boolean.class, 0));
        assertArray(char[].class, 0, ArrayAllocator.forComponent(char.class, 0));

        assertArray(byte[].class, 4, ArrayAllocator.forComponent(byte.class, 4));
        assertArray(short[].class, 4, ArrayAllocator.forComponent(short.class, 4));
        assertArray(int[].class, 4, ArrayAllocator.forComponent(int.class, 4));
        assertArray(long[].class, 4, ArrayAllocator.forComponent(long.class, 4));
        assertArray(float[].class, 4, ArrayAllocator.forComponent(float.class, 4));
        assertArray(double[].class, 4, ArrayAllocator.forComponent(double.class, 4));
        assertArray(boolean[].class, 4, ArrayAllocator.forComponent(boolean.class, 4));
        assertArray(char[].class, 4, ArrayAllocator.forComponent(char.class, 4));
    }

    /**
     * resize reaches the requested length in both directions, unlike ensureCapacity and grow,
     * which only enlarge, and trim, which only shrinks. A size of 0 gives an empty array, 1
     * truncates to the first element, 5 pads with null, and the unchanged length 3 must return the
     * same instance.
     */
    @Test
    public void testResize() {

        Integer[] a1 = { 1, 2, 3 };

        Integer[] o1 = ArrayAllocator.resize(a1, 0);
        Integer[] o2 = ArrayAllocator.resize(a1, 1);
        Integer[] o3 = ArrayAllocator.resize(a1, 3);
        Integer[] o4 = ArrayAllocator.resize(a1, 5);

        Assert.assertArrayEquals(new Integer[] {  }, o1);
        Assert.assertArrayEquals(new Integer[] { 1  }, o2);
        Assert.assertSame(a1, o3);
        Assert.assertArrayEquals(new Integer[] { 1, 2, 3, null, null }, o4);
    }

    /**
     * int twin of resize; padding slots read 0.
     */
    @Test
    public void testResize_native() {

        int[] a1 = { 1, 2, 3 };

        int[] o1 = ArrayAllocator.resize(a1, 0);
        int[] o2 = ArrayAllocator.resize(a1, 1);
        int[] o3 = ArrayAllocator.resize(a1, 3);
        int[] o4 = ArrayAllocator.resize(a1, 5);

        Assert.assertArrayEquals(new int[] { }, o1);
        Assert.assertArrayEquals(new int[] { 1 }, o2);
        Assert.assertSame(a1, o3);
        Assert.assertArrayEquals(new int[] { 1, 2, 3, 0, 0 }, o4);
    }

    /**
     * Compares the runtime class with equals, so an array of a subtype or supertype fails. The
     * length is read through java.lang.reflect.Array because the value may be a primitive array,
     * which cannot be cast to Object[].
     */
    private void assertArray(Class<?> type, int size, Object array) {
        Assert.assertEquals(type, array.getClass());
        Assert.assertEquals(size, Array.getLength(array));
    }
}
