/*
 * A type context for one generic class bound to concrete type arguments. The class's declared type
 * parameter names are paired by position with the given arguments. Name and type-variable lookups
 * check these bindings first and fall back to the parent context only for names that are not bound
 * here.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Map;

import net.aldadex.assira.collection.maps.ArrayMap;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.reflection.IClass;

public class GContext extends AContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<?> derived;
    private final Map<String, IClass<?>> params;

    GContext(Class<?> type, IClass<?>[] params) {
        this.derived = type;
        // The i-th type parameter name pairs with params[i]. For example, Map with [String,
        // Integer] binds K to String and V to Integer.
        this.params = new ArrayMap<>(names(type.getTypeParameters()), params);
    }

    @Override
    public boolean derived(Type type) {
        return derived.equals(type);
    }

    private static String[] names(TypeVariable<?>[] types) {
        return Arrays.stream(types).map(a -> a.getName()).toArray(size -> new String[size]);
    }

    @Override
    protected IClass<?> resolveNS(String type) {
        // A binding found here shadows any meaning the parent context gives the same name.
        IClass<?> ic = params.get(type);
        return (ic != null) ? ic : super.resolveNS(type);
    }

    @Override
    protected IClass<?> resolveTV(TypeVariable type) {
        IClass<?> ic = params.get(type.getName());
        return (ic != null) ? ic : super.resolveTV(type);
    }

    @Override
    public Map<String, Type> map() {
        OpenMap<String, Type> map = new OpenMap<>();
        params.forEach((k, c) -> map.put(k, c.reflective()));
        // Parent entries are put after the local ones, so a name present in both ends up with the
        // parent's value.
        map.putAll(super.map());
        return map;
    }
}
