/*
 * Base for executable descriptors. It holds their context and builds argument checks, invocation
 * helpers and functional-interface adapters from the descriptor's argument types, return type and
 * method handle. declares compares raw argument types exactly, matches checks declared types
 * against given ones with isSuper, and accepts tests runtime values. The $-prefixed calls only
 * cast the result of their untyped counterparts. handle(functor) picks the functor's first
 * declared abstract method that is neither synthetic nor bridge, and asks LambdaMetafactory for an
 * instance that forwards to this executable's handle.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaConversionException;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.ResolveException;
import net.aldadex.assira.trace.ExceptionUtils;

public abstract class AExecutable extends AElement implements IExecutable, Serializable {

    private static final long serialVersionUID = 1L;

    private final IContext context;

    protected AExecutable(IContext context) {
        this.context = context;
    }

    @Override
    public final IContext context() {
        return context;
    }

    @Override
    public final boolean declares(IArguments arguments) {
        return declares(arguments.types());
    }

    @Override
    public final boolean declares(IClasses arguments) {
        // Both sides are reduced to raw classes before the lists are compared, so generic
        // arguments are ignored: List<String> and List<Integer> both become List.
        return this.arguments().types().raw().list().equals(arguments.raw().list());
    }

    @Override
    public final boolean declares(IClass<?>... arguments) {
        return declares(IClasses.typeinfo(arguments));
    }

    @Override
    public final boolean declares(Class<?>... arguments) {
        return declares(IClasses.typeinfo(arguments));
    }

    @Override
    public final boolean declares() {
        return declares(IClasses.EMPTY);
    }

    @Override
    public final boolean matches(IArguments arguments) {
        // Each declared type is asked isSuper about the given type at the same position. For
        // example, a declared Number is checked against a given Integer.
        return this.arguments().types().isSuper(arguments.types());
    }

    @Override
    public final boolean matches(IClasses arguments) {
        return this.arguments().types().isSuper(arguments);
    }

    @Override
    public final boolean matches(IClass<?>... arguments) {
        return matches(IClasses.typeinfo(arguments));
    }

    @Override
    public final boolean matches(Class<?>... arguments) {
        return matches(IClasses.typeinfo(arguments));
    }

    @Override
    public final boolean matches() {
        return matches(IClasses.EMPTY);
    }

    @Override
    public final boolean accepts(Object... arguments) {
        // Goes through isInstance, so the number of values must equal the number of parameters
        // before any value is tested.
        return this.arguments().types().isInstance(arguments);
    }

    @Override
    public final boolean $accepts1(Object... arguments) {
        // The first argument is left out of the check: (x, "a") is tested as ("a") against the
        // parameters.
        return this.arguments().types().$isInstance1(arguments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T $invoke() {
        return (T) invoke();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T $invoke(Object that) {
        return (T) invoke(that);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T $invoke(Object that, Object... arguments) {
        return (T) invoke(that, arguments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T $call(Object... arguments) {
        return (T) call(arguments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T $apply(Object that, Object... arguments) {
        return (T) apply(that, arguments);
    }

    @Override
    public AnyFunction<Object> bind(Object that) {
        // bindTo fixes that as the handle's leading argument, so the returned function takes only
        // the remaining arguments. A type mismatch at call time becomes IReflectiveException, and
        // any other throwable goes through ExceptionUtils.rethrow.
        final MethodHandle mh = handle().bindTo(that);

        return args -> {
            try {
                return mh.invokeWithArguments(args);
            } catch (WrongMethodTypeException cause) {
                throw new IReflectiveException(cause);
            } catch (Throwable cause) {
                throw ExceptionUtils.rethrow(cause);
            }
        };

    }

    @Override
    public Object apply(Object[] arguments) {
        return call(arguments);
    }

    @Override
    public Object apply(Object that, Object[] arguments) {
        // The target is put in front of the arguments and passed to call. For example, apply(obj,
        // [a, b]) calls call([obj, a, b]).
        return call(ArrayUtils.prepend(arguments, that));
    }

    @Override
    public <F> F handle(Class<F> functor) {
        return handle(IClass.typeinfo(functor));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <F> F handle(IClass<F> functor) {
        try {
            Class<?> rfunctor = functor.raw();

            // The functional method is the first declared abstract method of the functor that is
            // neither synthetic nor bridge. If there is none, an IReflectiveException is thrown.
            IExecutable method = IClass.typeinfo(rfunctor).methods()
                    .require(IAttribute.DECLARED)
                    .require(IAttribute.ABSTRACT)
                    .discard(IAttribute.SYNTHETIC)
                    .discard(IAttribute.BRIDGE)
                    .first().orElseThrow(() -> new IReflectiveException("Method handle for " + this + " not found"));

            // The factory type methodType(functor) captures no values, so the call site's target
            // takes no arguments and invoking it yields the functor instance. Casting through
            // Object lets that result be returned as F.
            F result = (F) (Object) site(method, functor.raw()).getTarget().invoke();
            return result;

        } catch (ResolveException | WrongMethodTypeException cause) {
            throw new IReflectiveException(cause);
        } catch (IReflectiveException cause) {
            throw cause;
        } catch (Throwable cause) {
            throw new IReflectiveException.CallException(cause);
        }

    }

    private CallSite site(IExecutable method, Class<?> functor) throws LambdaConversionException {
        final MethodHandle handle = handle();
        // The functional method's signature is built from its raw return and argument types. The
        // instantiated type comes from this executable's handle, and LambdaMetafactory throws
        // LambdaConversionException if the two can't be linked.
        final MethodType signature = MethodType.methodType(method.returns().raw(),
                method.arguments().types().raw().array(Class[]::new)
        );

        return LambdaMetafactory.metafactory(MethodHandles.lookup(),
                method.name(),
                MethodType.methodType(functor),
                signature,
                handle,
                handle.type()
        );
    }

    @Override
    public final boolean isAbstract() {
        return attribute(IAttribute.ABSTRACT);
    }

    @Override
    public final boolean isSynchronized() {
        return attribute(IAttribute.SYNCHRONIZED);
    }

    @Override
    public final boolean isBridge() {
        return attribute(IAttribute.BRIDGE);
    }

    @Override
    public final boolean isNative() {
        return attribute(IAttribute.NATIVE);
    }

    @Override
    public final boolean isLambda() {
        return attribute(IAttribute.LAMBDA);
    }

    @Override
    public final int hashCode() {
        // Hashes by name only, so overloads share a hash code, and equals then separates them by
        // arguments and return type.
        return name().hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof IExecutable)) {
            return false;
        }

        IExecutable that = (IExecutable) object;

        // The declaring class is not part of the comparison: executables with the same name,
        // arguments and return type are equal.
        return this.name().equals(that.name())
                && this.arguments().equals(that.arguments())
                && this.returns().equals(that.returns());
    }

    /**
     * Subclasses supply parameter names for debug output. Constructors take theirs from their
     * reflective form.
     */
    protected abstract String[] $debugParams();
}
