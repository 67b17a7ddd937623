package net.aldadex.assira.functional.covariant;

/**
 * The inverse of a function from int to int.
 */
@FunctionalInterface
public interface IntCoFunction {

    /**
     * Maps an int result back to the int it came from.
     */
    int invert(int value);
}
