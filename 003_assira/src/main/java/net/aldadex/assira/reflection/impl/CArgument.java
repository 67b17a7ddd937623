/*
 * Holds one executable argument as a type and an optional name, apart from any executable or
 * reflective Parameter. It has no parent, reflective object or annotations, reports DEFAULT as its
 * context, and takes its attributes from whether its type is parameterized. Equality and hashing
 * use the type alone.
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
import net.aldadex.assira.reflection.IReflectiveException;

/**
 * Container class for argument metadata.
 *
 * 
 */
public class CArgument implements IArgument, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Attributes for an argument with a plain type; GENERIC below adds PARAMETERIZED.
     */
    private static final IAttributes NORMAL = IAttributes.of(
            IAttribute.DECLARED,
            IAttribute.PACKAGE
    ).immutable();

    private static final IAttributes GENERIC = IAttributes.of(
            IAttribute.DECLARED,
            IAttribute.PACKAGE,
            IAttribute.PARAMETERIZED
    ).immutable();

    private final IClass<?> type;
    /**
     * May be null when the name is unknown; name() then throws.
     */
    private final String name;

    CArgument(String name, IClass<?> type) {
        this.type = type;
        this.name = name;
    }

    @Override
    public IContext context() {
        return IContext.DEFAULT;
    }

    @Override
    public IArguments collect() {
        return FElements.newArguments(AHints.EMPTY, 1, CQuery.<IArgument>from().value(this));
    }

    @Override
    public IClass<?> type() {
        return type;
    }

    @Override
    public IExecutable parent() {
        throw new IReflectiveException("IArgument does not define parent");
    }

    @Override
    public Parameter reflective() {
        throw new IReflectiveException("IArgument is not reflective");
    }

    @Override
    public String name() {
        if (null == name) {
            throw new IReflectiveException("IArgument does not have information about name");
        }

        return name;
    }

    @Override
    public IAttributes attributes() {
        // Chosen from the type: an argument whose IClass has PARAMETERIZED, such as List<String>,
        // reports GENERIC, a plain int reports NORMAL.
        return type.attributes().contains(IAttribute.PARAMETERIZED) ? GENERIC : NORMAL;
    }

    @Override
    public final boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }

    @Override
    public IAnnotations annotations() {
        return AAnnotations.EMPTY;
    }

    @Override
    public <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }

    @Override
    public final int hashCode() {
        return type().hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        // The name is ignored, so two arguments of the same type with different names are equal,
        // matching hashCode above.
        return object instanceof IArgument
                && ((IArgument) object).type().equals(this.type()
                );
    }
}
