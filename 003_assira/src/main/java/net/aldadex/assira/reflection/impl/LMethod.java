/*
 * Presents a lambda object as an IMethod. Parameters, return type, exceptions and arguments come
 * from the method CPInspector finds on the lambda's class. Name, parent, annotations and the
 * reflective method come from the wrapped implementation method. Calls go through that method's
 * handle bound to the lambda object, so no receiver is passed, and the invoke overloads accept
 * only a null this.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.List;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.CPInspector;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.ResolveException;
import net.aldadex.assira.reflection.util.ReflectUtils;

/**
 * Lambda function
 *
 */
public final class LMethod extends AMethod implements IMethod {

    /**
     * These attributes are added to the wrapped method's attributes by attributes().
     */
    private static final IAttributes ATTR
            = IAttributes.of(IAttribute.LAMBDA, IAttribute.STATIC, IAttribute.DECLARED, IAttribute.SYNTHETIC).immutable();

    private final IMethod typeinfo;
    private final IMethod method;
    private final MethodHandle handle;
    private final CQuery<IArgument> arguments;

    LMethod(IMethod method, Object lambda) {
        super(IContext.DEFAULT);

        // Takes the first method CPInspector reports for the lambda's class; if none is reported,
        // construction fails with an IllegalArgumentException.
        Method cpinfo = (Method) CPInspector
                .getMethods(lambda.getClass())
                .findFirst().orElseThrow(
                        () -> new IllegalArgumentException("Lambda object is not functional interface: " + lambda)
                );

        this.typeinfo = IMethod.typeinfo(cpinfo);
        this.method = method;

        // bindTo fixes the lambda object as the handle's first argument, so later calls pass only
        // the remaining arguments.
        this.handle = method.handle().bindTo(lambda);

        int count = method.arguments().count();
        // For example, a cpinfo with 3 parameters and a wrapped method with 2 gives offset 1, so
        // the first argument of typeinfo is skipped.
        int offset = cpinfo.getParameterCount() - count;

        this.arguments = typeinfo.arguments().stream().skip(offset);
    }

    @Override
    public List<IClass<?>> params() {
        return typeinfo.params();
    }

    @Override
    public IArguments arguments() {
        // Builds a fresh arguments view on each call from the stored query, sized from that
        // query's count.
        return FElements.newArguments(AHints.EMPTY, arguments.size(), arguments);
    }

    @Override
    public IClass<?> returns() {
        return typeinfo.returns();
    }

    @Override
    public List<IClass<?>> exceptions() {
        return typeinfo.exceptions();
    }

    @Override
    public String name() {
        return method.name();
    }

    @Override
    public IAttributes attributes() {
        IAttributes attr = method.attributes();
        // Adds LAMBDA, STATIC, DECLARED and SYNTHETIC to the set the wrapped method returns, then
        // hands back that same set.
        attr.add(ATTR);
        return attr;
    }

    @Override
    public IClass<?> parent() {
        return method.parent();
    }

    @Override
    public Object invoke() {
        return call();
    }

    @Override
    public Object invoke(Object that) {
        // A non-null this is rejected before any call is made.
        check(that);
        return call();
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        check(that);
        return call(arguments);
    }

    @Override
    public Object call(Object... arguments) {
        try {
            // The arguments are spread over the bound handle's remaining parameters, with the
            // conversions that invokeWithArguments allows.
            return handle().invokeWithArguments(arguments);
        } catch (ResolveException | WrongMethodTypeException cause) {
            // Resolution errors and type mismatches are reported as plain reflective errors;
            // anything else thrown, including by the target itself, is wrapped as a CallException.
            throw new IReflectiveException(cause);
        } catch (Throwable cause) {
            throw new IReflectiveException.CallException(cause);
        }
    }

    @Override
    public Method reflective() {
        return method.reflective();
    }

    @Override
    public IMethod accessible() {
        // Only the wrapped method's reflective object is made accessible; the bound handle is left
        // as it is.
        ReflectUtils.access(method.reflective());
        return this;
    }

    @Override
    public MethodHandle handle() {
        return handle;
    }

    @Override
    public <F> F handle(IClass<F> functor) {
        // Produces an instance of the functor's raw interface that forwards each call to the bound
        // handle; MethodHandleProxies accepts only an interface as that raw type.
        return MethodHandleProxies.asInterfaceInstance(functor.raw(), handle());
    }

    @Override
    public IAnnotations annotations() {
        return method.annotations();
    }

    private static void check(Object that) throws IllegalArgumentException {
        if (null != that) {
            throw new IReflectiveException("Lambda does not support [this] argument");
        }
    }
}
