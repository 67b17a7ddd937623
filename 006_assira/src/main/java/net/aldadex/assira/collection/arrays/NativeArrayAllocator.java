package net.aldadex.assira.collection.arrays;

import java.util.List;

/**
 * @see NativeArray
 */
 public final class NativeArrayAllocator {

    /**
     * Upper bound used by grow when doubling. The doubled size is computed in long, so a large n
     * cannot overflow int before being capped.
     */
    private static final int MAX_SIZE = Integer.MAX_VALUE-8;

    private NativeArrayAllocator() {
    }

     public static NativeArray forComponent(Class<?> component, int size) {
        return NativeArray.allocate(component, size);
    }

     public static NativeArray forPrototype(NativeArray prototype, int length) {
        return prototype.allocate(length);
    }

    /**
     * The type is the array class, e.g. String[].class, not the element class. Elements are
     * collected in iteration order into an array of exactly source.size().
     */
    public static <A> NativeArray fromList(Class<A> type, List<?> source)
            throws ClassCastException {
        int size = source.size();
        NativeArray array = NativeArray.allocate(type.getComponentType(), size);
        NativeArrayUtils.collect(source.iterator(), array);
        return array;
    }


    /**
     * Ensures that {@code array} is either a large enough {@code NativeArray} to
     * hold {@code length} objects or creates follow-up one.

     * @param array array to be examined
     * @param length the minimum size
     * @return the input native array if is large enough or followup otherwise
     */
     public static NativeArray ensureCapacity(NativeArray array, int length) {
        return ensureCapacity(array, length, -1);
    }

    /**
     * Ensures that {@code array} is either a large enough {@code NativeArray} to
     * hold {@code length} objects or creates follow-up one.
     *
     * @param array the object array to be examined
     * @param length the minimum size
     * @param preserve number of leading elements copied to the follow-up array (negative means all)
     * @return the input native array if is large enough or followup otherwise
     */
     public static NativeArray ensureCapacity(NativeArray array, int length, int preserve) {
        final int n = array.size();
        if(preserve < 0) {
            preserve = n;
        }
        if(length > n) {
            NativeArray target = array.allocate(length);
            NativeArrayUtils.copy(array, 0, target, 0, preserve);
            return target;
        }
        return array;
    }

     public static void ensureOffsetLength(NativeArray array, int offset, int length) {
        ensureOffsetLength(array.size(), offset, length);
    }

     /**
      * An end exactly at arrayLength is accepted. With arrayLength 10, offset 8 and length 2 pass,
      * while length 3 throws ArrayIndexOutOfBoundsException.
      */
     public static void ensureOffsetLength(int arrayLength, int offset, int length) {
        if(offset < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset (" + offset + ") is negative");
        }
        if(length < 0) {
            throw new IllegalArgumentException("Length (" + length + ") is negative");
        }
        if(offset + length > arrayLength) {
            throw new ArrayIndexOutOfBoundsException("Last index (" + (offset + length) + ") is greater than array length (" + arrayLength + ")");
        }
    }

     public static void ensureFromTo(NativeArray array, int begin, int end) {
        ensureFromTo(array.size(), begin, end);
    }

     /**
      * begin == end is an empty range and passes. end may equal arrayLength, e.g. (10, 10, 10) is
      * valid.
      */
     public static void ensureFromTo(int arrayLength, int begin, int end) {
        if(begin < 0) {
            throw new ArrayIndexOutOfBoundsException("Start index (" + begin + ") is negative");
        }
        if(begin > end) {
            throw new IllegalArgumentException("Start index (" + begin + ") is greater than end index (" + end + ")");
        }
        if(end > arrayLength) {
            throw new ArrayIndexOutOfBoundsException("End index (" + end + ") is greater than array length (" + arrayLength + ")");
        }
    }

    /**
     * Resizes {@code array} to proper size and copies its content. If the target size
     * is greater then old one the additional items keep their default values.
     *
     * @param array the array to resize
     * @param size the target size
     * @return the input array if the size is unchanged, a resized copy otherwise
     */
     public static NativeArray resize(NativeArray array, int size) {
        final int n = array.size();
        if(size == n) {
            return array;
        }
        // Only min(size, n) leading elements are copied. With n=5, size 3 keeps 3 elements, and
        // size 8 keeps 5 and leaves 3 at default values.
        return NativeArrayUtils.copy(array, 0, array.allocate(size), 0, Math.min(size, n));
    }

    /**
     * Grows {@code array} to at least {@code length} and copies its content. If the target size
     * is smaller or equal old size the array does not change.
     *
     * @param array the array to grow
     * @param length the minimum size
     * @return the input array if it is large enough, a grown copy otherwise
     */
     public static NativeArray grow(NativeArray array, int length) {
        return grow(array, length, -1);
    }

    /**
     * Grows {@code array} to at least {@code length}, doubling its size where possible. If the target size
     * is smaller or equal old size the array does not change. Only the first {@code preserve} elements
     * are copied from old array to new one (negative means all).
     *
     * @param array the array to grow
     * @param length the minimum size
     * @param preserve number of leading elements to copy
     * @return the input array if it is large enough, a grown copy otherwise
     */
     public static NativeArray grow(NativeArray array, int length, int preserve) {
        final int n = array.size();
        if(preserve < 0) {
            preserve = n;
        }
        if(length > n) {
            // At least doubles, but never below the requested length. With n=10, length 11 gives
            // 20 and length 50 gives 50.
            int newLength = (int) Math.min(Math.max(2L * n, length), MAX_SIZE);
            NativeArray target = array.allocate(newLength);
            NativeArrayUtils.copy(array, 0, target, 0, preserve);
            return target;
        }
        return array;
    }

    /**
     * Shrinks {@code array} to {@code length} and copies its content. If the target size
     * is greater or equal array length, the array does not change.
     *
     * @param array the array to trim
     * @param length the target size
     * @return the input array if it is not longer than {@code length}, a trimmed copy otherwise
     */
     public static NativeArray trim(NativeArray array, int length) {
        if(length >= array.size()) {
            return array;
        }
        NativeArray target = array.allocate(length);
        NativeArrayUtils.copy(array, 0, target, 0, length);
        return target;
    }
}
