package net.aldadex.assira.collection.arrays;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.iterators.RandomAccessIterator;
import net.aldadex.assira.collection.lists.NativeArrayList;

/**
 * Helpers for plain java arrays.
 *
 * @see NativeArrayUtils
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Length of any array; a null array has length 0.
     */
    public static int size(Object array) {
        // Works for primitive and object arrays alike. Anything that is not an array throws
        // IllegalArgumentException.
        return null == array ? 0 : Array.getLength(array);
    }

    /**
     * Any array, primitive ones included, as a fixed-size list of its elements; a null array gives
     * an empty list.
     */
    public static List<Object> wrap(Object array) {
        return null == array ? Collections.emptyList() : NativeArrayList.wrap(array);
    }

    // COLLECT

    /**
     * Writes the iterator's values from index 0 on and returns how many were written.
     */
    public static int collect(Iterator<? extends Integer> source, int[] target) {
        return collect(source, target, 0, target.length);
    }

    /**
     * Writes at most {@code length} values from index {@code offset} on and returns how many were
     * written; bounds are checked as in {@link NativeArrayUtils#collect(Iterator, NativeArray, int, int)}.
     */
    public static int collect(Iterator<? extends Integer> source, int[] target, int offset, int length) {
        // Bounds are checked before anything is read, so bad bounds consume no value from the
        // iterator.
        NativeArrayUtils.checkOffsetLength(target.length, offset, length);
        IntIterator it = IntIterator.wrap(source);
        int i = 0;
        // Stops at length or when the iterator runs dry. Unread values stay in the iterator, and
        // cells past the last write are left as they were. For example, offset 2, length 3 and
        // five values write target[2..4] and return 3.
        while (i < length && it.hasNext()) {
            target[offset + i++] = it.nextInt();
        }
        return i;
    }

    public static <T> int collect(Iterator<? extends T> source, T[] target) {
        return collect(source, target, 0, target.length);
    }

    public static <T> int collect(Iterator<? extends T> source, T[] target, int offset, int length) {
        NativeArrayUtils.checkOffsetLength(target.length, offset, length);
        int i = 0;
        while (i < length && source.hasNext()) {
            target[offset + i++] = source.next();
        }
        return i;
    }

    // COPY

    public static byte[] copy(byte[] array) {
        // For object arrays the copy is shallow: both arrays share the same elements.
        return array.clone();
    }

    public static int[] copy(int[] array) {
        return array.clone();
    }

    public static <T> T[] copy(T[] array) {
        return array.clone();
    }

    /**
     * Copies {@code length} values as System.arraycopy does and returns the target.
     */
    public static byte[] copy(byte[] source, int sourcePos, byte[] target, int targetPos, int length) {
        // Overlapping ranges in one array are allowed, since System.arraycopy copies as if through
        // a temporary array. Bad bounds throw IndexOutOfBoundsException.
        System.arraycopy(source, sourcePos, target, targetPos, length);
        return target;
    }

    public static char[] copy(char[] source, int sourcePos, char[] target, int targetPos, int length) {
        System.arraycopy(source, sourcePos, target, targetPos, length);
        return target;
    }

    public static int[] copy(int[] source, int sourcePos, int[] target, int targetPos, int length) {
        System.arraycopy(source, sourcePos, target, targetPos, length);
        return target;
    }

    public static <T> T[] copy(T[] source, int sourcePos, T[] target, int targetPos, int length) {
        // If an element does not fit the target's runtime type, ArrayStoreException is thrown
        // partway through, and the cells already copied stay written.
        System.arraycopy(source, sourcePos, target, targetPos, length);
        return target;
    }

    /**
     * A new array holding {@code value} followed by the elements of {@code array}.
     */
    public static <T> T[] prepend(T[] array, T value) {
        // The result keeps the runtime type of array, e.g. a String[] stays a String[]. A value of
        // another type throws ArrayStoreException.
        T[] result = ArrayAllocator.forPrototype(array, array.length + 1);
        result[0] = value;
        // For example, [b, c] with value a gives [a, b, c].
        System.arraycopy(array, 0, result, 1, array.length);
        return result;
    }

    // FILL

    public static Object[] fill(Object[] array, Object value) {
        // Every cell gets the same reference, not a copy of it.
        Arrays.fill(array, value);
        return array;
    }

    /**
     * Sets the cells from begin (inclusive) to end (exclusive).
     */
    public static int[] fill(int[] array, int begin, int end, int value) {
        Arrays.fill(array, begin, end, value);
        return array;
    }

    public static char[] fill(char[] array, int begin, int end, char value) {
        Arrays.fill(array, begin, end, value);
        return array;
    }

    public static <T> T[] fill(T[] array, int begin, int end, T value) {
        Arrays.fill(array, begin, end, value);
        return array;
    }

    // SLICE

    /**
     * The elements from begin (inclusive) to end (exclusive), as a new array.
     */
    public static byte[] slice(byte[] array, int begin, int end) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        // The range is checked first, because Arrays.copyOfRange on its own would accept an end
        // past the length and pad with zeros.
        return Arrays.copyOfRange(array, begin, end);
    }

    public static char[] slice(char[] array, int begin, int end) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        return Arrays.copyOfRange(array, begin, end);
    }

    public static int[] slice(int[] array, int begin, int end) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        return Arrays.copyOfRange(array, begin, end);
    }

    public static <T> T[] slice(T[] array, int begin, int end) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        return Arrays.copyOfRange(array, begin, end);
    }

    /**
     * The first {@code count} elements, as a new array.
     */
    public static int[] head(int[] array, int count) {
        // A count above the length fails the range check rather than padding.
        return slice(array, 0, count);
    }

    /**
     * The elements after the first {@code count}, as a new array.
     */
    public static int[] tail(int[] array, int count) {
        return slice(array, count, array.length);
    }

    /**
     * The elements of a sorted array that are less than {@code key}, as a new array.
     */
    public static int[] head(int[] array, int key, IntComparator comp) {
        return NativeArrayUtils.head(NativeArray.wrap(array), key, comp).$array();
    }

    public static <T> T[] head(T[] array, T key, Comparator<? super T> comp) {
        return NativeArrayUtils.head(NativeArray.wrap(array), key, comp).$array();
    }

    /**
     * The elements of a sorted array that are greater than or equal to {@code key}, as a new array.
     */
    public static int[] tail(int[] array, int key, IntComparator comp) {
        return NativeArrayUtils.tail(NativeArray.wrap(array), key, comp).$array();
    }

    public static <T> T[] tail(T[] array, T key, Comparator<? super T> comp) {
        return NativeArrayUtils.tail(NativeArray.wrap(array), key, comp).$array();
    }

    /**
     * The elements of a sorted array from {@code from} (inclusive) to {@code to} (exclusive), as a
     * new array; empty when {@code to} is not above {@code from}.
     */
    public static int[] slice(int[] array, int from, int to, IntComparator comp) {
        return NativeArrayUtils.slice(NativeArray.wrap(array), from, to, comp).$array();
    }

    public static <T> T[] slice(T[] array, T from, T to, Comparator<? super T> comp) {
        return NativeArrayUtils.slice(NativeArray.wrap(array), from, to, comp).$array();
    }

    // ORDER

    public static boolean equals(int[] a, int[] b) {
        // Two null arrays are equal. A null and a non-null array are not.
        return Arrays.equals(a, b);
    }

    /**
     * Reverses the array in place and returns it.
     */
    public static int[] reverse(int[] array) {
        return reverse(array, 0, array.length);
    }

    /**
     * Reverses the elements from begin (inclusive) to end (exclusive) in place.
     */
    public static int[] reverse(int[] array, int begin, int end) {
        NativeArrayUtils.reverse(NativeArray.wrap(array), begin, end);
        return array;
    }

    /**
     * Rotates the array in place by {@code distance} positions toward higher indices (negative:
     * toward lower ones), wrapping around, and returns it.
     */
    public static int[] rotate(int[] array, int distance) {
        rotate(NativeArray.wrap(array), distance);
        return array;
    }

    public static <T> T[] rotate(T[] array, int distance) {
        rotate(NativeArray.wrap(array), distance);
        return array;
    }

    private static void rotate(NativeArray array, int distance) {
        int n = array.size();
        // Needed because floorMod by zero would throw ArithmeticException.
        if (n == 0) {
            return;
        }
        // floorMod maps negative and oversized distances into 0..n-1. For example, n 5 and
        // distance -2 give d 3, and distance 7 gives d 2.
        int d = Math.floorMod(distance, n);
        // three reversals: the whole array, then each of the two parts
        NativeArrayUtils.reverse(array, 0, n);
        NativeArrayUtils.reverse(array, 0, d);
        NativeArrayUtils.reverse(array, d, n);
    }

    /**
     * Shuffles any array in place and returns it.
     */
    public static <A> A shuffle(Random random, A array) {
        NativeArrayUtils.shuffle(random, NativeArray.wrap(array));
        return array;
    }

    // ITERATORS

    public static <T> ListIterator<T> iterator(T[] array) {
        return iterator(array, 0, array.length);
    }

    /**
     * A list iterator over the elements from begin (inclusive) to end (exclusive); its indexes count
     * from begin, and set writes through to the array.
     */
    public static <T> ListIterator<T> iterator(T[] array, int begin, int end) {
        ArrayAllocator.ensureFromTo(array, begin, end);
        // The range is fixed when the iterator is made: index 0 reads array[begin], and size is
        // end - begin.
        return new RandomAccessIterator<T>() {
            @Override
            protected int size() {
                return end - begin;
            }

            @Override
            protected T get(int index) {
                return array[begin + index];
            }

            @Override
            protected void set(int index, T value) {
                array[begin + index] = value;
            }
        };
    }
}
