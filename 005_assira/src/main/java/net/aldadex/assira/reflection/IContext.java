package net.aldadex.assira.reflection;

import java.lang.reflect.Type;
import java.util.Map;

import net.aldadex.assira.reflection.impl.AContext;

/**
 * Scope in which types are resolved: it binds type variables (and their names) to types.
 */
public interface IContext {

    /**
     * Root scope, with no bindings.
     */
    IContext DEFAULT = new AContext();

    /**
     * The same DEFAULT object is returned on every call.
     */
    static IContext getDefault() {
        return DEFAULT;
    }

    /**
     * Scope that adds the bindings the given type brings, such as List&lt;String&gt; binding E to
     * String; this scope itself if the type brings nothing new.
     */
    IContext derive(Type type);

    /**
     * Whether this scope already holds the bindings of the given type.
     */
    boolean derived(Type type);

    /**
     * Types are resolved in this scope, unlike IClasses.typeinfo(Type...), which always uses
     * DEFAULT.
     */
    IClasses typesinfo(Type... types);

    /**
     * Types of the given objects.
     */
    IClasses typesfor(Object... objects);

    <R> IClass<R> typefor(R object);

    <R> IClass<R> typeinfo(Class<R> type);

    IClass<?> typeinfo(Type type);

    /**
     * Type bound to the given type variable name; null if there is none.
     */
    IClass<?> typeinfo(String type);

    /**
     * Bindings by type variable name.
     */
    Map<String, Type> map();
}
