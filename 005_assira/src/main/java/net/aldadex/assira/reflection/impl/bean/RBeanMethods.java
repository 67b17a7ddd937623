/*
 * Stands for a group of same-named overloads and picks one at call time. Each call walks the array
 * in the collection's order and uses the first method whose argument check passes. When two
 * overloads both accept the arguments, that order decides which one runs. When none fits, an
 * IReflectiveException naming the method is thrown.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;
import java.util.Collection;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.BeanMethod;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;

public class RBeanMethods implements BeanMethod, Serializable {

    private final IMethod[] methods;

    RBeanMethods(Collection<IMethod> methods) {
        // The collection is copied into a new array once, and the dispatch loops walk that array.
        // FBeanModel builds this class only for more than one method, so methods[0] exists for
        // name().
        this.methods = methods.toArray(new IMethod[0]);
    }

    @Override
    public String name() {
        return methods[0].name();
    }

    @Override
    public AnyFunction<Object> bind(Object that) {
        if (null == that) {
            throw new IReflectiveException("non-static method requires non-null 'this'");
        }
        // The bound function defers to the varargs invoke, so an overload is chosen afresh on each
        // call from that call's arguments.
        return (arguments) -> invoke(that, arguments);
    }

    @Override
    public Object invoke(Object that) {
        for (IMethod m : methods) {
            // Only an overload declaring no arguments qualifies for the no-argument form.
            if (m.arguments().isEmpty()) {
                return m.invoke(that);
            }
        }
        throw new IReflectiveException("method " + name() + " can't be invoked with no arguments.");
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        for (IMethod m : methods) {
            if (m.accepts(arguments)) {
                return m.invoke(that, arguments);
            }
        }
        throw new IReflectiveException("method " + name() + " can't be invoked with passed arguments.");
    }

    @Override
    public Object call(Object... arguments) {
        for (IMethod m : methods) {
            // call tests candidates with $accepts1 rather than accepts, so its selection can
            // differ from invoke and apply.
            if (m.$accepts1(arguments)) {
                return m.call(arguments);
            }
        }
        throw new IReflectiveException("method " + name() + " can't be invoked with passed arguments.");
    }

    @Override
    public Object apply(Object that, Object[] arguments) {
        for (IMethod m : methods) {
            if (m.accepts(arguments)) {
                return m.apply(that, arguments);
            }
        }
        throw new IReflectiveException("method " + name() + " can't be invoked with passed arguments.");
    }

    @Override
    public boolean matches(IClasses arguments) {
        // True as soon as any overload matches; an empty match leaves false.
        for (IMethod m : methods) {
            if (m.matches(arguments)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accepts(Object... arguments) {
        for (IMethod m : methods) {
            if (m.accepts(arguments)) {
                return true;
            }
        }
        return false;
    }

}
