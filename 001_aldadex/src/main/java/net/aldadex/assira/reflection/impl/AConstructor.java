/*
 * Base for constructor descriptors. It wraps itself in a one-entry constructor collection, hands
 * its reflective form to the parameter-name helper for debug output, and renders itself as its
 * name followed by its arguments in parentheses, separated by ", ".
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.text.StrBuilder;

public abstract class AConstructor<T> extends AExecutable implements IConstructor<T>, Serializable {

    private static final long serialVersionUID = 1L;

    protected AConstructor(IContext context) {
        super(context);
    }

    @Override
    public final IConstructors<T> collect() {
        return FElements.newConstructors(AHints.EMPTY, CQuery.from().value(this));
    }

    @Override
    protected String[] $debugParams() {
        return CDParameters.getParams(reflective());
    }

    @Override
    public final String toString() {
        return new StrBuilder()
                .append(name())
                .open("(", ")", ", ")
                .append(arguments().list())
                .close()
                .toString();
    }
}
