package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.text.StrBuilder;

public abstract class AMethod extends AExecutable implements IMethod, Serializable {

    private static final long serialVersionUID = 1L;

    protected AMethod(final IContext context) {
        super(context);
    }

    @Override
    public final IMethods collect() {
        // Wraps this single method in a one-element collection with empty hints.
        return FElements.newMethods(AHints.EMPTY, CQuery.from().value(this));
    }

    @Override
    protected String[] $debugParams() {
        return CDParameters.getParams(reflective());
    }

    /**
     * Formats as "returnType Parent.name(arg1, arg2)".
     */
    @Override
    public final String toString() {
        return new StrBuilder()
            .append(returns()).append(" ")
            .append(parent()).append(".").append(name())
            .open("(", ")", ", ")
            .append(arguments().list())
            .close()
            .toString();
    }
}
