package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.ResolveException;
import net.aldadex.assira.reflection.util.MethodUtils;
import net.aldadex.assira.reflection.util.ReflectUtils;

/**
 * Method backed by java.lang.reflect.Method; invoke() goes through reflection, call() through a
 * lazily built MethodHandle.
 */
public class RMethod extends AMethod implements IMethod, Serializable {

    private final boolean declared;
    private final Method method;
    private final Supplier<MethodHandle> handle;

    /**
     * When that is non-null the handle is bound to it, so call() then takes only the method's own
     * arguments.
     */
    RMethod(final boolean declared, final IContext context, final Method method, final Object that) {
        super(context);
        this.method = method;
        // The handle is built at most once, on first use, even under concurrent access; access is
        // enabled first so unreflect can reach non-public methods.
        this.handle = LazyReference.concurrent(() -> {
            try {
                ReflectUtils.access(method);
                MethodHandle m = MethodHandles.lookup().unreflect(method);
                return null != that ? m.bindTo(that) : m;
            } catch (IllegalAccessException cause) {
                // An IllegalAccessException from unreflect is rethrown unchecked as
                // AbnormalException.
                throw new IReflectiveException.AbnormalException(cause);
            }
        });
        this.declared = declared;
    }

    @Override
    public List<IClass<?>> params() {
        final IContext c = context();
        // Lists the method's own type parameters, such as <T>, not its argument types.
        return ListUtils.map(Arrays.asList(this.method.getTypeParameters()), c::typeinfo);
    }

    @Override
    public IClass<?> returns() {
        final IContext c = context();
        return FClass.newClass(c, this.method.getGenericReturnType(), this.method.getAnnotatedReturnType());
    }

    @Override
    public List<IClass<?>> exceptions() {
        final IContext c = context();
        return Arrays.stream(this.method.getExceptionTypes()).map(v -> FClass.newClass(c, v)).collect(Collectors.toList());
    }

    @Override
    public IArguments arguments() {
        final IContext c = context();
        return FElements.newArguments(IHints.none(), this.method.getParameterCount(),
                CQuery.from().array(this.method.getParameters())
                        .mapEach((i, v) -> FArgument.newArgument(c, this, v, i)));
    }

    @Override
    public IClass<?> parent() {
        return context().typeinfo(this.method.getDeclaringClass());
    }

    @Override
    public Object invoke() {
        return MethodUtils.invoke(method, null);
    }

    @Override
    public Object invoke(Object that) {
        return MethodUtils.invoke(method, that);
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        return MethodUtils.invoke(method, that, arguments);
    }

    /**
     * Resolve and signature mismatches become a plain IReflectiveException; any other Throwable,
     * including one thrown by the target, becomes CallException.
     */
    @Override
    public Object call(Object... arguments) {
        try {
            return handle().invokeWithArguments(arguments);
        } catch (ResolveException | WrongMethodTypeException cause) {
            throw new IReflectiveException(cause);
        } catch (Throwable cause) {
            throw new IReflectiveException.CallException(cause);
        }
    }

    @Override
    public Method reflective() {
        return method;
    }

    /**
     * Changes the accessibility of the shared Method object and returns this instance.
     */
    @Override
    public IMethod accessible() {
        ReflectUtils.access(method);
        return this;
    }

    @Override
    public MethodHandle handle() {
        return this.handle.get();
    }

    @Override
    public String name() {
        return this.method.getName();
    }

    @Override
    public IAttributes attributes() {
        IAttributes attr = IAttributes.of(this.method);
        // DECLARED is added only when this method was obtained as declared on its class.
        if (declared) {
            attr.add(IAttribute.DECLARED);
        }
        return attr;
    }

    @Override
    public IAnnotations annotations() {
        return FElements.newAnnotations(IHints.none(), CQuery.from().array(this.method.getAnnotations()));
    }

    /**
     * Serialized as a proxy that rebuilds the method through FMethod from context, declared flag
     * and Method; the cached handle is not written.
     */
    protected Object writeReplace() {
        final IContext cContext = super.context();
        final boolean cDeclared = this.declared;
        final Method cMethod = this.method;
        return SerializationUtils.proxy(() -> FMethod.newMethod(cDeclared, cContext, cMethod));
    }
}
