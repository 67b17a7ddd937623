/*
 * Reaches the JDK's sun.misc.Unsafe singleton by reading its private static theUnsafe field. The
 * system AdapterFactory casts it onto adapter interfaces whose methods mirror Unsafe's. Three
 * entry points choose the interface: the base set, one adding defineClass, or one adding
 * invokeCleaner. suppressReflectionWarning uses the base adapter to write null into a static field
 * of the JDK's internal illegal-access logger.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.ProtectionDomain;

import net.aldadex.assira.annotations.Meta;

public class UnsafeUtils {

    /**
     * Object-plus-offset methods address a field or array element relative to o, with offsets
     * taken from objectFieldOffset, staticFieldOffset or arrayBaseOffset plus index times
     * arrayIndexScale. Methods taking a bare long address act on native memory.
     */
    public interface UnsafeAdapter {
        int getInt(Object o, long offset);
        void putInt(Object o, long offset, int x);
        Object getObject(Object o, long offset);
        void putObject(Object o, long offset, Object x);
        boolean getBoolean(Object o, long offset);
        void putBoolean(Object o, long offset, boolean x);
        byte getByte(Object o, long offset);
        void putByte(Object o, long offset, byte x);
        short getShort(Object o, long offset);
        void putShort(Object o, long offset, short x);
        char getChar(Object o, long offset);
        void putChar(Object o, long offset, char x);
        long getLong(Object o, long offset);
        void putLong(Object o, long offset, long x);
        float getFloat(Object o, long offset);
        void putFloat(Object o, long offset, float x);
        double getDouble(Object o, long offset);
        void putDouble(Object o, long offset, double x);
        byte getByte(long address);
        void putByte(long address, byte x);
        short getShort(long address);
        void putShort(long address, short x);
        char getChar(long address);
        void putChar(long address, char x);
        int getInt(long address);
        void putInt(long address, int x);
        long getLong(long address);
        void putLong(long address, long x);
        float getFloat(long address);
        void putFloat(long address, float x);
        double getDouble(long address);
        void putDouble(long address, double x);
        long getAddress(long address);
        void putAddress(long address, long x);
        /**
         * Memory from allocateMemory is outside the garbage-collected heap and stays reserved
         * until freeMemory is called with the same address.
         */
        long allocateMemory(long bytes);
        long reallocateMemory(long address, long bytes);
        void setMemory(Object o, long offset, long bytes, byte value);
        void setMemory(long address, long bytes, byte value);
        void copyMemory(Object srcBase, long srcOffset, Object destBase, long destOffset, long bytes);
        void copyMemory(long srcAddress, long destAddress, long bytes);
        void freeMemory(long address);
        long objectFieldOffset(Field field);
        long staticFieldOffset(Field field);
        Object staticFieldBase(Field field);
        boolean shouldBeInitialized(Class<?> type);
        void ensureClassInitialized(Class<?> type);
        int arrayBaseOffset(Class<?> arrayClass);
        int arrayIndexScale(Class<?> arrayClass);
        int addressSize();
        int pageSize();
        Class<?> defineAnonymousClass(Class<?> hostClass, byte[] data, Object[] patches);
        Object allocateInstance(Class<?> type);
        void throwException(Throwable exception);
        /**
         * Each compareAndSwap method writes x and returns true only when the current value equals
         * expected; otherwise it leaves the value and returns false.
         */
        boolean compareAndSwapObject(Object o, long offset, Object expected, Object x);
        boolean compareAndSwapInt(Object o, long offset, int expected, int x);
        boolean compareAndSwapLong(Object o, long offset, long expected, long x);
        /**
         * The Volatile variants read and write with volatile memory semantics, so other threads
         * see the stores.
         */
        Object getObjectVolatile(Object o, long offset);
        void putObjectVolatile(Object o, long offset, Object x);
        int getIntVolatile(Object o, long offset);
        void putIntVolatile(Object o, long offset, int x);
        boolean getBooleanVolatile(Object o, long offset);
        void putBooleanVolatile(Object o, long offset, boolean x);
        byte getByteVolatile(Object o, long offset);
        void putByteVolatile(Object o, long offset, byte x);
        short getShortVolatile(Object o, long offset);
        void putShortVolatile(Object o, long offset, short x);
        char getCharVolatile(Object o, long offset);
        void putCharVolatile(Object o, long offset, char x);
        long getLongVolatile(Object o, long offset);
        void putLongVolatile(Object o, long offset, long x);
        float getFloatVolatile(Object o, long offset);
        void putFloatVolatile(Object o, long offset, float x);
        double getDoubleVolatile(Object o, long offset);
        void putDoubleVolatile(Object o, long offset, double x);
        /**
         * putOrdered stores are ordered after earlier writes but may become visible to other
         * threads later than a volatile store.
         */
        void putOrderedObject(Object o, long offset, Object x);
        void putOrderedInt(Object o, long offset, int x);
        void putOrderedLong(Object o, long offset, long x);
        void unpark(Object thread);
        /**
         * With absolute false, time is a relative wait in nanoseconds, and 0 waits until unpark.
         */
        void park(boolean absolute, long time);
        int getLoadAverage(double[] loadavg, int count);
        int getAndAddInt(Object o, long offset, int delta);
        long getAndAddLong(Object o, long offset, long delta);
        int getAndSetInt(Object o, long offset, int newValue);
        long getAndSetLong(Object o, long offset, long newValue);
        Object getAndSetObject(Object o, long offset, Object newValue);
        void loadFence();
        void storeFence();
        void fullFence();
    }

    /**
     * Adds defineClass, which defines a class from bytes[offset, offset + length) in the given
     * loader and protection domain.
     */
    public interface UnsafeAdapter8 extends UnsafeAdapter {
        Class<?> defineClass(String name, byte[] bytes, int offset, int length,
                             ClassLoader loader, ProtectionDomain domain);
    }

    /**
     * Adds invokeCleaner, which releases the native memory behind a direct ByteBuffer.
     */
    public interface UnsafeAdapter9 extends UnsafeAdapter {
        void invokeCleaner(ByteBuffer buffer);
    }

    /**
     * Steps: load the logger class by name, find its static logger field, then store null into it
     * through Unsafe.
     */
    public static void suppressReflectionWarning() {
        try {
            final Class<?> cls = Class.forName("jdk.internal.module.IllegalAccessLogger");
            final Field logger = cls.getDeclaredField("logger");
            final UnsafeAdapter unsafe = getUnsafe();
            // The volatile store makes the null visible to other threads.
            unsafe.putObjectVolatile(
                    cls,
                    unsafe.staticFieldOffset(logger),
                    null
            );
        } catch (Throwable ignore) {
            // best effort: ignored when the logger or Unsafe is unavailable
        }
    }

    @Meta.UnstableAPI
    public static UnsafeAdapter getUnsafe() throws ReflectiveOperationException {
        return getUnsafe0(UnsafeAdapter.class);
    }

    @Meta.UnstableAPI
    public static UnsafeAdapter8 getUnsafe8() throws ReflectiveOperationException {
        return getUnsafe0(UnsafeAdapter8.class);
    }

    @Meta.UnstableAPI
    public static UnsafeAdapter9 getUnsafe9() throws ReflectiveOperationException {
        return getUnsafe0(UnsafeAdapter9.class);
    }

    /**
     * Repeats the lookup on every call; nothing is cached. Failures arrive as
     * ReflectiveOperationException, for example ClassNotFoundException or NoSuchFieldException.
     */
    private static <T> T getUnsafe0(Class<T> type) throws ReflectiveOperationException {
        final Field theUnsafe = Class
                .forName("sun.misc.Unsafe")
                .getDeclaredField("theUnsafe");
        // setAccessible lets get read the private field. The null receiver works because the field
        // is static.
        theUnsafe.setAccessible(true);

        return AdapterFactory.getSystem().cast(
                IClass.typeinfo(type),
                theUnsafe.get(null)
        );
    }

}
