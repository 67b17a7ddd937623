package net.aldadex.assira.collection.arrays;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import net.aldadex.assira.collection.Swapper;

/**
 * The operations of {@link ArrayUtils} on a {@link NativeArray}, so one code path serves primitive
 * and object arrays alike.
 *
 * @see NativeArray
 */
public final class NativeArrayUtils {

    /**
     * No instances; every operation is a static helper.
     */
    private NativeArrayUtils() {
    }

    public static int size(NativeArray array) {
        return array.size();
    }

    /**
     * Writes the iterator's elements from index 0 on and returns how many were written. Writing
     * stops at the end of the array or of the iterator; the cells after it keep their values.
     */
    public static int collect(Iterator<?> source, NativeArray target) {
        // The range is the whole array, so the range checks always pass. A short iterator leaves
        // the later cells as they were.
        return collect(source, target, 0, target.size());
    }

    /**
     * Writes at most {@code length} elements from index {@code offset} on and returns how many were
     * written. A negative offset or a range past the end of the array throws
     * ArrayIndexOutOfBoundsException; a negative length or an offset past the end throws
     * IllegalArgumentException.
     */
    public static int collect(Iterator<?> source, NativeArray target, int offset, int length) {
        // The range is checked before anything is written, so a bad range leaves the array
        // unchanged and takes nothing from the iterator.
        checkOffsetLength(target.size(), offset, length);
        int i = 0;
        // The length test comes before hasNext, so no element is taken from the iterator beyond
        // the ones written.
        while (i < length && source.hasNext()) {
            target.set(offset + i++, source.next());
        }
        return i;
    }

    /**
     * Example for size 5: offset 3 with length 2 passes. Offset 3 with length 3 gives last index 6
     * and throws. Offset 5 with length 0 is an allowed empty range at the end.
     */
    static void checkOffsetLength(int size, int offset, int length) {
        if (offset < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset (" + offset + ") is negative");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Length (" + length + ") is negative");
        }
        if (offset > size) {
            throw new IllegalArgumentException("Offset (" + offset + ") is greater than array length (" + size + ")");
        }
        if (offset + length > size) {
            throw new ArrayIndexOutOfBoundsException("Last index (" + (offset + length) + ") is greater than array length (" + size + ")");
        }
    }

    /**
     * A new array of the same type and content.
     */
    public static NativeArray copy(NativeArray array) {
        return array.clone();
    }

    /**
     * Copies {@code length} elements as System.arraycopy does and returns the target.
     */
    public static NativeArray copy(NativeArray source, int sourcePos, NativeArray target, int targetPos, int length) {
        // Bounds and element-type mismatches are left to System.arraycopy, which throws
        // IndexOutOfBoundsException or ArrayStoreException.
        System.arraycopy(source.array(), sourcePos, target.array(), targetPos, length);
        return target;
    }

    public static NativeArray fill(NativeArray array, Object value) {
        // Covers every cell, from 0 up to size.
        array.set(0, array.size(), value);
        return array;
    }

    /**
     * Sets the cells from begin (inclusive) to end (exclusive).
     */
    public static NativeArray fill(NativeArray array, int begin, int end, Object value) {
        array.set(begin, end, value);
        return array;
    }

    public static boolean equals(NativeArray a, NativeArray b) {
        return a.equals(b);
    }

    /**
     * Reverses the array in place and returns it.
     */
    public static NativeArray reverse(NativeArray array) {
        return reverse(array, 0, array.size());
    }

    /**
     * Reverses the first {@code size} elements in place.
     */
    public static NativeArray reverse(NativeArray array, int size) {
        return reverse(array, 0, size);
    }

    /**
     * Reverses the elements from begin (inclusive) to end (exclusive) in place.
     */
    public static NativeArray reverse(NativeArray array, int begin, int end) {
        // The indexes move toward each other. For begin 0 and end 5 the swaps are (0,4) and (1,3),
        // and the middle stays put. An empty or one-element range makes no swap.
        for (int i = begin, j = end - 1; i < j; i++, j--) {
            array.swap(i, j);
        }
        return array;
    }

    /**
     * Shuffles the array in place (Fisher-Yates) and returns it.
     */
    public static NativeArray shuffle(Random random, NativeArray array) {
        shuffle(random, array.size(), array);
        return array;
    }

    /**
     * Shuffles the first {@code size} positions of whatever the swapper reorders.
     */
    public static void shuffle(Random random, int size, Swapper swapper) {
        // Position i swaps with a random index from 0 to i inclusive, which makes every order
        // equally likely. The loop stops at 1 because position 0 has no other choice left. Size 0
        // or 1 swaps nothing.
        for (int i = size - 1; i > 0; i--) {
            swapper.swap(i, random.nextInt(i + 1));
        }
    }

    /**
     * The elements of a sorted array that are less than {@code key}, as a new array.
     */
    public static <T> NativeArray head(NativeArray array, T key, Comparator<? super T> comp) {
        // The cut point is lowerBound, so equal elements go to tail, never to head.
        return slice(array, 0, lowerBound(array, key, comp));
    }

    /**
     * The elements of a sorted array that are greater than or equal to {@code key}, as a new array.
     */
    public static <T> NativeArray tail(NativeArray array, T key, Comparator<? super T> comp) {
        return slice(array, lowerBound(array, key, comp), array.size());
    }

    /**
     * The elements of a sorted array from {@code from} (inclusive) to {@code to} (exclusive), as a
     * new array; empty when {@code to} is not above {@code from}.
     */
    public static <T> NativeArray slice(NativeArray array, T from, T to, Comparator<? super T> comp) {
        int b = lowerBound(array, from, comp);
        int e = lowerBound(array, to, comp);
        // Math.max keeps the end from falling below the begin when to sorts before from. Example:
        // b 4 and e 2 give slice(4, 4), which is empty, instead of a negative length.
        return slice(array, b, Math.max(b, e));
    }

    /**
     * The elements from begin (inclusive) to end (exclusive), as a new array.
     */
    public static NativeArray slice(NativeArray array, int begin, int end) {
        NativeArrayAllocator.ensureFromTo(array, begin, end);
        // end - begin is both the size of the new array and the count copied. The copy starts at
        // index 0 of the new array.
        return copy(array, begin, array.allocate(end - begin), 0, end - begin);
    }

    /**
     * The first index whose element is not less than key (the array size if there is none).
     */
    private static <T> int lowerBound(NativeArray array, T key, Comparator<? super T> comp) {
        // cmp.compare(mid) is negative when the element at mid is less than key, and that is the
        // only case that moves b up.
        NativeArray.NativeComparator cmp = array.rcmp(key, comp);
        int b = 0, e = array.size();
        while (b < e) {
            // The unsigned shift gives the right midpoint even if b + e overflows int.
            int mid = (b + e) >>> 1;
            // The loop keeps two rules: every index below b holds an element less than key, and
            // every index from e on does not.
            if (cmp.compare(mid) < 0) {
                b = mid + 1;
            } else {
                e = mid;
            }
        }
        return b;
    }
}
