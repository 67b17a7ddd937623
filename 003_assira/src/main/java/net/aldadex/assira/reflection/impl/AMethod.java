/*
 * Adds method-specific parts to AExecutable: a single-element collection view, debug parameter
 * names read through CDParameters from the reflected method, and a signature-style string.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.text.StrBuilder;

/**
 * Default implementation of {@link IMethod} metadata.
 *
 * 
 */
public abstract class AMethod extends AExecutable implements IMethod, Serializable {

    private static final long serialVersionUID = 1L;

    protected AMethod(IContext context) {
        super(context);
    }

    @Override
    public final IMethods collect() {
        return FElements.newMethods(AHints.EMPTY, CQuery.from().value(this));
    }

    @Override
    protected String[] $debugParams() {
        return CDParameters.getParams(reflective());
    }

    @Override
    public final String toString() {
        // Renders the return type, declaring class and name, then the argument list in parentheses
        // separated by ", ".
        return new StrBuilder()
                .append(returns()).append(" ").append(parent()).append(".").append(name())
                .open("(", ")", ", ").append(arguments().list()).close()
                .toString();
    }

}
