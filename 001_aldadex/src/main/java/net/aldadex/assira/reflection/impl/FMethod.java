package net.aldadex.assira.reflection.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;

/**
 * Factory of executable views. Methods carry a declared flag; constructors take none.
 */
@UtilityClass
public final class FMethod {

    /**
     * The method as declared by its class, in the default context.
     */
    public static IMethod newMethod(Method method) {
        // The default context binds no type variables, so generic parameter types stay unresolved.
        return newMethod(true, IContext.DEFAULT, method);
    }

    /**
     * @param declared whether the method is seen from the class that declares it
     */
    public static IMethod newMethod(boolean declared, IContext context, Method method) {
        return new RMethod(declared, context, method, null);
    }

    /**
     * A constructor is always seen from its own class, so no declared flag is given.
     */
    public static <T> IConstructor<T> newConstructor(IContext context, Constructor<T> constructor) {
        return new RConstructor<>(context, constructor);
    }
}
