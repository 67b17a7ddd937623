/*
 * Turns java.lang.reflect.Type values into IClass descriptions tied to this context. Every
 * typeinfo, typesinfo and typefor entry point funnels into itypeinfo, which dispatches on the kind
 * of Type and hands construction to FClass. Type variables pass through the resolve hook, which
 * the base leaves unbound, and derive produces an RContext when a parameterized type supplies
 * arguments to bind.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Collections;
import java.util.Map;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IContext;

/**
 *  Base class for reflection contexts providing basic refications
 *  features (rebinding for parameterized types and saving information about
 *  type arguments in parameterized type.
 *
 * 
 */
public class AContext implements IContext, Serializable {
    private static final long serialVersionUID = 1L;

    public AContext() {
    }

    @Override
    public final IContext derive(Type type) {
        // Only parameterized types carry arguments to bind; any other type keeps this context
        // unchanged.
        if (type instanceof ParameterizedType) {
            return RContext.create(this, (ParameterizedType) type);
        }
        return this;
    }

    @Override
    public final IClasses typesinfo(Type... types) {
        return FElements.newClasses(
                AHints.EMPTY,
                CQuery.<Type>from().array(types).map(this::typeinfo)
        );
    }

    @Override
    public final IClasses typesfor(Object... objects) {
        return FElements.newClasses(
                AHints.EMPTY,
                CQuery.from().array(objects).map(this::typefor)
        );
    }

    @Override
    public final <R> IClass<R> typefor(R object) {
        // A null object has no runtime class, so it maps to AClass.NULL instead of failing.
        return null == object ? AClass.NULL : itypeinfo(object.getClass());
    }

    @Override
    public <R> IClass<R> typeinfo(Class<R> type) {
        return itypeinfo(type);
    }

    @Override
    public final IClass<?> typeinfo(Type type) {
        return itypeinfo(type);
    }

    private IClass itypeinfo(Type type) {
        if (type instanceof Class) {
            return FClass.newClass(this, (Class<?>) type);
        }

        if (type instanceof ParameterizedType) {
            ParameterizedType ptype = (ParameterizedType) type;
            // The raw type is cast to Class, and the parameterized form is passed along with it so
            // FClass can keep its arguments.
            Class<?> rtype = (Class<?>) ptype.getRawType();
            return FClass.newClass(this, rtype, ptype);
        }

        if (type instanceof GenericArrayType) {
            return FClass.newClass(this, (GenericArrayType) type);
        }

        if (type instanceof WildcardType) {
            return FClass.newClass(this, (WildcardType) type);
        }

        if (type instanceof TypeVariable) {
            return resolveTV((TypeVariable<?>) type);
        }

        // A Type of no recognised kind falls back to AClass.NULL.
        return AClass.NULL;
    }

    /**
     * Typeinfo for type variables.
     *
     * @param type - a type variable.
     * @return type info for the <raw> type.
     */
    protected IClass<?> resolveTV(TypeVariable<?> type) {
        Type rtype = resolve(type);
        // Identity comparison: resolve returns the same variable when it has no binding, so only a
        // substituted type is described recursively; otherwise the variable itself is wrapped.
        if (rtype != type) {
            return typeinfo(rtype);
        }

        return FClass.newClass(this, type);
    }

    /**
     * The base has no bindings and returns the variable unchanged, which resolveTV treats as
     * unresolved.
     */
    protected Type resolve(TypeVariable<?> type) {
        return type;
    }

    /**
     * @return map of type binds.
     */
    @Override
    public Map<String, Type> map() {
        return Collections.emptyMap();
    }
}
