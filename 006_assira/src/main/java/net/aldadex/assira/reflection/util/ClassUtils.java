/*
 * Helpers for type checks and class loading. It offers Optional-returning casts and maps between
 * primitive and wrapper classes. It runs instance checks that accept null and boxed values, for
 * single values and argument arrays. It also chooses or creates class loaders. loader() picks
 * among the caller, context and system loaders by their parent links, and isLoaded walks that
 * loader's parent chain calling ClassLoader.findLoadedClass reflectively.
 */
package net.aldadex.assira.reflection.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Function;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.system.RuntimeUtils;
import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.assira.trace.TraceUtils;

public final class ClassUtils {

    private ClassUtils() {
        // UTILITY CLASS
    }

    public static <T> Optional<T> cast(IClass<T> type, Object value) {
        if (type.isInstance(value)) {
            return Optional.of((T) value);
        }
        return Optional.empty();
    }

    public static <T> Optional<T> cast(Class<T> type, Object value) {
        // Class.isInstance is false for null, so a null value yields an empty Optional.
        if (type.isInstance(value)) {
            return Optional.of((T) value);
        }
        return Optional.empty();
    }

    public static <T> Function<Object, Optional<T>> cast(IClass<T> type) {
        return value -> cast(type, value);
    }

    public static <T> Function<Object, Optional<T>> cast(Class<T> type) {
        return value -> cast(type, value);
    }

    public static IClass<?> box(IClass<?> ic) {
        // Only primitive types change, e.g. int becomes Integer; other types keep their generic
        // information.
        return ic.attributes().has(IAttribute.PRIMITIVE)
                ? IClass.typeinfo(box(ic.raw()))
                : ic;
    }

    public static Class<?> box(Class<?> clazz) {
        if (byte.class.equals(clazz)) {
            return Byte.class;
        }
        if (short.class.equals(clazz)) {
            return Short.class;
        }
        if (int.class.equals(clazz)) {
            return Integer.class;
        }
        if (long.class.equals(clazz)) {
            return Long.class;
        }
        if (char.class.equals(clazz)) {
            return Character.class;
        }
        if (float.class.equals(clazz)) {
            return Float.class;
        }
        if (double.class.equals(clazz)) {
            return Double.class;
        }
        if (boolean.class.equals(clazz)) {
            return Boolean.class;
        }
        if (void.class.equals(clazz)) {
            return Void.class;
        }
        // Non-primitive classes such as String come back unchanged.
        return clazz;
    }

    public static IClass<?> unbox(IClass<?> ic) {
        return ic.attributes().has(IAttribute.BOXED)
                ? IClass.typeinfo(unbox(ic.raw()))
                : ic;
    }

    public static Class<?> unbox(Class<?> clazz) {
        if (Byte.class.equals(clazz)) {
            return byte.class;
        }
        if (Short.class.equals(clazz)) {
            return short.class;
        }
        if (Integer.class.equals(clazz)) {
            return int.class;
        }
        if (Long.class.equals(clazz)) {
            return long.class;
        }
        if (Character.class.equals(clazz)) {
            return char.class;
        }
        if (Float.class.equals(clazz)) {
            return float.class;
        }
        if (Double.class.equals(clazz)) {
            return double.class;
        }
        if (Boolean.class.equals(clazz)) {
            return boolean.class;
        }
        if (Void.class.equals(clazz)) {
            return void.class;
        }
        return clazz;
    }

    public static boolean isInstance(Class<?> type, Object value) {
        // Null matches any type, even a primitive one. Boxing lets a wrapper value match a
        // primitive parameter: for int.class and 5, the boxed Integer passes via Integer.class.
        return value == null
                || type.isInstance(value)
                || ClassUtils.box(type).isInstance(value);
    }

    public static boolean isInstance(Class<?>[] type, Object[] values) {
        // Length mismatch fails at once; two empty arrays match.
        if (type.length != values.length) {
            return false;
        }
        for (int i = 0; i < type.length; i++) {
            if (!ClassUtils.isInstance(type[i], values[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLoaded(String name) {
        // The loop stops when getParent returns null.
        for (ClassLoader c = loader(); c != null; c = c.getParent()) {
            if (null != MethodUtils.invoke(Li.FIND_LOADED_CLASS, c, name)) {
                return true;
            }
        }
        return false;
    }

    public static Class<?> forName(String type) throws ClassNotFoundException {
        // The class is initialized as it is loaded.
        return Class.forName(type, true, ClassUtils.loader());
    }

    public static ClassLoader loader() {
        ClassLoader caller = TraceUtils.getCallerType().getClassLoader();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader system = ClassLoader.getSystemClassLoader();
        // isParent counts a loader as its own parent. With context S and a caller loader P whose
        // parent is S, isParent(S, P) holds, so P is chosen.
        ClassLoader result = isParent(context, caller) ? caller : context;
        // If the chosen loader is an ancestor of the system loader, the system loader is used
        // instead: with the platform loader chosen and system S below it, S wins.
        if (isParent(result, system)) {
            result = system;
        }
        return result;
    }

   public static boolean isParent(ClassLoader parent, ClassLoader child) {
      // A null child yields false; a null parent never matches a non-null chain.
      for (ClassLoader c = child; c != null; c = c.getParent()) {
         if (c == parent) {
            return true;
         }
      }
      return false;
   }


    public static ClassLoader loader(ClassLoader parent, Path... jars)
            throws IOException {
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < urls.length; i++) {
            // Every path is checked before any loader is made; the first missing one throws
            // FileNotFoundException.
            if (!Files.exists(jars[i])) {
                throw new FileNotFoundException(jars[i].toString());
            }
            urls[i] = jars[i].toUri().toURL();
        }
        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

    public static ClassLoader loader(ClassLoader parent, File... jars)
            throws IOException {
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < urls.length; i++) {
            if (!jars[i].exists()) {
                throw new FileNotFoundException(jars[i].toString());
            }
            urls[i] = jars[i].toURI().toURL();
        }
        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

    public static ClassLoader loader(ClassLoader parent, URI... jars)
            throws IOException {
        // URIs are not checked for existence; toURL throws IllegalArgumentException for a relative
        // URI and MalformedURLException for an unknown scheme.
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = jars[i].toURL();
        }
        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

    /**
     * The lookup runs when Li is first used, i.e. on the first isLoaded call, and its failure
     * surfaces there.
     */
    private static final class Li {

        public static final Method FIND_LOADED_CLASS;

        static {
            try {
                FIND_LOADED_CLASS = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
                FIND_LOADED_CLASS.setAccessible(true);
            } catch (ReflectiveOperationException ex) {
                throw ExceptionUtils.rethrow(ex);
            }
        }
    }
}
