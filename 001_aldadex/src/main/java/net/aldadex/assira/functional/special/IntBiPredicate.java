package net.aldadex.assira.functional.special;

/**
 * A predicate of two int values.
 */
@FunctionalInterface
public interface IntBiPredicate {

    /**
     * Takes two int arguments without boxing them, unlike BiPredicate.
     */
    boolean test(int a, int b);
}
