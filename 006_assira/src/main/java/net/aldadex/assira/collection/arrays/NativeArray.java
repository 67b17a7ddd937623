/*
 * Wraps a Java array of any element type, primitive or reference, behind one abstract API for
 * element access, range fill, copying, element-type conversion, hashing, equality and
 * lexicographic comparison. The static allocate and wrap factories pick one nested subclass from
 * the array's component class. Each subclass keeps the backing array in a final field, and wrap
 * stores the caller's array without copying. Values cross the abstract API as Object and are
 * unboxed by cast inside each subclass. The comparators, predicates and move functions that
 * subclasses return read the typed array directly. Operations involving two wrappers cast the
 * other side to the same subclass, so both must share an element kind unless the range is empty.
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
 * Implements Swapper through each subclass's swap and Comparable through the lexicographic
 * compareTo below. It implements Cloneable through clone, which copies into a fresh wrapper of the
 * same subclass rather than calling Object.clone.
 */
public abstract class NativeArray
    implements Swapper, Comparable<NativeArray>, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a wrapper of the same subclass over a new array of size elements, filled with the
     * default zero, false or null values Java gives new arrays. ObjectArray keeps its runtime
     * component type. clone relies on this to get a matching target for System.arraycopy.
     */
    public abstract NativeArray allocate(int size);

    /**
     * Returns the backing array itself, not a copy, so writes through it are visible in this
     * wrapper and the reverse.
     */
    public abstract Object array();

    // unchecked cast of the backing array to whatever array type the caller expects
    public <Auto> Auto $array() {
        // The cast is erased, so a wrong expected type fails with ClassCastException at the
        // caller's assignment, not here. The move implementations rely on this to check the source
        // type.
        return (Auto) array();
    }

    public abstract int size();

    /**
     * Derived from the runtime class of the backing array, so int[] gives int.class and String[]
     * gives String.class. box, unbox and equals choose their path from it.
     */
    public Class<?> component() {
        return array().getClass().getComponentType();
    }

    /**
     * Primitive subclasses unbox value by cast. A null value throws NullPointerException, and a
     * box of another type, such as a Long given to an IntegerArray, throws ClassCastException
     * instead of converting.
     */
    public abstract void set(int index, Object value);

    /**
     * Fills the half-open range from begin to end-1 with one value. Primitive subclasses unbox it
     * once before the loop, and when begin >= end no element is written.
     */
    public abstract void set(int begin, int end, Object value);

    /**
     * Returns the element boxed, for example an Integer from an IntegerArray. replace, box, unbox
     * and the Comparator-based defaults all read through it.
     */
    public abstract Object get(int index);

    /**
     * Builds a copy function from source into this wrapper: the returned NativeMove writes source
     * element src into this element dst. The source's backing array is fetched once, when the
     * function is built, so it must have this subclass's array type.
     */
    public abstract NativeMove move(NativeArray source);

    /**
     * Same direction as move: this wrapper is the destination.
     */
    public NativeMove moveFrom(NativeArray source) {
        return move(source);
    }

    /**
     * Swaps the roles so that this wrapper is the source and target receives the copies. For
     * example, a.moveTo(b).move(0, 2) writes a[2] into b[0].
     */
    public NativeMove moveTo(NativeArray target) {
        return target.move(this);
    }

    /**
     * Copies one element within this array from index src to index dst and leaves src unchanged.
     */
    public abstract void move(int dst, int src);

    /**
     * Reads the old value before overwriting it, so the caller gets back the element that was
     * replaced, in boxed form.
     */
    public Object replace(int index, Object value) {
        Object prv = get(index);
        set(index, value);
        return prv;
    }

    @Override
    public NativeArray clone() {
        // allocate(size) yields a same-subclass wrapper, so the copy below has a matching array
        // type. For ObjectArray, System.arraycopy copies references, so the original and the clone
        // share the element objects.
        NativeArray ret = allocate(size());
        System.arraycopy(array(), 0, ret.array(), 0, size());

        return ret;
    }

    /**
     * Returns this when ClassTraits.isBoxed accepts the component. Otherwise it builds a wrapper
     * for the class given by ClassUtils.box and copies every element through get and set, so each
     * value passes through its Object form.
     */
    public NativeArray box() {

        if (ClassTraits.isBoxed(component())) {
            return this;
        }

        // This calls the static allocate(Class, int), not the instance overload, so the subclass
        // of the result follows the converted component type.
        final NativeArray ret = allocate(ClassUtils.box(component()), size());
        final int n = size();
        for (int i = 0; i < n; i++) {
            ret.set(i, this.get(i));
        }

        return ret;
    }

    /**
     * Mirrors box: returns this when ClassTraits.isBoxed rejects the component. Otherwise it
     * copies each element through get and set into a new wrapper allocated for the class
     * ClassUtils.unbox gives.
     */
    public NativeArray unbox() {

        if (!ClassTraits.isBoxed(component())) {
            return this;
        }

        final NativeArray ret = allocate(ClassUtils.unbox(component()), size());
        final int n = size();
        for (int i = 0; i < n; i++) {
            ret.set(i, this.get(i));
        }

        return ret;
    }

    /**
     * Returns a predicate that tests whether the element at an index equals value. Primitive
     * subclasses test with ==, and ObjectArray defers to CompareUtils.equals.
     */
    public abstract IntPredicate cmp(Object value);

    /**
     * Returns a function of an index that compares value on the left with the element at that
     * index on the right. For example, with elements {5, 9} and value 7, it gives a positive
     * result at 0 and a negative one at 1.
     */
    public abstract NativeComparator lcmp(Object value);

    /**
     * Generic form: on every call it boxes the element through get and passes value to cmp as the
     * first argument.
     */
    public NativeComparator lcmp(Object value, Comparator cmp) {
        return index -> cmp.compare(value, this.get(index));
    }

    /**
     * Like lcmp with the sides swapped: the element is on the left and value on the right. With
     * {5, 9} and 7, it gives a negative result at 0 and a positive one at 1.
     */
    public abstract NativeComparator rcmp(Object value);

    public NativeComparator rcmp(Object value, Comparator cmp) {
        return index -> cmp.compare(this.get(index), value);
    }

    /**
     * Returns a comparator over index pairs in which a indexes this array and b indexes values.
     * Subclasses cast values to their own class, so both sides must share an element kind.
     */
    public abstract IntComparator comparator(NativeArray values);

    public abstract IntComparator comparator(NativeArray values, Comparator cmp);

    /**
     * Compares two elements of this array by their indices, using the element type's natural
     * order.
     */
    public abstract IntComparator comparator();

    /**
     * Boxes both elements through get on every call. IntegerArray overrides this to avoid boxing
     * when cmp is also an IntComparator.
     */
    public IntComparator comparator(final Comparator cmp) {
        return (a, b) -> cmp.compare(this.get(a), this.get(b));
    }

    @Override
    public int hashCode() {
        // Covers the whole array, so wrappers of one subclass with equal contents get equal
        // hashes.
        return hashCode(0, size());
    }

    /**
     * Hash of one element. In each primitive subclass it matches the box type's own hashCode, for
     * example 1231 for true and 1237 for false.
     */
    public abstract int hashCode(int index);

    /**
     * Folds element hashes over begin to end-1 using the multiply-by-31 scheme, starting at 1. For
     * int elements {2, 3}: 31*1+2 = 33, then 31*33+3 = 1026. An empty range returns 1, and
     * overflow wraps as int arithmetic does.
     */
    public int hashCode(int begin, int end) {
        int result = 1;

        for (int i = begin; i < end; i++) {
            result = 31 * result + hashCode(i);
        }

        return result;
    }

    @Override
    public boolean equals(final Object object) {

        // Also rejects null, since instanceof is false for null.
        if (!(object instanceof NativeArray)) {
            return false;
        }

        final NativeArray na = (NativeArray) object;
        // Wrappers over different primitive element types never hold equal elements.
        if (component().isPrimitive() && na.component().isPrimitive() && component() != na.component()) {
            return false;
        }
        // Sizes are checked first, so compareTo only runs over a range valid in both arrays. Two
        // arrays of different subclasses with size 0 compare equal, because compareTo returns
        // before any cast. Non-empty arrays of a primitive and an object subclass throw
        // ClassCastException.
        return na.size() == size() && equals(na, 0, 0, size());
    }

    /**
     * Tests equality over a window of size elements, starting at src in this array and at dst in
     * object. It uses the same pairwise rules as compareTo over that window.
     */
    public boolean equals(NativeArray object, int src, int dst, int size) {
        return 0 == this.compareTo(object, src, dst, size);
    }

    @Override
    public int compareTo(final NativeArray object) {
        // Lexicographic order: the common prefix decides first, and only when it matches does the
        // shorter array sort first. For example, {1, 2} against {1, 2, 0} gives Integer.compare(2,
        // 3) = -1.
        final int a = this.size();
        final int b = object.size();
        final int c = this.compareTo(object, 0, 0, Math.min(a, b));
        return (0 != c) ? c : Integer.compare(a, b);
    }

    /**
     * Same ordering as compareTo(NativeArray), except that comp decides each element pair instead
     * of the natural order.
     */
    public int compareTo(final NativeArray object, final Comparator comp) {
        final int a = this.size();
        final int b = object.size();
        final int c = this.compareTo(object, 0, 0, Math.min(a, b), comp);
        return (0 != c) ? c : Integer.compare(a, b);
    }

    /**
     * src indexes this array and dst indexes object, since comparator(object) puts this on the
     * left. For this {1, 2, 3}, object {0, 2, 4}, src 1, dst 1, size 2, it compares 2 with 2, then
     * 3 with 4, and returns -1. Both windows must lie in bounds, or ArrayIndexOutOfBoundsException
     * follows.
     */
    public int compareTo(final NativeArray object, int src, int dst, int size) {
        int a, i;

        // Returns before comparator(object) runs, so an empty window never casts object to this
        // subclass.
        if (size == 0) {
            return 0;
        }

        // same backing array at the same offset is trivially equal
        if (object.array() == this.array() && src == dst) {
            return 0;
        }

        IntComparator na = this.comparator(object);
        for (i = 0; i < size; i++) {
            // Stops at the first unequal pair and returns that result unchanged, so its sign and
            // magnitude come from the element comparator.
            if (0 != (a = na.compare(src++, dst++))) {
                return a;
            }
        }

        return 0;
    }

    /**
     * Window comparison in which comp, passed on to comparator(object, comp), orders each pair.
     * The empty and same-array shortcuts are the same as above.
     */
    public int compareTo(final NativeArray object, int src, int dst, int size, final Comparator comp) {
        int a, i;

        if (size == 0) {
            return 0;
        }

        // same backing array at the same offset is trivially equal
        if (object.array() == this.array() && src == dst) {
            return 0;
        }

        IntComparator na = this.comparator(object, comp);
        for (i = 0; i < size; i++) {
            if (0 != (a = na.compare(src++, dst++))) {
                return a;
            }
        }

        return 0;
    }

    /**
     * Chooses the subclass from the component class. Any non-primitive class, array classes
     * included, gets an ObjectArray of that runtime type, and each primitive type gets its own
     * subclass. void.class is primitive but matches none of the branches, so it reaches the
     * exception.
     */
    public static NativeArray allocate(Class<?> component, int size) {
        if (!component.isPrimitive()) {
            return new ObjectArray(component, size);
        } else if (byte.class.equals(component)) {
            return new ByteArray(size);
        } else if (short.class.equals(component)) {
            return new ShortArray(size);
        } else if (int.class.equals(component)) {
            return new IntegerArray(size);
        } else if (long.class.equals(component)) {
            return new LongArray(size);
        } else if (float.class.equals(component)) {
            return new FloatArray(size);
        } else if (double.class.equals(component)) {
            return new DoubleArray(size);
        } else if (char.class.equals(component)) {
            return new CharacterArray(size);
        } else if (boolean.class.equals(component)) {
            return new BooleanArray(size);
        } else {
            throw new UnsupportedOperationException("Not supported type: " + component.getName());
        }
    }

    /**
     * Wraps an existing array without copying and chooses the subclass from its runtime component
     * type. An int[][] has component int[], which is not primitive, so it becomes an ObjectArray
     * of int[] elements. A null argument throws NullPointerException at getClass.
     */
    public static NativeArray wrap(Object array) {
        Class<?> c = array.getClass().getComponentType();

        // getComponentType returns null for classes that are not arrays; this check is how a plain
        // object is rejected.
        if (null == c) {
            throw new IllegalArgumentException(array.getClass().getName() + " " + array + " is not an array.");
        }

        if (!c.isPrimitive()) {
            return new ObjectArray(array);
        } else if (byte.class.equals(c)) {
            return new ByteArray(array);
        } else if (short.class.equals(c)) {
            return new ShortArray(array);
        } else if (int.class.equals(c)) {
            return new IntegerArray(array);
        } else if (long.class.equals(c)) {
            return new LongArray(array);
        } else if (float.class.equals(c)) {
            return new FloatArray(array);
        } else if (double.class.equals(c)) {
            return new DoubleArray(array);
        } else if (char.class.equals(c)) {
            return new CharacterArray(array);
        } else if (boolean.class.equals(c)) {
            return new BooleanArray(array);
        } else {
            throw new UnsupportedOperationException("Not supported type: " + c.getName());
        }
    }

    /**
     * The typed overloads are chosen at compile time from the argument's static type and skip the
     * reflective checks. For example, a String[] argument resolves to this Object[] overload.
     */
    public static NativeArray wrap(Object[] array) {
        return new ObjectArray(array);
    }

    public static NativeArray wrap(int[] array) {
        return new IntegerArray(array);
    }

    public static NativeArray wrap(char[] array) {
        return new CharacterArray(array);
    }

    public static NativeArray wrap(byte[] array) {
        return new ByteArray(array);
    }

    public static NativeArray wrap(boolean[] array) {
        return new BooleanArray(array);
    }

    /**
     * Byte-element wrapper. The other primitive subclasses follow the same layout and differ in
     * element type, box class, compare method and per-element hash. IntegerArray also adds
     * Comparator overloads.
     */
    static final class ByteArray
        extends NativeArray {

        private static final long serialVersionUID = 1L;
        /**
         * The backing array is shared with whoever passed it to the Object constructor. Because
         * the field is final, the wrapper's size never changes.
         */
        private final byte[] array;

        /**
         * Casts without copying; any argument that is not a byte[] throws ClassCastException here.
         */
        public ByteArray(Object array) {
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
        public void set(final int index, final Object value) {
            // The cast requires a Byte, so an Integer such as 1 throws ClassCastException instead
            // of being narrowed.
            this.array[index] = ((Byte) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            byte ivalue = (Byte) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            // Inference makes the generic type byte[], and the erased cast is checked on this
            // assignment. A source of another element type therefore fails when the move is built,
            // not when it runs.
            byte[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            byte ivalue = (Byte) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            byte ivalue = (Byte) value;
            return index -> Byte.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            byte ivalue = (Byte) value;
            return index -> Byte.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            // Byte.compare returns the difference, so results are not limited to -1, 0 and 1. For
            // example, comparing 100 with -100 gives 200.
            return (a, b) -> Byte.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final byte temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            // Requires values to be a ByteArray; the cast fails for any other subclass.
            ByteArray that = (ByteArray) values;
            return (a, b) -> Byte.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            ByteArray that = (ByteArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // Sign-extends the byte, so (byte) -1 hashes to -1, the same value Byte.hashCode
            // gives.
            return array[index];
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Short-element wrapper with the same layout as ByteArray.
     */
    static final class ShortArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Short) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            short ivalue = (Short) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            short[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            short ivalue = (Short) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            short ivalue = (Short) value;
            return index -> Short.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            short ivalue = (Short) value;
            return index -> Short.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            // Short.compare also returns the difference; for example, 1000 against -1000 gives
            // 2000.
            return (a, b) -> Short.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final short temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            ShortArray that = (ShortArray) values;
            return (a, b) -> Short.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            ShortArray that = (ShortArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // Sign-extends like ByteArray; for example, (short) -2 hashes to -2.
            return array[index];
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Int-element wrapper. Besides the common layout, it overrides the Comparator-taking lcmp,
     * rcmp and comparator methods to call an IntComparator's int method when cmp also implements
     * that interface.
     */
    static final class IntegerArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Integer) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            int ivalue = (Integer) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            int[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            int ivalue = (Integer) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value, Comparator cmp) {
            // When cmp also implements IntComparator, value is unboxed once and the int overload
            // runs on raw elements, so nothing is boxed per call. Otherwise the plain Comparator
            // receives value and a boxed element.
            if (cmp instanceof IntComparator) {
                IntComparator icmp = (IntComparator) cmp;
                int ivalue = (Integer) value;
                return index -> icmp.compare(ivalue, this.array[index]);
            } else {
                return index -> cmp.compare(value, this.array[index]);
            }
        }

        @Override
        public NativeComparator rcmp(Object value, Comparator cmp) {
            // Same split as lcmp, but with the element on the left and value on the right.
            if (cmp instanceof IntComparator) {
                IntComparator icmp = (IntComparator) cmp;
                int ivalue = (Integer) value;
                return index -> icmp.compare(this.array[index], ivalue);
            } else {
                return index -> cmp.compare(this.array[index], value);
            }
        }

        @Override
        public NativeComparator lcmp(Object value) {
            int ivalue = (Integer) value;
            // Integer.compare returns only -1, 0 or 1 and cannot overflow. For example,
            // Integer.MIN_VALUE against 1 gives -1, where subtraction would wrap to a positive
            // result.
            return index -> Integer.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            int ivalue = (Integer) value;
            return index -> Integer.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Integer.compare(array[a], array[b]);
        }

        @Override
        public IntComparator comparator(final Comparator cmp) {
            // Replaces the base version, which boxes through get, with direct int reads passed to
            // the IntComparator when cmp implements it.
            if (cmp instanceof IntComparator) {
                IntComparator icmp = (IntComparator) cmp;
                return (a, b) -> icmp.compare(array[a], array[b]);
            } else {
                return (a, b) -> cmp.compare(array[a], array[b]);
            }
        }

        @Override
        public void swap(final int a, final int b) {
            final int temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            IntegerArray that = (IntegerArray) values;
            return (a, b) -> Integer.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            IntegerArray that = (IntegerArray) values;
            if (cmp instanceof IntComparator) {
                IntComparator icmp = (IntComparator) cmp;
                return (a, b) -> icmp.compare(this.array[a], that.array[b]);
            } else {
                return (a, b) -> cmp.compare(this.array[a], that.array[b]);
            }
        }

        @Override
        public int hashCode(final int index) {
            // The int itself is its hash, as with Integer.hashCode.
            return array[index];
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Long-element wrapper in the common layout.
     */
    static final class LongArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Long) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            long ivalue = (Long) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            long[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            long ivalue = (Long) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            long ivalue = (Long) value;
            return index -> Long.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            long ivalue = (Long) value;
            return index -> Long.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Long.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final long temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            LongArray that = (LongArray) values;
            return (a, b) -> Long.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            LongArray that = (LongArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // XORs the high 32 bits into the low 32 bits, as Long.hashCode does. For -1L the XOR
            // leaves 0xFFFFFFFF00000000, whose low half, cast to int, is 0.
            return (int) (array[index] ^ ((array[index]) >>> 32));
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Float-element wrapper in the common layout.
     */
    static final class FloatArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Float) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            float ivalue = (Float) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            float[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            float ivalue = (Float) value;
            // Uses ==, so a NaN value matches no element and 0.0f matches -0.0f. lcmp, rcmp and
            // the comparators use Float.compare instead, which puts -0.0f below 0.0f and treats
            // NaN as equal to itself.
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            float ivalue = (Float) value;
            return index -> Float.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            float ivalue = (Float) value;
            return index -> Float.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Float.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final float temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            FloatArray that = (FloatArray) values;
            return (a, b) -> Float.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            FloatArray that = (FloatArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // floatToIntBits maps every NaN to one bit pattern, so NaN elements hash alike, while
            // 0.0f and -0.0f hash differently.
            return Float.floatToIntBits(array[index]);
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Double-element wrapper in the common layout.
     */
    static final class DoubleArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Double) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            double ivalue = (Double) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            double[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            double ivalue = (Double) value;
            // Same == behavior as FloatArray.cmp: a NaN value never matches, and -0.0 matches 0.0.
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            double ivalue = (Double) value;
            return index -> Double.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            double ivalue = (Double) value;
            return index -> Double.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> Double.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final double temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            DoubleArray that = (DoubleArray) values;
            return (a, b) -> Double.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            DoubleArray that = (DoubleArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // doubleToLongBits maps every NaN to one pattern before the bits are folded as in
            // LongArray.
            long bits = Double.doubleToLongBits(array[index]);
            return (int) (bits ^ (bits >>> 32));
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Char-element wrapper in the common layout.
     */
    static final class CharacterArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Character) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            char ivalue = (Character) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            char[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            char ivalue = (Character) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            char ivalue = (Character) value;
            return index -> Character.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            char ivalue = (Character) value;
            return index -> Character.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            // Character.compare returns the difference of the code units; for example, 'a' against
            // 'A' gives 32.
            return (a, b) -> Character.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final char temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            CharacterArray that = (CharacterArray) values;
            return (a, b) -> Character.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            CharacterArray that = (CharacterArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // The char widens to its unsigned code, so 'A' hashes to 65.
            return array[index];
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Boolean-element wrapper in the common layout.
     */
    static final class BooleanArray
        extends NativeArray {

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
        public void set(final int index, final Object value) {
            this.array[index] = ((Boolean) value);
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            boolean ivalue = (Boolean) value;
            for (int i = begin; i < end; i++) {
                this.array[i] = ivalue;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            boolean[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            boolean ivalue = (Boolean) value;
            return index -> ivalue == this.array[index];
        }

        @Override
        public NativeComparator lcmp(Object value) {
            boolean ivalue = (Boolean) value;
            return index -> Boolean.compare(ivalue, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            boolean ivalue = (Boolean) value;
            return index -> Boolean.compare(this.array[index], ivalue);
        }

        @Override
        public IntComparator comparator() {
            // Boolean.compare orders false before true.
            return (a, b) -> Boolean.compare(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final boolean temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            BooleanArray that = (BooleanArray) values;
            return (a, b) -> Boolean.compare(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            BooleanArray that = (BooleanArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            return array[index] ? 1231 : 1237;
        }

        @Override
        public String toString() {
            return Arrays.toString(this.array);
        }
    }

    /**
     * Reference-element wrapper. Unlike the primitive subclasses, its new arrays take their
     * element class from the current array, so allocate on a String[] wrapper yields a new
     * String[].
     */
    static final class ObjectArray
        extends NativeArray {

        private static final long serialVersionUID = 1L;
        private final Object[] array;

        public ObjectArray(Object array) {
            // Accepts any reference array, including String[] and int[][], since each of these is
            // an Object[].
            this.array = (Object[]) array;
        }

        public ObjectArray(Class<?> c, int size) {
            // Array.newInstance builds an array of exactly class c. NativeArray.allocate routes
            // only non-primitive classes here, so the cast to Object[] holds for those calls.
            this.array = (Object[]) Array.newInstance(c, size);
        }

        @Override
        public NativeArray allocate(int size) {
            Class<?> c = array.getClass().getComponentType();
            return new ObjectArray(c, size);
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
        public void set(final int index, final Object value) {
            // Stores the value without conversion. A value not assignable to the runtime component
            // type throws ArrayStoreException, for example an Integer stored into a String[]
            // wrapper.
            this.array[index] = value;
        }

        @Override
        public void set(final int begin, final int end, final Object value) {
            for (int i = begin; i < end; i++) {
                this.array[i] = value;
            }
        }

        @Override
        public Object get(final int index) {
            return this.array[index];
        }

        @Override
        public NativeMove move(NativeArray source) {
            // The cast checks only that the source is some reference array, so any ObjectArray is
            // accepted as a source. Each write still goes through this array's own store check.
            Object[] s = source.$array();
            return (a, b) -> this.array[a] = s[b];
        }

        @Override
        public void move(final int dst, final int src) {
            this.array[dst] = this.array[src];
        }

        @Override
        public IntPredicate cmp(Object value) {
            // Equality and ordering for reference elements come from CompareUtils, which the
            // default comparators of this class use throughout.
            return index -> CompareUtils.equals(value, this.array[index]);
        }

        @Override
        public NativeComparator lcmp(Object value) {
            return index -> CompareUtils.cmp(value, this.array[index]);
        }

        @Override
        public NativeComparator rcmp(Object value) {
            return index -> CompareUtils.cmp(this.array[index], value);
        }

        @Override
        public IntComparator comparator() {
            return (a, b) -> CompareUtils.cmp(array[a], array[b]);
        }

        @Override
        public void swap(final int a, final int b) {
            final Object temp = this.array[a];
            this.array[a] = this.array[b];
            this.array[b] = temp;
        }

        @Override
        public IntComparator comparator(NativeArray values) {
            ObjectArray that = (ObjectArray) values;
            return (a, b) -> CompareUtils.cmp(this.array[a], that.array[b]);
        }

        @Override
        public IntComparator comparator(NativeArray values, Comparator cmp) {
            ObjectArray that = (ObjectArray) values;
            return (a, b) -> cmp.compare(this.array[a], that.array[b]);
        }

        @Override
        public int hashCode(final int index) {
            // Null elements hash to 0; other elements use their own hashCode.
            return array[index] == null ? 0 : array[index].hashCode();
        }

        @Override
        public String toString() {
            // Delegates to Arrays.toString, which lists the elements in brackets, for example [a,
            // null].
            return Arrays.toString(this.array);
        }

    }

    /**
     * Copy function returned by move(NativeArray). It copies the source element at src into the
     * destination element at dst, in that argument order.
     */
    public static interface NativeMove {

        void move(int dst, int src);

    }

    /**
     * Comparison against one fixed value, bound when lcmp or rcmp built it. Whether the value is
     * on the left or the right depends on which of the two built it.
     */
    public static interface NativeComparator {

        int compare(int index);

    }
}
