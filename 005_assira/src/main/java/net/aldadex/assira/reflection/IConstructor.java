/*
 * Constructor view whose typeinfo factory wraps a java.lang.reflect.Constructor in the default
 * context. The overrides narrow collect and accessible so that T stays known.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Constructor;

import net.aldadex.assira.reflection.impl.FMethod;

/**
 * Constructor view; call(arguments) creates an instance.
 *
 * @param <T> constructed type
 */
public interface IConstructor<T> extends IExecutable {

    static <T> IConstructor<T> typeinfo(Constructor<T> constructor) {
        return FMethod.newConstructor(IContext.DEFAULT, constructor);
    }

    Constructor<T> reflective();

    @Override
    IConstructors<T> collect();

    @Override
    IConstructor<T> accessible();
}
