package net.aldadex.assira.collection.arrays;

/**
 * Allocation helpers for plain java arrays of any type, primitive or object. Each takes and returns
 * the array itself (e.g. {@code int[]} or {@code String[]}) and works through
 * {@link NativeArrayAllocator}.
 *
 * @see NativeArrayAllocator
 */
public final class ArrayAllocator {

    private ArrayAllocator() {
    }

    /**
     * A new zero-filled array of the given component type, e.g. {@code int[]} for {@code int.class}.
     */
    public static <A> A forComponent(Class<?> component, int size) {
        // The caller chooses A. If it does not match the array that is made, a ClassCastException
        // is thrown where the result is used.
        return NativeArrayAllocator.forComponent(component, size).$array();
    }

    /**
     * A new zero-filled array of the same runtime type as {@code prototype}; its length does not
     * matter.
     */
    public static <A> A forPrototype(A prototype, int size) {
        // prototype must be a non-null array. A null prototype throws NullPointerException here.
        return forComponent(prototype.getClass().getComponentType(), size);
    }

    /**
     * The array itself when it holds at least {@code length} elements, otherwise a copy of exactly
     * that length.
     */
    public static <A> A ensureCapacity(A array, int length) {
        // -1 tells the three-argument form to preserve every element.
        return ensureCapacity(array, length, -1);
    }

    /**
     * As {@link #ensureCapacity(Object, int)}, but only the first {@code preserve} elements are
     * copied (negative means all).
     */
    public static <A> A ensureCapacity(A array, int length, int preserve) {
        NativeArray na = NativeArray.wrap(array);
        return NativeArrayAllocator.ensureCapacity(na, length, preserve).$array();
    }

    public static void ensureOffsetLength(Object array, int offset, int length) {
        // A null array counts as length 0, so it passes only an empty range at offset 0.
        NativeArrayAllocator.ensureOffsetLength(ArrayUtils.size(array), offset, length);
    }

    public static void ensureFromTo(Object array, int begin, int end) {
        // As above, a null array is checked as length 0.
        NativeArrayAllocator.ensureFromTo(ArrayUtils.size(array), begin, end);
    }

    /**
     * The array itself when it holds at least {@code length} elements, otherwise a copy at least
     * twice as long (and at least {@code length}).
     */
    public static <A> A grow(A array, int length) {
        return grow(array, length, -1);
    }

    /**
     * As {@link #grow(Object, int)}, but only the first {@code preserve} elements are copied
     * (negative means all).
     */
    public static <A> A grow(A array, int length, int preserve) {
        // Doubling keeps repeated growth cheap. For example, length 10 holding 4 grows to at least
        // 10, and length 5 holding 4 grows to at least 8.
        return NativeArrayAllocator.grow(NativeArray.wrap(array), length, preserve).$array();
    }

    /**
     * A copy of exactly {@code size} elements, or the array itself when it has that size already.
     */
    public static <A> A resize(A array, int size) {
        return NativeArrayAllocator.resize(NativeArray.wrap(array), size).$array();
    }

    /**
     * A copy of the first {@code length} elements, or the array itself when it is not longer.
     */
    public static <A> A trim(A array, int length) {
        return NativeArrayAllocator.trim(NativeArray.wrap(array), length).$array();
    }
}
