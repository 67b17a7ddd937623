/*
 * Wraps one java.lang.reflect.Parameter together with its position, its owning executable and the
 * context used to resolve its generic type. The type is rebuilt on each call from the parameter's
 * parameterized and annotated types. The name falls back from the class-file name to the parent's
 * debug names and then to a synthetic name. Equality and hashing use only the resolved type.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Parameter;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IExecutable;

public class RArgument extends AElement implements IArgument, Serializable {

    private static final long serialVersionUID = 1L;

    private final IContext context;
    private final AExecutable parent;
    private final Parameter param;
    private final int index;

    RArgument(IContext context, AExecutable parent, Parameter param, int index) {
        this.parent = parent;
        this.param = param;
        this.context = context;
        this.index = index;
    }

    @Override
    public IContext context() {
        return context;
    }

    @Override
    public IArguments collect() {
        // The argument wraps itself as a one-element argument list, and the count of 1 matches the
        // single value in the stream.
        return FElements.newArguments(AHints.EMPTY, 1, CQuery.from().value(this));
    }

    @Override
    public Parameter reflective() {
        return param;
    }

    @Override
    public IClass<?> type() {
        IContext c = context();
        // A new IClass is built on each call and is not cached, so equals and hashCode rebuild it
        // every time they run.
        return FClass.newClass(c, param.getParameterizedType(), param.getAnnotatedType());
    }

    @Override
    public String name() {
        // Class files record parameter names only when compiled to keep them. Without them, the
        // parent's debug names are tried at this index, and then a name such as "arg2" is made for
        // index 2.
        if (!param.isNamePresent()) {
            String[] names = parent.$debugParams();
            if (null != names && null != names[index]) {
                return names[index];
            }
            return "arg" + index;
        }
        return param.getName();
    }

    @Override
    public IExecutable parent() {
        return parent;
    }

    @Override
    public IAttributes attributes() {
        return IAttributes.of(param);
    }

    @Override
    public IAnnotations annotations() {
        return FElements.newAnnotations(AHints.EMPTY, CQuery.from().array(param.getAnnotations()));
    }

    @Override
    public final boolean equals(Object object) {
        // Name, index and parent are ignored, so two arguments of the same type in different
        // positions or methods compare equal.
        return object instanceof IArgument && ((IArgument) object).type().equals(type());
    }

    @Override
    public final int hashCode() {
        return type().hashCode();
    }

    @Override
    public String toString() {
        return type() + " " + name();
    }
}
