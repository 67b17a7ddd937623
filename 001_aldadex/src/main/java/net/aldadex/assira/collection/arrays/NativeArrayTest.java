/*
 * Runs a shared contract test suite against NativeArray for several element types, and checks
 * boxing, wrap and allocate errors and the index comparators. box turns an index-to-value function
 * into a TValues source and registers it with the runner. It also registers a factory that wraps
 * the generated values and unboxes them. Types such as Integer are thus tested in primitive array
 * form, as testBoxing shows for int and char.
 */
package net.aldadex.assira.collection.arrays;

import java.io.Serializable;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.junit.TestContractRunner;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;

import org.junit.Test;

public class NativeArrayTest {

    private static <T> boolean run(IntFunction<T> function) {
        return ContractTesters.runner().apply(box(function)).run();
    }

    private static <T> Consumer<TestContractRunner> box(IntFunction<T> function) {
        TValues<T> values = new TValues<>(function);
        return r -> {
            r.param("collection!", values);
            // Each call builds a fresh NativeArray from the values the test list picks, then
            // unboxes it.
            r.function(new int[0], array -> NativeArray.wrap(values.list(array).values()).unbox());
        };
    }

    @Test
    public void testSuite() {
        run(index -> (byte) index);
        run(index -> index);
        run(index -> (short) index);
        run(index -> (long) index);
        run(index -> 0.75f * index);
        run(index -> 0.75 * index);
        run(index -> (char) ('a' + index));
        run(index -> String.format("%02d", index));
        // The boolean values come from Random seeded with 1027 times the index, so each index
        // always yields the same value. The two comparison contract tests are skipped for this
        // type only.
        ContractTesters.runner()
            .ignore("NativeArrayTester.testCompare")
            .ignore("NativeArrayTester.testCompare_cmp")
            .apply(box(index -> new Random(1027 * index).nextBoolean())).run();
    }

    @Test
    public void testAllocateErrors() {
        NewAssert.assertThrows(UnsupportedOperationException.class, () -> NativeArray.allocate(void.class, 4));
    }

    @Test
    public void testWrapErrors() {
        // 17 autoboxes to an Integer, which is not an array, so wrap rejects it.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> NativeArray.wrap(17));
    }

    @Test
    public void testBoxing() {
        NativeArray na1i = NativeArray.wrap(new int[] { 1, 2 });
        NativeArray na2i = na1i.box();
        NativeArray na3i = na2i.unbox();

        // box turns int[] into Integer[] and unbox turns it back. Boxing an already boxed array,
        // or unboxing an unboxed one, returns the same instance.
        NewAssert.assertArrayEquals(new Integer[] { 1, 2 }, na1i.box().$array());
        NewAssert.assertSame(na2i, na2i.box());
        NewAssert.assertArrayEquals(new int[] { 1, 2 }, na3i.$array());
        NewAssert.assertSame(na3i, na3i.unbox());

        NativeArray na1c = NativeArray.wrap(new char[] { 'a', 'b' });
        NativeArray na2c = na1c.box();
        NativeArray na3c = na2c.unbox();

        NewAssert.assertArrayEquals(new Character[] { 'a', 'b' }, na1c.box().$array());
        NewAssert.assertSame(na2c, na2c.box());
        NewAssert.assertArrayEquals(new char[] { 'a', 'b' }, na3c.$array());
        NewAssert.assertSame(na3c, na3c.unbox());
    }

    @Test
    public void basicComparator_cmp_int() {
        NativeArray target = NativeArray.wrap(new int[]{1, 3, 5, 7, 2});
        IntComparator fcmp = (IntComparator & Serializable) Integer::compare;

        // With the reversed comparator, icmp(i, j) equals Integer.compare(target[j], target[i]);
        // e.g. icmp(1, 4) compares 2 with 3.
        IntComparator icmp = target.comparator(fcmp.reversed());
        NewAssert.assertEquals(Integer.compare(3, 1), icmp.compare(0, 1));
        NewAssert.assertEquals(Integer.compare(5, 3), icmp.compare(1, 2));
        NewAssert.assertEquals(Integer.compare(7, 1), icmp.compare(0, 3));
        NewAssert.assertEquals(Integer.compare(1, 7), icmp.compare(3, 0));
        NewAssert.assertEquals(Integer.compare(5, 5), icmp.compare(2, 2));
        NewAssert.assertEquals(Integer.compare(2, 3), icmp.compare(1, 4));

        NativeArray array = NativeArray.wrap(new int[]{4, 5, 9, 3, 1});
        // The two-array form reads the first index from target and the second from array, then
        // applies the reversed order: acmp(3, 0) compares array[0]=4 with target[3]=7.
        IntComparator acmp = target.comparator(array, fcmp.reversed());
        NewAssert.assertEquals(Integer.compare(5, 1), acmp.compare(0, 1));
        NewAssert.assertEquals(Integer.compare(9, 3), acmp.compare(1, 2));
        NewAssert.assertEquals(Integer.compare(3, 1), acmp.compare(0, 3));
        NewAssert.assertEquals(Integer.compare(4, 7), acmp.compare(3, 0));
        NewAssert.assertEquals(Integer.compare(9, 5), acmp.compare(2, 2));
        NewAssert.assertEquals(Integer.compare(1, 3), acmp.compare(1, 4));
    }

    private static class TValues<T> extends TCollection<T> {
        private final IntFunction<T> function;

        public TValues(IntFunction<T> function) {
            this.function = function;
        }

        @Override
        protected T value(int index, int n) {
            // Only n of 0 yields a value, taken from the function at that index; any other n
            // throws UnsupportedOperationException.
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }

            return this.function.apply(index);
        }

        /**
         * Ordering and hashing delegate to the generic helpers, so one TValues class serves every
         * element type passed to run.
         */
        @Override
        protected int cmp(Object a, Object b) {
            return CompareUtils.cmp(a, b);
        }

        @Override
        protected int hash(Object value) {
            return HashUtils.hash(value);
        }

    }
}
