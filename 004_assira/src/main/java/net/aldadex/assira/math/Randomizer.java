/*
 * Wraps a Random to draw bounded numbers of each primitive type, distinct ints, strings and
 * colors. The byte and short forms delegate to the int ones and narrow the result. The two-bound
 * float, double and int forms draw from [lower, upper) and throw IllegalRange when it is empty or
 * not finite, while the long form also reaches upper.
 */
package net.aldadex.assira.math;

import java.awt.Color;
import java.util.Random;

import net.aldadex.assira.collection.lists.IntArrayList;
import net.aldadex.assira.collection.lists.IntList;

public class Randomizer {

    /**
     * Letters and digits plus several spaces, so text() output holds spaces more often than any
     * single letter or digit.
     */
    private static final String CHARACTERS = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890      ";

    private final Random rng;

    public Randomizer(Random rng) {
        this.rng = rng;
    }

    /**
     * Same selection sampling as RandomUtils: min(count, n) distinct values in ascending order.
     */
    public IntList uniqueInts(int count, int begin, int end) {
        int n = end - begin;
        IntList result = new IntArrayList(count);
        for (int i = 0; i < n; i++) {
            if (Long.remainderUnsigned(rng.nextLong(), n - i) < count) {
                result.push(begin + i);
                count--;
            }
        }
        return result;
    }

    public float nextFloat() {
        return rng.nextFloat();
    }

    public float nextFloat(float upper) {
        return upper * rng.nextFloat();
    }

    public float nextFloat(float lower, float upper) {
        if (lower >= upper || Double.isInfinite(lower) || Double.isInfinite(upper) || Double.isNaN(lower) || Double.isNaN(upper)) {
            throw new IllegalRange(lower, upper);
        }

        // Linear interpolation between the bounds: lower 2, upper 6 and u 0.25 give 0.25*6 +
        // 0.75*2 = 3.
        float u = rng.nextFloat();
        return u * upper + (1f - u) * lower;
    }

    public double nextDouble() {
        return rng.nextDouble();
    }

    public double nextDouble(double upper) {
        return upper * rng.nextDouble();
    }

    public double nextDouble(double lower, double upper) {
        if (lower >= upper || Double.isInfinite(lower) || Double.isInfinite(upper) || Double.isNaN(lower) || Double.isNaN(upper)) {
            throw new IllegalRange(lower, upper);
        }

        double u = rng.nextDouble();
        return u * upper + (1.0 - u) * lower;
    }

    public byte nextByte() {
        return (byte) nextInt(Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public byte nextByte(byte upper) {
        return (byte) nextInt(upper);
    }

    public byte nextByte(byte lower, byte upper) {
        return (byte) nextInt(lower, upper);
    }

    public short nextShort() {
        return (short) nextInt(Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public short nextShort(short upper) {
        return (short) nextInt(upper);
    }

    public short nextShort(short lower, short upper) {
        return (short) nextInt(lower, upper);
    }

    public int nextInt() {
        return rng.nextInt();
    }

    public int nextInt(int upper) {
        return rng.nextInt(upper);
    }

    public int nextInt(int lower, int upper) {
        if (lower >= upper) {
            throw new IllegalRange(lower, upper);
        }

        return lower + rng.nextInt(upper - lower);
    }

    public long nextLong() {
        return rng.nextLong();
    }

    public long nextLong(long upper) {
        if (upper <= 0) {
            throw new IllegalRange(0, upper);
        }

        long r = rng.nextLong();
        long m = upper - 1;
        // For a power of two, masking the low bits is exact, e.g. upper 8 keeps r & 7.
        if ((upper & m) == 0) {// power of two
            return r & m;
        } else {
            // Otherwise a non-negative 63-bit value is reduced mod upper; u + m - r turns negative
            // only when u lies in the last, incomplete block of size upper, and such draws are
            // retried so every remainder is equally likely.
            long u = r >>> 1;
            while (u + m - (r = u % upper) < 0) {
                u = rng.nextLong() >>> 1;
            }
            return r;
        }
    }

    public long nextLong(long lower, long upper) {
        if (lower >= upper) {
            throw new IllegalRange(lower, upper);
        }

        // This range includes upper: lower 3 and upper 5 give max 3 and results 3, 4 or 5. When
        // the span overflows long, max is ≤ 0 and raw longs are drawn until one lands in [lower,
        // upper].
        long max = (upper - lower) + 1;
        if (max <= 0) {
            long r;
            while (true) {
                r = rng.nextLong();
                if (r < lower) {
                    continue;
                }
                if (r > upper) {
                    continue;
                }
                return r;
            }
        }

        return max < Integer.MAX_VALUE ? lower + rng.nextInt((int) max) : lower + nextLong(max);
    }

    public String text(int size, String chars) {
        char[] buffer = new char[size];
        for (int i = 0; i < size; i++) {
            buffer[i] = character(chars);
        }
        return new String(buffer);
    }

    public String text(int size) {
        return text(size, CHARACTERS);
    }

    /**
     * Random hue at full saturation, with brightness drawn from [min, max).
     */
    public Color color(float min, float max) {
        return Color.getHSBColor(nextFloat(),
            1f,
            nextFloat(min, max)
        );
    }

    /**
     * Each channel is drawn independently from [min, max), so every channel of min must be below
     * that of max or IllegalRange is thrown.
     */
    public Color color(Color min, Color max) {
        return new Color(
            nextInt(min.getRed(), max.getRed()),
            nextInt(min.getGreen(), max.getGreen()),
            nextInt(min.getBlue(), max.getBlue()));
    }

    public char character() {
        return character(CHARACTERS);
    }

    public char character(String chars) {
        // Positions are equally likely, so characters repeated in chars come up proportionally
        // more often; an empty string makes nextInt(0) throw.
        return chars.charAt(nextInt(chars.length()));
    }

    private static class IllegalRange extends IllegalArgumentException {

        public IllegalRange(Number lower, Number upper) {
            super("Illegal range: " + "[" + lower + ";" + upper + ")");
        }
    }

}
