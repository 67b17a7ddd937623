/*
 * Describes one parameter by type and an optional name, with no link to a declaring executable or
 * to reflection. Its attributes depend only on whether the type is parameterized, and equality and
 * hashing use the type alone.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Parameter;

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

public class CArgument extends AElement implements IArgument, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed, immutable attribute sets shared by all arguments; GENERIC differs from NORMAL only by
     * PARAMETERIZED.
     */
    private static final IAttributes NORMAL
        = IAttributes.of(IAttribute.DECLARED, IAttribute.PACKAGE).immutable();
    private static final IAttributes GENERIC
        = IAttributes.of(IAttribute.DECLARED, IAttribute.PACKAGE, IAttribute.PARAMETERIZED).immutable();

    private final IClass<?> type;
    private final String name;

    CArgument(final String name, final IClass<?> type) {
        this.type = type;
        this.name = name;
    }

    @Override
    public IContext context() {
        return IContext.DEFAULT;
    }

    @Override
    public IArguments collect() {
        // A one-element arguments collection, passing 1 as its count.
        return FElements.newArguments(AHints.EMPTY, 1, CQuery.from().value(this));
    }

    @Override
    public IClass<?> type() {
        return type;
    }

    @Override
    public IExecutable parent() {
        // No declaring executable is stored, so this always throws.
        throw new IReflectiveException("IArgument does not define parent");
    }

    @Override
    public Parameter reflective() {
        throw new IReflectiveException("IArgument is not reflective");
    }

    @Override
    public String name() {
        // The name may be null when it was not known at construction; reading it then throws
        // instead of returning null.
        if (null == name) {
            throw new IReflectiveException("IArgument does not have information about name");
        }
        return name;
    }

    @Override
    public IAttributes attributes() {
        // Picks GENERIC when the type carries PARAMETERIZED, otherwise NORMAL.
        return type.attributes().contains(IAttribute.PARAMETERIZED) ? GENERIC : NORMAL;
    }

    @Override
    public IAnnotations annotations() {
        return AAnnotations.EMPTY;
    }

    @Override
    public final int hashCode() {
        return type().hashCode();
    }

    @Override
    public final boolean equals(final Object object) {
        // Names are ignored: two arguments of the same type are equal even with different names,
        // matching hashCode, which also uses the type.
        return object instanceof IArgument && ((IArgument) object).type().equals(this.type());
    }
}
