/*
 * Writes a field by name through sun.misc.Unsafe, either a static field of a named class or an
 * instance field of a given object. The Unsafe instance is read reflectively from its theUnsafe
 * field and held in the nested class Li, so the lookup happens only on first use. Exceptions from
 * either writer are swallowed and reported as false.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Field;

import net.aldadex.assira.annotations.Meta;

import sun.misc.Unsafe;

public class SunUtils {

    static final class Li {

        static final Unsafe API = getUnsafe();

    }

    @SuppressWarnings("unchecked")
    private static <T> T getUnsafe() {
        return (T) IClass.typeinfo("sun.misc.Unsafe")
            .field("theUnsafe")
            .get()
            .get(null);
    }

    @Meta.Unsafe
    @Deprecated
    public static boolean putObjectVolatile(String type, String field, Object value) {
        try {
            Class cls = Class.forName(type);
            // getDeclaredField sees only fields declared directly on that class, so an inherited
            // field name gives false.
            Field fld = cls.getDeclaredField(field);
            Li.API.putObjectVolatile(cls, Li.API.staticFieldOffset(fld), value);
            return true;
        } catch (Exception cause) { }
        return false;
    }

    @Meta.Unsafe
    @Deprecated
    public static boolean putObjectVolatile(Object that, String field, Object value) {
        try {
            Class cls = that.getClass();
            Field fld = cls.getDeclaredField(field);
            Li.API.putObjectVolatile(that, Li.API.objectFieldOffset(fld), value);
            return true;
        } catch (Exception cause) { }
        return false;
    }

}
