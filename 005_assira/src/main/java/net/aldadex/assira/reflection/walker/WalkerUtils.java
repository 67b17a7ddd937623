/*
 * Static helpers for the object walker: container tests against wildcard List, Collection and Map
 * type tokens, and builders that turn a context's parent chain into joined paths or lists of the
 * values along it. Each two-argument type test passes when either the declared or the actual type
 * qualifies.
 */
package net.aldadex.assira.reflection.walker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.lists.ReversedList;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;

@UtilityClass
final class WalkerUtils {

    /**
     * Sentinel object whose only behaviour is printing as <undefined>.
     */
    public static final Undefined UNDEFINED = new Undefined();

    public static final IClass<?> LIST = new TypeToken<List<?>>() {
    };

    public static final IClass<?> COLLECTION = new TypeToken<Collection<?>>() {
    };

    public static final IClass<?> MAP = new TypeToken<Map<?, ?>>() {
    };

    public static final String PATH_TYPE = "/";

    public static final String PATH_NAME = "/";

    public static final String PATH_ID = ".";

    /**
     * Returns a only when a.isSubclass(b) holds; otherwise b is returned, including for unrelated
     * types.
     */
    public static IClass<?> lower(IClass<?> a, IClass<?> b) {
        return a.isSubclass(b) ? a : b;
    }

    public static class Undefined {
        @Override
        public String toString() {
            return "<undefined>";
        }
    }

    public static IClass<?> asList(IClass<?> declared) {
        return asType(declared, LIST);
    }

// private

    private static IClass<?> asType(IClass<?> actual, IClass<?> expected) {
        // Picks the first interface of actual whose raw class equals expected's raw class, and
        // falls back to expected itself when actual has no such interface.
        return actual.interfaces()
                .require(c -> c.raw().equals(expected.raw()))
                .first().orElse(expected);
    }

    public static boolean isList(IClass<?> actual) {
        return actual.isSubclass(LIST);
    }

    public static boolean isList(IClass<?> declared, IClass<?> actual) {
        return isList(declared) || isList(actual);
    }

    public static boolean isCollection(IClass<?> actual) {
        return actual.isSubclass(COLLECTION);
    }

    public static boolean isCollection(IClass<?> declared, IClass<?> actual) {
        return isCollection(declared) || isCollection(actual);
    }

    public static boolean isMap(IClass<?> actual) {
        return actual.isSubclass(MAP);
    }

    public static boolean isMap(IClass<?> declared, IClass<?> actual) {
        return isMap(declared) || isMap(actual);
    }

    public static boolean isArray(IClass<?> actual) {
        return actual.isArray();
    }

    public static boolean isArray(IClass<?> declared, IClass<?> actual) {
        return isArray(declared) || isArray(actual);
    }

    /**
     * Each path recurses through parent contexts up to the root. For example, type names A then B
     * give A/B, names root, items and 0 give root/items/0, and ids 1, 4 and 9 from the root down
     * give 1.4.9.
     */
    public static String typePath(ObjectContext<?> ctx) {
        return (ctx.isRoot())
                ? ctx.typeName()
                : ctx.parent().typePath() + PATH_TYPE + ctx.typeName();
    }

    public static List<IClass<?>> typeList(ObjectContext<?> ctx) {
        return list(ctx, ObjectContext::type);
    }

    public static String namePath(ObjectContext<?> ctx) {
        return (ctx.isRoot())
                ? ctx.name()
                : ctx.parent().namePath() + PATH_NAME + ctx.name();
    }

    public static List<String> nameList(ObjectContext<?> ctx) {
        return list(ctx, ObjectContext::name);
    }

    public static String idPath(ObjectContext<?> ctx) {
        return (ctx.isRoot())
                ? String.valueOf(ctx.id())
                : ctx.parent().idPath() + PATH_ID + ctx.id();
    }

    private static <T> List<T> list(
            ObjectContext<?> ctx,
            Function<ObjectContext<?>, T> func) {
        // Gathers func's value from the given node up to and including the root, so the raw list
        // is leaf-first and never empty; that list is then handed to ReversedList.
        var names = new ArrayList<T>();
        while (!ctx.isRoot()) {
            names.add(func.apply(ctx));
            ctx = ctx.parent();
        }
        // The root is added after the loop, because the loop stops as soon as it reaches it.
        names.add(func.apply(ctx));
        return new ReversedList<>(names);
    }


}
