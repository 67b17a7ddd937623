/*
 * Maps an array component class to a strategy object that creates, wraps, measures, reads and
 * writes arrays of that component, so the caller need not know whether the array is primitive.
 * forType and forComponent pick the strategy. Reference components get a fresh ObjectArrayAccess,
 * while each of the eight primitive kinds shares one stateless anonymous subclass held in a static
 * field. Each strategy casts the untyped array argument to its own array type, so passing an array
 * of another kind fails with ClassCastException. allocate and bind return NativeArray wrappers,
 * while size, get and set work directly on raw arrays, boxing on read and unboxing on write.
 */
package net.aldadex.assira.collection.arrays;

import java.io.Serializable;

public abstract class NativeArrayAccess implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Component class reported by component(); for the primitive singletons it is the primitive
     * class itself, for example int.class, never its wrapper.
     */
    private final Class<?> component;

    protected NativeArrayAccess(final Class<?> component) {
        this.component = component;
    }

    /**
     * Accepts an array class and delegates with its component type, so int[].class resolves to
     * INTEGER_ARRAY and String[][].class resolves to an ObjectArrayAccess whose component is
     * String[].class.
     */
    public static NativeArrayAccess forType(final Class<?> type) {
        if (!type.isArray()) {
            throw new IllegalArgumentException(type + " is not an array");
        }

        return forComponent(type.getComponentType());
    }

    /**
     * Any non-primitive class, array classes included, takes the object path first, so only
     * primitive classes reach the chain of equals tests below.
     */
    public static NativeArrayAccess forComponent(final Class<?> component) {

        // A new instance is built on each call because the component varies; it is not cached.
        if (!component.isPrimitive()) {
            return new ObjectArrayAccess(component);
        }

        // Returning the same instance for repeated calls is sound because the primitive strategies
        // hold no state beyond their fixed component.
        if (byte.class.equals(component)) {
            return BYTE_ARRAY;
        }
        if (short.class.equals(component)) {
            return SHORT_ARRAY;
        }
        if (int.class.equals(component)) {
            return INTEGER_ARRAY;
        }
        if (long.class.equals(component)) {
            return LONG_ARRAY;
        }

        if (float.class.equals(component)) {
            return FLOAT_ARRAY;
        }
        if (double.class.equals(component)) {
            return DOUBLE_ARRAY;
        }

        if (char.class.equals(component)) {
            return CHARACTER_ARRAY;
        }

        if (boolean.class.equals(component)) {
            return BOOLEAN_ARRAY;
        }

        // The only primitive class not matched above is void.class, so that is the input that ends
        // here.
        throw new UnsupportedOperationException("Not supported type: " + component.getName());
    }

    public final Class<?> component() {
        return this.component;
    }

    /**
     * Creates a new array of size elements with this strategy's component and returns it already
     * wrapped.
     */
    public abstract NativeArray allocate(int size);

    /**
     * Wraps an existing raw array of this strategy's kind instead of creating one.
     */
    public abstract NativeArray bind(Object that);

    public abstract int size(Object that);

    /**
     * Writes value at index of the raw array; primitive strategies unbox through a wrapper cast,
     * so a null value gives NullPointerException and a different wrapper, such as an Integer for a
     * byte array, gives ClassCastException.
     */
    public abstract void set(Object that, int index, Object value);

    /**
     * Reads index from the raw array; primitive strategies return the element autoboxed into its
     * wrapper type.
     */
    public abstract Object get(Object that, int index);

    /**
     * Handles every reference component. The cast to Object[] works for any reference array, such
     * as String[], through array covariance, while the JVM still checks each store, so setting an
     * Integer into a String[] throws ArrayStoreException.
     */
    private static final class ObjectArrayAccess extends NativeArrayAccess {

        private static final long serialVersionUID = 3L;

        public ObjectArrayAccess(final Class<?> component) {
            super(component);
        }

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.ObjectArray(this.component(), size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.ObjectArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((Object[]) that).length;
        }

        /**
         * No conversion happens here: the value is stored as given, subject only to the runtime
         * store check of the concrete array type.
         */
        @Override
        public void set(final Object that, final int index, final Object value) {
            ((Object[]) that)[index] = value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((Object[]) that)[index];
        }
    }

    /**
     * The anonymous subclasses below all follow one pattern and differ only in the primitive type
     * of the cast and the NativeArray wrapper they build.
     */
    private static final NativeArrayAccess BYTE_ARRAY = new NativeArrayAccess(byte.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.ByteArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.ByteArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((byte[]) that).length;
        }

        // Unboxing goes through a cast to Byte, so only a Byte is accepted; an Integer holding 5
        // fails even though 5 fits in a byte.
        @Override
        public void set(final Object that, final int index, final Object value) {
            ((byte[]) that)[index] = (Byte) value;
        }

        // The byte element is autoboxed to Byte on return, matching the wrapper type that set
        // expects.
        @Override
        public Object get(final Object that, final int index) {
            return ((byte[]) that)[index];
        }
    };

    private static final NativeArrayAccess SHORT_ARRAY = new NativeArrayAccess(short.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.ShortArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.ShortArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((short[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((short[]) that)[index] = (Short) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((short[]) that)[index];
        }
    };

    private static final NativeArrayAccess INTEGER_ARRAY = new NativeArrayAccess(int.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.IntegerArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.IntegerArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((int[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((int[]) that)[index] = (Integer) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((int[]) that)[index];
        }
    };

    private static final NativeArrayAccess LONG_ARRAY = new NativeArrayAccess(long.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.LongArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.LongArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((long[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((long[]) that)[index] = (Long) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((long[]) that)[index];
        }
    };

    private static final NativeArrayAccess FLOAT_ARRAY = new NativeArrayAccess(float.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.FloatArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.FloatArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((float[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((float[]) that)[index] = (Float) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((float[]) that)[index];
        }
    };

    private static final NativeArrayAccess DOUBLE_ARRAY = new NativeArrayAccess(double.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.DoubleArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.DoubleArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((double[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((double[]) that)[index] = (Double) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((double[]) that)[index];
        }
    };

    /**
     * In forComponent this strategy is tested after char; the order there has no effect because
     * each test compares against a single class.
     */
    private static final NativeArrayAccess BOOLEAN_ARRAY = new NativeArrayAccess(boolean.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.BooleanArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.BooleanArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((boolean[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((boolean[]) that)[index] = (Boolean) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((boolean[]) that)[index];
        }
    };

    private static final NativeArrayAccess CHARACTER_ARRAY = new NativeArrayAccess(char.class) {
        private static final long serialVersionUID = 3L;

        @Override
        public NativeArray allocate(final int size) {
            return new NativeArray.CharacterArray(size);
        }

        @Override
        public NativeArray bind(final Object that) {
            return new NativeArray.CharacterArray(that);
        }

        @Override
        public int size(final Object that) {
            return ((char[]) that).length;
        }

        @Override
        public void set(final Object that, final int index, final Object value) {
            ((char[]) that)[index] = (Character) value;
        }

        @Override
        public Object get(final Object that, final int index) {
            return ((char[]) that)[index];
        }
    };
}
