/*
 * Resolves a generic class's type variables by name to the concrete classes supplied for them, and
 * falls back to the inherited context for any name it does not hold.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Map;

import net.aldadex.assira.collection.maps.ArrayMap;
import net.aldadex.assira.collection.maps.MapUtils;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.reflection.IClass;

public class GContext extends AContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, IClass<?>> params;

    GContext(Class<?> type, IClass<?>[] params) {
        // Names and the given classes pair up by position, e.g. Map<K,V> with [String, Integer]
        // maps K to String and V to Integer.
        this.params = new ArrayMap<>(names(type.getTypeParameters()), params);
    }

    private static String[] names(TypeVariable<?>[] types) {
        return Arrays.stream(types).map(a -> a.getName()).toArray(String[]::new);
    }

    @Override
    public IClass<?> resolveTV(TypeVariable type) {
        IClass<?> ic = params.get(type.getName());
        return ic != null ? ic : super.typeinfo(type);
    }

    @Override
    public Map<String, Type> map() {
        Map<String, Type> map = new OpenMap<>();

        map.putAll(MapUtils.map(params, c -> c.reflective()));
        // The inherited entries are added after this context's own parameters, so for a name
        // present in both, the inherited entry is the one put last.
        map.putAll(super.map());

        return map;
    }
}
