/*
 * Describes one parameter of a constructor or method by pairing the reflective Parameter with its
 * position in the parent executable. Its type is rebuilt through the stored context from the
 * parameter's generic and annotated types on each call. When the class was compiled without
 * parameter names, its name falls back to debug names taken from the parent.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Parameter;
import java.util.Optional;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IExecutable;

public class RArgument implements IArgument, Serializable {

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
        // Wraps this single argument as a one-element IArguments.
        return FElements.newArguments(AHints.EMPTY, 1, CQuery.from().value(this));
    }

    @Override
    public Parameter reflective() {
        return param;
    }

    @Override
    public IClass<?> type() {
        IContext c = context();
        return FClass.newClass(c, param.getParameterizedType(), param.getAnnotatedType());
    }

    @Override
    public String name() {
        // The fallbacks run in this order: the compiled name, then the parent's debug name at this
        // index, then a made-up name, e.g. arg2 for the third parameter.
        if (!param.isNamePresent()) {
            String[] names = parent.$debugParams();
            // The debug array may be null, or hold a null slot, when no name is recorded for this
            // position.
            if (null != names && null != names[index]) {
                return names[index];
            }
            return "arg" + index;
        } else {
            return param.getName();
        }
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
    public final boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }

    @Override
    public IAnnotations annotations() {
        return FElements.newAnnotations(AHints.EMPTY, CQuery.from().array(param.getAnnotations()));
    }

    @Override
    public <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }

    @Override
    public final boolean equals(Object object) {
        // Equality and the hash depend only on the resolved type, so two parameters of the same
        // type compare equal whatever their names or positions.
        return object instanceof IArgument
                && ((IArgument) object).type().equals(type());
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
