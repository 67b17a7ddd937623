/*
 * Builds IClass type descriptors from the various java.lang.reflect Type forms, and from type-name
 * strings. Most results are cached per context and type key in FCache, so repeated lookups return
 * the same instance. Generic array types and explicitly parameterised classes are built fresh on
 * each call. String names are parsed recursively: a plain name is resolved with
 * ClassUtils.forName, and a name containing '<' is split into a raw type plus a comma-separated
 * parameter list, which becomes IClass.generic.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.reflect.AnnotatedType;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.arrays.NativeArrayBuilder;
import net.aldadex.assira.lexer.StringTokenizer;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.util.ClassUtils;

@UtilityClass
public final class FClass {

    /**
     * Shared by all contexts; every key lookup also includes the context.
     */
    private static final FCache<IClass> CACHE = new FCache<>();

    public static IClass<?> newClass(IContext context, Class<?> type) {
        return CACHE.get(context, type, () -> new RClass(context, type));
    }

    public static IClass<?> newClass(IContext context, WildcardType type) {
        return CACHE.get(context, type, () -> new RWClass(context, type));
    }

    public static IClass<?> newClass(IContext context, TypeVariable<?> type) {
        return CACHE.get(context, type, () -> new RWClass(context, type));
    }

    public static IClass<?> newClass(IContext context, Type itype, AnnotatedType atype) {
        // Generic array types skip the cache and are built as RGClass.
        if (itype instanceof GenericArrayType) {
            return newClass(context, (GenericArrayType) itype);
        }
        // The cache is keyed by the AnnotatedType, so type-use annotations distinguish entries.
        return CACHE.get(context, atype, () -> new RFClass(context, context.typeinfo(itype), atype));
    }

    public static IClass<?> newArgumentClass(IExecutable method, IContext context, Type itype, AnnotatedType atype) {
        if (itype instanceof GenericArrayType) {
            return newClass(context, (GenericArrayType) itype);
        }
        return CACHE.get(context, atype, () -> newArgumentClass0(method, context, itype, atype));
    }

    private static RFClass<?> newArgumentClass0(IExecutable method, IContext context, Type itype, AnnotatedType atype) {
        // True when the parameter's type is one of the executable's own type parameters, compared
        // by reflective Type equality.
        boolean isGenericMethodParam = method.params().stream().map(IClass::reflective).anyMatch(itype::equals);
        if (!isGenericMethodParam) {
            // param type is not method generic parameter
            return new RFClass(context, context.typeinfo(itype), atype);
        }
        IClass<?> typeinfo = context.typeinfo(itype);
        if (typeinfo instanceof RWClass) {
            // A type-variable descriptor declared by the method itself is replaced by its swap()
            // result before wrapping.
            typeinfo = ((RWClass<?>) typeinfo).swap();
        }
        return new RFClass(context, typeinfo, atype);
    }

    public static IClass<?> newRFClass(IContext context, IClass<?> itype, AnnotatedType atype) {
        return CACHE.get(context, atype, () -> new RFClass(context, itype, atype));
    }

    public static <R> IClass<R> newClass(IContext context, Class<R> type, ParameterizedType ptype) {
        return CACHE.get(context, ptype, () -> new RPClass<>(context, type, ptype));
    }

    public static <R> IClass<R> newClass(Class<R> type, IClass<?>[] params) {
        return new GContext(type, params).typeinfo(type);
    }

    public static IClass<?> newClass(IContext context, GenericArrayType gtype) {
        return new RGClass(context, gtype);
    }

    public static IClass<?> newClass(IContext context, String typename) {
        // Without '<' the whole string is one class name; for example "java.lang.String" goes
        // straight to forName.
        int iparam = typename.indexOf('<');
        if (iparam == -1) {
            return context.typeinfo(newSimpleClass(typename));
        }
        StringTokenizer tokenizer = new StringTokenizer(typename);
        return parseClassName(context, tokenizer);
    }

    private static IClass<?> parseClassName(IContext context, StringTokenizer tokenizer) {
        tokenizer.skip(Character::isWhitespace);
        // The name is read as identifier characters and dots; whitespace after it is skipped, so
        // "String , Integer" still meets ',' next.
        String typename = tokenizer.get(c -> Character.isJavaIdentifierPart(c) || c == '.');
        Class<?> type = newSimpleClass(typename);
        tokenizer.skip(Character::isWhitespace);
        if (tokenizer.peek() != '<') {
            return context.typeinfo(type);
        }
        // Consumes '<' before parsing the parameter list.
        tokenizer.skip();
        IClass<?>[] params = parseClassNames(context, tokenizer);
        return IClass.generic(type, params);
    }

    private static IClass<?>[] parseClassNames(IContext context, StringTokenizer tokenizer) {
        NativeArrayBuilder out = new NativeArrayBuilder(IClass.class);
        while (true) {
            // For "java.util.Map<java.lang.String,java.lang.Integer>", each pass parses one
            // parameter and then requires ',' to continue or '>' to finish; nested '<' is handled
            // by recursion.
            out.value(parseClassName(context, tokenizer));
            if (tokenizer.end()) {
                // Running out of input before '>' is an error.
                throw new IllegalArgumentException("Expected > at the end of list");
            }
            char ch = tokenizer.get();
            if (ch == '>') {
                return (IClass<?>[]) out.toArray();
            } else if (ch != ',') {
                throw new IllegalArgumentException("Expected , inside parameter list");
            }
        }
    }

    private static Class<?> newSimpleClass(String typename) {
        // Unknown names throw IReflectiveException rather than returning null.
        return ClassUtils.forName(typename).orElseThrow(() -> new IReflectiveException("Unknown class name: " + typename));
    }
}
