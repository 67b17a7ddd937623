/*
 * Helpers for the walker. They test an IClass for list, collection, map or array kinds against
 * fixed type tokens, and build paths for a context by recursing through its parents. Type paths
 * and name paths are joined with "/", and id paths with ".". The list helpers walk a context chain
 * up to the root.
 */
package net.aldadex.assira.reflection.walker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.aldadex.assira.collection.lists.ReversedList;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;

class WalkerUtils {

    /**
     * Shared marker instance whose toString prints "<undefined>".
     */
    public static final Undefined UNDEFINED = new Undefined();

    /**
     * Generic type tokens that the is* checks pass to isSubclass.
     */
    public static final IClass<?> LIST = new TypeToken<List<?>>() {
    };

    public static final IClass<?> COLLECTION = new TypeToken<Collection<?>>() {
    };

    public static final IClass<?> MAP = new TypeToken<Map<?, ?>>() {
    };

    /**
     * Separators used when joining path parts: "/" for type and name paths, "." for id paths.
     */
    public static final String PATH_TYPE = "/";
    public static final String PATH_NAME = "/";
    public static final String PATH_ID = ".";

    /**
     * Returns a if it is a subclass of b, otherwise b, whether or not b is a subclass of a.
     */
    public static IClass<?> lower (IClass<?> a, IClass<?> b) {
        return a.isSubclass(b) ? a : b;
    }


    public static IClass<?> asList (IClass<?> declared) {
        return asType(declared, LIST);
    }


    /**
     * Searches only the interfaces of actual for one whose raw class equals expected's raw class.
     * When none is found it falls back to the wildcard token expected.
     */
    private static IClass<?> asType (IClass<?> actual, IClass<?> expected) {
        return actual.interfaces().require(it -> it.raw().equals(expected.raw()))
                .first().orElse(expected);
    }

    public static boolean isList (IClass<?> actual) {
        return actual.isSubclass(LIST);
    }

    /**
     * Each two-argument variant is true if either the declared type or the actual type qualifies.
     */
    public static boolean isList (IClass<?> declared, IClass<?> actual) {
        return isList(declared) || isList(actual);
    }

    public static boolean isCollection (IClass<?> actual) {
        return actual.isSubclass(COLLECTION);
    }

    public static boolean isCollection (IClass<?> declared, IClass<?> actual) {
        return isCollection(declared) || isCollection(actual);
    }

    public static boolean isMap (IClass<?> actual) {
        return actual.isSubclass(MAP);
    }

    public static boolean isMap (IClass<?> declared, IClass<?> actual) {
        return isMap(declared) || isMap(actual);
    }

    public static boolean isArray (IClass<?> actual) {
        return actual.isArray();
    }

    public static boolean isArray (IClass<?> declared, IClass<?> actual) {
        return isArray(declared) || isArray(actual);
    }

    /**
     * Recurses to the root. A root typed "Foo" with a child typed "Bar" gives "Foo/Bar".
     */
    public static String typePath (ObjectContext<?> ctx) {
        return ctx.isRoot() ? ctx.typeName() : ctx.parent().typePath() + PATH_TYPE + ctx.typeName();
    }

    public static List<IClass<?>> typeList (ObjectContext<?> ctx) {
        return list(ctx, ObjectContext::type);
    }

    public static String namePath (ObjectContext<?> ctx) {
        return ctx.isRoot() ? ctx.name() : ctx.parent().namePath() + PATH_NAME + ctx.name();
    }

    public static List<String> nameList (ObjectContext<?> ctx) {
        return list(ctx, ObjectContext::name);
    }

    /**
     * Root ids form the start of the path, so ids 1 then 4 give "1.4".
     */
    public static String idPath (ObjectContext<?> ctx) {
        return ctx.isRoot() ? String.valueOf(ctx.id()) : ctx.parent().idPath() + PATH_ID + ctx.id();
    }

    /**
     * Collects from ctx upward, leaf first, and includes the root. The list is then wrapped in
     * ReversedList.
     */
    private static <T> List<T> list (ObjectContext<?> ctx, Function<ObjectContext<?>, T> func) {
        List<T> names = new ArrayList<>();

        while (!ctx.isRoot()) {
            names.add(func.apply(ctx));
            ctx = ctx.parent();
        }

        names.add(func.apply(ctx));

        return new ReversedList<>(names);
    }

    public static class Undefined {
        @Override
        public String toString() {
            return "<undefined>";
        }
    }
}
