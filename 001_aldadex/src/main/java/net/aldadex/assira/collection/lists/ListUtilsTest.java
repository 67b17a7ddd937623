/*
 * Exercises ListUtils helpers: finding the first or last match in a whole list or an index range,
 * filtering, binary search, mapping an int list to TPoint values, and producing a list from a size
 * and an index function. The mapped and produced lists go through the shared contract testers with
 * a TPoint collection. The ignored tester names mark the operations each of those lists is exempt
 * from.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.aldadex.assira.functional.covariant.CoFunction;
import net.aldadex.assira.functional.covariant.ProjectionFunction;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

public class ListUtilsTest {

    @Test
    public void testFirst() {
        // Only the two-letter entries cc, ee and gg, at indices 2, 4 and 6, pass the length > 1
        // predicates below, which makes the range bounds visible in the results.
        List<String> list8 = Arrays.asList(new String[]{"", "", "cc", "", "ee", "", "gg", ""});
        List<String> list1 = Arrays.asList(new String[]{""});
        List<String> list0 = Arrays.asList(new String[]{});

        NewAssert.assertEquals("", ListUtils.first(list8).get());
        NewAssert.assertEquals("", ListUtils.first(list1).get());

        // An empty list, or a predicate that never matches, gives a result whose get() throws
        // NoSuchElementException.
        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.first(list0).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.first(list8, v -> false).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.first(list8, 1, 3, v -> false).get());

        NewAssert.assertEquals("", ListUtils.first(list8, 1, 3, v -> true).get());
        NewAssert.assertEquals("cc", ListUtils.first(list8, v -> v.length() > 1).get());
        // Ranges are half-open. first(list8, 1, 3, ...) scans indices 1 and 2 and finds cc at 2,
        // while first(list8, 3, 5, ...) scans 3 and 4 and finds ee at 4.
        NewAssert.assertEquals("cc", ListUtils.first(list8, 1, 3, v -> v.length() > 1).get());
        NewAssert.assertEquals("ee", ListUtils.first(list8, 3, 5, v -> v.length() > 1).get());
    }

    @Test
    public void testLast() {
        List<String> list8 = Arrays.asList(new String[]{"", "", "cc", "", "ee", "", "gg", ""});
        List<String> list1 = Arrays.asList(new String[]{""});
        List<String> list0 = Arrays.asList(new String[]{});

        NewAssert.assertEquals("", ListUtils.last(list8).get());
        NewAssert.assertEquals("", ListUtils.last(list1).get());

        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.last(list0).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.last(list8, v -> false).get());
        NewAssert.assertThrows(NoSuchElementException.class, () -> ListUtils.last(list8, 1, 3, v -> false).get());

        NewAssert.assertEquals("", ListUtils.last(list8, 1, 4, v -> true).get());
        NewAssert.assertEquals("gg", ListUtils.last(list8, v -> v.length() > 1).get());
        // gg at index 6 lies at the excluded end of the range 1 to 6, so the last match inside it
        // is ee at index 4.
        NewAssert.assertEquals("ee", ListUtils.last(list8, 1, 6, v -> v.length() > 1).get());
        NewAssert.assertEquals("cc", ListUtils.last(list8, 1, 3, v -> v.length() > 1).get());
    }

    @Test
    public void testFilter() {
        // filter keeps the matching elements in their original order.
        NewAssert.assertEquals(
            Arrays.asList(2, 4, 6),
            ListUtils.filter(Arrays.asList(1, 2, 3, 4, 5, 6), v -> 0 == v % 2)
        );
    }

    @Test
    public void testMap() {
        TCollection<TPoint> collection = TMaps.MAP_PI.keys();
        // fget turns an integer key into its TPoint from the test collection; the intersection
        // cast with Serializable makes the lambda itself serializable.
        Function<Integer, TPoint> fget = (Function<Integer, TPoint> & Serializable) (v -> collection.item(v).value());
        // fgen wraps each contract-supplied int array in an IntArrayList and maps it through fget,
        // so every generated list holds the TPoints for those keys.
        Function<int[], List<TPoint>> fgen = (Function<int[], List<TPoint>> & Serializable) (array -> ListUtils.map(new IntArrayList(array), fget));
        // Every ignored tester covers add or set, on the list, its iterator or a sublist; reading,
        // removal and clearing are still checked.
        ContractTesters.runner()
                .ignore("CollectionTester.basicAdd")
                .ignore("CollectionTester.basicAddContains")
                .ignore("ListTester.basicAdd")
                .ignore("ListTester.basicAddAll")
                .ignore("ListTester.basicAddAllAt")
                .ignore("ListTester.basicAddAt")
                .ignore("ListTester.basicClearAdd")
                .ignore("ListTester.basicIterator_Add")
                .ignore("ListTester.basicIterator_Set")
                .ignore("ListTester.basicSet")
                .ignore("ListTester.basicSublist_add")
                .ignore("ListTester.basicSublist_addAll")
                .ignore("ListTester.basicSublist_clearAdd")
                .ignore("ListTester.basicSublist_set")
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();
        NewAssert.assertTrue(true);
    }

    @Test
    public void testMapProjection() {
        TCollection<TPoint> collection = TMaps.MAP_PI.keys();
        Function<Integer, TPoint> fget = (Function<Integer, TPoint> & Serializable) (v -> collection.item(v).value());
        // fset maps a TPoint back to its x field. ProjectionFunction.produce pairs it with fget,
        // and the contract runs here with no tester ignored.
        CoFunction<Integer, TPoint> fset = (CoFunction<Integer, TPoint> & Serializable) (given -> given.x);
        Function<int[], List<TPoint>> fgen = (Function<int[], List<TPoint>> & Serializable) (array
                -> ListUtils.map(new IntArrayList(array), ProjectionFunction.produce(fget, fset)));
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();
        NewAssert.assertTrue(true);
    }

    @Test
    public void testProduce() {
        TCollection<TPoint> collection = TMaps.MAP_PI.keys();

        // produce builds a list of array.length elements whose element i is the TPoint for key
        // array[i]; the raw IntFunction is made serializable by the same intersection cast.
        Function<int[], java.util.List<TPoint>> fgen = (Function<int[], List<TPoint>> & Serializable) (array
                -> ListUtils.produce(array.length, (IntFunction & Serializable) (i -> collection.item(array[i]).value())));
        // Removal and clear testers are ignored here as well as add and set, so the produced list
        // is checked only for the non-mutating cases.
        ContractTesters.runner()
                .ignore("CollectionTester.basicAdd")
                .ignore("CollectionTester.basicAddContains")
                .ignore("CollectionTester.basicRemove")
                .ignore("CollectionTester.basicRetainAll")
                .ignore("ListTester.basicAdd")
                .ignore("ListTester.basicAddAll")
                .ignore("ListTester.basicAddAllAt")
                .ignore("ListTester.basicAddAt")
                .ignore("ListTester.basicRemove")
                .ignore("ListTester.basicRemoveRetainAll")
                .ignore("ListTester.basicRemoveIndex")
                .ignore("ListTester.basicClear")
                .ignore("ListTester.basicClearAdd")
                .ignore("ListTester.basicIterator_Add")
                .ignore("ListTester.basicIterator_Set")
                .ignore("ListTester.basicIterator_Remove")
                .ignore("ListTester.basicSet")
                .ignore("ListTester.basicSublist_add")
                .ignore("ListTester.basicSublist_addAll")
                .ignore("ListTester.basicSublist_clear")
                .ignore("ListTester.basicSublist_clearAdd")
                .ignore("ListTester.basicSublist_set")
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();
        NewAssert.assertTrue(true);
    }

    @Test
    public void binarySearch() {
        // Hits return the index in the list, so 6 gives 4. Misses return -(insertion point) - 1: 0
        // would go at index 0, giving -1, and 4 would go at index 3, giving -4.
        List<Integer> list = Arrays.asList(1, 2, 3, 5, 6, 7, 8);

        NewAssert.assertEquals(4, ListUtils.binarySearch(list, 6));
        NewAssert.assertEquals(6, ListUtils.binarySearch(list, 8));
        NewAssert.assertEquals(-1, ListUtils.binarySearch(list, 0));
        NewAssert.assertEquals(-4, ListUtils.binarySearch(list, 4));

        // The ranged form searches indices 1 to 6, end excluded. 8 lies beyond the range, so its
        // insertion point is 6 and the result is -7; 0 lies below it, so its insertion point is 1
        // and the result is -2.
        NewAssert.assertEquals(4, ListUtils.binarySearch(list, 1, 6, 6));
        NewAssert.assertEquals(-7, ListUtils.binarySearch(list, 1, 6, 8));
        NewAssert.assertEquals(-2, ListUtils.binarySearch(list, 1, 6, 0));
        NewAssert.assertEquals(-4, ListUtils.binarySearch(list, 1, 6, 4));

    }
}
