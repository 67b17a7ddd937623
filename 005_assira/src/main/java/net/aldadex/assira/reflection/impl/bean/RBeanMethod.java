/*
 * Wraps one reflected method as a BeanMethod and passes each call straight to it. The constructor
 * makes the method accessible when its declaring class is not public, so invocations through the
 * wrapper can reach it.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.BeanMethod;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;

public class RBeanMethod implements BeanMethod, Serializable {

    private final IMethod method;

    RBeanMethod(IMethod method) {
        this.method = method;
        // Only the declaring class's PUBLIC attribute is tested here, not the method's own
        // modifiers.
        if (!method.parent().attributes().has(IAttribute.PUBLIC)) {
            method.accessible();
        }
    }

    @Override
    public String name() {
        return method.name();
    }

    @Override
    public AnyFunction<Object> bind(Object that) {
        // Binding rejects a null target up front. The invoke, call and apply methods make no such
        // check and leave null handling to the wrapped method.
        if (null == that) {
            throw new IReflectiveException("non-static method requires non-null 'this'");
        }
        return this.method.bind(that);
    }

    @Override
    public Object invoke(Object that) {
        return this.method.invoke(that);
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        return this.method.invoke(that, arguments);
    }

    @Override
    public Object call(Object... arguments) {
        return this.method.call(arguments);
    }

    @Override
    public Object apply(Object that, Object[] arguments) {
        return this.method.apply(that, arguments);
    }

    @Override
    public boolean matches(IClass<?>... arguments) {
        // The class array is converted to an IClasses so both matches overloads go through the
        // same check on the wrapped method.
        return this.matches(IClasses.typeinfo(arguments));
    }

    @Override
    public boolean matches(IClasses arguments) {
        return method.matches(arguments);
    }

    @Override
    public boolean accepts(Object... arguments) {
        return method.accepts(arguments);
    }

}
