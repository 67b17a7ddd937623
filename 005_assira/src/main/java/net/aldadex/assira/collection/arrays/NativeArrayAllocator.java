/*
 * Static helpers that allocate, resize and grow NativeArray instances, and that validate index
 * ranges before bulk operations. New arrays come from NativeArray.allocate or from an existing
 * array's own allocate, so they keep that array's component, and copying goes through
 * NativeArrayUtils.copy.
 */
package net.aldadex.assira.collection.arrays;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class NativeArrayAllocator {

    /**
     * Upper bound for growth; grow never asks for more elements than this.
     */
    private static final int MAX_SIZE = (Integer.MAX_VALUE - 8);

    public static NativeArray forComponent(final Class<?> component, final int size) {
        return NativeArray.allocate(component, size);
    }

    public static NativeArray forPrototype(final NativeArray prototype, final int length) {
        return prototype.allocate(length);
    }

    /**
     * type is the array class, for example String[].class, and its component type picks the
     * allocation; the list's elements are then copied in iteration order.
     */
    public static <A> NativeArray fromList(final Class<A> type, final List<?> source) throws ClassCastException {
        int size = source.size();
        NativeArray array = NativeArray.allocate(type.getComponentType(), size);
        NativeArrayUtils.collect(source.iterator(), array);
        return array;
    }

    public static NativeArray ensureCapacity(final NativeArray array, final int length) {
        return ensureCapacity(array, length, -1);
    }

    /**
     * preserve is how many leading elements to copy into the new array, and any negative value
     * means all n current elements. The new array has exactly length slots, so repeated one-step
     * increases reallocate every time, unlike grow.
     */
    public static NativeArray ensureCapacity(final NativeArray array, final int length, final int preserve) {
        final int n = array.size();
        final int p = preserve < 0 ? n : preserve;
        if (length > n) {
            final NativeArray target = array.allocate(length);
            NativeArrayUtils.copy(array, 0, target, 0, p);
            return target;
        } else {
            return array;
        }
    }

    public static void ensureOffsetLength(final NativeArray array, final int offset, final int length) {
        ensureOffsetLength(array.size(), offset, length);
    }

    /**
     * Checks that the range starting at offset with length elements lies inside the array; for
     * example arrayLength 10, offset 7 and length 3 pass because 7 + 3 = 10, while length 4 fails.
     */
    public static void ensureOffsetLength(final int arrayLength, final int offset, final int length) {
        if (offset < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset (" + offset + ") is negative");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Length (" + length + ") is negative");
        }
        if (offset + length > arrayLength) {
            throw new ArrayIndexOutOfBoundsException(
                    "Last index (" + (offset + length) + ") is greater than array length ("
                            + arrayLength + ")");
        }
    }

    public static void ensureFromTo(final NativeArray array, final int begin, final int end) {
        ensureFromTo(array.size(), begin, end);
    }

    /**
     * The same check with an exclusive end index: begin 2 with end 2 is a valid empty range, and
     * end may equal arrayLength.
     */
    public static void ensureFromTo(final int arrayLength, final int begin, final int end) {
        if (begin < 0) {
            throw new ArrayIndexOutOfBoundsException("Start index (" + begin + ") is negative");
        }
        if (begin > end) {
            throw new IllegalArgumentException(
                    "Start index (" + begin + ") is greater than end index (" + end
                            + ")");
        }
        if (end > arrayLength) {
            throw new ArrayIndexOutOfBoundsException(
                    "End index (" + end + ") is greater than array length ("
                            + arrayLength + ")");
        }
    }

    /**
     * Returns the same instance when the size is unchanged; otherwise copies min(size, n) leading
     * elements, so shrinking truncates and growing leaves the tail at the new array's defaults.
     */
    public static NativeArray resize(final NativeArray array, final int size) {
        final int n = array.size();
        if (size == n) {
            return array;
        }
        return NativeArrayUtils.copy(array, 0, array.allocate(size), 0, Math.min(size, n));
    }

    public static NativeArray grow(final NativeArray array, final int length) {
        return grow(array, length, -1);
    }

    public static NativeArray grow(final NativeArray array, final int length, final int preserve) {
        final int n = array.size();
        final int p = preserve < 0 ? n : preserve;
        if (length > n) {
            // Capacity at least doubles and is computed in long so that 2 * n cannot overflow: n 8
            // with length 9 gives 16, n 0 with length 1 gives 1, and n 1,500,000,000 gives
            // MAX_SIZE.
            final int newLength = (int) Math.min(Math.max(2L * n, length), MAX_SIZE);
            final NativeArray target = array.allocate(newLength);
            NativeArrayUtils.copy(array, 0, target, 0, p);
            return target;
        } else {
            return array;
        }
    }

    /**
     * Shrinks to exactly length elements and keeps the first length of them; a length equal to or
     * above the current size returns the same instance.
     */
    public static NativeArray trim(final NativeArray array, final int length) {

        if (length >= array.size()) {
            return array;
        }

        final NativeArray target = array.allocate(length);
        NativeArrayUtils.copy(array, 0, target, 0, length);
        return target;
    }
}
