package net.aldadex.assira.math;

/**
 * Small integer and floating point helpers: range checks, clipping, rounding into a range, base 2
 * logarithms and greatest common divisor / least common multiple.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean between(int value, int begin, int end) {
        // When begin > end, no value is in range.
        return value >= begin && value <= end;
    }

    public static boolean between(long value, long begin, long end) {
        return value >= begin && value <= end;
    }

    /**
     * Values below the range give min, values above it give max.
     */
    public static int clip(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static long clip(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clip(float value, float min, float max) {
        // NaN fails both comparisons and is returned unchanged.
        return value < min ? min : (value > max ? max : value);
    }

    public static double clip(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Rounds to the nearest integer, then clips it into [min, max].
     */
    public static int round(double value, int min, int max) {
        // The long is clipped before the cast, so a result past the int range gives min or max,
        // never a wrapped value. round(2.5, 0, 9) is 3, and NaN rounds to 0.
        return (int) clip(Math.round(value), min, max);
    }

    public static long round(double value, long min, long max) {
        return clip(Math.round(value), min, max);
    }

    public static int signum(int value) {
        return Integer.signum(value);
    }

    public static double square(double value) {
        return value * value;
    }

    /**
     * Largest n with 2^n &lt;= value; -1 for 0.
     */
    public static int log2floor(int value) {
        // For 10 there are 28 leading zeros, giving 31 - 28 = 3. A negative value has no leading
        // zeros and gives 31.
        return Integer.SIZE - 1 - Integer.numberOfLeadingZeros(value);
    }

    public static int log2floor(long value) {
        return Long.SIZE - 1 - Long.numberOfLeadingZeros(value);
    }

    /**
     * Smallest n with 2^n &gt;= value; for 0 the result is out of the range 0..31 (32).
     */
    public static int log2ceil(int value) {
        // Subtracting 1 keeps exact powers exact: 4 gives 32 - nlz(3) = 2, 5 gives 32 - nlz(4) =
        // 3, and 1 gives 0.
        return Integer.SIZE - Integer.numberOfLeadingZeros(value - 1);
    }

    public static int log2ceil(long value) {
        return Long.SIZE - Long.numberOfLeadingZeros(value - 1);
    }

    /**
     * Smallest power of two not below value; 1 for 0.
     */
    public static int pow2next(int value) {
        // Above 2^30 the shift is 31, which gives Integer.MIN_VALUE.
        return value <= 1 ? 1 : 1 << log2ceil(value);
    }

    public static long pow2next(long value) {
        return value <= 1 ? 1 : 1L << log2ceil(value);
    }

    public static int gcd(int a, int b) {
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        // gcd(12, -18) is 6 and gcd(0, 0) is 0. A result of Integer.MIN_VALUE stays negative,
        // since abs cannot flip it.
        return Math.abs(a);
    }

    public static long gcd(long a, long b) {
        while (b != 0) {
            long r = a % b;
            a = b;
            b = r;
        }
        return Math.abs(a);
    }

    public static int gcd(int[] values) {
        // 0 is neutral because gcd(0, x) is |x|; an empty array gives 0.
        int result = 0;
        for (int value : values) {
            result = gcd(result, value);
        }
        return result;
    }

    public static long gcd(long[] values) {
        long result = 0;
        for (long value : values) {
            result = gcd(result, value);
        }
        return result;
    }

    public static int lcm(int a, int b) {
        // Dividing first keeps the product small: lcm(4, 6) is 4 / 2 * 6 = 12. lcm(0, 0) divides
        // by zero and throws ArithmeticException.
        return a / gcd(a, b) * b;
    }

    public static long lcm(long a, long b) {
        return a / gcd(a, b) * b;
    }

    public static int lcm(int[] values) {
        // 1 is neutral; an empty array gives 1.
        int result = 1;
        for (int value : values) {
            result = lcm(result, value);
        }
        return result;
    }

    public static long lcm(long[] values) {
        long result = 1;
        for (long value : values) {
            result = lcm(result, value);
        }
        return result;
    }

}
