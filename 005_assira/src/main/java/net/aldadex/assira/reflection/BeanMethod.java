package net.aldadex.assira.reflection;

import net.aldadex.assira.functional.special.AnyFunction;

/**
 * Bean method: one method or the overloads of one name.
 */
public interface BeanMethod {

    String name();

    /**
     * The method bound to the given object.
     */
    AnyFunction<Object> bind(Object that);

    Object invoke(Object that);

    Object invoke(Object that, Object... arguments);

    /**
     * Calls with the receiver as first argument.
     */
    Object call(Object... arguments);

    Object apply(Object that, Object[] arguments);

    boolean matches(IClasses arguments);

    /**
     * This is the same as matches(IClasses) over the given types, in order.
     */
    default boolean matches(IClass<?>... arguments) {
        return matches(IClasses.typeinfo(arguments));
    }

    boolean accepts(Object... arguments);
}
