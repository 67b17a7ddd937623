package net.aldadex.assira.generic;

import java.util.Objects;

/**
 * Helpers for nullable values.
 */
public final class ValueUtils {

    private ValueUtils() {
    }

    /**
     * The first value that is not null, or null if all are.
     */
    @SafeVarargs
    public static <T> T or(T... values) {
        // Checks the values in argument order. No arguments at all gives null.
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls count as equal; a null and a non-null do not.
        return Objects.equals(a, b);
    }
}
