/*
 * Reflection helpers for checked casting, subclass checks, primitive-wrapper mapping,
 * null-tolerant instance checks and class lookups through the default loader. Casts and subclass
 * checks report failure as an empty Optional instead of throwing. The check for an already loaded
 * class calls ClassLoader's protected findLoadedClass reflectively. It holds that Method in a
 * nested class initialized on first use.
 */
package net.aldadex.assira.reflection.util;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.trace.ExceptionUtils;

@UtilityClass
public final class ClassUtils {

    /**
     * A null value always gives empty, even though null could be cast to any reference type.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> cast(IClass<T> type, Object value) {
        if (value != null && type.isInstance(value)) {
            return Optional.of((T) value);
        } else {
            return Optional.empty();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> cast(Class<T> type, Object value) {
        if (value != null && type.isInstance(value)) {
            return Optional.of((T) value);
        } else {
            return Optional.empty();
        }
    }

    public static <T> Function<Object, Optional<T>> cast(IClass<T> type) {
        return value -> cast(type, value);
    }

    public static <T> Function<Object, Optional<T>> cast(Class<T> type) {
        return value -> cast(type, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<Class<? extends T>> asSubclass(Class<T> target, Class<?> source) {
        // A null source gives empty. The double cast only changes the generic type, since filter
        // has already checked assignability.
        return (Optional<Class<? extends T>>) (Optional<?>) Optional.ofNullable(source).filter(target::isAssignableFrom);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<IClass<? extends T>> asSubclass(IClass<T> target, IClass<?> source) {
        return (Optional<IClass<? extends T>>) (Optional<?>) Optional.ofNullable(source).filter(target::isSuper);
    }

    public static <S> IClass<S> box(IClass<S> ic) {
        // Only types marked primitive are boxed, and any other type is returned as given.
        return ic.attributes().has(IAttribute.PRIMITIVE) ? (IClass<S>) IClass.typeinfo(ClassUtils.box(ic.raw())) : ic;
    }

    /**
     * Maps each of the eight primitives and void to its wrapper, and returns every other class
     * unchanged. For example, box(int.class) and box(Integer.class) both give Integer.class.
     */
    @SuppressWarnings("unchecked")
    public static <S> Class<S> box(final Class<S> clazz) {
        if (byte.class.equals(clazz)) {
            return (Class<S>)Byte.class;
        }
        if (short.class.equals(clazz)) {
            return (Class<S>)Short.class;
        }
        if (int.class.equals(clazz)) {
            return (Class<S>)Integer.class;
        }
        if (long.class.equals(clazz)) {
            return (Class<S>)Long.class;
        }
        if (char.class.equals(clazz)) {
            return (Class<S>)Character.class;
        }
        if (float.class.equals(clazz)) {
            return (Class<S>)Float.class;
        }
        if (double.class.equals(clazz)) {
            return (Class<S>)Double.class;
        }
        if (boolean.class.equals(clazz)) {
            return (Class<S>)Boolean.class;
        }
        if (void.class.equals(clazz)) {
            return (Class<S>)Void.class;
        }
        return clazz;
    }

    public static <S> IClass<S> unbox(IClass<S> ic) {
        return ic.attributes().has(IAttribute.BOXED) ? (IClass<S>) IClass.typeinfo(ClassUtils.unbox(ic.raw())) : ic;
    }

    /**
     * Inverse of box: wrappers and Void map to their primitives, and any other class is returned
     * as is.
     */
    @SuppressWarnings("unchecked")
    public static <S> Class<S> unbox(final Class<S> clazz) {
        if (Byte.class.equals(clazz)) {
            return (Class<S>)byte.class;
        }
        if (Short.class.equals(clazz)) {
            return (Class<S>)short.class;
        }
        if (Integer.class.equals(clazz)) {
            return (Class<S>)int.class;
        }
        if (Long.class.equals(clazz)) {
            return (Class<S>)long.class;
        }
        if (Character.class.equals(clazz)) {
            return (Class<S>)char.class;
        }
        if (Float.class.equals(clazz)) {
            return (Class<S>)float.class;
        }
        if (Double.class.equals(clazz)) {
            return (Class<S>)double.class;
        }
        if (Boolean.class.equals(clazz)) {
            return (Class<S>)boolean.class;
        }
        if (Void.class.equals(clazz)) {
            return (Class<S>)void.class;
        }
        return clazz;
    }

    public static boolean isInstance(Class<?> type, Object value) {
        // Null counts as an instance of any type, primitives included, and boxing lets a wrapper
        // match its primitive. For isInstance(int.class, 5), int.class rejects the Integer but
        // Integer.class accepts it.
        return value == null || type.isInstance(value) || box(type).isInstance(value);
    }

    /**
     * Arrays of different length never match; otherwise each value is checked against the type at
     * its position, as for an argument list.
     */
    public static boolean isInstance(Class<?>[] type, Object[] values) {
        if (type.length != values.length) {
            return false;
        }
        for (int i = 0; i < type.length; i++) {
            if (!isInstance(type[i], values[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLoaded(String name) {
        // The walk starts at the default loader and stops at a null parent, so the bootstrap
        // loader itself is never asked. The class is only looked up, never loaded.
        for (ClassLoader c = ClassLoaderUtils.getDefault(); c != null; c = c.getParent()) {
            if (null != MethodUtils.invoke(Li.FIND_LOADED_CLASS, c, name)) {
                return true;
            }
        }
        return false;
    }

    public static Optional<Class<?>> forName(String type) {
        try {
            // A found class is initialized, so its static initializers run during this call.
            return Optional.of(Class.forName(type, true, ClassLoaderUtils.getDefault()));
        } catch (ClassNotFoundException cause) {
            return Optional.empty();
        }
    }

    /**
     * Holder class whose Method is looked up and made accessible on the first isLoaded call. A
     * reflective failure there surfaces as an error on that first use.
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
