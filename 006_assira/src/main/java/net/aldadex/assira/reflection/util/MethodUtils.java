/*
 * Reflection helpers. One decides whether a method overrides another by name, visibility,
 * declaring-class hierarchy, package and parameter types. Others invoke methods or constructors
 * and rethrow failures unchecked, unwrapping the target's own exception from
 * InvocationTargetException.
 */
package net.aldadex.assira.reflection.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.aldadex.assira.trace.ExceptionUtils;

public final class MethodUtils {

    private MethodUtils() {
        // UTILITY CLASS
    }

    public static boolean overrides(Method original, Method candidate) {
        if (!original.getName().equals(candidate.getName())) {
            return false;
        }

        if (MemberTraits.isPrivate(original)) {
            return false;
        }

        final Class<?> otype = original.getDeclaringClass();
        final Class<?> ctype = candidate.getDeclaringClass();

        // The candidate's class must be the original's class or a subtype, so overrides(m, m) is
        // true.
        if (!otype.isAssignableFrom(ctype)) {
            return false;
        }

        if (MemberTraits.isPackage(original)) {
            final Package opackage = otype.getPackage();
            final Package cpackage = ctype.getPackage();

            // A package-private method is overridden only from the same package.
            if (!opackage.equals(cpackage)) {
                return false;
            }
        }

        // Return types are not compared, only exact parameter type lists.
        return Arrays.equals(original.getParameterTypes(), candidate.getParameterTypes());
    }

    public static Object invoke(Method method, Object that, Object... arguments) {
        // Static methods accept a null receiver.
        if (that == null && !MemberTraits.isStatic(method)) {
            throw new IllegalArgumentException("non-static method require this!=null");
        }

        try {
            return method.invoke(that, arguments);
        } catch (InvocationTargetException ex) {
            // The exception thrown by the invoked method itself is rethrown, not the reflective
            // wrapper.
            throw ExceptionUtils.rethrow(ex.getTargetException());
        } catch (ReflectiveOperationException cause) {
            throw ExceptionUtils.rethrow(cause);
        }
    }

    public static Object invoke(Constructor<?> ctor, Object... arguments) {
        try {
            return ctor.newInstance(arguments);
        } catch (InvocationTargetException ex) {
            throw ExceptionUtils.rethrow(ex.getTargetException());
        } catch (ReflectiveOperationException cause) {
            throw ExceptionUtils.rethrow(cause);
        }
    }

    /**
     * The cast is unchecked; a wrong T shows up as ClassCastException where the caller uses the
     * result.
     */
    public static <T> T $invoke(Method method, Object that, Object... arguments) {
        return (T) invoke(method, that, arguments);
    }

}
