/*
 * Composable filter over classes. The accept methods widen a predicate with OR and the reject
 * methods narrow it with AND, each returning a new predicate. Order therefore matters: starting
 * from NONE builds an allow-list and starting from ANY a block-list, while ANY.accept(x) stays
 * true for every class.
 */
package net.aldadex.assira.reflection.util;

import java.util.function.Predicate;

import net.aldadex.assira.text.Wildcard;

public interface ClassPredicate extends Predicate<Class<?>> {

    public static final ClassPredicate ANY = c -> true;

    public static final ClassPredicate NONE = c -> false;

    @Override
    public default ClassPredicate negate() {
        return c -> !test(c);
    }

    @Override
    public default ClassPredicate and(Predicate<? super Class<?>> other) {
        return c -> test(c) && other.test(c);
    }

    @Override
    public default ClassPredicate or(Predicate<? super Class<?>> other) {
        return c -> test(c) || other.test(c);
    }

    public default ClassPredicate accept(String wildcard) {
        Wildcard w = Wildcard.compile(wildcard);
        return or(c -> w.test(c.getName()));
    }

    public default ClassPredicate accept(Predicate<String> predicate) {
        return or(c -> predicate.test(c.getName()));
    }

    public default ClassPredicate accept(Class<?> type) {
        return or(c -> type.equals(c));
    }

    /**
     * Matches every class whose binary name starts with the outer name plus a dollar sign. That
     * covers nested, inner, local and anonymous classes at any depth, but not the outer class
     * itself or a class named Outer2.
     */
    public default ClassPredicate acceptInner(Class<?> type) {
        String inner = type.getName() + "$";
        return or(c -> c.getName().startsWith(inner));
    }

    /**
     * The wildcard is compiled once here, not on each test.
     */
    public default ClassPredicate reject(String wildcard) {
        Wildcard w = Wildcard.compile(wildcard);
        return and(c -> !w.test(c.getName()));
    }

    public default ClassPredicate reject(Class<?> type) {
        return and(c -> !type.equals(c));
    }

    public default ClassPredicate rejectInner(Class<?> type) {
        String inner = type.getName() + "$";
        return and(c -> !c.getName().startsWith(inner));
    }

}
