/*
 * Tests MathUtils for inclusive range checks, clamping, rounding into a range, sign, base-2
 * logarithms, the next power of two, and gcd and lcm for pairs and arrays. Each family is run
 * through its int and long overloads, and clip also through float and double, with the same
 * inputs, so the overloads must agree. Every test is independent and uses only literal values.
 */
package net.aldadex.assira.math;

import org.junit.Assert;
import org.junit.Test;

public class MathUtilsTest {

    /**
     * Tolerances for the float and double assertEquals overloads; all expected clip results are
     * whole numbers, so any error above a thousandth fails.
     */
    private static final float FP = 0.001f;
    private static final double DP = 0.001;

    public MathUtilsTest() {
    }

    @Test
    public void testInRange_byte() {
        byte rs = 2;
        byte re = 7;
        byte in = 4;
        byte lo = 1;
        byte hi = 9;

        // Both endpoints count as inside: rs and re themselves must pass, while 1 and 9, just
        // outside, fail.
        Assert.assertTrue(MathUtils.between(rs, rs, re));
        Assert.assertTrue(MathUtils.between(re, rs, re));
        Assert.assertTrue(MathUtils.between(in, rs, re));
        Assert.assertFalse(MathUtils.between(lo, rs, re));
        Assert.assertFalse(MathUtils.between(hi, rs, re));
    }

    @Test
    public void testInRange_int() {
        int rs = 2;
        int re = 7;
        int in = 4;
        int lo = 1;
        int hi = 9;

        Assert.assertTrue(MathUtils.between(rs, rs, re));
        Assert.assertTrue(MathUtils.between(re, rs, re));
        Assert.assertTrue(MathUtils.between(in, rs, re));
        Assert.assertFalse(MathUtils.between(lo, rs, re));
        Assert.assertFalse(MathUtils.between(hi, rs, re));
    }

    @Test
    public void testInRange_long() {
        long rs = 2;
        long re = 7;
        long in = 4;
        long lo = 1;
        // hi is a byte here; Java widens it to long, and since the other arguments are long the
        // call still reaches the long overload.
        byte hi = 9;

        Assert.assertTrue(MathUtils.between(rs, rs, re));
        Assert.assertTrue(MathUtils.between(re, rs, re));
        Assert.assertTrue(MathUtils.between(in, rs, re));
        Assert.assertFalse(MathUtils.between(lo, rs, re));
        Assert.assertFalse(MathUtils.between(hi, rs, re));
    }

    @Test
    public void testClip_int() {
        int rs = 2;
        int re = 7;
        int in = 4;
        int lo = 1;
        int hi = 9;

        // clip returns the value itself when inside the range and the nearest bound otherwise: 1
        // becomes 2 and 9 becomes 7.
        Assert.assertEquals(rs, MathUtils.clip(rs, rs, re));
        Assert.assertEquals(re, MathUtils.clip(re, rs, re));
        Assert.assertEquals(in, MathUtils.clip(in, rs, re));
        Assert.assertEquals(rs, MathUtils.clip(lo, rs, re));
        Assert.assertEquals(re, MathUtils.clip(hi, rs, re));
    }

    @Test
    public void testClip_float() {
        float rs = 2;
        float re = 7;
        float in = 4;
        float lo = 1;
        float hi = 9;

        // Same cases as the int clip, compared within FP because the results are floats.
        Assert.assertEquals(rs, MathUtils.clip(rs, rs, re), FP);
        Assert.assertEquals(re, MathUtils.clip(re, rs, re), FP);
        Assert.assertEquals(in, MathUtils.clip(in, rs, re), FP);
        Assert.assertEquals(rs, MathUtils.clip(lo, rs, re), FP);
        Assert.assertEquals(re, MathUtils.clip(hi, rs, re), FP);
    }

    @Test
    public void testClip_double() {
        double rs = 2;
        double re = 7;
        double in = 4;
        double lo = 1;
        double hi = 9;

        Assert.assertEquals(rs, MathUtils.clip(rs, rs, re), DP);
        Assert.assertEquals(re, MathUtils.clip(re, rs, re), DP);
        Assert.assertEquals(in, MathUtils.clip(in, rs, re), DP);
        Assert.assertEquals(rs, MathUtils.clip(lo, rs, re), DP);
        Assert.assertEquals(re, MathUtils.clip(hi, rs, re), DP);
    }

    @Test
    public void testRound_int() {
        int rs = 2;
        int re = 7;

        // The expected values match rounding to the nearest integer and clamping into [2, 7]: 1.0
        // would give 1 and is raised to 2, 2.6 gives 3.
        Assert.assertEquals(2, MathUtils.round(1.0, rs, re));
        Assert.assertEquals(2, MathUtils.round(2.0, rs, re));
        Assert.assertEquals(2, MathUtils.round(2.1, rs, re));
        Assert.assertEquals(3, MathUtils.round(2.6, rs, re));

        Assert.assertEquals(6, MathUtils.round(6.0, rs, re));
        Assert.assertEquals(6, MathUtils.round(6.2, rs, re));
        Assert.assertEquals(7, MathUtils.round(6.8, rs, re));

        // Above the range every input gives 7; 7.6 would round to 8 and 8.0 is already past it, so
        // both are held at the upper bound.
        Assert.assertEquals(7, MathUtils.round(7.0, rs, re));
        Assert.assertEquals(7, MathUtils.round(7.1, rs, re));
        Assert.assertEquals(7, MathUtils.round(7.6, rs, re));
        Assert.assertEquals(7, MathUtils.round(8.0, rs, re));

        // Mid-range values are plain rounding: 3.9 and 4.1 go to 4, 4.6 goes to 5; no case sits
        // exactly on .5, so tie behaviour is not checked.
        Assert.assertEquals(4, MathUtils.round(3.9, rs, re));
        Assert.assertEquals(4, MathUtils.round(4.0, rs, re));
        Assert.assertEquals(4, MathUtils.round(4.1, rs, re));
        Assert.assertEquals(5, MathUtils.round(4.6, rs, re));
    }

    @Test
    public void testRound_long() {
        long rs = 2;
        long re = 7;

        // The long variant expects the same results as the int one for identical bounds.
        Assert.assertEquals(2, MathUtils.round(1.0, rs, re));
        Assert.assertEquals(2, MathUtils.round(2.0, rs, re));
        Assert.assertEquals(2, MathUtils.round(2.1, rs, re));
        Assert.assertEquals(3, MathUtils.round(2.6, rs, re));

        Assert.assertEquals(6, MathUtils.round(6.0, rs, re));
        Assert.assertEquals(6, MathUtils.round(6.2, rs, re));
        Assert.assertEquals(7, MathUtils.round(6.8, rs, re));

        Assert.assertEquals(7, MathUtils.round(7.0, rs, re));
        Assert.assertEquals(7, MathUtils.round(7.1, rs, re));
        Assert.assertEquals(7, MathUtils.round(7.6, rs, re));
        Assert.assertEquals(7, MathUtils.round(8.0, rs, re));

        Assert.assertEquals(4, MathUtils.round(3.9, rs, re));
        Assert.assertEquals(4, MathUtils.round(4.0, rs, re));
        Assert.assertEquals(4, MathUtils.round(4.1, rs, re));
        Assert.assertEquals(5, MathUtils.round(4.6, rs, re));
    }

    @Test
    public void testSignum() {
        // Only the sign of the result is checked, not that it is exactly -1, 0 or 1.
        Assert.assertTrue(MathUtils.signum(-100) < 0);
        Assert.assertTrue(MathUtils.signum(+100) > 0);
        Assert.assertTrue(MathUtils.signum(0) == 0);
    }

    @Test
    public void testLog2floor_int() {
        // For 0 the test only asks for a negative result, since no power of two equals zero.
        Assert.assertTrue(MathUtils.log2floor(0) < 0);
        Assert.assertEquals(0, MathUtils.log2floor(1));
        Assert.assertEquals(1, MathUtils.log2floor(2));

        Assert.assertEquals(2, MathUtils.log2floor(4));
        // log2floor gives the exponent of the largest power of two not above the input: 5 and 7
        // lie between 4 and 8, so both give 2.
        Assert.assertEquals(2, MathUtils.log2floor(5));
        Assert.assertEquals(2, MathUtils.log2floor(7));
        Assert.assertEquals(3, MathUtils.log2floor(8));

        // Just below and at a power the results differ by one: 15 gives 3, 16 gives 4.
        Assert.assertEquals(3, MathUtils.log2floor(15));
        Assert.assertEquals(4, MathUtils.log2floor(16));
        Assert.assertEquals(4, MathUtils.log2floor(17));
    }

    @Test
    public void testLog2floor_long() {
        Assert.assertTrue(MathUtils.log2floor(0L) < 0);
        Assert.assertEquals(0, MathUtils.log2floor(1L));
        Assert.assertEquals(1, MathUtils.log2floor(2L));

        Assert.assertEquals(2, MathUtils.log2floor(4L));
        Assert.assertEquals(2, MathUtils.log2floor(5L));
        Assert.assertEquals(2, MathUtils.log2floor(7L));
        Assert.assertEquals(3, MathUtils.log2floor(8L));

        Assert.assertEquals(3, MathUtils.log2floor(15L));
        Assert.assertEquals(4, MathUtils.log2floor(16L));
        Assert.assertEquals(4, MathUtils.log2floor(17L));
    }

    @Test
    public void testLog2ceil_int() {
        // For 0 either a negative result or one above 31, the top bit index of an int, is
        // accepted.
        Assert.assertTrue(MathUtils.log2ceil(0) < 0 || MathUtils.log2ceil(0) > (Integer.SIZE - 1));
        Assert.assertEquals(0, MathUtils.log2ceil(1));
        Assert.assertEquals(1, MathUtils.log2ceil(2));

        Assert.assertEquals(2, MathUtils.log2ceil(4));
        // log2ceil gives the exponent of the smallest power of two not below the input: 5 and 7
        // need 8 = 2^3, while 4 is exact and stays 2.
        Assert.assertEquals(3, MathUtils.log2ceil(5));
        Assert.assertEquals(3, MathUtils.log2ceil(7));
        Assert.assertEquals(3, MathUtils.log2ceil(8));

        Assert.assertEquals(4, MathUtils.log2ceil(15));
        Assert.assertEquals(4, MathUtils.log2ceil(16));
        Assert.assertEquals(5, MathUtils.log2ceil(17));
    }

    @Test
    public void testLog2ceil_long() {
        // The long variant is held to the same bound of 31 for 0 as the int one.
        Assert.assertTrue(MathUtils.log2ceil(0L) < 0 || MathUtils.log2ceil(0L) > (Integer.SIZE - 1));
        Assert.assertEquals(0, MathUtils.log2ceil(1L));
        Assert.assertEquals(1, MathUtils.log2ceil(2L));

        Assert.assertEquals(2, MathUtils.log2ceil(4L));
        Assert.assertEquals(3, MathUtils.log2ceil(5L));
        Assert.assertEquals(3, MathUtils.log2ceil(7L));
        Assert.assertEquals(3, MathUtils.log2ceil(8L));

        Assert.assertEquals(4, MathUtils.log2ceil(15L));
        Assert.assertEquals(4, MathUtils.log2ceil(16L));
        Assert.assertEquals(5, MathUtils.log2ceil(17L));
    }

    @Test
    public void testPow2next_int() {
        // pow2next returns the smallest power of two at or above the input; 0 gives 1, and an
        // exact power such as 8 or 16 comes back unchanged.
        Assert.assertEquals(1, MathUtils.pow2next(0));
        Assert.assertEquals(1, MathUtils.pow2next(1));
        Assert.assertEquals(2, MathUtils.pow2next(2));

        Assert.assertEquals(8, MathUtils.pow2next(5));
        Assert.assertEquals(8, MathUtils.pow2next(7));
        Assert.assertEquals(8, MathUtils.pow2next(8));

        Assert.assertEquals(16, MathUtils.pow2next(15));
        Assert.assertEquals(16, MathUtils.pow2next(16));

        // 17 passes 16, so the next power is 32.
        Assert.assertEquals(32, MathUtils.pow2next(17));
    }

    @Test
    public void testPow2next_long() {
        // Same expectations for the long overload; the int literals on the left are widened and
        // compared as longs.
        Assert.assertEquals(1, MathUtils.pow2next(0L));
        Assert.assertEquals(1, MathUtils.pow2next(1L));
        Assert.assertEquals(2, MathUtils.pow2next(2L));

        Assert.assertEquals(8, MathUtils.pow2next(5L));
        Assert.assertEquals(8, MathUtils.pow2next(7L));
        Assert.assertEquals(8, MathUtils.pow2next(8L));

        Assert.assertEquals(16, MathUtils.pow2next(15L));
        Assert.assertEquals(16, MathUtils.pow2next(16L));

        Assert.assertEquals(32, MathUtils.pow2next(17L));
    }

    @Test
    public void testGcd_int() {
        // gcd(1, 35) is 1 because 1 divides everything, and gcd(3, 3) is the number itself.
        Assert.assertEquals(1, MathUtils.gcd(1, 5 * 7));
        Assert.assertEquals(1, MathUtils.gcd(2, 3));
        Assert.assertEquals(3, MathUtils.gcd(3, 3));

        // 14 and 35 share only the factor 7, and swapping the arguments must not change the
        // result.
        Assert.assertEquals(7, MathUtils.gcd(2 * 7, 5 * 7));
        Assert.assertEquals(7, MathUtils.gcd(5 * 7, 2 * 7));
        // The array overload reduces over all elements: 14, 28 and 63 share 7; 14, 28 and 70 share
        // 14; adding 2 cuts it to 2, adding 3 to 1.
        Assert.assertEquals(7, MathUtils.gcd(new int[]{2 * 7, 4 * 7, 3 * 3 * 7}));
        Assert.assertEquals(14, MathUtils.gcd(new int[]{2 * 7, 4 * 7, 2 * 5 * 7}));
        Assert.assertEquals(2, MathUtils.gcd(new int[]{2 * 7, 4 * 7, 2 * 5 * 7, 2}));
        Assert.assertEquals(1, MathUtils.gcd(new int[]{2 * 7, 4 * 7, 2 * 5 * 7, 3}));
    }

    @Test
    public void testGcd_long() {
        Assert.assertEquals(1, MathUtils.gcd(1L, 5L * 7));
        Assert.assertEquals(1, MathUtils.gcd(2L, 3L));
        Assert.assertEquals(3, MathUtils.gcd(3L, 3L));

        Assert.assertEquals(7, MathUtils.gcd(2L * 7, 5L * 7));
        Assert.assertEquals(7, MathUtils.gcd(5L * 7, 2L * 7));
        Assert.assertEquals(7, MathUtils.gcd(new long[]{2 * 7, 4 * 7, 3 * 3 * 7}));
        Assert.assertEquals(14, MathUtils.gcd(new long[]{2 * 7, 4 * 7, 2 * 5 * 7}));
        Assert.assertEquals(2, MathUtils.gcd(new long[]{2 * 7, 4 * 7, 2 * 5 * 7, 2}));
        Assert.assertEquals(1, MathUtils.gcd(new long[]{2 * 7, 4 * 7, 2 * 5 * 7, 3}));
    }

    @Test
    public void testLcm_int() {
        // The lcm of 1 with any n is n.
        Assert.assertEquals(1, MathUtils.lcm(1, 1));
        Assert.assertEquals(4, MathUtils.lcm(1, 4));
        Assert.assertEquals(4 * 7, MathUtils.lcm(7, 4));
        // 14 and 4 share a factor 2, so the lcm is 14 * 4 / 2 = 28 rather than their product 56;
        // likewise 21 and 35 share 7, giving 21 * 35 / 7 = 105.
        Assert.assertEquals(4 * 7, MathUtils.lcm(2 * 7, 4));
        Assert.assertEquals(3 * 5 * 7, MathUtils.lcm(3 * 7, 5 * 7));
        Assert.assertEquals(2 * 5 * 11, MathUtils.lcm(new int[]{2, 5, 11}));
        // For arrays every element must divide the result: 6 and 15 both divide 30, so {6, 15, 30}
        // gives 30, while 20 needs a second 2 and lifts the result to 60.
        Assert.assertEquals(2 * 3 * 5, MathUtils.lcm(new int[]{2 * 3, 3 * 5, 2 * 3 * 5}));
        Assert.assertEquals(2 * 3 * 5 * 2, MathUtils.lcm(new int[]{2 * 3, 3 * 5, 2 * 2 * 5}));
    }

    @Test
    public void testLcm_long() {
        Assert.assertEquals(1, MathUtils.lcm(1L, 1L));
        Assert.assertEquals(4, MathUtils.lcm(1L, 4L));
        Assert.assertEquals(4 * 7, MathUtils.lcm(7L, 4L));
        Assert.assertEquals(4 * 7, MathUtils.lcm(2L * 7, 4L));
        Assert.assertEquals(3 * 5 * 7, MathUtils.lcm(3L * 7, 5L * 7));
        Assert.assertEquals(2 * 5 * 11, MathUtils.lcm(new long[]{2, 5, 11}));
        Assert.assertEquals(2 * 3 * 5, MathUtils.lcm(new long[]{2 * 3, 3 * 5, 2 * 3 * 5}));
        Assert.assertEquals(2 * 3 * 5 * 2, MathUtils.lcm(new long[]{2 * 3, 3 * 5, 2 * 2 * 5}));
    }

}
