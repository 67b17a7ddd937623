/*
 * Contract tests check any NativeArray that the supplied factory builds from an int array of keys.
 * The factory is expected to store, for key n, the same element that the injected collection
 * returns from item(n).value(), since expected arrays are rebuilt through the same factory and
 * single values are read from the collection. Each test method builds fresh arrays and checks
 * ordering, equality, writes, copies, swaps, index comparators, string form or allocation.
 * Expected comparison results come from compareItems and equalItems, which compare collection
 * values with CompareUtils.cmp.
 */
package net.aldadex.assira.collection.arrays;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.IntPredicate;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;
import net.aldadex.test.data.TCollection;

/**
 * K is the element type of the injected collection; the int arrays given to the factory are keys,
 * not the stored values.
 */
public class NativeArrayTester<K> {

    /**
     * The collection is filled in through the resource named "collection!" and must be present
     * before any contract method runs, because every value lookup goes through it.
     */
    @TestResource(name = "collection!")
    private TCollection<K> collection;

    @TestContract
    public void testCompare(Function<int[], NativeArray> f) {
        // a and b hold equal contents, c is a's first three entries, d is lower than a at index 1
        // (2 against 3), and e is higher there (4 against 3).
        NativeArray a = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray b = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray c = f.apply(new int[] { 1, 3, 5 });
        NativeArray d = f.apply(new int[] { 1, 2, 5, 7 });
        NativeArray e = f.apply(new int[] { 1, 4, 5, 7 });
        NewAssert.assertTrue("a==a", a.compareTo(a) == 0);
        NewAssert.assertTrue("a==b", a.compareTo(b) == 0);
        // A longer array whose leading entries equal a shorter one compares greater, so a ranks
        // above its prefix c.
        NewAssert.assertTrue("a>c", a.compareTo(c) > 0);
        NewAssert.assertTrue("c<a", c.compareTo(a) < 0);
        // With a last argument of 3, only three entries are compared, and there a and c agree.
        NewAssert.assertTrue("a==c (3)", a.compareTo(c, 0, 0, 3) == 0);
        NewAssert.assertTrue("c==a (3)", c.compareTo(a, 0, 0, 3) == 0);
        NewAssert.assertTrue("a==c (0)", a.compareTo(c, 0, 0, 0) == 0);
        // A last argument of 0 compares nothing, so the result is 0 even though the second
        // argument here is 1.
        NewAssert.assertTrue("c==a (0)", c.compareTo(a, 1, 0, 0) == 0);
        NewAssert.assertTrue("a>d", a.compareTo(d) > 0);
        NewAssert.assertTrue("d<a", d.compareTo(a) < 0);
        NewAssert.assertTrue("a<e", a.compareTo(e) < 0);
        NewAssert.assertTrue("e>a", e.compareTo(a) > 0);
    }

    @TestContract
    public void testCompare_cmp(Function<int[], NativeArray> f) {
        // Reversing the element comparator flips the element-by-element results against d and e.
        // The prefix cases below keep their sign, so the length tiebreak is not reversed.
        Comparator cmp = CompareUtils.comparator().reversed();
        NativeArray a = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray b = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray c = f.apply(new int[] { 1, 3, 5 });
        NativeArray d = f.apply(new int[] { 1, 2, 5, 7 });
        NativeArray e = f.apply(new int[] { 1, 4, 5, 7 });
        NewAssert.assertTrue("a==a", a.compareTo(a, cmp) == 0);
        NewAssert.assertTrue("a==b", a.compareTo(b, cmp) == 0);
        NewAssert.assertTrue("a>c", a.compareTo(c, cmp) > 0);
        NewAssert.assertTrue("c<a", c.compareTo(a, cmp) < 0);
        NewAssert.assertTrue("a==c (3)", a.compareTo(c, 0, 0, 3, cmp) == 0);
        NewAssert.assertTrue("c==a (3)", c.compareTo(a, 0, 0, 3, cmp) == 0);
        NewAssert.assertTrue("a==c (0)", a.compareTo(c, 0, 0, 0, cmp) == 0);
        NewAssert.assertTrue("c==a (0)", c.compareTo(a, 1, 0, 0, cmp) == 0);
        NewAssert.assertTrue("a<d", a.compareTo(d, cmp) < 0);
        NewAssert.assertTrue("d>a", d.compareTo(a, cmp) > 0);
        NewAssert.assertTrue("a>e", a.compareTo(e, cmp) > 0);
        NewAssert.assertTrue("e<a", e.compareTo(a, cmp) < 0);
    }

    @TestContract
    public void testEquals(Function<int[], NativeArray> f) {
        NativeArray a = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray b = f.apply(new int[] { 1, 3, 5, 7 });
        NativeArray c = f.apply(new int[] { 1, 3, 5 });
        NativeArray d = f.apply(new int[] { 1, 4, 5, 7 });
        NewAssert.assertTrue("a==a", a.equals(a));
        NewAssert.assertTrue("a==b", a.equals(b));
        NewAssert.assertFalse("a!=c", a.equals(c));
        NewAssert.assertFalse("a!=d", a.equals(d));
    }

    @TestContract
    public void testSet(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7 });
        // Writes keys 4, 6 and 8 at indices 0, 1 and 3, turning {1,3,5,7} into {4,6,5,8}; index 2
        // keeps 5.
        target.set(0, collection.item(4).value());
        target.set(1, collection.item(6).value());
        target.set(3, collection.item(8).value());

        NewAssert.assertEquals(f.apply(new int[] { 4, 6, 5, 8 }), target);

        // Index 4 equals the size, so it is already out of range, as are 9 and -1.
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.set(4, collection.item(9).value()));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.set(9, collection.item(9).value()));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.set(-1, collection.item(9).value()));

        // Fills indices 1 and 2 with key 2 and leaves index 3 alone, so the end bound is
        // exclusive: {4,6,5,8} becomes {4,2,2,8}.
        target.set(1, 3, collection.item(2).value());

        NewAssert.assertEquals(f.apply(new int[] { 4, 2, 2, 8 }), target);
    }

    @TestContract
    public void testMove(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7 });
        // move(to, from) copies the value at from into to and leaves the source as it was.
        // move(0,1) gives {3,3,5,7}; then move(1,3) gives {3,7,5,7}.
        target.move(0, 1);
        target.move(1, 3);

        // An out-of-range index in either position throws.
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.move(0, 5));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.move(5, 0));

        NewAssert.assertEquals(f.apply(new int[] { 3, 7, 5, 7 }), target);

        // The returned mover copies from the given source array into target, again destination
        // first: target[0]=src[2]=13, target[1]=src[1]=12, target[3]=src[0]=11, so index 2 keeps
        // 5.
        NativeArray.NativeMove imov = target.moveFrom(f.apply(new int[] { 11, 12, 13, 14 }));
        imov.move(0, 2);
        imov.move(1, 1);
        imov.move(3, 0);

        NewAssert.assertEquals(f.apply(new int[] { 13, 12, 5, 11 }), target);
    }

    @TestContract
    public void testSwap(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7, 2, 4 });
        // Each swap exchanges two entries. {1,3,5,7,2,4} becomes {3,1,5,7,2,4}, then
        // {3,7,5,1,2,4}, then {3,7,4,1,2,5}.
        target.swap(0, 1);
        target.swap(1, 3);
        target.swap(2, 5);

        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.move(0, 6));
        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> target.move(6, 0));

        NewAssert.assertEquals(f.apply(new int[] { 3, 7, 4, 1, 2, 5 }), target);
    }

    @TestContract
    public void testLRCompare(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7 });
        // lcmp puts the given value on the left, so compare(i) matches cmp(value, array[i]). rcmp
        // puts it on the right and matches cmp(array[i], value).
        NativeArray.NativeComparator lcmp = target.lcmp(this.collection.item(4).value());
        NativeArray.NativeComparator rcmp = target.rcmp(this.collection.item(4).value());
        NewAssert.assertEquals(compareItems(4, 1), lcmp.compare(0));
        NewAssert.assertEquals(compareItems(4, 3), lcmp.compare(1));
        NewAssert.assertEquals(compareItems(4, 5), lcmp.compare(2));
        NewAssert.assertEquals(compareItems(4, 7), lcmp.compare(3));
        NewAssert.assertEquals(compareItems(1, 4), rcmp.compare(0));
        NewAssert.assertEquals(compareItems(3, 4), rcmp.compare(1));
        NewAssert.assertEquals(compareItems(5, 4), rcmp.compare(2));
        NewAssert.assertEquals(compareItems(7, 4), rcmp.compare(3));
    }

    @TestContract
    public void testLRCompare_cmp(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7 });
        // Since the reversed comparator swaps its operands, each expected result is the
        // non-reversed one with the operands exchanged: lcmp now equals cmp(array[i], 4).
        NativeArray.NativeComparator lcmp = target.lcmp(this.collection.item(4).value(), CompareUtils.comparator().reversed());
        NativeArray.NativeComparator rcmp = target.rcmp(this.collection.item(4).value(), CompareUtils.comparator().reversed());
        NewAssert.assertEquals(compareItems(1, 4), lcmp.compare(0));
        NewAssert.assertEquals(compareItems(3, 4), lcmp.compare(1));
        NewAssert.assertEquals(compareItems(5, 4), lcmp.compare(2));
        NewAssert.assertEquals(compareItems(7, 4), lcmp.compare(3));
        NewAssert.assertEquals(compareItems(4, 1), rcmp.compare(0));
        NewAssert.assertEquals(compareItems(4, 3), rcmp.compare(1));
        NewAssert.assertEquals(compareItems(4, 5), rcmp.compare(2));
        NewAssert.assertEquals(compareItems(4, 7), rcmp.compare(3));
    }

    @TestContract
    public void testEQCompare(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7 });
        // The predicate is true at index i only when the element there compares equal (result 0)
        // to the given value.
        IntPredicate cmp = target.cmp(this.collection.item(4).value());
        NewAssert.assertEquals(equalItems(1, 4), cmp.test(0));
        NewAssert.assertEquals(equalItems(3, 4), cmp.test(1));
        NewAssert.assertEquals(equalItems(5, 4), cmp.test(2));
        NewAssert.assertEquals(equalItems(7, 4), cmp.test(3));
    }

    @TestContract
    public void testComparator(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7, 2 });
        // compare(i, j) compares this array's elements at i and j; index 4 holds 2, so
        // compare(1,4) is cmp(3,2).
        IntComparator icmp = target.comparator();
        NewAssert.assertEquals(compareItems(1, 3), icmp.compare(0, 1));
        NewAssert.assertEquals(compareItems(3, 5), icmp.compare(1, 2));
        NewAssert.assertEquals(compareItems(1, 7), icmp.compare(0, 3));
        NewAssert.assertEquals(compareItems(7, 1), icmp.compare(3, 0));
        NewAssert.assertEquals(compareItems(5, 5), icmp.compare(2, 2));
        NewAssert.assertEquals(compareItems(3, 2), icmp.compare(1, 4));

        NativeArray array = f.apply(new int[] { 4, 5, 9, 3, 1 });
        // With another array, the first index reads from target and the second from array.
        // compare(3,0) is cmp(target[3]=7, array[0]=4), and compare(2,2) mixes 5 and 9.
        IntComparator acmp = target.comparator(array);
        NewAssert.assertEquals(compareItems(1, 5), acmp.compare(0, 1));
        NewAssert.assertEquals(compareItems(3, 9), acmp.compare(1, 2));
        NewAssert.assertEquals(compareItems(1, 3), acmp.compare(0, 3));
        NewAssert.assertEquals(compareItems(7, 4), acmp.compare(3, 0));
        NewAssert.assertEquals(compareItems(5, 9), acmp.compare(2, 2));
        NewAssert.assertEquals(compareItems(3, 1), acmp.compare(1, 4));

    }

    @TestContract
    public void testComparator_cmp(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7, 2 });
        // Reversed, compare(i, j) equals the natural comparison of element j against element i, so
        // compare(0,1) gives cmp(3,1).
        IntComparator icmp = target.comparator(CompareUtils.comparator().reversed());
        NewAssert.assertEquals(compareItems(3, 1), icmp.compare(0, 1));
        NewAssert.assertEquals(compareItems(5, 3), icmp.compare(1, 2));
        NewAssert.assertEquals(compareItems(7, 1), icmp.compare(0, 3));
        NewAssert.assertEquals(compareItems(1, 7), icmp.compare(3, 0));
        NewAssert.assertEquals(compareItems(5, 5), icmp.compare(2, 2));
        NewAssert.assertEquals(compareItems(2, 3), icmp.compare(1, 4));

        NativeArray array = f.apply(new int[] { 4, 5, 9, 3, 1 });
        // Reversed across two arrays, compare(0,1) gives cmp(array[1]=5, target[0]=1); the
        // operands keep their arrays but trade sides.
        IntComparator acmp = target.comparator(array, CompareUtils.comparator().reversed());
        NewAssert.assertEquals(compareItems(5, 1), acmp.compare(0, 1));
        NewAssert.assertEquals(compareItems(9, 3), acmp.compare(1, 2));
        NewAssert.assertEquals(compareItems(3, 1), acmp.compare(0, 3));
        NewAssert.assertEquals(compareItems(4, 7), acmp.compare(3, 0));
        NewAssert.assertEquals(compareItems(9, 5), acmp.compare(2, 2));
        NewAssert.assertEquals(compareItems(1, 3), acmp.compare(1, 4));
    }

    @TestContract
    public void testToString(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5, 7, 2 });
        // The expected text is the collection values for the same keys, in the same order,
        // formatted as an ArrayList, for example with brackets and comma separators.
        String exp = collection.list(1, 3, 5, 7, 2).into(new ArrayList<>()).toString();
        NewAssert.assertEquals(exp, target.toString());
    }

    @TestContract
    public void testAllocate(Function<int[], NativeArray> f) {
        NativeArray target = f.apply(new int[] { 1, 3, 5 });
        // allocate builds a new array of the requested size with the same component type, and zero
        // is a valid size. size() returns a long, hence 0L and 5L.
        NativeArray z = target.allocate(0);
        NewAssert.assertEquals(0L, z.size());
        NewAssert.assertEquals(target.component(), z.component());
        NativeArray c = target.allocate(5);
        NewAssert.assertEquals(5L, c.size());
        NewAssert.assertEquals(target.component(), c.component());
    }

    /**
     * The tests compare exact ints, so an implementation must return the same value as
     * CompareUtils.cmp, not just the same sign.
     */
    private int compareItems(int a, int b) {
        return CompareUtils.cmp(collection.item(a).value(), collection.item(b).value());
    }

    /**
     * Only a result of exactly 0 counts as equal; the size of any nonzero result does not matter
     * here.
     */
    private boolean equalItems(int a, int b) {
        return 0 == CompareUtils.cmp(collection.item(a).value(), collection.item(b).value());
    }

}
