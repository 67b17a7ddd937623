/*
 * Contract tests for java.util.Map implementations, covering put, remove, get, the containment
 * checks, clear, equality, serialization and the entrySet, keySet and values views with their
 * iterators. Each contract method takes one of three inputs: a Map to fill (most of these start
 * from an empty map), a Function that builds a map from an array of item indexes, or a Supplier of
 * fresh maps. Keys and values come from the data resource. Two-argument calls such as item(1, 1)
 * give keys that the tests expect to differ from the key of item(1). Many tests fill or check the
 * map through the private assert helpers at the end, which pair each call's return value with the
 * size change it should cause. The only shared state is the two resource fields, and the tests
 * only read them.
 */
package net.aldadex.test.contracts.collection.maps;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItem;
import net.aldadex.test.data.TMapItems;

import static net.aldadex.assira.junit.NewAssert.assertEquality;
import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertSerializable;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;
import static net.aldadex.assira.junit.NewAssert.fail;

/**
 * Has no constructor or mutable state of its own, so every contract method depends only on its
 * argument and the two resource fields.
 */
public final class MapTester<K, V> {

    /**
     * Number of items basicPut inserts; that test expects exactly this many entries afterwards, so
     * the range it reads must hold this many distinct keys.
     */
    private static final int BASIC_PUT = 128;
    private static final int BASIC_PUT_REPLACE = 40;
    /**
     * Used by both put tests in this group. The plain variant expects the size to grow by this
     * count, while the _HC variant expects it to grow by twice this count, because it reads
     * urange.
     */
    private static final int BASIC_PUT_RANDOM = 220;

    /**
     * Map sizes for the removal tests. The items are removed in index order for the first constant
     * and in a shuffled order for the second.
     */
    private static final int BASIC_REMOVE_ALL = 97;
    private static final int BASIC_REMOVE_RANDOM = 273;

    /**
     * Supplies every key, value and entry used here. The field has no other assignment in this
     * class.
     */
    @TestResource(name = "map!")
    private TMap<K, V> data;
    /**
     * Value that get and assertNotContains expect for a key that is absent. The initializer gives
     * null, and the annotated resource may replace it, while remove on an absent key is still
     * expected to return null.
     */
    @TestResource(name = "map.default!")
    private V defaultValue = null;

    // --- Put

    @TestContract
    public void basicPut(Map<K, V> target) {
        for (TMapItem<K, V> item : data.range(BASIC_PUT)) {
            target.put(item.key(), item.value());
        }
        // The size must equal the number of puts exactly, so this fails if the target was not
        // empty or if any two keys in the range collide as equal.
        assertEquals(BASIC_PUT, target.size());
    }

    @TestContract
    public void basicPut_HC(Map<K, V> target) {
        // Reuses basicPut to insert 128 entries first, so this test also needs an empty target.
        basicPut(target);
        int prev = target.size();

        // The test expects both items of index 1001 to have keys that are distinct from each other
        // and from the first 128 keys.
        TMapItem<K, V> item1 = data.item(1001, 0);
        TMapItem<K, V> item2 = data.item(1001, 1);

        target.put(item1.key(), item1.value());
        assertEquals(prev + 1, target.size());

        // Putting the same key and value a second time must replace the mapping rather than add
        // one, so the size stays at prev + 1.
        target.put(item1.key(), item1.value());
        assertEquals(prev + 1, target.size());

        // A different key from the same index must add a new mapping, so prev + 2 shows the two
        // keys are kept apart.
        target.put(item2.key(), item2.value());
        assertEquals(prev + 2, target.size());
    }

    @TestContract
    public void basicPutReplace_HC(Map<K, V> target) {
        int prev = target.size();
        for (TMapItem<K, V> item : data.urange(0, BASIC_PUT_REPLACE)) {
            target.put(item.key(), item.value());
        }
        // With BASIC_PUT_REPLACE = 40, the size must grow by 80, so urange(0, 40) is expected to
        // yield 80 distinct keys.
        assertEquals(prev + BASIC_PUT_REPLACE * 2, target.size());
    }

    @TestContract
    public void basicPutReplace(Map<K, V> target) {
        int prev = target.size();
        for (TMapItem<K, V> item : data.range(BASIC_PUT_REPLACE)) {
            target.put(item.key(), item.value());
        }
        // Expects one new mapping per item in range(40), so none of those keys can already be in
        // the target.
        assertEquals(prev + BASIC_PUT_REPLACE, target.size());
    }

    @TestContract
    public void basicPutRandom_HC(Map<K, V> target) {
        int prev = target.size();
        for (TMapItem<K, V> item : data.urange(0, BASIC_PUT_RANDOM)) {
            target.put(item.key(), item.value());
        }
        // With BASIC_PUT_RANDOM = 220, this expects prev + 440 entries, which is two distinct keys
        // per index in the range.
        assertEquals(prev + BASIC_PUT_RANDOM * 2, target.size());
    }

    @TestContract
    public void basicPutRandom(Map<K, V> target) {
        int prev = target.size();
        for (TMapItem<K, V> item : data.range(0, BASIC_PUT_RANDOM)) {
            target.put(item.key(), item.value());
        }
        assertEquals(prev + BASIC_PUT_RANDOM, target.size());
    }

    // --- Remove

    @TestContract
    public void basicRemove_HC(Map<K, V> target) {
        // Fills the target with items 1, 2 and 3 before any removal, so the sizes in the removal
        // asserts start at 3.
        data.list(1, 2, 3).into(target);

        // item(1, 1) was never inserted, so its key must miss. Remove returns null and the size
        // stays 3, which shows a key from the same index is not confused with item(1).
        assertNotRemove(target, data.item(1, 1));
        assertRemove(target, data.item(1));
        assertRemove(target, data.item(2));
        assertRemove(target, data.item(3));

        assertEquals(0, target.size());

        // Removing an already-removed key from the empty map must return null and leave the size
        // at 0.
        assertNotRemove(target, data.item(3));
    }

    @TestContract
    public void basicRemove(Function<int[], Map<K, V>> f) {
        // The factory builds a map holding items 1, 2 and 3. Index 5 is not among them, so the
        // first removal must miss.
        Map<K, V> target = f.apply(new int[]{1, 2, 3});

        assertNotRemove(target, data.item(5));
        assertRemove(target, data.item(1));
        assertRemove(target, data.item(2));
        assertRemove(target, data.item(3));

        assertEquals(0, target.size());

        assertNotRemove(target, data.item(3));
    }

    @TestContract
    public void basicRemovePair(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3});

        assertNotRemove(target, data.item(5));
        // The two-argument Map.remove removes a mapping only when the key maps to the given value,
        // and it returns true only in that case.
        assertRemovePair(target, data.item(1).key(), data.item(1).value());
        // The value of item 41 is expected to differ from the value stored under item 2's key, so
        // this call must return false and keep the mapping.
        assertNotRemovePair(target, data.item(2).key(), data.item(41).value());
        // A plain Object can never equal a stored value, so this checks that the value comparison
        // rejects a foreign type without throwing.
        assertNotRemovePair(target, data.item(2).key(), new Object());
        assertRemovePair(target, data.item(2).key(), data.item(2).value());
        assertRemovePair(target, data.item(3).key(), data.item(3).value());

        assertEquals(0, target.size());

        // After the map is emptied, a pair removal fails whether or not the value matches what the
        // key used to hold, as the next line also checks.
        assertNotRemovePair(target, data.item(3).key(), data.item(9).value());
        assertNotRemovePair(target, data.item(3).key(), data.item(3).value());
    }

    @TestContract
    public void basicRemoveAll(Function<int[], Map<K, V>> f) {
        TMapItems<K, V> items = data.range(0, BASIC_REMOVE_ALL);
        // items.indexes() passes the same 97 indexes to the factory, so the map holds exactly the
        // items that the loop then removes.
        Map<K, V> target = f.apply(items.indexes());

        assertEquals(BASIC_REMOVE_ALL, target.size());

        for (int i = 0; i < BASIC_REMOVE_ALL; i++) {
            // Each removal must return the stored value, and the size must drop by one. For
            // example, after i = 0 the size is 96, and after i = 96 it is 0.
            assertEquals(items.at(i).value(), target.remove(items.at(i).key()));
            assertEquals(BASIC_REMOVE_ALL - i - 1, target.size());
        }

        assertEquals(0, target.size());
    }

    @TestContract
    public void basicRemoveRandom(Function<int[], Map<K, V>> f) {
        TMapItems<K, V> items = data.range(0, BASIC_REMOVE_RANDOM);
        Map<K, V> target = f.apply(items.indexes());

        assertEquals(BASIC_REMOVE_RANDOM, target.size());

        // Shuffles the items with a fixed seed so the removal order differs from insertion order,
        // which exercises removal from arbitrary positions in the map.
        items.shuffle(777);

        for (int i = 0; i < BASIC_REMOVE_RANDOM; i++) {
            assertEquals(items.at(i).value(), target.remove(items.at(i).key()));
            assertEquals(BASIC_REMOVE_RANDOM - i - 1, target.size());
        }

        assertEquals(0, target.size());
    }

    // --- Get

    @TestContract
    public void basicGet_HC(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3});
        assertEquals(3, target.size());

        // item(1, 1) is not in the map, so get must return the configured default value rather
        // than item 1's value.
        assertEquals(defaultValue, target.get(data.item(1, 1).key()));
        assertEquals(data.item(1).value(), target.get(data.item(1).key()));
        assertEquals(data.item(2).value(), target.get(data.item(2).key()));
        assertEquals(data.item(3).value(), target.get(data.item(3).key()));
    }

    @TestContract
    public void basicGet(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 4});
        assertEquals(4, target.size());

        // Index 5 is outside {1, 2, 3, 4}, so this lookup must fall back to defaultValue.
        assertEquals(defaultValue, target.get(data.item(5).key()));
        assertEquals(data.item(1).value(), target.get(data.item(1).key()));
        assertEquals(data.item(2).value(), target.get(data.item(2).key()));
        assertEquals(data.item(3).value(), target.get(data.item(3).key()));
        assertEquals(data.item(4).value(), target.get(data.item(4).key()));
    }

    @TestContract
    public void randomGet(Function<int[], Map<K, V>> f) {
        // Picks 500 distinct indexes from [100000, 200000). They are sorted ascending and come
        // from a fixed seed, so the map always holds the same sparse keys and its size must equal
        // 500.
        int[] points = uniqueInts(new Random(17), 500, 100000, 200000);
        Map<K, V> target = f.apply(points);
        assertEquals(points.length, target.size());

        for (int p : points) {
            assertEquals(data.item(p).value(), target.get(data.item(p).key()));
        }
    }

    /**
     * Selection sampling: it walks every position in [begin, end) once and keeps position i with
     * probability (still needed) / (positions left). The output is therefore ascending and holds
     * no duplicates. The only caller keeps count at most end - begin.
     */
    private static int[] uniqueInts(Random rng, int count, int begin, int end) {
        int n = end - begin;
        int[] result = new int[count];

        int ri = 0;
        for (int i = 0; i < n; i++) {
            // The remainder lies in [0, n - i), so it is below count with chance count / (n - i).
            // Example with count = 2, begin = 10, end = 14: at i = 0 a draw below 2 keeps 10.
            // Suppose 11 and 12 are then skipped; at i = 3 the range is [0, 1) and 0 < 1, so 13 is
            // kept. Once the positions left equal the count still needed, every remaining position
            // is taken, which fills all count slots.
            if (Long.remainderUnsigned(rng.nextLong(), n - i) < count) {
                result[ri++] = begin + i;
                count--;
            }
        }

        return result;
    }

    // --- Contains

    @TestContract
    public void logicRemove_HC(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3});

        // Removing an absent key must return null even if defaultValue is something else, and it
        // must leave all three mappings in place.
        assertEquals(null, target.remove(data.item(1, 1).key()));
        assertEquals(3, target.size());

        assertContains(target, data.item(1));
        assertRemove(target, data.item(1));
        assertNotContains(target, data.item(1));

        assertContains(target, data.item(2));
        assertRemove(target, data.item(2));
        assertNotContains(target, data.item(2));

        assertContains(target, data.item(3));
        assertRemove(target, data.item(3));
        assertNotContains(target, data.item(3));

    }

    @TestContract
    public void logicRemove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3});

        // Index 5 is not in the map, so this removal must return null and keep the size at 3.
        assertEquals(null, target.remove(data.item(5).key()));
        assertEquals(3, target.size());

        assertContains(target, data.item(1));
        assertRemove(target, data.item(1));
        assertNotContains(target, data.item(1));

        assertContains(target, data.item(2));
        assertRemove(target, data.item(2));
        assertNotContains(target, data.item(2));

        assertContains(target, data.item(3));
        assertRemove(target, data.item(3));
        assertNotContains(target, data.item(3));
    }

    @TestContract
    public void basicContains_HC(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2});
        assertEquals(true, target.containsValue(data.item(1).value()));
        assertEquals(true, target.containsValue(data.item(2).value()));
        // Checks that containsValue compares values and does not match by index: the value of
        // item(1, 1) is expected to differ from the values of items 1 and 2.
        assertEquals(false, target.containsValue(data.item(1, 1).value()));
        assertEquals(false, target.containsValue(data.item(3).value()));
    }

    @TestContract
    public void basicContains(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2});
        assertEquals(true, target.containsValue(data.item(1).value()));
        assertEquals(true, target.containsValue(data.item(2).value()));
        assertEquals(false, target.containsValue(data.item(3).value()));
    }

    // --- Others

    @TestContract
    public void basicClear(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3});
        // assertSize checks the map's size and the sizes of its three views together, so a view
        // that holds a stale count fails here.
        assertSize(3, target);
        assertEquals(false, target.isEmpty());

        target.clear();
        assertSize(0, target);
        assertEquals(true, target.isEmpty());

        // A second clear on an empty map must be a no-op and must not throw.
        target.clear();
        assertSize(0, target);
        assertEquals(true, target.isEmpty());
    }

    @TestContract
    public void basicClear_HC(Map<K, V> target) {
        assertEquals(0, target.size());

        // The builder chains three items, one of which is item(1, 1), whose key is expected to
        // differ from item 1's key, so the map must end up with three entries.
        data.list().item(1).item(1, 1).item(2).into(target);
        assertSize(3, target);
        assertEquals(false, target.isEmpty());

        target.clear();
        assertSize(0, target);
        assertEquals(true, target.isEmpty());

        target.clear();
        assertSize(0, target);
        assertEquals(true, target.isEmpty());
    }

    // --- EntrySet

    @TestContract
    public void basicEntrySet_Contains_HC(Map<K, V> target) {
        // The view is taken while the map is still empty and is reused after the puts below, so it
        // must reflect later changes to the map.
        Set<Entry<K, V>> set = target.entrySet();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        // The set obtained before insertion now reports all 4 mappings.
        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).entry()));
        assertEquals(true, set.contains(data.item(1, 1).entry()));
        assertEquals(true, set.contains(data.item(2).entry()));
        assertEquals(true, set.contains(data.item(3).entry()));
        assertEquals(false, set.contains(data.item(4).entry()));
        // contains with an object that is not a Map.Entry must return false rather than throw.
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicEntrySet_Contains(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<Entry<K, V>> set = target.entrySet();

        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).entry()));
        assertEquals(true, set.contains(data.item(2).entry()));
        assertEquals(true, set.contains(data.item(3).entry()));
        assertEquals(true, set.contains(data.item(5).entry()));
        assertEquals(false, set.contains(data.item(4).entry()));
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicEntrySet_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 7});

        Set<Entry<K, V>> set = target.entrySet();

        // The entry built by entry(5) for item 1 is expected not to equal the stored mapping. The
        // call must return false, and the next line shows the mapping is still there.
        assertEquals(false, set.remove(data.item(1).entry(5)));
        assertEquals(true, set.remove(data.item(1).entry()));

        assertEquals(false, set.remove(data.item(4).entry()));
        // Removing an object that is not an entry must return false and leave the map unchanged.
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).entry()));
        assertEquals(true, set.contains(data.item(2).entry()));
        assertEquals(true, set.contains(data.item(3).entry()));
        assertEquals(true, set.contains(data.item(7).entry()));
    }

    @TestContract
    public void basicEntrySet_Remove_HC(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(false, set.remove(data.item(1).entry(5)));
        assertEquals(true, set.remove(data.item(1).entry()));

        assertEquals(false, set.remove(data.item(4).entry()));
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).entry()));
        // Only the entry for item 1's key was removed, so item(1, 1) must still be present with
        // its own value.
        assertEquals(true, set.contains(data.item(1, 1).entry()));
        assertEquals(true, set.contains(data.item(2).entry()));
        assertEquals(true, set.contains(data.item(3).entry()));
    }

    @TestContract
    public void basicEntrySet_Iterator_HC(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(4, set.size());

        // The iterator must yield only entries whose value matches what get returns for the same
        // key.
        Iterator<Entry<K, V>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            assertEquals(target.get(entry.getKey()), entry.getValue());
        }

        // After hasNext returns false, next must throw NoSuchElementException, as the Iterator
        // contract requires.
        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicEntrySet_Iterator(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<Entry<K, V>> set = target.entrySet();

        assertEquals(4, set.size());

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            assertEquals(target.get(entry.getKey()), entry.getValue());
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicEntrySet_Iterator_SetValue_HC(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();
        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        K k1 = data.item(1).key();
        K k2 = data.item(2).key();
        // The values of items 101 and 102 serve as replacement values for the mappings of keys 1
        // and 2.
        V v1 = data.item(101).value();
        V v2 = data.item(102).value();

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            if (k1.equals(entry.getKey())) {
                // setValue on an entry from the iterator must write through to the map, as the
                // assertContains checks after the loop confirm.
                entry.setValue(v1);
            }
            if (k2.equals(entry.getKey())) {
                entry.setValue(v2);
            }
        }

        // Only the two keys that were changed carry the new values; the other mappings must keep
        // theirs.
        assertContains(target, data.item(1).key(), v1);
        assertContains(target, data.item(2).key(), v2);
        assertContains(target, data.item(1, 1));
        assertContains(target, data.item(3));

    }

    @TestContract
    public void basicEntrySet_Iterator_SetValue(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();
        assertEquals(0, set.size());

        data.list(1, 2, 3, 5).into(target);

        K k1 = data.item(1).key();
        K k2 = data.item(2).key();
        V v1 = data.item(101).value();
        V v2 = data.item(102).value();

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            if (k1.equals(entry.getKey())) {
                entry.setValue(v1);
            }
            if (k2.equals(entry.getKey())) {
                entry.setValue(v2);
            }
        }

        assertContains(target, data.item(1).key(), v1);
        assertContains(target, data.item(2).key(), v2);
        assertContains(target, data.item(5));
        assertContains(target, data.item(3));

    }

    @TestContract
    public void basicEntrySet_Iterator_Remove_HC(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();
        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        K k1 = data.item(1).key();
        K k2 = data.item(2).key();

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            K key = entry.getKey();

            if (k1.equals(key)) {
                // Removes the current entry through the iterator; this must be the only way the
                // loop changes the map.
                iterator.remove();
            }

            if (k2.equals(key)) {
                iterator.remove();
                // A second remove without a next call in between must throw IllegalStateException,
                // and the first removal must stay in effect.
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        // Two of the four entries were removed, so 2 must remain.
        assertEquals(2, target.size());

        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(1, 1));
        assertContains(target, data.item(3));

        // Clearing the entry set view must empty the map behind it.
        set.clear();
        assertEquals(0, target.size());
    }

    @TestContract
    public void basicEntrySet_Iterator_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<Entry<K, V>> set = target.entrySet();
        K k1 = data.item(1).key();
        K k2 = data.item(2).key();

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            K key = entry.getKey();

            if (k1.equals(key)) {
                iterator.remove();
            }

            if (k2.equals(key)) {
                iterator.remove();
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());

        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(3));
        assertContains(target, data.item(5));

        set.clear();
        assertEquals(0, target.size());

    }

    @TestContract
    public void basicEntrySet_Iterator_RemoveAll__HC(Map<K, V> target) {
        Set<Entry<K, V>> set = target.entrySet();
        assertEquals(0, set.size());

        // Inserts the 1024-item urange, then removes every entry by iterating, so the iterator
        // must keep working after each removal.
        data.urange(1024).into(target);

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            iterator.next();

            // Each next is followed by exactly one remove, so the map must be empty when hasNext
            // turns false.
            iterator.remove();

        }
        assertEquals(0, target.size());
    }

    @TestContract
    public void basicEntrySet_Iterator_RemoveAll(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(data.range(1024).indexes());
        Set<Entry<K, V>> set = target.entrySet();

        Iterator<Entry<K, V>> iterator = set.iterator();
        while (iterator.hasNext()) {
            iterator.next();

            iterator.remove();

        }
        assertEquals(0, target.size());
    }

    // --- Others 2

    @TestContract
    public void basicEquals_HC(Supplier<Map<K, V>> generator) {

        Map<K, V> map1 = generator.get();
        Map<K, V> map2 = generator.get();
        Map<K, V> map3 = generator.get();
        Map<K, V> map4 = generator.get();
        Map<K, V> map5 = generator.get();

        // map1 and map2 are built the same way. map3 uses item(5, 1) in place of item(5, 0), map4
        // leaves item 5 out, and map5 swaps item 2 for item 4.
        data.list().item(5, 0).item(2).item(3).into(map1);
        data.list().item(5, 0).item(2).item(3).into(map2);
        data.list().item(5, 1).item(2).item(3).into(map3);
        data.list().item(2).item(3).into(map4);
        data.list().item(5, 1).item(3).item(4).into(map5);

        // store the value of item (5, 0) under the key of item (5, 1)
        map3.put(data.item(5, 1).key(), data.item(5, 0).value());

        // The same pair map1 and map2 is checked against two different groups of maps: first with
        // map3 and map4, then with map3 and map5.
        assertEquality(map1, map2, map3, map4);
        assertEquality(map1, map2, map3, map5);
    }

    @TestContract
    public void basicEquals(Function<int[], Map<K, V>> f) {
        // The factory builds map1 and map2 from the same indexes, while map4 and map5 hold a
        // subset and a different set of items.
        Map<K, V> map1 = f.apply(new int[]{5, 2, 3});
        Map<K, V> map2 = f.apply(new int[]{5, 2, 3});
        Map<K, V> map4 = f.apply(new int[]{2, 3});
        Map<K, V> map5 = f.apply(new int[]{7, 3, 4});

        assertEquality(map1, map2, map4);
        assertEquality(map1, map2, map5);
    }

    @TestContract
    public void basicEquals_Entry_HC(Map<K, V> target) {
        // item(5) is listed twice, so the duplicate put must leave a single mapping for that key.
        data.list().item(5).item(5).item(5, 1).item(2).into(target);

        // Stores the value of item(5, 0) under the key of item(5, 1), so two keys in the map can
        // hold the same value.
        target.put(data.item(5, 1).key(), data.item(5, 0).value());

        // The same key is looked up twice, which gives two entry references for one mapping,
        // checked together with entries for other keys.
        assertEquality(findEntry(target, data.item(5).key()),
                findEntry(target, data.item(5).key()),
                findEntry(target, data.item(5, 1).key()),
                findEntry(target, data.item(2).key())
        );
    }

    @TestContract
    public void basicEquals_Entry(Function<int[], Map<K, V>> f) {
        // Index 5 appears twice in the input array, so the factory must collapse it into a single
        // mapping.
        Map<K, V> target = f.apply(new int[]{5, 5, 6, 2});

        Map.Entry<K, V> m1 = findEntry(target, data.item(5).key());
        Map.Entry<K, V> m2 = findEntry(target, data.item(5).key());
        Map.Entry<K, V> m3 = findEntry(target, data.item(2).key());

        Map.Entry<K, V> e1 = data.item(5).entry();
        Map.Entry<K, V> e2 = data.item(5).entry();
        Map.Entry<K, V> e3 = data.item(2).entry();

        assertEquality(m1, m2, m3);
        
        assertTrue(m1.equals(m1));
        assertTrue(m1.equals(m2));
        
        // A stored entry must equal an entry built separately with the same key and value, so
        // entry equality depends on content and not on the entry's class.
        assertTrue(m1.equals(e1));
        assertTrue(m1.equals(e2));

        assertFalse(m1.equals(m3));
        assertFalse(m1.equals(e3));
        // Comparing with an object of another type must return false rather than throw.
        assertFalse(m1.equals("qq"));

    }

    /**
     * Scans the entry set linearly and returns the first entry whose key equals the given key. The
     * key must not be null, because equals is called on it.
     */
    private Map.Entry<K, V> findEntry(Map<K, V> target, K key) {
        for (Entry<K, V> e : target.entrySet()) {
            if (key.equals(e.getKey())) {
                return e;
            }
        }
        // The null return after fail is reached only if fail returns normally.
        fail("MEntry not found: " + key);
        return null;
    }

    @TestContract
    public void basicSerializable_HC(Map<K, V> target) {
        data.list().item(1).item(1, 1).item(2).item(3).into(target);
        // Four mappings are present before the check, one of them under item(1, 1)'s key.
        assertSerializable(target);
    }

    @TestContract
    public void basicSerializable(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 4});
        assertSerializable(target);
    }

    // --- KeySet

    @TestContract
    public void basicKeySet_Contains_HC(Map<K, V> target) {
        Set<K> set = target.keySet();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).key()));
        assertEquals(true, set.contains(data.item(1, 1).key()));
        assertEquals(true, set.contains(data.item(2).key()));
        assertEquals(true, set.contains(data.item(3).key()));
        assertEquals(false, set.contains(data.item(5).key()));
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicKeySet_Contains(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<K> set = target.keySet();

        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).key()));
        assertEquals(true, set.contains(data.item(2).key()));
        assertEquals(true, set.contains(data.item(3).key()));
        assertEquals(true, set.contains(data.item(5).key()));
        assertEquals(false, set.contains(data.item(6).key()));
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicKeySet_Remove_HC(Map<K, V> target) {
        Set<K> set = target.keySet();

        // Runs the whole entry-set contains test on the same target, so the map holds items 1, (1,
        // 1), 2 and 3 afterwards. The test therefore needs an empty target.
        basicEntrySet_Contains_HC(target);

        // Removing a key through the key set must remove its mapping and return true.
        assertEquals(true, set.remove(data.item(1).key()));

        assertEquals(false, set.remove(data.item(4).key()));
        // A foreign object must be rejected with false, just as an absent key is.
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).key()));
        assertEquals(true, set.contains(data.item(1, 1).key()));
        assertEquals(true, set.contains(data.item(2).key()));
        assertEquals(true, set.contains(data.item(3).key()));
    }

    @TestContract
    public void basicKeySet_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<K> set = target.keySet();

        assertEquals(true, set.remove(data.item(1).key()));

        assertEquals(false, set.remove(data.item(4).key()));
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).key()));
        assertEquals(true, set.contains(data.item(5).key()));
        assertEquals(true, set.contains(data.item(2).key()));
        assertEquals(true, set.contains(data.item(3).key()));
    }

    @TestContract
    public void basicKeySet_Iterator_HC(Map<K, V> target) {
        Set<K> set = target.keySet();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(4, set.size());

        Iterator<K> iterator = set.iterator();

        while (iterator.hasNext()) {
            K key = iterator.next();
            // Every key that the iterator yields must be a key of the map.
            assertEquals(true, target.containsKey(key));
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicKeySet_Iterator(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});

        Set<K> set = target.keySet();
        assertEquals(4, set.size());

        Iterator<K> iterator = set.iterator();
        while (iterator.hasNext()) {
            K key = iterator.next();
            assertEquals(true, target.containsKey(key));
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicKeySet_Iterator_Remove_HC(Map<K, V> target) {
        Set<K> set = target.keySet();
        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        K k1 = data.item(1).key();
        K k2 = data.item(2).key();

        Iterator<K> iterator = set.iterator();
        while (iterator.hasNext()) {
            K key = iterator.next();

            if (k1.equals(key)) {
                iterator.remove();
            }

            if (k2.equals(key)) {
                iterator.remove();
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());

        // Removing through the key-set iterator must remove the whole mapping, so neither the key
        // nor a value may remain for items 1 and 2.
        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(1, 1));
        assertContains(target, data.item(3));

        set.clear();
        assertEquals(0, target.size());
    }

    @TestContract
    public void basicKeySet_Iterator_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Set<K> set = target.keySet();

        K k1 = data.item(1).key();
        K k2 = data.item(2).key();

        Iterator<K> iterator = set.iterator();
        while (iterator.hasNext()) {
            K key = iterator.next();

            if (k1.equals(key)) {
                iterator.remove();
            }

            if (k2.equals(key)) {
                iterator.remove();
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());

        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(5));
        assertContains(target, data.item(3));

        set.clear();
        assertEquals(0, target.size());
    }

    @TestContract
    public void randomKeySet_Iterator_Remove(Function<int[], Map<K, V>> f) {
        Random rand = new Random(777);
        // Runs 100 rounds with sizes from a seeded generator in [0, 1000), including possibly 0,
        // then the fixed sizes below, including 10000, which crosses larger growth thresholds.
        for (int i = 0; i < 100; i++) {
            randomKeySet_Iterator_Remove(f, rand.nextInt(1000));
        }

        randomKeySet_Iterator_Remove(f, 32);
        randomKeySet_Iterator_Remove(f, 128);
        randomKeySet_Iterator_Remove(f, 273);
        randomKeySet_Iterator_Remove(f, 1027);
        randomKeySet_Iterator_Remove(f, 10000);
    }

    /**
     * Runs 10 rounds. Each round iterates the key set, drops roughly half of the keys through the
     * iterator and mirrors every drop in a separate copy. After each round the live view and the
     * copy must agree.
     */
    private void randomKeySet_Iterator_Remove(Function<int[], Map<K, V>> f, int size) {
        Map<K, V> target = f.apply(data.range(size).indexes());
        Set<K> set = target.keySet();
        // An independent copy of the starting keys. It changes only through the keys.remove call
        // below, so it records what the view should still hold.
        Set<K> keys = new OpenSet<>(set);
        // Each call starts a new generator with seed 777, so every map size sees the same sequence
        // of remove decisions.
        Random rand = new Random(777);

        for (int i = 0; i < 10; i++) {

            Iterator<K> iterator = set.iterator();
            while (iterator.hasNext()) {
                K key = iterator.next();

                if (rand.nextBoolean()) {
                    iterator.remove();
                    keys.remove(key);
                }
            }

            assertEquals(keys.size(), set.size());
            // Sizes are compared separately on the previous line, because assertContentEquals
            // checks only mutual containment.
            assertContentEquals(keys, set);
        }
    }

    // --- Values

    @TestContract
    public void basicValues_Contains_HC(Map<K, V> target) {
        // The values view is taken while the map is empty, and it must show the 4 values added
        // afterwards.
        Collection<V> set = target.values();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).value()));
        assertEquals(true, set.contains(data.item(1, 1).value()));
        assertEquals(true, set.contains(data.item(2).value()));
        assertEquals(true, set.contains(data.item(3).value()));
        assertEquals(false, set.contains(data.item(4).value()));
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicValues_Contains(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Collection<V> set = target.values();

        assertEquals(4, set.size());

        assertEquals(true, set.contains(data.item(1).value()));
        assertEquals(true, set.contains(data.item(2).value()));
        assertEquals(true, set.contains(data.item(3).value()));
        assertEquals(true, set.contains(data.item(5).value()));
        assertEquals(false, set.contains(data.item(4).value()));
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicValues_Remove_HC(Map<K, V> target) {
        Collection<V> set = target.values();

        // Fills the target through basicValues_Contains_HC, which also needs the target to start
        // empty.
        basicValues_Contains_HC(target);

        // Removing through the values view removes a mapping that holds this value; the mappings
        // under the other keys must remain.
        assertEquals(true, set.remove(data.item(1).value()));

        assertEquals(false, set.remove(data.item(4).value()));
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).value()));
        assertEquals(true, set.contains(data.item(1, 1).value()));
        assertEquals(true, set.contains(data.item(2).value()));
        assertEquals(true, set.contains(data.item(3).value()));
    }

    @TestContract
    public void basicValues_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Collection<V> set = target.values();

        assertEquals(true, set.remove(data.item(1).value()));

        assertEquals(false, set.remove(data.item(4).value()));
        assertEquals(false, set.remove(new Object()));

        assertEquals(false, set.contains(data.item(1).value()));
        assertEquals(true, set.contains(data.item(5).value()));
        assertEquals(true, set.contains(data.item(2).value()));
        assertEquals(true, set.contains(data.item(3).value()));
    }

    @TestContract
    public void basicValues_Iterator_HC(Map<K, V> target) {
        Collection<V> set = target.values();

        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        assertEquals(4, set.size());

        Iterator<V> iterator = set.iterator();

        while (iterator.hasNext()) {
            V var = iterator.next();
            assertEquals(true, target.containsValue(var));
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicValues_Iterator(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Collection<V> set = target.values();
        assertEquals(4, set.size());

        Iterator<V> iterator = set.iterator();

        while (iterator.hasNext()) {
            V var = iterator.next();
            assertEquals(true, target.containsValue(var));
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicValues_Iterator_Remove_HC(Map<K, V> target) {
        Collection<V> set = target.values();
        assertEquals(0, set.size());

        data.list().item(1).item(1, 1).item(2).item(3).into(target);

        Iterator<V> iterator = set.iterator();
        while (iterator.hasNext()) {
            V var = iterator.next();

            // Matches by value rather than by key, which needs non-null values, because equals is
            // called on each value the iterator returns.
            if (var.equals(data.item(1).value())) {
                iterator.remove();
            }

            if (var.equals(data.item(2).value())) {
                iterator.remove();
                // After the removal, a repeated remove call must throw IllegalStateException, just
                // as the key-set and entry-set iterators must.
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());

        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(1, 1));
        assertContains(target, data.item(3));

        set.clear();
        assertEquals(0, target.size());
    }

    @TestContract
    public void basicValues_Iterator_Remove(Function<int[], Map<K, V>> f) {
        Map<K, V> target = f.apply(new int[]{1, 2, 3, 5});
        Collection<V> set = target.values();

        Iterator<V> iterator = set.iterator();
        while (iterator.hasNext()) {
            V var = iterator.next();

            if (var.equals(data.item(1).value())) {
                iterator.remove();
            }

            if (var.equals(data.item(2).value())) {
                iterator.remove();
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());

        assertNotContains(target, data.item(1));
        assertNotContains(target, data.item(2));
        assertContains(target, data.item(3));
        assertContains(target, data.item(5));

        set.clear();
        assertEquals(0, target.size());
    }

    // --- Asserts

    private void assertRemove(Map<K, V> target, TMapItem<K, V> item) {
        // Records the size first, so the check after the removal shows exactly one mapping went
        // away.
        int size = target.size();
        assertEquals(item.value(), target.remove(item.key()));
        assertEquals(size - 1, target.size());
    }

    private void assertNotRemove(Map<K, V> target, TMapItem<K, V> item) {
        final int size = target.size();
        // A miss must return null and must not change the size.
        assertEquals(null, target.remove(item.key()));
        assertEquals(size, target.size());
    }

    private void assertRemovePair(Map<K, V> target, K key, Object value) {
        final int size = target.size();
        // The two-argument remove must return true and shrink the map by one; the next helper
        // checks the opposite case.
        assertTrue(target.remove(key, value));
        assertEquals(size - 1, target.size());
    }

    private void assertNotRemovePair(Map<K, V> target, K key, Object value) {
        final int size = target.size();
        // A failed pair removal must return false and leave the size unchanged.
        assertFalse(target.remove(key, value));
        assertEquals(size, target.size());
    }

    private void assertContains(Map<K, V> target, K key, V value) {
        // Checks both containsKey and get, so a mapping that get finds while containsKey misses
        // it, or the reverse, fails.
        assertEquals(true, target.containsKey(key));
        assertEquals(value, target.get(key));
    }

    private void assertContains(Map<K, V> target, TMapItem<K, V> item) {
        assertContains(target, item.key(), item.value());
    }

    private void assertNotContains(Map<K, V> target, TMapItem<K, V> entry) {
        assertEquals(false, target.containsKey(entry.key()));
        // An absent key must also read back as the configured default value, not only fail
        // containsKey.
        assertEquals(defaultValue, target.get(entry.key()));
    }

    private void assertSize(int size, Map<K, V> target) {
        // Checks the map and its three views against the same count, so a view whose size drifts
        // from the map fails here.
        assertEquals(size, target.size());
        assertEquals(size, target.entrySet().size());
        assertEquals(size, target.keySet().size());
        assertEquals(size, target.values().size());
    }

    private static <Q> void assertContentEquals(Collection<Q> a, Collection<Q> b) {
        // Each collection must contain every element of the other. Duplicate counts are not
        // compared, so callers check sizes separately.
        assertTrue("assertContentEquals", a.containsAll(b) && b.containsAll(a));
    }
}
