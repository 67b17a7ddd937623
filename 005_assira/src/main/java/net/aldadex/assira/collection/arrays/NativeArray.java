/*
 * Wraps a Java array of any primitive or reference component type behind one abstract API, so code
 * can read, write, fill, swap, copy between, hash and compare arrays without branching on the
 * element type. The static allocate and wrap factories choose one of nine nested subclasses by
 * component class, and each subclass keeps the raw array and implements element access for its own
 * type. The comparison and copy helpers return small functional objects (IntPredicate,
 * NativeComparator, IntComparator, NativeMove). Each one captures the backing arrays once and is
 * then called with indices, which suits index-based sorting and searching. The base class builds
 * hashCode, equals, compareTo, clone, box and unbox on top of these per-type operations.
 */
package net.aldadex.assira.collection.arrays;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.IntPredicate;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.reflection.util.ClassTraits;
import net.aldadex.assira.reflection.util.ClassUtils;

/**
 * Wrapper for arrays.
 * <p>
 * Allows for abstracting of common operations on: {@code Object[]} as
 * well as primitive {@code T[]} arrays which is required in the code
 * that make use of them.
 */
public abstract class NativeArray implements Swapper, Comparable<NativeArray>, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty wrapper of the same concrete kind with the given length. ObjectArray keeps
     * its runtime component class, so clone produces an array of the matching type.
     */
    public abstract NativeArray allocate(int size);

    /**
     * Returns the wrapped array itself, not a copy, so changes made through it and through this
     * wrapper are seen by both.
     */
    public abstract Object array();

    /**
     * Unchecked cast of array() to whatever type the call site expects. A wrong target type fails
     * with ClassCastException at the caller, not here. moveFrom uses it to reach another wrapper's
     * backing array without a typed getter.
     */
    public <Auto> Auto $array() {
        return (Auto) array();
    }

    public abstract int size();

    /**
     * Read from the backing array's runtime class, so an ObjectArray over a String[] reports
     * String even when it was passed around as Object.
     */
    public Class<?> component() {
        return array().getClass().getComponentType();
    }

    /**
     * Primitive subclasses unbox value with a cast to their own type, so the wrapper class must
     * match exactly. An Integer given to a LongArray throws ClassCastException, and null throws
     * NullPointerException.
     */
    public abstract void set(int index, Object value);

    /**
     * Fills the half-open range begin to end with one value, converted once before the loop. When
     * begin is at or past end, nothing is written.
     */
    public abstract void set(int begin, int end, Object value);

    public abstract Object get(int index);

    /**
     * Returns a NativeMove whose move(a, b) copies source element b into this array at position a.
     * Primitive subclasses read the raw source array when it has the same backing type, and
     * otherwise go through source.get with an unboxing cast.
     */
    public abstract NativeMove moveFrom(NativeArray source);

    /**
     * Swaps roles: the array passed as source receives the writes and this array is read, so
     * moveTo(x).move(a, b) sets x[a] to this[b].
     */
    public NativeMove moveTo(NativeArray source) {
        return source.moveFrom(this);
    }

    /**
     * Copies element b over element a within this array and leaves b unchanged. When a equals b,
     * nothing changes.
     */
    public abstract void move(int a, int b);

    /**
     * Reads before writing so the old value survives. For primitive wrappers the returned value is
     * a boxed copy: replace(0, 7) on int {3} returns 3 and leaves {7}.
     */
    public Object replace(int index, Object value) {
        Object previous = get(index);
        set(index, value);
        return previous;
    }

    @Override
    public NativeArray clone() {
        // Allocates through the instance method so the new wrapper has the same concrete type and,
        // for ObjectArray, the same component class. System.arraycopy then copies element values;
        // for reference arrays that means the element objects themselves are shared.
        NativeArray ret = allocate(size());
        System.arraycopy(array(), 0, ret.array(), 0, size());
        return ret;
    }

    public NativeArray box() {
        // Returns this, not a copy, when ClassTraits reports the component as boxed.
        if (ClassTraits.isBoxed(component()))
            return this;

        // Each element is read with get, which boxes primitives, and written with set into an
        // array allocated for the class ClassUtils.box gives for the component.
        NativeArray ret = allocate(ClassUtils.box(component()), size());
        // n caches the size once; ret has the same length, so the indices line up.
        for (int i = 0, n = size(); i < n; ++i)
            ret.set(i, get(i));

        return ret;
    }

    public NativeArray unbox() {
        // Mirror of box: returns this when ClassTraits does not report the component as boxed.
        if (!ClassTraits.isBoxed(component()))
            return this;

        // Copies element by element into a new array allocated for the class ClassUtils.unbox
        // gives for the component.
        NativeArray ret = allocate(ClassUtils.unbox(component()), size());
        for (int i = 0, n = size(); i < n; ++i)
            ret.set(i, get(i));

        return ret;
    }

    /**
     * Get comparator: {@code x == [index]}
     *
     * @param value x
     * @return comparator
     */
    public abstract IntPredicate cmp(Object value);

    /**
     * Get comparator: {@code x <=> [index]}
     *
     * @param value x
     * @return comparator
     */
    public abstract NativeComparator lcmp(Object value);

    /**
     * Get comparator: {@code x <=> [index]}
     *
     * @param value x
     * @return comparator
     */
    public NativeComparator lcmp(Object value, Comparator cmp) {
        // The fixed value goes on the left, so the sign is positive when value sorts after the
        // element under cmp.
        return index -> cmp.compare(value, get(index));
    }

    /**
     * Natural-order counterpart of lcmp with the operands reversed. On int {5}, lcmp(3) at index 0
     * gives Integer.compare(3, 5) = -1, while rcmp(3) gives 1.
     */
    public abstract NativeComparator rcmp(Object value);

    public NativeComparator rcmp(Object value, Comparator cmp) {
        // Same as lcmp(value, cmp) with the element on the left and the fixed value on the right.
        return index -> cmp.compare(get(index), value);
    }

    /**
     * Cross-array comparator: in compare(a, b), a indexes this array and b indexes values.
     * compareTo passes its src and dst positions in that order.
     */
    public abstract IntComparator comparator(NativeArray values);

    /**
     * Like comparator(values), but elements are ordered by cmp instead of natural order. Both
     * elements are boxed when they are handed to cmp.
     */
    public abstract IntComparator comparator(NativeArray values, Comparator cmp);

    /**
     * Compares two positions of this array in the element type's natural order, the form
     * index-based sorting needs alongside swap.
     */
    public abstract IntComparator comparator();

    /**
     * Generic fallback that boxes both elements through get on every call. IntegerArray overrides
     * it to avoid boxing when cmp is an IntComparator.
     */
    public IntComparator comparator(Comparator cmp) {
        return (a, b) -> cmp.compare(get(a), get(b));
    }

    @Override
    public int hashCode() {
        // Hashes the whole array. Each hashCode(index) matches the element's wrapper hashCode and
        // the fold below uses 31, so the result equals Arrays.hashCode on the backing array.
        return hashCode(0, size());
    }

    /**
     * Hash of a single element, following the hashCode of the matching wrapper class.
     */
    public abstract int hashCode(int index);

    public int hashCode(int begin, int end) {
        // Folds the half-open range starting from 1. For int {1, 2} the result is 31 * (31 * 1 +
        // 1) + 2 = 994. An empty range returns 1.
        int result = 1;

        for (int i = begin; i < end; ++i) {
            result = 31 * result + hashCode(i);
        }

        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Any object that is not a NativeArray, including null, is unequal.
        if (!(object instanceof NativeArray))
            return false;

        final NativeArray na = (NativeArray) object;
        // Wrappers over different primitive element types never hold equal elements.
        if (component().isPrimitive() && na.component().isPrimitive() && component() != na.component())
            return false;
        // Sizes are checked first so the element loop never reads past the shorter array. Elements
        // are then compared with this.comparator(na), so a pairing such as IntegerArray against
        // ObjectArray reads through na.get and an unboxing cast.
        return na.size() == size() && this.equals(na, 0, 0, this.size());
    }

    public boolean equals(NativeArray object, int src, int dst, int size) {
        // Range equality: compares size elements starting at src in this array and dst in object.
        // The result is true only when compareTo finds no differing pair, so a zero size is always
        // equal.
        return 0 == compareTo(object, src, dst, size);
    }

    @Override
    public int compareTo(NativeArray object) {
        // Lexicographic order: compares the common prefix, and if it is equal the shorter array
        // sorts first. For {1, 2} against {1, 2, 3}, the prefix compares to 0, then
        // Integer.compare(2, 3) gives -1.
        final int a = size();
        final int b = object.size();
        final int c = compareTo(object, 0, 0, Math.min(a, b));

        return 0 != c ? c : Integer.compare(a, b);
    }

    /**
     * Same length-then-prefix ordering, but elements are compared with comp instead of natural
     * order.
     */
    public int compareTo(NativeArray object, Comparator comp) {
        final int a = size();
        final int b = object.size();
        final int c = compareTo(object, 0, 0, Math.min(a, b), comp);

        return 0 != c ? c : Integer.compare(a, b);
    }

    public int compareTo(NativeArray object, int src, int dst, int size) {
        // Checked before any array access, so an empty range never needs valid offsets.
        if (0 == size)
            return 0;

        // the same region of the same array is always equal
        if (object.array() == this.array() && src == dst)
            return 0;

        // Built once per call. Each step advances both offsets together and the first nonzero
        // result decides, so later elements are never read.
        IntComparator na = this.comparator(object);
        for (int i = 0; i < size; ++i) {
            final int cmp = na.compare(src++, dst++);
            if (0 != cmp)
                return cmp;
        }
        return 0;
    }

    public int compareTo(NativeArray object, int src, int dst, int size, Comparator comp) {
        // Offset version that orders elements through comparator(object, comp); the zero-size and
        // same-region shortcuts match the natural-order version.
        if (0 == size)
            return 0;

        // the same region of the same array is always equal
        if (object.array() == this.array() && src == dst)
            return 0;

        IntComparator na = this.comparator(object, comp);
        for (int i = 0; i < size; ++i) {
            final int cmp = na.compare(src++, dst++);
            if (0 != cmp)
                return cmp;
        }
        return 0;
    }

    public static NativeArray allocate(Class<?> component, int size) {
        // Any non-primitive class, including wrapper and array classes, becomes an ObjectArray
        // created with Array.newInstance, which keeps the runtime component type.
        if (!component.isPrimitive())
            return new NativeArray.ObjectArray(component, size);
        // Primitive classes are matched one by one. void.class is primitive but matches none of
        // them, so it reaches the exception below.
        if (byte.class.equals(component))
            return new ByteArray(size);
        else if (short.class.equals(component))
            return new NativeArray.ShortArray(size);
        else if (int.class.equals(component))
            return new NativeArray.IntegerArray(size);
        else if (long.class.equals(component))
            return new NativeArray.LongArray(size);
        else if (float.class.equals(component))
            return new NativeArray.FloatArray(size);
        else if (double.class.equals(component))
            return new NativeArray.DoubleArray(size);
        else if (char.class.equals(component))
            return new NativeArray.CharacterArray(size);
        else if (boolean.class.equals(component))
            return new NativeArray.BooleanArray(size);
        throw new UnsupportedOperationException("Not supported type: " + component.getName());
    }

    public static NativeArray wrap(Object array) {
        // Dispatches on the runtime component type, so a String[] passed as Object still becomes
        // an ObjectArray and an int[] becomes an IntegerArray. The array is wrapped, not copied. A
        // null argument fails on getClass.
        final Class<?> component = array.getClass().getComponentType();
        // A non-array object has no component type and is rejected here with
        // IllegalArgumentException.
        if (null == component)
            throw new IllegalArgumentException(array.getClass().getName() + " " + array + " is not an array.");
        if (!component.isPrimitive())
            return new NativeArray.ObjectArray(array);
        if (byte.class.equals(component))
            return new ByteArray(array);
        else if (short.class.equals(component))
            return new NativeArray.ShortArray(array);
        else if (int.class.equals(component))
            return new NativeArray.IntegerArray(array);
        else if (long.class.equals(component))
            return new NativeArray.LongArray(array);
        else if (float.class.equals(component))
            return new NativeArray.FloatArray(array);
        else if (double.class.equals(component))
            return new NativeArray.DoubleArray(array);
        else if (char.class.equals(component))
            return new NativeArray.CharacterArray(array);
        else if (boolean.class.equals(component))
            return new NativeArray.BooleanArray(array);
        throw new UnsupportedOperationException("Not supported type: " + component.getName());

    }

    /**
     * The typed overloads are chosen at compile time and skip the runtime dispatch. Only Object[],
     * int[], char[], byte[] and boolean[] have one; a long[] resolves to wrap(Object).
     */
    public static NativeArray wrap(Object[] array) {
        return new ObjectArray(array);
    }

    public static NativeArray wrap(int[] array) {
        return new NativeArray.IntegerArray(array);
    }

    public static NativeArray wrap(char[] array) {
        return new NativeArray.CharacterArray(array);
    }

    public static NativeArray wrap(byte[] array) {
        return new ByteArray(array);
    }

    public static NativeArray wrap(boolean[] array) {
        return new NativeArray.BooleanArray(array);
    }

    /**
     * Compares one fixed value with the element at index. lcmp and rcmp produce it, and their
     * operand order sets the sign.
     */
    public interface NativeComparator {
        int compare(int index);
    }

    /**
     * Copies element b of one array into position a of another. moveFrom and moveTo produce it
     * with both arrays fixed in advance.
     */
    public interface NativeMove {
        void move(int a, int b);
    }

    /**
     * Byte-backed wrapper. The other primitive wrappers below repeat this structure for their own
     * type.
     */
    static final class ByteArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the caller's array when built by wrap, never a copy. It is final, so the wrapper
         * always refers to the same array and its length never changes.
         */
        private final byte[] array;

        public ByteArray(Object array) {
            // The cast throws ClassCastException unless array is exactly a byte[].
            this.array = (byte[]) array;
        }

        public ByteArray(int size) {
            this.array = new byte[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new ByteArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            // (byte) on an Object unboxes a Byte only. An Integer such as 1 throws
            // ClassCastException rather than narrowing.
            array[index] = (byte) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            byte ivalue = (byte) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            // The fast path reads the source's byte[] directly. The captured local shadows the
            // field, so the lambda must write this.array explicitly.
            if (source.$array() instanceof byte[]) {
                byte[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                // Other sources go through get and an unboxing cast, so their elements must be
                // Byte.
                return (a, b) -> this.array[a] = (byte) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            // value is unboxed once here, not on each predicate call.
            final byte ivalue = (byte) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final byte ivalue = (byte) value;
            return index -> Byte.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final byte ivalue = (byte) value;
            return index -> Byte.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Byte.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            // Exchanges two elements through a temporary to meet the Swapper contract. When a
            // equals b, the array is unchanged.
            final byte temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            // The same-type fast path reads both raw arrays. Otherwise each b is read with get and
            // cast to Byte, so values must hold Byte elements or ClassCastException follows.
            if (values instanceof ByteArray) {
                ByteArray that = (ByteArray) values;
                return (a, b) -> Byte.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Byte.compare(array[a], (Byte) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof ByteArray) {
                ByteArray that = (ByteArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Sign-extends, so -1 hashes to -1, the same as Byte.hashCode.
            return (int) (array[index]);
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Short-backed wrapper with the same structure as ByteArray.
     */
    static final class ShortArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final short[] array;

        public ShortArray(Object array) {
            this.array = (short[]) array;

        }

        public ShortArray(int size) {
            this.array = new short[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new ShortArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            // Requires a Short; any other wrapper or null fails on the unboxing cast.
            array[index] = (short) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            short ivalue = (short) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof short[]) {
                short[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (short) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final short ivalue = (short) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final short ivalue = (short) value;
            return index -> Short.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final short ivalue = (short) value;
            return index -> Short.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Short.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final short temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof ShortArray) {
                ShortArray that = (ShortArray) values;
                return (a, b) -> Short.compare(array[a], that.array[b]);
            } else {
                // Mixed comparisons need Short elements in values, because of the cast.
                return (a, b) -> Short.compare(array[a], (Short) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof ShortArray) {
                ShortArray that = (ShortArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Sign-extending widening, equal to Short.hashCode.
            return (int) (array[index]);
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Int-backed wrapper. Unlike the others, it also overrides the Comparator-taking lcmp, rcmp
     * and comparator so that an IntComparator receives ints without boxing.
     */
    static final class IntegerArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final int[] array;

        public IntegerArray(Object array) {
            this.array = (int[]) array;
        }

        public IntegerArray(int size) {
            this.array = new int[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new IntegerArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            array[index] = (int) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            int ivalue = (int) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof int[]) {
                int[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (int) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final int ivalue = (int) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value, Comparator cmp) {
            // When cmp is an IntComparator, value is unboxed once and each call passes ints, so
            // value must be an Integer. Otherwise the element is boxed on each call for the plain
            // Comparator.
            if (cmp instanceof IntComparator) {
                final IntComparator icmp = (IntComparator) cmp;
                final int ivalue = (int) value;
                return index -> icmp.compare(ivalue, array[index]);
            } else {
                return index -> cmp.compare(value, array[index]);
            }
        }

        @Override
        public NativeComparator rcmp(Object value, Comparator cmp) {
            // Same split as lcmp(value, cmp), with the element on the left.
            if (cmp instanceof IntComparator) {
                final IntComparator icmp = (IntComparator) cmp;
                final int ivalue = (int) value;
                return index -> icmp.compare(array[index], ivalue);
            } else {
                return index -> cmp.compare(array[index], value);
            }
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final int ivalue = (int) value;
            return index -> Integer.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final int ivalue = (int) value;
            return index -> Integer.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Integer.compare(array[a], array[b]);
        }

        @Override
        public IntComparator comparator(Comparator cmp) {
            // Both positions are passed as ints to the IntComparator, so no boxing occurs.
            if (cmp instanceof IntComparator) {
                final IntComparator icmp = (IntComparator) cmp;
                return (a, b) -> icmp.compare(array[a], array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], array[b]);
            }
        }

        @Override
        public void swap(int a, int b) {
            final int temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof IntegerArray) {
                IntegerArray that = (IntegerArray) values;
                return (a, b) -> Integer.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Integer.compare(array[a], (Integer) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            // Needs both conditions: a raw int[] on the other side and an IntComparator. Any other
            // mix boxes through the generic Comparator.
            if (values instanceof IntegerArray && cmp instanceof IntComparator) {
                IntegerArray that = (IntegerArray) values;
                IntComparator icmp = (IntComparator) cmp;
                return (a, b) -> icmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // The element itself, which is what Integer.hashCode returns.
            return array[index];
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Long-backed wrapper with the same structure as ByteArray.
     */
    static final class LongArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final long[] array;

        public LongArray(Object array) {
            this.array = (long[]) array;
        }

        public LongArray(int size) {
            this.array = new long[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new LongArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            // Requires a Long. An Integer value throws ClassCastException, even though int widens
            // to long in plain code.
            array[index] = (long) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            long ivalue = (long) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof long[]) {
                long[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (long) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final long ivalue = (long) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final long ivalue = (long) value;
            return index -> Long.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final long ivalue = (long) value;
            return index -> Long.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Long.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final long temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof LongArray) {
                LongArray that = (LongArray) values;
                return (a, b) -> Long.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Long.compare(array[a], (Long) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof LongArray) {
                LongArray that = (LongArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Folds the high 32 bits into the low 32 bits, as Long.hashCode does. For 1L << 32 the
            // XOR is 2^32 + 1, which casts to 1.
            return (int) (array[index] ^ (array[index] >>> 32));
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Float-backed wrapper with the same structure as ByteArray.
     */
    static final class FloatArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final float[] array;

        public FloatArray(Object array) {
            this.array = (float[]) array;
        }

        public FloatArray(int size) {
            this.array = new float[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new FloatArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            array[index] = (float) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            float ivalue = (float) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof float[]) {
                float[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (float) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final float ivalue = (float) value;
            // Uses ==, so a NaN value never matches and 0.0f matches -0.0f. lcmp, rcmp and the
            // comparators use Float.compare, which treats NaN as equal to itself and orders -0.0f
            // below 0.0f.
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final float ivalue = (float) value;
            return index -> Float.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final float ivalue = (float) value;
            return index -> Float.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Float.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final float temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof FloatArray) {
                FloatArray that = (FloatArray) values;
                return (a, b) -> Float.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Float.compare(array[a], (Float) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof FloatArray) {
                FloatArray that = (FloatArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Raw bit pattern, as in Float.hashCode, so 0.0f and -0.0f hash differently.
            return (int) (Float.floatToIntBits(array[index]));
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Double-backed wrapper with the same structure as ByteArray.
     */
    static final class DoubleArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final double[] array;

        public DoubleArray(Object array) {
            this.array = (double[]) array;
        }

        public DoubleArray(int size) {
            this.array = new double[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new DoubleArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            array[index] = (double) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            double ivalue = (double) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof double[]) {
                double[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (double) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final double ivalue = (double) value;
            // Same == semantics as FloatArray.cmp: NaN never matches, and the two signed zeros
            // match each other even though Double.compare orders them.
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final double ivalue = (double) value;
            return index -> Double.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final double ivalue = (double) value;
            return index -> Double.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Double.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final double temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof DoubleArray) {
                DoubleArray that = (DoubleArray) values;
                return (a, b) -> Double.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Double.compare(array[a], (Double) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof DoubleArray) {
                DoubleArray that = (DoubleArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Bits of the IEEE value, folded as in LongArray, which matches Double.hashCode.
            long bits = Double.doubleToLongBits(array[index]);
            return (int) (bits ^ (bits >>> 32));
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Char-backed wrapper with the same structure as ByteArray.
     */
    static final class CharacterArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final char[] array;

        public CharacterArray(Object array) {
            this.array = (char[]) array;
        }

        public CharacterArray(int size) {
            this.array = new char[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new CharacterArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            // Requires a Character; a numeric wrapper fails the cast.
            array[index] = (char) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            char ivalue = (char) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof char[]) {
                char[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (char) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final char ivalue = (char) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final char ivalue = (char) value;
            return index -> Character.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final char ivalue = (char) value;
            return index -> Character.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Character.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final char temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof CharacterArray) {
                CharacterArray that = (CharacterArray) values;
                return (a, b) -> Character.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Character.compare(array[a], (Character) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof CharacterArray) {
                CharacterArray that = (CharacterArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Zero-extends, so every hash lies in 0 to 65535.
            return (int) (array[index]);
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }

    }

    /**
     * Boolean-backed wrapper with the same structure as ByteArray.
     */
    static final class BooleanArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        private final boolean[] array;

        public BooleanArray(Object array) {
            this.array = (boolean[]) array;
        }

        public BooleanArray(int size) {
            this.array = new boolean[size];
        }

        @Override
        public NativeArray allocate(int size) {
            return new BooleanArray(size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            array[index] = (boolean) value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            boolean ivalue = (boolean) value;
            for (int i = begin; i < end; ++i) {
                array[i] = ivalue;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            if (source.$array() instanceof boolean[]) {
                boolean[] array = source.$array();
                return (a, b) -> this.array[a] = array[b];
            } else {
                return (a, b) -> this.array[a] = (boolean) source.get(b);
            }
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            final boolean ivalue = (boolean) value;
            return index -> ivalue == array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            final boolean ivalue = (boolean) value;
            // Boolean.compare orders false before true.
            return index -> Boolean.compare(ivalue, array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            final boolean ivalue = (boolean) value;
            return index -> Boolean.compare(array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Boolean.compare(array[a], array[b]);
        }

        @Override
        public void swap(int a, int b) {
            final boolean temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            if (values instanceof BooleanArray) {
                BooleanArray that = (BooleanArray) values;
                return (a, b) -> Boolean.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> Boolean.compare(array[a], (Boolean) values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof BooleanArray) {
                BooleanArray that = (BooleanArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Same constants as Boolean.hashCode.
            return array[index] ? 1231 : 1237;
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }
    }

    /**
     * Reference-array wrapper. Elements are stored as given with no conversion, and comparisons go
     * through CompareUtils unless a Comparator is supplied.
     */
    static final class ObjectArray extends NativeArray {
        private static final long serialVersionUID = 1L;
        /**
         * May be any reference array, such as String[]. Its runtime component type is kept through
         * allocate and clone.
         */
        private final Object[] array;

        public ObjectArray(Object array) {
            this.array = (Object[]) array;
        }

        public ObjectArray(Class<?> componentType, int size) {
            // Array.newInstance creates an array of exactly componentType, so later stores of
            // other types throw ArrayStoreException.
            this.array = (Object[]) Array.newInstance(componentType, size);
        }

        @Override
        public NativeArray allocate(int size) {
            // Taken from the runtime class, not Object, so a String[] wrapper allocates another
            // String[].
            final Class<?> componentType = array.getClass().getComponentType();
            return new ObjectArray(componentType, size);
        }

        @Override
        public Object array() {
            return array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void set(int index, Object value) {
            // There is no cast here; the JVM's array store check rejects any value that does not
            // fit the runtime component type with ArrayStoreException.
            array[index] = value;
        }

        @Override
        public void set(int begin, int end, Object value) {
            for (int i = begin; i < end; ++i) {
                array[i] = value;
            }
        }

        @Override
        public Object get(int index) {
            return array[index];
        }

        @Override
        public NativeMove moveFrom(NativeArray source) {
            // Requires a reference-array source. A primitive-backed source fails the implied cast
            // here, when the mover is created, not on the first move.
            final Object[] s = source.$array();
            return (a, b) -> array[a] = s[b];
        }

        @Override
        public void move(int a, int b) {
            this.array[a] = this.array[b];
        }

        @Override
        public IntPredicate cmp(Object value) {
            // Equality is decided by CompareUtils.equals rather than ==, with value on the left.
            return index -> CompareUtils.equals(value, array[index]);
        }

        @Override
        public NativeComparator lcmp(Object value) {
            return index -> {
                return CompareUtils.cmp(value, array[index]);
            };
        }

        @Override
        public NativeComparator rcmp(Object value) {
            return index -> CompareUtils.cmp(array[index], value);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> {
                return CompareUtils.cmp(array[a], array[b]);
            };
        }

        @Override
        public void swap(int a, int b) {
            final Object temp = array[a];
            array[a] = array[b];
            array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            // Mixed comparisons read values through get, which boxes primitive elements before
            // CompareUtils sees them.
            if (values instanceof ObjectArray) {
                ObjectArray that = (ObjectArray) values;
                return (a, b) -> CompareUtils.cmp(array[a], that.array[b]);
            } else {
                return (a, b) -> CompareUtils.cmp(array[a], values.get(b));
            }
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            if (values instanceof ObjectArray) {
                ObjectArray that = (ObjectArray) values;
                return (a, b) -> cmp.compare(array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], values.get(b));
            }
        }

        @Override
        public int hashCode(int index) {
            // Null elements hash to 0, as in Arrays.hashCode.
            return null == array[index] ? 0 : array[index].hashCode();
        }

        @Override
        public String toString() {
            return Arrays.toString(array);
        }
    }
}
