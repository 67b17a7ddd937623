/*
 * Describes a method by its name, argument list and return type only, with no reflective Method
 * behind it. Descriptive queries answer from the stored values or with empty results. Each
 * operation that needs a real method (reflective(), the three invoke() overloads, call() and
 * handle()) throws IReflectiveException with the same message. The method always uses the default
 * context and has no declaring class.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;

public class SMethod extends AMethod implements IMethod, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String NSE = "Symbolic IMethod is not reflective nor callable.";

    private static final IAttributes ATTRS = IAttributes.of(IAttribute.SYMBOLIC).immutable();

    private final String name;
    private final IArguments args;
    private final IClass<?> rets;

    public SMethod(final String name, final IArguments args, final IClass<?> rets) {
        // A symbolic method carries no context of its own, so the default context is always used.
        super(IContext.getDefault());
        this.name = name;
        this.args = args;
        this.rets = rets;
    }

    @Override
    public IMethod accessible() {
        // There is nothing to make accessible, so this does nothing and returns the same instance.
        return this;
    }

    @Override
    public Method reflective() {
        throw new IReflectiveException(NSE);
    }

    @Override
    public List<IClass<?>> params() {
        // No type parameters or declared exceptions are tracked, so this list and exceptions() are
        // both empty.
        return Collections.emptyList();
    }

    @Override
    public IClass<?> returns() {
        return rets;
    }

    @Override
    public IArguments arguments() {
        return args;
    }

    @Override
    public List<IClass<?>> exceptions() {
        return Collections.emptyList();
    }

    @Override
    public IClass<?> parent() {
        // No declaring class is known, so IClass.NULL is returned rather than null.
        return IClass.NULL;
    }

    @Override
    public Object invoke() {
        throw new IReflectiveException(NSE);
    }

    @Override
    public Object invoke(Object that) {
        throw new IReflectiveException(NSE);
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        throw new IReflectiveException(NSE);
    }

    @Override
    public Object call(Object... arguments) {
        throw new IReflectiveException(NSE);
    }

    @Override
    public MethodHandle handle() {
        throw new IReflectiveException(NSE);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public IAttributes attributes() {
        return ATTRS;
    }

    @Override
    public IAnnotations annotations() {
        return IAnnotations.empty();
    }
}
