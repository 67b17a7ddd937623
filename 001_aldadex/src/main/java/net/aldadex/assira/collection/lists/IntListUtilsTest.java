/*
 * Tests the static helpers in IntListUtils. first and last search with an optional predicate and
 * index range, and filter keeps matching ints. map and produce build derived lists, which run
 * through the contract suite with the tests each one cannot pass listed in ignore. A reflective
 * proxy routes subList calls to sublist so the suite exercises it.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import net.aldadex.assira.collection.arrays.IntArrays;
import net.aldadex.assira.functional.covariant.IntCoFunction;
import net.aldadex.assira.functional.covariant.IntProjectionFunction;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.util.MethodUtils;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

public class IntListUtilsTest {

    @Test
    public void testFirst() {
        IntList list8 = IntArrays.asList(1, 12, 13, 4, 15, 6, 17, 8);
        IntList list1 = IntArrays.asList(1);
        IntList list0 = IntArrays.asList();

        // With no predicate, first returns element 0. It throws NoSuchElementException on an empty
        // list, just as it does when no element matches.
        assertEquals(1L, IntListUtils.first(list8));
        assertEquals(1L, IntListUtils.first(list1));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.first(list0));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.first(list8, v -> false));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.first(list8, 1, 3, v -> false));

        // The range form scans from the first index up to but not including the second. Over
        // indices 1 and 2 of {1, 12, 13, ...} it returns 12; from 3 to 5 it passes over 4 at index
        // 3 and returns 15 at index 4.
        assertEquals(12L, IntListUtils.first(list8, 1, 3, v -> true));

        assertEquals(12L, IntListUtils.first(list8, v -> v > 10));
        assertEquals(12L, IntListUtils.first(list8, 1, 3, v -> v > 10));
        assertEquals(15L, IntListUtils.first(list8, 3, 5, v -> v > 10));
    }

    @Test
    public void testLast() {
        IntList list8 = IntArrays.asList(1, 12, 13, 4, 15, 6, 17, 8);
        IntList list1 = IntArrays.asList(1);
        IntList list0 = IntArrays.asList();

        assertEquals(8L, IntListUtils.last(list8));
        assertEquals(1L, IntListUtils.last(list1));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.last(list0));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.last(list8, v -> false));

        assertThrows(NoSuchElementException.class,
                () -> IntListUtils.last(list8, 1, 3, v -> false));

        // last scans the same half-open range from its end. Indices 1 to 4 end with 4. Indices 1
        // to 6 hold 12, 13, 4, 15, 6, so the last value above 10 is 15. Indices 1 and 2 give 13.
        assertEquals(4L, IntListUtils.last(list8, 1, 4, v -> true));

        assertEquals(17L, IntListUtils.last(list8, v -> v > 10));
        assertEquals(15L, IntListUtils.last(list8, 1, 6, v -> v > 10));
        assertEquals(13L, IntListUtils.last(list8, 1, 3, v -> v > 10));
    }

    @Test
    public void testFilter() {

        // Only the even values of 1 to 6 remain, in their original order.
        assertEquals(IntArrays.asList(2, 4, 6),
                IntListUtils.filter(IntArrays.asList(1, 2, 3, 4, 5, 6),
                        v -> 0 == v % 2));

    }

    @Test
    public void testMap() {
        TCollection<TPoint> collection = TMaps.MAP_PI.keys();

        // The intersection casts make each lambda Serializable as well as its functional
        // interface; fget turns each int into the value of collection.item for it.
        IntFunction<TPoint> fget = (IntFunction<TPoint> & Serializable) v -> collection.item(v).value();
        // map is given an IntArrayList of the suite's ints and fget, so the suite sees the TPoint
        // values computed from those ints.
        Function<int[], List<TPoint>> fgen = (Function<int[], List<TPoint>> & Serializable)
                array -> IntListUtils.map(new IntArrayList(array), fget);

        // The ignored tests are the ones that add or set elements, so the mapped list is checked
        // on reads and removals.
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
    public void testMapIntOperator() {
        TCollection<Integer> collection = TMaps.MAP_PI.values();

        // Same shape as testMap, but the operator maps int to int, so map returns an IntList. The
        // int-specific add, add-all and stack push and peek tests are skipped as well.
        IntUnaryOperator fget = (IntUnaryOperator & Serializable) v -> collection.item(v).value().intValue();
        Function<int[], IntList> fgen = (Function<int[], IntList> & Serializable)
                array -> IntListUtils.map(new IntArrayList(array), fget);

        ContractTesters.runner()
                .ignore("CollectionTester.basicAdd")
                .ignore("CollectionTester.basicAddContains")
                .ignore("IntCollectionTester.basicAdd")
                .ignore("IntCollectionTester.basicAddContains")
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
                .ignore("IntListTester.basicAddAllAt_Collection")
                .ignore("IntListTester.basicAddAllAt_List")
                .ignore("IntListTester.basicAddAll_Collection")
                .ignore("IntListTester.basicAddAll_List")
                .ignore("IntListTester.basicAddElements")
                .ignore("IntListTester.basicAddElementsEnd")
                .ignore("IntListTester.basicStackPeek")
                .ignore("IntListTester.basicStackPush")
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();

        NewAssert.assertTrue(true);
    }

    @Test
    public void testMapProjection() {
        TCollection<Integer> collection = TMaps.MAP_PI.values();

        IntUnaryOperator fget = (IntUnaryOperator & Serializable) v -> collection.item(v).value().intValue();
        // fset divides by ten and is paired with fget through IntProjectionFunction.produce; with
        // both directions given, the suite runs here with no test ignored.
        IntCoFunction fset = (IntCoFunction & Serializable) v -> v / 10;
        Function<int[], IntList> fgen = (Function<int[], IntList> & Serializable)
                array -> IntListUtils.map(new IntArrayList(array), IntProjectionFunction.produce(fget, fset));

        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();

        NewAssert.assertTrue(true);
    }

    @Test
    public void testProduce() {
        TCollection<Integer> collection = TMaps.MAP_PI.values();

        // produce builds a list of array.length values from an index function, where entry i is
        // the collection value for array[i].
        Function<int[], IntList> fgen = (Function<int[], IntList> & Serializable)
                array -> IntListUtils.produce(
                        array.length,
                        (IntUnaryOperator & Serializable) i ->
                                collection.item(array[i]).value().intValue());

        // Skips the add, set, remove, retain, clear and stack tests, leaving the read tests to run
        // against the produced list.
        ContractTesters.runner()
                .ignore("CollectionTester.basicAdd")
                .ignore("CollectionTester.basicAddContains")
                .ignore("CollectionTester.basicRemove")
                .ignore("CollectionTester.basicRetainAll")
                .ignore("IntCollectionTester.basicAdd")
                .ignore("IntCollectionTester.basicAddContains")
                .ignore("IntCollectionTester.basicRemove")
                .ignore("IntCollectionTester.basicRetainAll")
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
                .ignore("IntListTester.basicAddAllAt_Collection")
                .ignore("IntListTester.basicAddAllAt_List")
                .ignore("IntListTester.basicAddAll_Collection")
                .ignore("IntListTester.basicAddAll_List")
                .ignore("IntListTester.basicAddElements")
                .ignore("IntListTester.basicAddElementsEnd")
                .ignore("IntListTester.basicRemoveRetainAll")
                .ignore("IntListTester.basicRemoveElements")
                .ignore("IntListTester.basicStackPeek")
                .ignore("IntListTester.basicStackPop")
                .ignore("IntListTester.basicStackPush")
                .param("collection!", collection)
                .function(new int[0], fgen)
                .run();

        NewAssert.assertTrue(true);
    }

    @Test
    public void testSublist() {
        TCollection<Integer> collection = TMaps.MAP_IS.keys();

        // Runs the suite on getList's proxy, so each subList call made on the list under test goes
        // through IntListUtils.sublist.
        ContractTesters.runner()
                .param("collection!", collection)
                .function(new int[0], array -> IntListUtilsTest.getList(collection.list(array).valuesInt()))
                .run();

        NewAssert.assertTrue(true);
    }

    /**
     * Builds a dynamic IntList proxy that forwards each call to a private IntArrayList, except
     * subList, which IntListUtils.sublist answers over the proxy itself. Changes made through a
     * sublist therefore pass back through the proxy into the same backing list.
     */
    private static IntList getList(int[] values) {
        IntList list = new IntArrayList(values);
        // The proxy also implements Serializable and its handler is cast to Serializable, so the
        // proxy can be serialized along with its handler.
        return (IntList) Proxy.newProxyInstance(IntList.class.getClassLoader(),
                new Class<?>[]{IntList.class, Serializable.class},
                (InvocationHandler & Serializable) (proxy, method, args) -> {

                    // args[0] and args[1] are the boxed from and to indices of the subList call.
                    if ("subList".equals(method.getName())) {
                        return IntListUtils.sublist((IntList) proxy,
                                (Integer) args[0], (Integer) args[1]);
                    }

                    // MethodUtils.invoke reports failures of the target call as CallException;
                    // rethrowing its cause lets the suite see the original exception rather than
                    // the wrapper.
                    try {
                        return MethodUtils.invoke(method, list, args);
                    } catch (IReflectiveException.CallException cause) {
                        throw cause.getCause();
                    }
                }
        );

    }
}
