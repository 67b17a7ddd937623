/*
 * Unit tests for NativeArrayUtils, run against arrays wrapped as NativeArray. The array helper
 * builds wrapped Integer ranges, and wrapArray wraps any array, primitive int[] included. Through
 * these, the tests pin down how each operation behaves: range selection by value (head, tail,
 * slice), filling from an iterator (collect) and its bounds checks, in-place reverse, element-wise
 * equals, half-open fill, copy, and size.
 */
package net.aldadex.assira.collection.arrays;

import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class NativeArrayUtilsTest {

	/**
	 * Ascending order, used by head, tail and slice both to order the elements and to compare them
	 * with the bound.
	 */
	private static final IntComparator CMP = IntComparator.ASC;

	@Test
	public void testHead() {
		NewAssert.assertEquals(array(0, 0), NativeArrayUtils.head(array(1, 5), 0, CMP));
		NewAssert.assertEquals(array(0, 0), NativeArrayUtils.head(array(1, 5), 1, CMP));
		NewAssert.assertEquals(array(1, 2), NativeArrayUtils.head(array(1, 5), 2, CMP));
		NewAssert.assertEquals(array(1, 3), NativeArrayUtils.head(array(1, 5), 3, CMP));
		NewAssert.assertEquals(array(1, 4), NativeArrayUtils.head(array(1, 5), 4, CMP));
		NewAssert.assertEquals(array(1, 5), NativeArrayUtils.head(array(1, 5), 5, CMP));
		NewAssert.assertEquals(array(1, 5), NativeArrayUtils.head(array(1, 5), 8, CMP));
	}

	@Test
	public void testTail() {
		NewAssert.assertEquals(array(1, 5), NativeArrayUtils.tail(array(1, 5), 0, CMP));
		NewAssert.assertEquals(array(1, 5), NativeArrayUtils.tail(array(1, 5), 1, CMP));
		NewAssert.assertEquals(array(2, 5), NativeArrayUtils.tail(array(1, 5), 2, CMP));
		NewAssert.assertEquals(array(3, 5), NativeArrayUtils.tail(array(1, 5), 3, CMP));
		NewAssert.assertEquals(array(4, 5), NativeArrayUtils.tail(array(1, 5), 4, CMP));
		NewAssert.assertEquals(array(0, 0), NativeArrayUtils.tail(array(1, 5), 5, CMP));
		NewAssert.assertEquals(array(0, 0), NativeArrayUtils.tail(array(1, 5), 8, CMP));
	}

	@Test
	public void testSlice() {
		NewAssert.assertEquals(array(1, 7), NativeArrayUtils.slice(array(1, 7), 0, 7, CMP));
		NewAssert.assertEquals(array(1, 7), NativeArrayUtils.slice(array(1, 7), 1, 7, CMP));
		NewAssert.assertEquals(array(2, 7), NativeArrayUtils.slice(array(1, 7), 2, 7, CMP));
		NewAssert.assertEquals(array(2, 6), NativeArrayUtils.slice(array(1, 7), 2, 6, CMP));
		NewAssert.assertEquals(array(2, 4), NativeArrayUtils.slice(array(1, 7), 2, 4, CMP));
		NewAssert.assertEquals(array(3, 4), NativeArrayUtils.slice(array(1, 7), 3, 4, CMP));
		NewAssert.assertEquals(array(0, 0), NativeArrayUtils.slice(array(1, 7), 3, 2, CMP));
	}

	@Test
	public void testCollect() {
		// collect writes iterator items from index 0 and returns the count as a long. Cells past
		// the last item keep their old values, as the trailing 8 and 9 show.
		List<Integer> input = Arrays.asList(1, 2, 3, 4);
		{
			Integer[] out = new Integer[4];
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(input.iterator(), wrapArray(out)));
			NewAssert.assertArrayEquals(new Integer[]{1, 2, 3, 4}, out);
		}
		{
			Integer[] out = {7, 7, 7, 7, 8, 9};
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(input.iterator(), wrapArray(out)));
			NewAssert.assertArrayEquals(new Integer[]{1, 2, 3, 4, 8, 9}, out);
		}
		// The store is checked against the runtime component type of the wrapped array, so Shorts
		// into an Integer[] fail, while the Number[] case below accepts them.
		NewAssert.assertThrows(ArrayStoreException.class, () -> {
			Integer[] out = {7, 7, 7, 7, 8, 9};
			List<Short> inp = Arrays.asList((short) 1, (short) 2, (short) 3, (short) 4);
			NativeArrayUtils.collect(inp.iterator(), wrapArray(out));
		});
		{
			Number[] out = {7, 7, 7, 7, 8, 9L};
			List<Short> inp = Arrays.asList((short) 1, (short) 2, (short) 3, (short) 4);
			Number[] exp = {(short) 1, (short) 2, (short) 3, (short) 4, 8, 9L};
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(inp.iterator(), wrapArray(out)));
			NewAssert.assertArrayEquals(exp, out);
		}
	}

	@Test
	public void testCollect_bounds() {
		List<Integer> input = Arrays.asList(1, 2, 3, 4);
		{
			Integer[] out = {7, 7, 7, 7, 8, 9};
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 1, 4));
			NewAssert.assertArrayEquals(new Integer[]{7, 1, 2, 3, 4, 9}, out);
		}
		{
			Integer[] out = {7, 7, 7, 7, 8, 9};
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 2, 4));
			NewAssert.assertArrayEquals(new Integer[]{7, 7, 1, 2, 3, 4}, out);
		}
		{
			Integer[] out = {7, 7, 7, 7, 8, 9};
			// Length 3 stops after three items, so the iterator's 4 is not written and the
			// trailing 9 survives.
			NewAssert.assertEquals(3L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 2, 3));
			NewAssert.assertArrayEquals(new Integer[]{7, 7, 1, 2, 3, 9}, out);
		}
		{
			Integer[] out = {7, 7, 7, 7, 7, 7, 7, 7};
			// Here the iterator runs out before the length of 6 is reached, so the result is 4 and
			// the cells after the written range stay 7.
			NewAssert.assertEquals(4L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 1, 6));
			NewAssert.assertArrayEquals(new Integer[]{7, 1, 2, 3, 4, 7, 7, 7}, out);
		}
		{
			Integer[] out = {7, 7};
			NewAssert.assertEquals(2L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 0, 2));
			NewAssert.assertArrayEquals(new Integer[]{1, 2}, out);
		}
		{
			Integer[] out = {7, 7};
			NewAssert.assertEquals(0L, NativeArrayUtils.collect(input.iterator(), wrapArray(out), 0, 0));
			NewAssert.assertArrayEquals(new Integer[]{7, 7}, out);
		}
		{
			// These cases expect ArrayIndexOutOfBoundsException for a negative offset or an end
			// past the array. They expect IllegalArgumentException for a negative length or an
			// offset of 20 on a two-cell array.
			Integer[] out = {7, 7, 7, 7, 7, 7};
			NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
					() -> NativeArrayUtils.collect(input.iterator(), wrapArray(out), -2, 4));
			NewAssert.assertThrows(IllegalArgumentException.class,
					() -> NativeArrayUtils.collect(input.iterator(), wrapArray(out), 0, -1));
			NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class,
					() -> NativeArrayUtils.collect(input.iterator(), wrapArray(out), 0, 20));
			NewAssert.assertThrows(IllegalArgumentException.class,
					() -> NativeArrayUtils.collect(input.iterator(), wrapArray(new Integer[]{7, 7}), 20, 1));
		}
	}

	@Test
	public void testReverse() {
		NativeArray inp1 = wrapArray(new Integer[]{});
		NativeArray inp2 = wrapArray(new Integer[]{1});
		NativeArray inp3 = wrapArray(new Integer[]{1, 2});
		NativeArray inp4 = wrapArray(new Integer[]{1, 2, 3});
		NativeArray inp5 = wrapArray(new Integer[]{1, 2, 3, 4});
		assertReverse(wrapArray(new Integer[0]), inp1);
		assertReverse(wrapArray(new Integer[]{1}), inp2);
		assertReverse(wrapArray(new Integer[]{2, 1}), inp3);
		assertReverse(wrapArray(new Integer[]{3, 2, 1}), inp4);
		assertReverse(wrapArray(new Integer[]{4, 3, 2, 1}), inp5);
	}

	/**
	 * reverse works in place and returns the same instance. So identity is checked first, then the
	 * reordered contents.
	 */
	private <T> void assertReverse(NativeArray expected, NativeArray values) {
		NewAssert.assertSame(values, NativeArrayUtils.reverse(values));
		NewAssert.assertEquals(expected, values);
	}

	@Test
	public void testEquals() {
		NewAssert.assertFalse(nativeEquals(new Integer[1], new Integer[2]));

		NewAssert.assertTrue(nativeEquals(new Integer[0], new Integer[0]));
		NewAssert.assertTrue(nativeEquals(new Integer[]{1}, new Integer[]{1}));
		NewAssert.assertTrue(nativeEquals(new Integer[]{1, 2, 3}, new Integer[]{1, 2, 3}));
		NewAssert.assertTrue(nativeEquals(new Integer[]{1, 2, null}, new Integer[]{1, 2, null}));
		NewAssert.assertFalse(nativeEquals(new Integer[]{1, 2, 3}, new Integer[]{1, 2, 4}));
		NewAssert.assertFalse(nativeEquals(new Integer[]{1, 2, 3}, new Integer[]{1, 2, null}));
		NewAssert.assertFalse(nativeEquals(new Integer[]{1, 2, null}, new Integer[]{1, 2, 3}));
		NewAssert.assertFalse(nativeEquals(new Integer[]{1, 2, 3}, new Integer[]{1, 4, 3}));
		NewAssert.assertFalse(nativeEquals(new Integer[]{1, 2, 3}, new Integer[]{5, 2, 3}));
	}

	/**
	 * The generic parameter lets any array type be passed without a cast, since wrapArray accepts
	 * Object.
	 */
	private <A> boolean nativeEquals(A first, A second) {
		return NativeArrayUtils.equals(wrapArray(first), wrapArray(second));
	}

	@Test
	public void testFill_FT() {
		String[] out1 = new String[4];
		String[] out2 = new String[4];
		NativeArrayUtils.fill(wrapArray(out1), 1, 3, "#");
		NewAssert.assertArrayEquals(new String[]{null, "#", "#", null}, out1);
		NativeArrayUtils.fill(wrapArray(out2), 0, 3, "#");
		NewAssert.assertArrayEquals(new String[]{"#", "#", "#", null}, out2);
	}

	@Test
	public void testCopy() {
		NativeArray v1 = wrapArray(new int[]{});
		NativeArray v2 = wrapArray(new int[]{1, 2, 3, 4, 5});
		NativeArray v3 = wrapArray(new String[]{});
		NativeArray v4 = wrapArray(new String[]{"a", "b", "c", "d", "e"});
		NewAssert.assertEquals(v1, NativeArrayUtils.copy(v1));
		NewAssert.assertEquals(v2, NativeArrayUtils.copy(v2));
		NewAssert.assertEquals(v3, NativeArrayUtils.copy(v3));
		NewAssert.assertEquals(v4, NativeArrayUtils.copy(v4));
		NewAssert.assertNotSame(v1, NativeArrayUtils.copy(v1));
		NewAssert.assertNotSame(v2, NativeArrayUtils.copy(v2));
		NewAssert.assertNotSame(v3, NativeArrayUtils.copy(v3));
		NewAssert.assertNotSame(v4, NativeArrayUtils.copy(v4));
		NewAssert.assertEquals(wrapArray(new int[]{0, 0, 2, 3, 4, 0}), NativeArrayUtils.copy(v2, 1, wrapArray(new int[6]), 2, 3));
		NewAssert.assertEquals(wrapArray(new int[]{0, 0, 2, 3, 4, 5, 0}), NativeArrayUtils.copy(v2, 1, wrapArray(new int[7]), 2, 4));
		NewAssert.assertEquals(wrapArray(new int[]{0, 0, 0}), NativeArrayUtils.copy(v2, 1, wrapArray(new int[3]), 1, 0));
		NewAssert.assertEquals(wrapArray(new String[]{null, null, "b", "c", "d", null}), NativeArrayUtils.copy(v4, 1, wrapArray(new String[6]), 2, 3));
		NewAssert.assertEquals(wrapArray(new String[]{null, null, "b", "c", "d", "e", null}), NativeArrayUtils.copy(v4, 1, wrapArray(new String[7]), 2, 4));
		NewAssert.assertEquals(wrapArray(new String[]{null, null, null}), NativeArrayUtils.copy(v4, 1, wrapArray(new String[3]), 1, 0));
	}

	@Test
	public void testSize() {
		NewAssert.assertEquals(0L, NativeArrayUtils.size(array(0, 0)));
		NewAssert.assertEquals(1L, NativeArrayUtils.size(array(0, 1)));
		NewAssert.assertEquals(2L, NativeArrayUtils.size(array(0, 2)));
	}

	// HELPERS
	private static NativeArray wrapArray(Object array) {
		// Taking Object lets the same helper wrap primitive arrays such as int[] as well as
		// reference arrays.
		return NativeArray.wrap(array);
	}

	/**
	 * This builds the wrapped Integer array begin, begin+1, ..., end-1. For example, array(1, 5)
	 * is [1, 2, 3, 4], and equal bounds give an empty array.
	 */
	private static NativeArray array(int begin, int end) {
		int n = end - begin;
		Integer[] res = new Integer[n];
		for (int i = 0; i < n; i++) {
			res[i] = begin + i;
		}
		return NativeArray.wrap(res);
	}

}
