/*
 * Shared base for executable metadata that derives signature checks, invocation helpers and
 * functional-interface adapters from the subclass's arguments(), returns(), handle() and call().
 * declares compares exact raw parameter types, matches uses isSuper, and accepts checks runtime
 * values. bind and handle(IClass) both start from the MethodHandle supplied by handle();
 * handle(IClass) uses LambdaMetafactory to create an instance of a functional interface that
 * forwards to it. Equality uses name, arguments and return type; hashing uses the name alone.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaConversionException;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Optional;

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

/**
 * Default implementation of {@linkplain IExecutable} metadata.
 *
 * 
 */
public abstract class AExecutable implements IExecutable, Serializable {

    private static final long serialVersionUID = 1L;
    private final IContext context;

    protected AExecutable(IContext context) {
        this.context = context;
    }

    @Override
    public final IContext context() {
        return context;
    }

    //<editor-fold desc="annotations" defaultstate="collapsed">
    @Override
    public final <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }
    //</editor-fold>

    //<editor-fold desc="IMember<IExecutable>" defaultstate="collapsed">

    @Override
    public final boolean declares(IArguments arguments) {
        return declares(arguments.types());
    }

    @Override
    public final boolean declares(IClasses arguments) {
        // Exact, ordered comparison of raw parameter classes, so generic arguments are ignored and
        // a String parameter does not declare Object.
        return arguments().types().raw().list().equals(arguments.raw().list());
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
        // Unlike the exact comparison in declares, this asks whether the declared parameter types
        // are super of the given ones, allowing wider declarations.
        return arguments().types().isSuper(arguments.types());
    }

    @Override
    public final boolean matches(IClasses arguments) {
        return arguments().types().isSuper(arguments);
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
    public final boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }
    //</editor-fold>

    @Override
    public final boolean accepts(Object... arguments) {
        // Checks the argument values themselves against the declared types, not classes supplied
        // by the caller.
        return arguments().types().isInstance(arguments);
    }

    @Override
    public final boolean $accepts1(Object... arguments) {
        return arguments().types().$isInstance1(arguments);
    }

    @Override
    public AnyFunction<Object> bind(Object that) {
        // The receiver is bound once; each call of the returned function passes only the remaining
        // arguments. A type or arity mismatch becomes IReflectiveException, and anything the
        // target throws goes through ExceptionUtils.rethrow.
        MethodHandle mh = handle().bindTo(that);
        return (args) -> {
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
        // The receiver is placed before the arguments, so call() gets it as the first element.
        return call(ArrayUtils.prepend(arguments, that));
    }

    @Override
    public <F> F handle(Class<F> functor) {
        return handle(IClass.typeinfo(functor));
    }

    @Override
    public <F> F handle(IClass<F> functor) {
        // implements the functor's single declared method by delegating to this executable's handle
        try {
            Class<?> rfunctor = functor.raw();
            // Synthetic and bridge methods are dropped so only the functor's own abstract method
            // is picked; when none remains the lookup throws IReflectiveException.
            IExecutable method = (IExecutable) IClass.typeinfo(rfunctor).methods().require(IAttribute.DECLARED).require(IAttribute.ABSTRACT).discard(IAttribute.SYNTHETIC).discard(IAttribute.BRIDGE)
                    .first().orElseThrow(() -> new IReflectiveException("Method handle for " + this + " not found"));

            // The call site's target is a factory with no parameters because site() captures
            // nothing; invoking it yields the functor instance.
            F result = (F) site(method, functor.raw()).getTarget().invoke();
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
        MethodHandle handle = handle();
        // Built from the interface method's raw return and argument types, this is the signature
        // the generated class implements.
        MethodType signature = MethodType.methodType(
                method.returns().raw(),
                method.arguments().types().raw().array(Class[]::new)
        );

        // The invoked type takes no arguments, so nothing is captured; the handle's own type is
        // given as the instantiated signature, and a mismatch with the interface method raises
        // LambdaConversionException.
        return LambdaMetafactory.metafactory(
                MethodHandles.lookup(),
                method.name(),
                MethodType.methodType(functor),
                signature,
                handle,
                handle.type()
        );
    }

    protected abstract String[] $debugParams();

    //<editor-fold desc="Object" defaultstate="collapsed">
    @Override
    public final int hashCode() {
        // Only the name is hashed, which stays consistent with equals because equal executables
        // share a name; overloads share a hash but compare unequal.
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
        // The parent is not compared, so executables with the same name, arguments and return type
        // declared in different classes are equal.
        return name().equals(that.name())
                && arguments().equals(that.arguments())
                && returns().equals(that.returns());
    }
    //</editor-fold>

}
