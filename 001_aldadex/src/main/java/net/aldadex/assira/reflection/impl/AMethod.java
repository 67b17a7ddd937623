/*
 * Base for method wrappers that builds single-element collections, classifies methods as
 * bean-style getters or setters from name, parameters and return type, and formats a readable
 * signature.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IClass;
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
        return FElements.newMethods(AHints.EMPTY, CQuery.from().value(this));
    }

    /**
     * getX() or, with a boolean result, isX(), not declared by Object and not returning void.
     */
    @Override
    public final boolean isGetter() {
        if (IClass.OBJECT.equals(parent()) || !arguments().isEmpty() || returns().isVoid()) {
            return false;
        }
        final String name = name();
        // && binds tighter than ||: getName() with any non-void return passes, isReady() passes
        // only when it returns boolean, and getter() fails since 't' is lower case.
        return isAccessor(name, "get") || isAccessor(name, "is") && returns().isBoolean();
    }

    /**
     * setX(value), not declared by Object, returning void or its own class.
     */
    @Override
    public final boolean isSetter() {
        if (IClass.OBJECT.equals(parent()) || arguments().count() != 1) {
            return false;
        }
        // Allows void or a return of the declaring class itself, so a fluent setValue(x) returning
        // its own class still counts.
        if (!returns().isVoid() && !returns().equals(parent())) {
            return false;
        }
        return isAccessor(name(), "set");
    }

    /**
     * The prefix followed by an upper-case letter.
     */
    private static boolean isAccessor(final String name, final String prefix) {
        // The length check rejects the bare prefix, e.g. get or is with nothing after it.
        return name.startsWith(prefix) && name.length() > prefix.length() && Character.isUpperCase(name.charAt(prefix.length()));
    }

    @Override
    protected String[] $debugParams() {
        return CDParameters.getParams(reflective());
    }

    @Override
    public final String toString() {
        // Produces the return type, a space, parent.name, then the arguments in parentheses
        // separated by commas.
        return new StrBuilder()
            .append(returns()).append(" ")
            .append(parent()).append(".").append(name())
            .open("(", ")", ", ")
            .append(arguments().list())
            .close()
            .toString();
    }
}
