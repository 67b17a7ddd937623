package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;

/**
 * Context that binds type variables to the type arguments a type brings: for
 * Raw&lt;A, B&gt; the variables of Raw to A and B, and then, level by level, the variables of each
 * supertype to the arguments its subtype gives it (for class X extends Y&lt;String&gt;, Y's
 * variable to String).
 * <p>
 * A chain holds one context per level. The arguments of a level are written in terms of the
 * variables of the level below, so each bound type is resolved in the parent context; a variable
 * not bound here is looked up in the parent. Variables made up from a name alone (not declared by
 * a class or method) and names are matched by name.
 */
final class RContext extends AContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Class of the type variables the JDK reflects; others are matched by name.
     */
    private static final Class<?> DECLARED_TV = List.class.getTypeParameters()[0].getClass();

    private final IContext parent;
    /**
     * Context the chain was created over.
     */
    private final IContext base;
    private final Type type;
    private final Map<TypeVariable<?>, Type> bindings;

    private RContext(final IContext parent, final IContext base, final Type type, final Map<TypeVariable<?>, Type> bindings) {
        this.parent = parent;
        this.base = base;
        this.type = type;
        this.bindings = bindings;
    }

    /**
     * Context with the bindings of the type over the parent; the parent itself if the type binds
     * nothing.
     */
    static IContext create(final IContext parent, final Type type) {
        IContext context = parent;
        // Each raw class is walked once over the whole chain, so an interface reached by two paths
        // binds only at the first level it appears, and cycles end.
        final Set<Class<?>> visited = new HashSet<>();
        List<Type> level = Collections.singletonList(type);

        while (!level.isEmpty()) {
            final Map<TypeVariable<?>, Type> bindings = new HashMap<>();
            final List<Type> next = new ArrayList<>();

            for (Type t : level) {
                final Class<?> raw = raw(t);
                // Type variables, wildcards and generic arrays have no raw class here; they are
                // skipped and their supertypes are not walked.
                if (raw == null || !visited.add(raw)) {
                    continue;
                }
                if (t instanceof ParameterizedType) {
                    final TypeVariable<?>[] vars = raw.getTypeParameters();
                    final Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                    // Both lengths bound the loop, so a mismatch between parameters and arguments
                    // binds only the common prefix.
                    for (int i = 0; i < vars.length && i < args.length; i++) {
                        bindings.put(vars[i], args[i]);
                    }
                }
                // Null for interfaces, Object and primitives.
                if (raw.getGenericSuperclass() != null) {
                    next.add(raw.getGenericSuperclass());
                }
                Collections.addAll(next, raw.getGenericInterfaces());
            }

            if (!bindings.isEmpty()) {
                // Each link's parent is the previous link, so a deeper level resolves its
                // arguments in the level below. Created from class X extends Y<String>: X binds
                // nothing, Y<String> binds Y's variable, giving one RContext over parent.
                context = new RContext(context, parent, type, bindings);
            }
            level = next;
        }
        return context;
    }

    private static Class<?> raw(final Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return null;
    }

    @Override
    public boolean derived(final Type type) {
        // Every link of a chain holds the same type, so any of them answers true for it.
        return this.type.equals(type);
    }

    @Override
    protected IClass<?> resolveTV(final TypeVariable<?> type) {
        // Variables the JDK reflects match by identity, so equally named variables of different
        // classes stay apart; others fall back to the name.
        final Type bound = type.getClass() == DECLARED_TV ? bindings.get(type) : named(type.getName());
        // A variable bound by no link reaches the base context unresolved.
        return bound != null ? parent.typeinfo(bound) : parent.typeinfo(type);
    }

    @Override
    protected IClass<?> resolveNS(final String type) {
        final Type bound = named(type);
        return bound != null ? parent.typeinfo(bound) : parent.typeinfo(type);
    }

    private Type named(final String name) {
        for (Map.Entry<TypeVariable<?>, Type> e : bindings.entrySet()) {
            if (e.getKey().getName().equals(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * The parent's bindings with this context's over them.
     */
    @Override
    public Map<String, Type> map() {
        // LinkedHashMap keeps the parent's order; a name bound again here replaces the value but
        // keeps the parent's position.
        final Map<String, Type> map = new LinkedHashMap<>(parent.map());
        bindings.forEach((k, v) -> map.put(k.getName(), v));
        return map;
    }

    /**
     * Serialized as the base context and the type, and created again from them on read. A
     * parameterized type is written as its raw class and its arguments resolved in the base
     * context, which a GContext binds again.
     */
    protected Object writeReplace() {
        final IContext cBase = base;
        if (type instanceof Class) {
            final Class<?> cType = (Class<?>) type;
            return SerializationUtils.proxy(() -> create(cBase, cType));
        }
        // Only a ParameterizedType reaches here: create makes an RContext only when raw(type) is
        // non-null and some level binds.
        final Class<?> cRaw = raw(type);
        final IClass<?>[] cArgs = Arrays.stream(((ParameterizedType) type).getActualTypeArguments())
                .map(base::typeinfo).toArray(IClass<?>[]::new);
        // Locals keep the lambdas from capturing this, so only the base, the raw class and the
        // arguments are written.
        return SerializationUtils.proxy(() -> create(new GContext(cRaw, cArgs), cRaw));
    }
}
