/*
 * Gives a single accessor type that allocates, wraps, measures, reads and writes Java arrays
 * passed around as plain Object, so int[], char[] or String[] can be handled the same way. forType
 * checks that the class is an array class and hands its component to forComponent. forComponent
 * returns a shared static instance for each supported primitive type, or a new ObjectArrayAccess
 * for reference types. Each accessor casts its Object argument to its own array type, so an array
 * of another type fails with ClassCastException. Values cross as boxes: get returns the element
 * boxed, and set unboxes the given value.
 */
package net.aldadex.assira.collection.arrays;

 public abstract class NativeArrayAccess {

    /**
     * Element class this accessor serves; the reference-type accessor passes it on when
     * allocating, so new arrays get the right element type.
     */
    private final Class<?> component;

    protected NativeArrayAccess(Class<?> component) {
        this.component = component;
    }

     /**
      * Example: int[].class yields INTEGER_ARRAY, while String[][].class has component String[]
      * and so yields a new ObjectArrayAccess for String[].
      */
     public static NativeArrayAccess forType(Class<?> type) {
        if(!type.isArray()) {
            throw new IllegalArgumentException(type + " is not an array");
        }
        return NativeArrayAccess.forComponent(type.getComponentType());
    }

    /**
     * Reference types are tested first, so every primitive branch below sees a primitive class.
     * void.class is primitive but matches no branch, so it reaches the
     * UnsupportedOperationException.
     */
    public static NativeArrayAccess forComponent(Class<?> component) {
        if(!component.isPrimitive()) {
            return new ObjectArrayAccess(component);
        } else if(byte.class.equals(component)) {
            return BYTE_ARRAY;
        } else if(short.class.equals(component)) {
            return SHORT_ARRAY;
        } else if(int.class.equals(component)) {
            return INTEGER_ARRAY;
        } else if(long.class.equals(component)) {
            return LONG_ARRAY;
        } else if(float.class.equals(component)) {
            return FLOAT_ARRAY;
        } else if(double.class.equals(component)) {
            return DOUBLE_ARRAY;
        } else if(char.class.equals(component)) {
            return CHARACTER_ARRAY;
        } else if(boolean.class.equals(component)) {
            return BOOLEAN_ARRAY;
        } else {
            throw new UnsupportedOperationException("Not supported type: " + component.getName());
        }
    }

     /**
      * Same class that was given to the constructor; primitive accessors report e.g. int.class,
      * never Integer.class.
      */
     public final Class<?> component() {
        return this.component;
    }

     /**
      * Builds a fresh NativeArray of this accessor's component type holding size elements.
      */
     public abstract NativeArray allocate(int size);

     /**
      * Builds the matching NativeArray around an existing array object; that object must be of
      * this accessor's array type.
      */
     public abstract NativeArray bind(Object that);

     /**
      * Length of the raw array after casting it to this accessor's array type.
      */
     public abstract int size(Object that);

 
     /**
      * For primitive accessors the value must be exactly the matching wrapper type. A null value
      * fails when it is unboxed.
      */
     public abstract void set(Object that, int index, Object value);

     public abstract Object get(Object that, int index);

    /**
     * Stateless and shared by every forComponent(byte.class) call; the other primitive constants
     * below follow the same pattern.
     */
    private static final NativeArrayAccess BYTE_ARRAY = new NativeArrayAccess(byte.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.ByteArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.ByteArray(that);
        }

        @Override
        public int size(Object that) {
            return ((byte[])that).length;
        }

        // Example: set(new byte[2], 0, (byte) 5) stores 5, but set(new byte[2], 0, 5) throws
        // ClassCastException because 5 is boxed as an Integer.
        @Override
        public void set(Object that, int index, Object value) {
            ((byte[])that)[index] = (Byte)value;
        }

        // The byte element is autoboxed to Byte on return; the same holds for each primitive get
        // below.
        @Override
        public Object get(Object that, int index) {
            return ((byte[])that)[index];
        }
    };

    private static final NativeArrayAccess SHORT_ARRAY = new NativeArrayAccess(short.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.ShortArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.ShortArray(that);
        }


        @Override
        public int size(Object that) {
            return ((short[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((short[])that)[index] = (Short) value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((short[])that)[index];
        }
    };

    private static final NativeArrayAccess INTEGER_ARRAY = new NativeArrayAccess(int.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.IntegerArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.IntegerArray(that);
        }

        @Override
        public int size(Object that) {
            return ((int[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((int[])that)[index] = (Integer)value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((int[])that)[index];
        }
    };

    private static final NativeArrayAccess LONG_ARRAY = new NativeArrayAccess(long.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.LongArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.LongArray(that);
        }

        @Override
        public int size(Object that) {
            return ((long[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((long[])that)[index] = (Long)value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((long[])that)[index];
        }
    };

    private static final NativeArrayAccess FLOAT_ARRAY = new NativeArrayAccess(float.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.FloatArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.FloatArray(that);
        }

        @Override
        public int size(Object that) {
            return ((float[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((float[])that)[index] = (Float)value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((float[])that)[index];
        }
    };

    private static final NativeArrayAccess DOUBLE_ARRAY = new NativeArrayAccess(double.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.DoubleArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.DoubleArray(that);
        }

        @Override
        public int size(Object that) {
            return ((double[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((double[])that)[index] = (Double)value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((double[])that)[index];
        }
    };

    /**
     * Boolean arrays have their own accessor because boolean has no numeric widening to reuse.
     */
    private static final NativeArrayAccess BOOLEAN_ARRAY = new NativeArrayAccess(boolean.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.BooleanArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.BooleanArray(that);
        }

        @Override
        public int size(Object that) {
            return ((boolean[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((boolean[])that)[index] = (Boolean)value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((boolean[])that)[index];
        }
    };


    /**
     * Returned for char.class; set expects a Character, so passing an Integer code point throws
     * ClassCastException.
     */
    private static final NativeArrayAccess CHARACTER_ARRAY = new NativeArrayAccess(char.class) {

        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.CharacterArray(size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.CharacterArray(that);
        }

        @Override
        public int size(Object that) {
            return ((char[])that).length;
        }

        @Override
        public void set(Object that, int index, Object value) {
            ((char[])that)[index] = (Character) value;
        }

        @Override
        public Object get(Object that, int index) {
            return ((char[])that)[index];
        }
    };

    /**
     * Handles every reference component type. Unlike the primitive constants, forComponent creates
     * a new instance on each call.
     */
    private static final class ObjectArrayAccess extends NativeArrayAccess {

        public ObjectArrayAccess(Class<?> component) {
            super(component);
        }

        /**
         * Element type comes from component(), so an accessor for String allocates String-typed
         * storage rather than Object storage.
         */
        @Override
        public NativeArray allocate(int size) {
            return new NativeArray.ObjectArray(component(), size);
        }

        @Override
        public NativeArray bind(Object that) {
            return new NativeArray.ObjectArray(that);
        }

        /**
         * The Object[] cast works for any reference array, such as String[], because Java arrays
         * of reference types are covariant.
         */
        @Override
        public int size(Object that) {
            return ((Object[])that).length;
        }

        /**
         * Stores without a cast. The JVM's array store check still throws ArrayStoreException if
         * the value is not assignable to the array's runtime element type, and null is accepted.
         */
        @Override
        public void set(Object that, int index, Object value) {
            ((Object[])that)[index] = value;
        }

        /**
         * Returns the stored reference as is, with no boxing.
         */
        @Override
        public Object get(Object that, int index) {
            return ((Object[])that)[index];
        }
    }
}
