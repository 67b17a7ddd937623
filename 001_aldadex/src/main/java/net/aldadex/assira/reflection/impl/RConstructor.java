package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.function.Supplier;

import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.util.MethodUtils;
import net.aldadex.assira.reflection.util.ReflectUtils;

/**
 * Constructor backed by java.lang.reflect.Constructor. A constructor has no receiver: invoke
 * ignores the object given as such, and call takes the constructor's own arguments only.
 */
public class RConstructor<T> extends AConstructor<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One empty array is shared by the invokes that take no arguments; being empty it cannot be
     * changed.
     */
    private static final Object[] NO_ARGS = new Object[0];

    private final Constructor<T> constructor;
    private final Supplier<MethodHandle> handle;

    RConstructor(final IContext context, final Constructor<T> constructor) {
        super(context);
        this.constructor = constructor;
        // Built at most once, on first use; access is enabled first so non-public constructors
        // can be reached.
        this.handle = LazyReference.concurrent(() -> {
            try {
                // IllegalAccessException is still possible if access cannot be enabled, and
                // surfaces on the first handle() call.
                return MethodHandles.lookup().unreflectConstructor(ReflectUtils.access(constructor));
            } catch (IllegalAccessException cause) {
                throw new IReflectiveException.AbnormalException(cause);
            }
        });
    }

    @Override
    public List<IClass<?>> params() {
        return RMethod.params(context(), this.constructor);
    }

    /**
     * The constructed class.
     */
    @Override
    public IClass<?> returns() {
        // The declaring class as seen in this context, so a generic class keeps the bindings of
        // the context.
        return parent();
    }

    @Override
    public List<IClass<?>> exceptions() {
        return RMethod.exceptions(context(), this.constructor);
    }

    @Override
    public IArguments arguments() {
        return RMethod.arguments(context(), this, this.constructor);
    }

    @Override
    public IClass<?> parent() {
        return context().typeinfo(this.constructor.getDeclaringClass());
    }

    @Override
    public Object invoke() {
        return MethodUtils.invoke(constructor, NO_ARGS);
    }

    @Override
    public Object invoke(Object that) {
        // The receiver is ignored; the constructor runs with no arguments, as in invoke().
        return MethodUtils.invoke(constructor, NO_ARGS);
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        // Arguments are passed as given; that is unused.
        return MethodUtils.invoke(constructor, arguments);
    }

    /**
     * Resolve and signature mismatches become a plain IReflectiveException; any other Throwable,
     * including one thrown by the constructor, becomes CallException.
     */
    @Override
    public Object call(Object... arguments) {
        // The first call builds the handle, so a failed lookup throws here as AbnormalException.
        return RMethod.callHandle(handle(), arguments);
    }

    @Override
    public Constructor<T> reflective() {
        return constructor;
    }

    @Override
    public IConstructor<T> accessible() {
        // Enables access on the same Constructor object reflective() returns, so callers of
        // reflective() see it too.
        ReflectUtils.access(constructor);
        return this;
    }

    @Override
    public MethodHandle handle() {
        // Built on the first call only; later calls return the same handle.
        return this.handle.get();
    }

    @Override
    public String name() {
        // Constructor.getName gives the declaring class's binary name, e.g. "java.util.ArrayList"
        // for any ArrayList constructor.
        return this.constructor.getName();
    }

    @Override
    public IAttributes attributes() {
        return IAttributes.of(this.constructor);
    }

    @Override
    public IAnnotations annotations() {
        return RMethod.annotations(this.constructor);
    }

    /**
     * Serialized as a proxy that rebuilds the constructor through FMethod; the handle is not
     * written.
     */
    protected Object writeReplace() {
        // Locals keep the lambda from capturing this, so the proxy holds only the context and the
        // constructor, never the handle.
        final IContext cContext = context();
        final Constructor<T> cConstructor = this.constructor;
        return SerializationUtils.proxy(() -> FMethod.newConstructor(cContext, cConstructor));
    }
}
