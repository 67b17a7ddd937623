/*
 * Maps Java reflection types to IClass implementations, memoized in one shared FCache keyed by
 * context and the reflection type object: Class gives RClass, wildcards and type variables give
 * RWClass, annotated types give RFClass and parameterized types RPClass.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.reflect.AnnotatedType;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;

@UtilityClass
public final class FClass {

    private static final FCache<IClass> CACHE = new FCache<>();

    public static IClass<?> newClass(IContext context, Class<?> type) {
        return CACHE.get(context, type, () -> new RClass<>(context, type));
    }

    public static IClass<?> newClass(IContext context, WildcardType type) {
        return CACHE.get(context, type, () -> new RWClass<>(context, type));
    }

    public static IClass<?> newClass(IContext context, TypeVariable<?> type) {
        return CACHE.get(context, type, () -> new RWClass<>(context, type));
    }

    public static IClass<?> newClass(IContext context, Type itype, AnnotatedType atype) {
        // Generic array types bypass the cache and get a new RGClass on each call; other types are
        // keyed by atype, not itype.
        if (itype instanceof GenericArrayType) {
            return newClass(context, (GenericArrayType) itype);
        }
        return CACHE.get(context, atype, () -> new RFClass<>(context, context.typeinfo(itype), atype));
    }

    /**
     * Uses the same atype key as the overload above but takes an already resolved itype.
     */
    public static IClass<?> newRFClass(IContext context, IClass<?> itype, AnnotatedType atype) {
        return CACHE.get(context, atype, () -> new RFClass<>(context, itype, atype));
    }

    public static <R> IClass<R> newClass(IContext context, Class<R> type, ParameterizedType ptype) {
        return CACHE.get(context, ptype, () -> new RPClass<>(context, type, ptype));
    }

    public static <R> IClass<R> newClass(Class<R> type, IClass<?>[] params) {
        // Not cached: builds a fresh GContext binding type to params and resolves type through it.
        return new GContext(type, params).typeinfo(type);
    }

    public static IClass<?> newClass(IContext context, GenericArrayType gtype) {
        return new RGClass<>(context, gtype);
    }
}
