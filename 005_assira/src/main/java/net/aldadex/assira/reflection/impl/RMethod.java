/*
 * Adapts a java.lang.reflect.Method to IMethod. Return type, type parameters, exceptions,
 * arguments and annotations are read from the Method on each request and wrapped through the
 * context. invoke() goes through MethodUtils reflection, while call() goes through a MethodHandle
 * built on first use, bound to a receiver if one was given at construction. Serialization swaps
 * the object for a proxy that rebuilds it through FMethod.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Executable;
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

public class RMethod extends AMethod implements IMethod, Serializable {

    /**
     * When true, attributes() adds DECLARED.
     */
    private final boolean declared;
    private final Method method;
    /**
     * Built on the first handle() or call(). If `that` was non-null at construction, the handle
     * has it bound as receiver, and call() then takes only the method's parameters.
     */
    private final Supplier<MethodHandle> handle;

    RMethod(final boolean declared, final IContext context, final Method method, final Object that) {
        super(context);
        this.method = method;
        this.handle = LazyReference.concurrent(() -> {
            try {
                // Access is forced before unreflect, because the lookup belongs to this class and
                // would otherwise reject an inaccessible method with IllegalAccessException.
                ReflectUtils.access(method);
                MethodHandle m = MethodHandles.lookup().unreflect(method);
                // Binding fills the first argument, which is the receiver for an instance method.
                // Without a receiver, callers of an instance method pass the target object as the
                // first element of call()'s arguments.
                return null != that ? m.bindTo(that) : m;
            } catch (IllegalAccessException cause) {
                throw new IReflectiveException.AbnormalException(cause);
            }
        });
        this.declared = declared;
    }

    @Override
    public List<IClass<?>> params() {
        return params(context(), this.method);
    }

    @Override
    public IClass<?> returns() {
        final IContext c = context();
        // Uses the generic return type together with its annotated form, so a List<String> return
        // keeps its type argument and its type-use annotations.
        return FClass.newClass(c, this.method.getGenericReturnType(), this.method.getAnnotatedReturnType());
    }

    @Override
    public List<IClass<?>> exceptions() {
        return exceptions(context(), this.method);
    }

    @Override
    public IArguments arguments() {
        return arguments(context(), this, this.method);
    }

    @Override
    public IClass<?> parent() {
        return context().typeinfo(this.method.getDeclaringClass());
    }

    @Override
    public Object invoke() {
        // Passes null as receiver to MethodUtils; the invoke overloads use reflection and never
        // touch the handle.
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

    @Override
    public Object call(Object... arguments) {
        // The first call builds the handle, forcing access and unreflecting; callHandle translates
        // any failure.
        return callHandle(handle(), arguments);
    }

    @Override
    public Method reflective() {
        return method;
    }

    @Override
    public IMethod accessible() {
        // Forces access on the wrapped Method object itself and returns this for chaining.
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
        // A fresh attribute set is built from the method on each call; DECLARED appears only when
        // the wrapper was created with declared set.
        IAttributes attr = IAttributes.of(this.method);
        if (declared) {
            attr.add(IAttribute.DECLARED);
        }
        return attr;
    }

    @Override
    public IAnnotations annotations() {
        return annotations(this.method);
    }

    protected Object writeReplace() {
        final IContext cContext = super.context();
        final boolean cDeclared = this.declared;
        final Method cMethod = this.method;
        // The replacement captures only the declared flag, the context and the Method, so neither
        // the handle nor any bound receiver is written to the stream.
        return SerializationUtils.proxy(() -> FMethod.newMethod(cDeclared, cContext, cMethod));
    }

    // ------
    // shared with RConstructor: what reads the java.lang.reflect.Executable or calls the handle
    // ------

    /**
     * The executable's own type parameters, such as <T>, not its argument types.
     */
    static List<IClass<?>> params(final IContext c, final Executable executable) {
        // Maps each TypeVariable of the executable through c.typeinfo in declaration order; a
        // non-generic executable gives an empty list.
        return ListUtils.map(Arrays.asList(executable.getTypeParameters()), c::typeinfo);
    }

    static List<IClass<?>> exceptions(final IContext c, final Executable executable) {
        // Uses the erased exception classes from getExceptionTypes, so a throws clause naming a
        // type variable E reports E's erasure.
        return Arrays.stream(executable.getExceptionTypes()).map(v -> FClass.newClass(c, v)).collect(Collectors.toList());
    }

    /**
     * @param parent the element the arguments belong to
     */
    static IArguments arguments(final IContext c, final AExecutable parent, final Executable executable) {
        // The count is passed up front, and each Parameter is paired with its zero-based index i,
        // so the first parameter gets index 0.
        return FElements.newArguments(IHints.none(), executable.getParameterCount(),
                CQuery.from().array(executable.getParameters())
                        .mapEach((i, v) -> FArgument.newArgument(c, parent, v, i)));
    }

    static IAnnotations annotations(final Executable executable) {
        // Reads the executable's getAnnotations() with no hints applied.
        return FElements.newAnnotations(IHints.none(), CQuery.from().array(executable.getAnnotations()));
    }

    static Object callHandle(final MethodHandle handle, final Object... arguments) {
        try {
            // invokeWithArguments spreads the array over the handle's parameters and boxes or
            // unboxes as needed; an argument count the handle cannot take raises
            // WrongMethodTypeException.
            return handle.invokeWithArguments(arguments);
        } catch (ResolveException | WrongMethodTypeException cause) {
            // Resolution failures and signature mismatches become a plain IReflectiveException.
            throw new IReflectiveException(cause);
        } catch (Throwable cause) {
            // Any other Throwable, including an exception thrown by the target method, is wrapped
            // in a CallException.
            throw new IReflectiveException.CallException(cause);
        }
    }
}
