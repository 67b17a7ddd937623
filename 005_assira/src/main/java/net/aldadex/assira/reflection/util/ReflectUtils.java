package net.aldadex.assira.reflection.util;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.nio.charset.StandardCharsets;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.io.ResourceUtils;

@UtilityClass
public final class ReflectUtils {

    /**
     * Turns off access checks on the object where the module system allows it, and returns the
     * object.
     */
    public static <T extends AccessibleObject> T access(T object) {
        // The boolean result is dropped; where access stays denied, a later get, set or invoke
        // still throws.
        object.trySetAccessible();
        return object;
    }

    /**
     * Source text of the class, read as the resource "a/b/Outer.java" (of the top-level class)
     * through the class's loader; IOException if the source is not there.
     */
    public static String getSource(Class<?> type) throws IOException {
        String name = type.getName();
        // Nested and anonymous classes live in the file of their top-level class, e.g.
        // "a.b.Outer$1" reads "a/b/Outer.java".
        final int inner = name.indexOf('$');
        if (inner >= 0) {
            name = name.substring(0, inner);
        }

        // Classes of the bootstrap loader report a null loader, so the default one is used for
        // them.
        final ClassLoader loader = null != type.getClassLoader() ? type.getClassLoader() : ClassLoaderUtils.getDefault();
        return ResourceUtils.text(loader, name.replace('.', '/') + ".java", StandardCharsets.UTF_8);
    }
}
