/*
 * Base type context that turns reflective Type values into class descriptors. derive returns this
 * context for null, for Object, or for a type it already reports as derived; otherwise it builds a
 * derived context for the type. Lookups dispatch on the kind of Type. Type variables and type
 * names go through resolve hooks, which this base version leaves unresolved: a name gives null and
 * a variable maps to itself.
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

public class AContext implements IContext, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public final IContext derive(Type type) {
        // derived answers false in this class, so here only null and Object return this context
        // unchanged.
        if (type == null || type == Object.class || derived(type)) {
            return this;
        }
        return RContext.create(this, type);
    }

    @Override
    public boolean derived(Type type) {
        return false;
    }

    @Override
    public final IClasses typesinfo(Type... types) {
        return FElements.newClasses(AHints.EMPTY, CQuery.from().array(types).map(this::typeinfo));
    }

    @Override
    public final IClasses typesfor(Object... objects) {
        return FElements.newClasses(AHints.EMPTY, CQuery.from().array(objects).map(this::typefor));
    }

    @Override
    public final <R> IClass<R> typefor(R object) {
        // A null object yields AClass.NULL instead of failing on getClass. Otherwise the runtime
        // class is used, so generic arguments of the object are not recovered.
        return null == object
                ? AClass.NULL
                : (IClass<R>) itypeinfo(object.getClass());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> IClass<R> typeinfo(Class<R> type) {
        return (IClass<R>) itypeinfo(type);
    }

    @Override
    public final IClass<?> typeinfo(Type type) {
        return itypeinfo(type);
    }

    @Override
    public IClass<?> typeinfo(String type) {
        return resolveNS(type);
    }

    @SuppressWarnings("unchecked")
    private IClass itypeinfo(Type type) {
        // The kinds of Type are checked in turn, and any other kind falls through to AClass.NULL.
        // For example, a ParameterizedType for List<String> gives a descriptor built from the raw
        // class List plus the full parameterized type.
        if (type instanceof Class) {
            return FClass.newClass(this, (Class) type);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType ptype = (ParameterizedType) type;
            return FClass.newClass(this, (Class) ptype.getRawType(), ptype);
        }
        if (type instanceof GenericArrayType) {
            return FClass.newClass(this, (GenericArrayType) type);
        }
        if (type instanceof WildcardType) {
            return FClass.newClass(this, (WildcardType) type);
        }
        if (type instanceof TypeVariable) {
            return (IClass) resolveTV((TypeVariable) type);
        }

        return AClass.NULL;
    }

    protected IClass<?> resolveNS(String type) {
        Type rtype = resolve(type);
        // A name the resolver can't find gives null, not AClass.NULL. With the base resolve, that
        // is the result for every name.
        return rtype != null ? typeinfo(rtype) : null;
    }

    protected IClass<?> resolveTV(TypeVariable<?> type) {
        Type rtype = resolve(type);
        // The base resolve returns the variable itself, so this check fails and a descriptor for
        // the unresolved variable is made. An override that maps the variable to another type gets
        // that type's descriptor through typeinfo instead.
        if (rtype != type) {
            return typeinfo(rtype);
        }
        return FClass.newClass(this, type);
    }

    protected Type resolve(String type) {
        return null;
    }

    protected Type resolve(TypeVariable<?> type) {
        return type;
    }

    @Override
    public Map<String, Type> map() {
        return Collections.emptyMap();
    }

}
