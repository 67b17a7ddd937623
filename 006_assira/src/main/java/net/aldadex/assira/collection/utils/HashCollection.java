package net.aldadex.assira.collection.utils;

/**
 * Table sizes for open-addressing hash collections, whose table length is a power of two.
 */
public final class HashCollection {

    /**
     * Largest power of two an int array can hold.
     */
    private static final int MAX_SIZE = 1 << 30;

    private HashCollection() {
    }

    /**
     * The table length for {@code expected} elements at load factor {@code f}: the smallest power
     * of two, at least 2, that is not below expected / f.
     */
    public static int arraysize(int expected, float f) {
        // Divides in double, then rounds up. Twelve elements at 0.75 need 16 slots; 13 need 18, so
        // the table gets 32.
        long n = (long) Math.ceil(expected / (double) f);
        // A length past 2^30 cannot be reached by doubling an int.
        if (n > MAX_SIZE) {
            throw new IllegalArgumentException("Too large (" + expected + " expected elements with load factor " + f + ")");
        }
        // A table length is never below 2.
        int size = 2;
        while (size < n) {
            size <<= 1;
        }
        return size;
    }

    /**
     * How many elements a table of length {@code n} takes at load factor {@code f} before it grows;
     * always below n, so one slot stays free.
     */
    public static int factorsize(int n, float f) {
        // Length 16 at 0.75 takes 12. Length 2 at 1.0 takes only 1, so a slot always stays free.
        return (int) Math.min(Math.ceil(n * (double) f), n - 1);
    }
}
