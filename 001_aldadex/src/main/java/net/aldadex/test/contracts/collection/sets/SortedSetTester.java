/*
 * Defines reusable contract checks for any SortedSet implementation, run against a target the
 * caller passes in empty and filled from the injected collection fixture. Each public contract
 * loads a few fixture elements in scrambled order, then checks first and last, the head, tail and
 * sub-range views, writes and removals through views, and the string form. The view checks call
 * one another: each compares a view's size and end elements with an expected array that ArrayUtils
 * computes using the fixture's comparator. When nested is true, each view check repeats all three
 * checks on the view itself with nested false, so recursion stops after one level.
 */
package net.aldadex.test.contracts.collection.sets;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

import java.util.NoSuchElementException;
import java.util.SortedSet;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;
import net.aldadex.test.data.TCollection;

public final class SortedSetTester<K> {

    /**
     * Source of element values and their comparator; every contract dereferences it, so it must be
     * populated before any runs. The assertions assume item values rank by index under the
     * comparator, so item(0) sorts below and item(9) above every loaded element.
     */
    @TestResource(name = "collection!")
    private TCollection<K> collection;

    @TestContract
    public void basicBounds(SortedSet<K> target) {
        // These run before loading, so the target must arrive empty, and first and last must throw
        // on it rather than return null.
        assertThrows(NoSuchElementException.class, () -> target.first());
        assertThrows(NoSuchElementException.class, () -> target.last());
        // Loading out of order means first and last only pass if the set really sorts; the lowest
        // and highest loaded indices are 1 and 5.
        collection.list(2, 5, 3, 1, 4).into(target);
        assertEquals(collection.item(1).value(), target.first());
        assertEquals(collection.item(5).value(), target.last());
    }

    @TestContract
    public void basicHead(SortedSet<K> target) {
        checkHead(true, target);
        collection.list(4, 7, 5, 3, 6).into(target);
        // The expected content is listed in sorted order because the checks read content[0] and
        // the last element as the view's ends.
        checkHead(true, target, collection.list(3, 4, 5, 6, 7).values());
    }

    @TestContract
    public void basicTail(SortedSet<K> target) {
        checkTail(true, target);
        collection.list(4, 7, 5, 3, 6).into(target);
        checkTail(true, target, collection.list(3, 4, 5, 6, 7).values());
    }

    @TestContract
    public void basicSub(SortedSet<K> target) {
        checkTail(true, target);
        collection.list(4, 7, 5, 3, 6).into(target);
        checkSub(true, target, collection.list(3, 4, 5, 6, 7).values());
    }


    @SafeVarargs
    final void checkHead(boolean nested, SortedSet<K> target, K... content) {
        int n = content.length;

        assertEquals(0, target.headSet(collection.item(0).value()).size()); // out of bound low
        assertEquals(n, target.headSet(collection.item(9).value()).size()); // out of bound high
        checkRange(target, content);

        // By the SortedSet contract headSet excludes its bound, so for content 3..7 and point 5
        // the view holds 3 and 4, and exp must have length 2.
        for (int i = 0; i < n; i++) {
            K point = content[i];
            K[] exp = ArrayUtils.head(content, point, collection.comparator());

            SortedSet<K> map = target.headSet(point);

            assertEquals(exp.length, map.size());

            // Only the outermost call recurses, because the nested calls pass false; a view of a
            // view is checked, but not a view of that view.
            if (nested) {
                checkHead(false, map, exp);
                checkTail(false, map, exp);
                checkSub(false, map, exp);
            }
        }
    }

    @SafeVarargs
    final void checkTail(boolean nested, SortedSet<K> target, K... content) {
        int n = content.length;

        assertEquals(n, target.tailSet(collection.item(0).value()).size()); // out of bound low
        assertEquals(0, target.tailSet(collection.item(9).value()).size()); // out of bound high
        checkRange(target, content);

        // tailSet includes its bound, so for content 3..7 and point 5 the view holds 5, 6 and 7.
        for (int i = 0; i < n; i++) {
            K point = content[i];
            K[] exp = ArrayUtils.tail(content, point, collection.comparator());

            SortedSet<K> map = target.tailSet(point);

            assertEquals(exp.length, map.size());

            if (nested) {
                checkHead(false, map, exp);
                checkTail(false, map, exp);
                checkSub(false, map, exp);
            }
        }
    }

    /**
     * Eleven fixed ranges run against the same content; with content 3..7, item(6) to item(6) must
     * give an empty view, and item(0) to item(9) all five elements.
     */
    @SafeVarargs
    final void checkSub(boolean nested, SortedSet<K> target, K... content) {
        // one side in bound, other side out of bound
        checkSub(nested, target, collection.item(3), collection.item(9), content);
        checkSub(nested, target, collection.item(5), collection.item(9), content);
        checkSub(nested, target, collection.item(3), collection.item(7), content);

        // both sides in bound
        checkSub(nested, target, collection.item(3), collection.item(6), content);
        checkSub(nested, target, collection.item(4), collection.item(6), content);
        checkSub(nested, target, collection.item(5), collection.item(6), content);
        checkSub(nested, target, collection.item(6), collection.item(7), content);
        checkSub(nested, target, collection.item(6), collection.item(6), content);

        // low side out of bound
        checkSub(nested, target, collection.item(0), collection.item(3), content);
        checkSub(nested, target, collection.item(0), collection.item(5), content);
        checkSub(nested, target, collection.item(0), collection.item(9), content);
    }

    /**
     * checkRange also covers an empty slice, where it expects first and last to throw.
     */
    private void checkSub(boolean nested, SortedSet<K> target, TCollection.TItem<K> begin, TCollection.TItem<K> end, K[] content) {
        K[] exp = ArrayUtils.slice(content, begin.value(), end.value(), collection.comparator());

        SortedSet<K> map = target.subSet(begin.value(), end.value());

        assertEquals(exp.length, map.size());
        checkRange(map, exp);

        if (nested) {
            checkHead(false, map, exp);
            checkTail(false, map, exp);
            checkSub(false, map, exp);
        }
    }

    private <V> void checkRange(SortedSet<K> target, K[] content) {
        if (content.length > 0) {
            assertEquals(content[0], target.first());
            assertEquals(content[content.length - 1], target.last());
        } else {
            assertThrows(NoSuchElementException.class, () -> target.first());
            assertThrows(NoSuchElementException.class, () -> target.last());
        }
    }

    // putted entries should be in target map too
    @TestContract
    public void basicSub_Put(SortedSet<K> target) {
        // Index 5 is left out so the add below has a new in-range element; subSet(3, 7) then holds
        // 3, 4 and 6.
        collection.list(4, 7, 3, 6).into(target);

        SortedSet<K> map = target.subSet(collection.item(3).value(), collection.item(7).value());

        assertEquals(3, map.size());

        // The add must write through: the view grows from 3 to 4 and the parent from 4 to 5.
        assertTrue(map.add(collection.item(5).value()));
        assertTrue(map.contains(collection.item(5).value()));
        assertTrue(target.contains(collection.item(5).value()));

        assertEquals(4, map.size());
        assertEquals(5, target.size());

        // A duplicate add returns false and leaves both sizes unchanged.
        assertFalse(map.add(collection.item(6).value()));
        assertEquals(4, map.size());
        assertEquals(5, target.size());
        assertTrue(map.contains(collection.item(6).value()));
        assertTrue(target.contains(collection.item(6).value()));

        // Values above or below the view's range must be rejected with IllegalArgumentException,
        // not stored in the parent.
        assertThrows(IllegalArgumentException.class, () -> map.add(collection.item(20).value()));
        assertThrows(IllegalArgumentException.class, () -> map.add(collection.item(0).value()));
    }

    // clear just submap, leave parent intact
    @TestContract
    public void basicSubMap_Clear(SortedSet<K> target) {
        collection.list(4, 7, 5, 3, 6).into(target);

        // 6 is the exclusive bound, so the view covers only 4 and 5; clearing it must leave 3, 6
        // and 7 in the parent.
        SortedSet<K> map = target.subSet(collection.item(4).value(), collection.item(6).value());
        assertEquals(2, map.size());

        map.clear();

        assertEquals(0, map.size());
        assertTrue(map.isEmpty());
        assertEquals(3, target.size());
    }

    // removals through submap and parent are visible in both
    @TestContract
    public void basicSubMap_Remove(SortedSet<K> target) {
        collection.list(4, 7, 5, 3, 6).into(target);

        SortedSet<K> map = target.subSet(collection.item(4).value(), collection.item(7).value());
        assertEquals(5, target.size());
        assertEquals(3, map.size());

        // map remove outside bounds
        assertFalse(map.remove(collection.item(3).value()));
        // 7 is in the parent but is the view's exclusive bound, so the view must answer false; an
        // unrelated Object must also give false rather than throw.
        assertFalse(map.remove(collection.item(7).value()));
        assertFalse(map.remove(new Object()));

        // target remove in map bounds
        assertTrue(target.remove(collection.item(6).value()));
        // A removal through the parent must show in the view, which drops from 3 to 2.
        assertEquals(4, target.size());
        assertEquals(2, map.size());

        // map remove in bounds again
        assertTrue(map.remove(collection.item(4).value()));
        assertTrue(map.remove(collection.item(5).value()));
        // Only 3 and 7 remain, both outside the view.
        assertEquals(2, target.size());
        assertEquals(0, map.size());
        assertEquals(true, map.isEmpty());
    }

    @TestContract
    public void basicToString(SortedSet<K> target) {
        collection.list(2, 5, 1, 3, 4).into(target);
        // The expected form is ascending elements separated by a comma and space inside braces,
        // not the square brackets AbstractCollection produces.
        String expected = "{"
                + collection.item(1).value() + ", "
                + collection.item(2).value() + ", "
                + collection.item(3).value() + ", "
                + collection.item(4).value() + ", "
                + collection.item(5).value() + "}";
        assertEquals(expected, target.toString());
    }
}
