/*
 * Base for functions over a variable argument list. Subclasses implement apply, and call forwards
 * to it. Both safecall overloads pass the result through LexicalCast to the requested class or
 * TypeToken. bind throws unless a subclass overrides it, while unbinded and matches return fixed
 * defaults.
 */
package net.aldadex.assira.generic;

import java.io.Serializable;

import net.aldadex.assira.text.LexicalCast;

public abstract class AnyFunction<R> implements Function<R, Object[]>, net.aldadex.assira.functional.special.AnyFunction<R>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public abstract R apply(Object... args);

    public final R call(Object... args) {
        return apply(args);
    }

    public final <T> T safecall(Class<T> target, Object... args) {
        return LexicalCast.cast(apply(args), target);
    }
    
    public final <T>  T safecall(TypeToken<T> target, Object... args) {
        return LexicalCast.cast(apply(args), target);
    }

    public AnyFunction<R> bind(Object that) {
        throw new UnsupportedOperationException("Bind is not supported by: " + this.getClass().getName());
    }

    public boolean unbinded() {
        return false;
    }

    public boolean matches(Object... arguments) {
        return true;
    }
}
