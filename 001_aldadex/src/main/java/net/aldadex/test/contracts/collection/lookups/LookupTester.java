/*
 * Checks that a Lookup implementation behaves as a map from keys to ints. It covers put,
 * removeInt, getInt, containsKey, containsValue, default return values, the fast entry set and the
 * values view with their iterators. Each @TestContract method gets one of three things: a ready
 * lookup, a Supplier of fresh lookups, or a factory that takes item indexes. It then drives that
 * lookup with keys and int values from the injected TMap. The _HC variants add items made by
 * map.item(i, j) with a second argument and expect them to be keys separate from map.item(i).
 * Private helpers at the end check size and default-value behaviour after each remove or lookup.
 */
package net.aldadex.test.contracts.collection.lookups;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.lookups.Lookup.LookupEntry;
import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItem;

/**
 * Holds no state except the injected fixtures and constants, so each contract depends only on the
 * lookup or factory it is given.
 */
public final class LookupTester<K> {

    /**
     * Source of test keys and values. Every size assertion in this class assumes that distinct
     * indexes, and distinct second arguments to item, give distinct keys.
     */
    @TestResource(name = "map!")
    private TMap<K, Integer> map;
    
    /**
     * The default return value a lookup must report before defaultReturnValue is ever called on
     * it. Only basicGet and basicGet_HC compare against it, on lookups they never reconfigure.
     */
    @TestResource(name = "lookup.default!")
    private int defaultValue = 0;

    /**
     * Installed with defaultReturnValue before misses are checked, so getInt and removeInt on
     * absent keys must return it. The helpers read the current default back from the lookup rather
     * than using this constant.
     */
    private static final int DEFAULT = -4;

    /**
     * Item counts for the bulk contracts, each also the exact size change asserted. For example,
     * basicPut must grow the lookup by 128.
     */
    private static final int BASIC_PUT_MANY = 128;
    
    private static final int BASIC_PUT_REPLACE = 40;
    
    private static final int BASIC_PUT_RANDOM = 220;

    /**
     * basicRemoveAll starts from 97 entries and expects sizes 96, 95, and so on down to 0, one per
     * removal.
     */
    private static final int BASIC_REMOVE_ALL = 97;
    
    private static final int BASIC_REMOVE_RANDOM = 273;
    
    @TestContract
    public void basicPut(Lookup<K> target) {
        // The size is captured first because the lookup may already hold entries, so only the
        // growth is asserted.
        int prev = target.size();

        for (var item: map.range(0, BASIC_PUT_MANY)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + BASIC_PUT_MANY, target.size());
    }

    @TestContract
    public void basicPut_HC(Lookup<K> target) {
        // Same bulk put as basicPut. The lookup then goes on to logicPut_HC with 128 extra entries
        // already present.
        int prev = target.size();

        for (var item: map.range(0, BASIC_PUT_MANY)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + BASIC_PUT_MANY, target.size());
        
        // The item(1001, 0)/item(1001, 1) pair must still be added as two new keys on this now
        // non-empty lookup.
        logicPut_HC(target);
    }

    @TestContract
    public void logicPut(Lookup<K> target) {
        int prev = target.size();

        // Indexes 1002 and 1003 lie outside every range used in this class.
        var item1 = map.item(1002);
        var item2 = map.item(1003);
        
        target.put(item1.key(), item1.valueInt());        
        assertEquals(prev + 1, target.size());
        
        // duplicate
        target.put(item1.key(), item1.valueInt());        
        // The size must stay at prev + 1, so a repeated key replaces its value instead of adding a
        // second entry.
        assertEquals(prev + 1, target.size());
         
        target.put(item2.key(), item2.valueInt());
        assertEquals(prev + 2, target.size());
    }

    @TestContract
    public void logicPut_HC(Lookup<K> target) {
        int prev = target.size();

        // Both items come from index 1001 and differ only in the second argument. The lookup must
        // treat them as different keys, so after three puts the size is prev + 2.
        var item1 = map.item(1001, 0);
        var item2 = map.item(1001, 1);
        
        target.put(item1.key(), item1.valueInt());        
        assertEquals(prev + 1, target.size());
        
        // duplicate
        target.put(item1.key(), item1.valueInt());        
        assertEquals(prev + 1, target.size());
         
        target.put(item2.key(), item2.valueInt());
        assertEquals(prev + 2, target.size());
    }

    @TestContract
    public void basicPutReplace(Lookup<K> target) {
        int prev = target.size();

        // All 40 keys are distinct, so inserting them in shuffled order must still add exactly 40
        // entries.
        for (var item: map.range(0, BASIC_PUT_REPLACE).shuffle(777)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + BASIC_PUT_REPLACE, target.size());
    }

    @TestContract
    public void basicPutReplace_HC(Lookup<K> target) {
        int prev = target.size();

        // The assertion below requires urange(0, 40) to yield 2 * 40 = 80 distinct new keys.
        for (var item: map.urange(0, BASIC_PUT_REPLACE)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + 2 * BASIC_PUT_REPLACE, target.size());
    }

    @TestContract
    public void basicPutRandom(Lookup<K> target) {
        int prev = target.size();

        for (var item: map.range(0, BASIC_PUT_RANDOM).shuffle(666)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + BASIC_PUT_RANDOM, target.size());
    }

    @TestContract
    public void basicPutRandom_HC(Lookup<K> target) {
        int prev = target.size();

        // As with basicPutReplace_HC: urange(0, 220) must produce 440 distinct new keys.
        for (var item: map.urange(0, BASIC_PUT_RANDOM)) {
            target.put(item.key(), item.valueInt());
        }

        assertEquals(prev + 2 * BASIC_PUT_RANDOM, target.size());
    }

    @TestContract
    public void basicRemove(Function<int[], Lookup<K>> f) {
        // The factory must return a lookup holding map.item(1), (2) and (3). Index 7 is not among
        // them, so removing it must return the default and leave the size at 3.
        var target = f.apply(new int[]{1, 2, 3});
        target.defaultReturnValue(DEFAULT);

        assertNotRemove(target, map.item(7));

        assertRemove(target, map.item(1));
        assertRemove(target, map.item(2));
        assertRemove(target, map.item(3));

        assertEquals(0, target.size());

        // Removing an already removed key must again return the default and leave the now empty
        // lookup unchanged.
        assertNotRemove(target, map.item(3));
    }

    @TestContract
    public void basicRemove_HC(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 2, 3});
        target.defaultReturnValue(DEFAULT);

        // item(1, 1) is absent even though item(1) is present, so its removal must miss and leave
        // all three entries.
        assertNotRemove(target, map.item(1, 1));

        assertRemove(target, map.item(1));
        assertRemove(target, map.item(2));
        assertRemove(target, map.item(3));

        assertEquals(0, target.size());

        assertNotRemove(target, map.item(3));
    }


    @TestContract
    public void basicRemoveAll(Function<int[], Lookup<K>> f) {
        var items = map.range(0, BASIC_REMOVE_ALL);
        var target = f.apply(items.indexes());

        assertEquals(BASIC_REMOVE_ALL, target.size());

        for (int i = 0; i < BASIC_REMOVE_ALL; i++) {
            // Each removeInt must return the value stored for that key and shrink the size by one.
            // For example, at i = 0 the expected size is 97 - 0 - 1 = 96.
            assertEquals(items.at(i).valueInt(), target.removeInt(items.at(i).key()));
            assertEquals(BASIC_REMOVE_ALL - i - 1, target.size());
        }

        assertEquals(0, target.size());
    }

    @TestContract
    public void basicRemoveRandom(Function<int[], Lookup<K>> f) {
        var items = map.range(0, BASIC_REMOVE_RANDOM);
        var target = f.apply(items.indexes());

        assertEquals(BASIC_REMOVE_RANDOM, target.size());

        // Removal follows items.at(i) after this call. Each step must still return the stored
        // value and lower the size by one, reaching 0 after 273 removals.
        items.shuffle(777L);
        
        for (int i = 0; i < BASIC_REMOVE_RANDOM; i++) {
            assertEquals(items.at(i).valueInt(), target.removeInt(items.at(i).key()));
            assertEquals(BASIC_REMOVE_RANDOM - i - 1, target.size());
        }

        assertEquals(0, target.size());
    }

    @TestContract
    public void basicGet(Function<int[], Lookup<K>> f) {
        // An empty lookup must return the installed default for any key.
        var target0 = f.apply(new int[]{});
        
        target0.defaultReturnValue(DEFAULT);
        
        assertEquals(DEFAULT, target0.getInt(map.item(1).key()));
        
        var target1 = f.apply(new int[]{1, 2, 3});
        assertEquals(3, target1.size());
        
        target1.defaultReturnValue(DEFAULT);
        
        assertEquals(DEFAULT, target1.getInt(map.item(7).key()));
        
        assertEquals(map.item(1).valueInt(), target1.getInt(map.item(1).key()));
        assertEquals(map.item(2).valueInt(), target1.getInt(map.item(2).key()));
        assertEquals(map.item(3).valueInt(), target1.getInt(map.item(3).key()));
        
        // target2 never has defaultReturnValue called, so a miss on index 7 must return the
        // injected defaultValue.
        var target2 = f.apply(new int[]{1, 2, 3});

        assertEquals(defaultValue, target2.getInt(map.item(7).key()));
    }

    @TestContract
    public void basicGet_HC(Supplier<Lookup<K>> f) {
        // Each call to the supplier is expected to give a fresh, empty lookup. Items are added
        // later with into.
        var target1 = f.get();

        target1.defaultReturnValue(DEFAULT);        
        assertEquals(DEFAULT, target1.getInt(map.item(1).key()));
        
        map.list(1, 2, 3).into(target1);
        assertEquals(3, target1.size());
        
        // item(1) is stored but item(1, 1) is not, so this must miss and return DEFAULT.
        assertEquals(DEFAULT, target1.getInt(map.item(1, 1).key()));

        assertEquals(map.item(1).valueInt(), target1.getInt(map.item(1).key()));
        assertEquals(map.item(2).valueInt(), target1.getInt(map.item(2).key()));
        assertEquals(map.item(3).valueInt(), target1.getInt(map.item(3).key()));
        
        var target2 = f.get();

        assertEquals(defaultValue, target2.getInt(map.item(1).key()));
        
        map.list(1, 2, 3).into(target2);        
        // On the untouched second lookup, the same miss must return the initial default instead of
        // DEFAULT.
        assertEquals(defaultValue, target2.getInt(map.item(1, 1).key()));
    }

    @TestContract
    public void logicRemove(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 2, 3});
        target.defaultReturnValue(DEFAULT);

        // Unlike basicRemove, each removal here is followed by checks that the key is gone and
        // that the remaining keys keep their original values.
        assertNotRemove(target, map.item(7));

        assertRemove(target, map.item(1));
        assertNotContains(target, map.item(1));
        
        assertContains(target, map.item(2));
        assertRemove(target, map.item(2));
        assertNotContains(target, map.item(2));
        
        assertContains(target, map.item(3));
        assertRemove(target, map.item(3));
        assertNotContains(target, map.item(3));        
    }

    @TestContract
    public void logicRemove_HC(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 2, 3});
        
        target.defaultReturnValue(DEFAULT);

        // Checked directly instead of through assertNotRemove: the absent item(1, 1) must return
        // DEFAULT, and the size must stay 3.
        assertEquals(DEFAULT, target.removeInt(map.item(1, 1).key()));
        assertEquals(3, target.size());
        
        assertContains(target, map.item(1));
        assertRemove(target, map.item(1));
        assertNotContains(target, map.item(1));
        
        assertContains(target, map.item(2));
        assertRemove(target, map.item(2));
        assertNotContains(target, map.item(2));
        
        assertContains(target, map.item(3));
        assertRemove(target, map.item(3));
        assertNotContains(target, map.item(3));
    }

    @TestContract
    public void basicContains(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 2});

        // No default is installed, so these checks depend only on the values stored for items 1
        // and 2. The value of item 3 must not be found.
        assertEquals(true, target.containsValue(map.item(1).value()));
        assertEquals(true, target.containsValue(map.item(2).value()));

        assertEquals(false, target.containsValue(map.item(3).value()));
    }

    @TestContract
    public void basicContains_HC(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 2});

        target.defaultReturnValue(DEFAULT);
        
        // Even with DEFAULT installed, the value of item(1, 1) must not be found among the values
        // of items 1 and 2.
        assertEquals(false, target.containsValue(map.item(1, 1).value()));
    }


    @TestContract
    public void basicEntrySet_Iterator(Function<int[], Lookup<K>> f) {
        var target = f.apply(new int[]{1, 7, 2, 3});

        var set = target.fastEntrySet();
        assertEquals(4, set.size());

        var iterator = set.iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // Each entry's getIntValue must agree with getInt for its key, so the entry set
            // reflects the stored mapping.
            assertEquals(target.getInt(entry.getKey()), entry.getIntValue());
        }

        // Once the iterator is exhausted, next() must throw NoSuchElementException instead of
        // returning a stale entry.
        assertThrows(NoSuchElementException.class, () -> {
            var entry = iterator.next();
        });
    }

    @TestContract
    public void basicEntrySet_Iterator_HC(Lookup<K> target) {
        // The set is taken while the lookup is empty and checked again after the puts, so it must
        // reflect later changes to the lookup.
        var set = target.fastEntrySet();
        assertEquals(0, set.size());

        map.list()
                .item(1).item(1, 1).item(2).item(3)
                .into(target);

        assertEquals(4, set.size());

        var iterator = set.iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            assertEquals(target.getInt(entry.getKey()), entry.getIntValue());
        }

        assertThrows(NoSuchElementException.class, () -> {
            var entry = iterator.next();
        });
    }

    @TestContract
    public void basicEntrySet_Iterator_SetValue(Lookup<K> target) {
        Set<LookupEntry<K>> set = target.fastEntrySet();
        
        assertEquals(0, set.size());

        map.list()
        .item(1).item(7).item(2).item(3)
        .into(target);

        K k1 = map.item(1).key();
        K k2 = map.item(2).key();
        // The values of items 101 and 102 serve as replacement values. setValue on an iterated
        // entry must write through to the lookup.
        int v1 = map.item(101).valueInt();
        int v2 = map.item(102).valueInt();

        Iterator<LookupEntry<K>> iterator = set.iterator();
        while (iterator.hasNext()) {
            LookupEntry<K> entry = iterator.next();
            if (k1.equals(entry.getKey()))
                entry.setValue(v1);
            if (k2.equals(entry.getKey()))
                entry.setValue(v2);
        }

        assertContains(target, map.item(1).key(), v1);
        assertContains(target, map.item(2).key(), v2);
        // Entries not touched during iteration must keep their original values.
        assertContains(target, map.item(7));
        assertContains(target, map.item(3));
    }

    @TestContract
    public void basicEntrySet_Iterator_SetValue_HC(Lookup<K> target) {
        Set<LookupEntry<K>> set = target.fastEntrySet();
        
        assertEquals(0, set.size());

        map.list()
        .item(1).item(1, 1).item(2).item(3)
        .into(target);

        K k1 = map.item(1).key();
        K k2 = map.item(2).key();
        int v1 = map.item(101).valueInt();
        int v2 = map.item(102).valueInt();

        Iterator<LookupEntry<K>> iterator = set.iterator();
        while (iterator.hasNext()) {
            LookupEntry<K> entry = iterator.next();
            if (k1.equals(entry.getKey()))
                entry.setValue(v1);
            if (k2.equals(entry.getKey()))
                entry.setValue(v2);
        }

        assertContains(target, map.item(1).key(), v1);
        assertContains(target, map.item(2).key(), v2);
        assertContains(target, map.item(1, 1));
        assertContains(target, map.item(3));
    }
    
    @TestContract
    public void basicValues_Contains(Function<int[], Lookup<K>> f) {
        Lookup<K> target = f.apply(new int[]{1, 7, 2, 3});
        
        IntCollection set = target.values();
        
        // The values view reports its size as a long here, so 4L is compared.
        assertEquals(4L, set.size());
        assertEquals(true, set.contains(map.item(1).value()));
        assertEquals(true, set.contains(map.item(7).value()));
        assertEquals(true, set.contains(map.item(2).value()));
        assertEquals(true, set.contains(map.item(3).value()));
        assertEquals(false, set.contains(map.item(4).value()));
        // contains on a non-Integer object must return false rather than throw.
        assertEquals(false, set.contains(new Object()));
    }

    @TestContract
    public void basicValues_Contains_HC(Lookup<K> target) {
        IntCollection set = target.values();
        
        assertEquals(0, set.size());

        map.list()
        .item(1).item(1, 1).item(2).item(3)
        .into(target);

        assertEquals(4, set.size());

        assertEquals(true, set.contains(map.item(1).value()));
        // Values of item(1) and item(1, 1) must both be present, as two separate entries.
        assertEquals(true, set.contains(map.item(1, 1).value()));
        assertEquals(true, set.contains(map.item(2).value()));
        assertEquals(true, set.contains(map.item(3).value()));
        assertEquals(false, set.contains(map.item(4).value()));
        assertEquals(false, set.contains(new Object()));
    }


    @TestContract
    public void basicValues_Remove(Function<int[], Lookup<K>> f) {
        Lookup<K> target = f.apply(new int[]{1, 7, 2, 3});
        
        IntCollection set = target.values();

        assertEquals(true, set.remove(map.item(1).value()));
        assertEquals(false, set.remove(map.item(4).value()));
        // remove must return true only when a matching value existed, and the entry holding it
        // must disappear. An unknown value or a non-Integer object returns false.
        assertEquals(false, set.remove(new Object()));
        
        assertEquals(false, set.contains(map.item(1).value()));
        assertEquals(true, set.contains(map.item(7).value()));
        assertEquals(true, set.contains(map.item(2).value()));
        assertEquals(true, set.contains(map.item(3).value()));
    }

    @TestContract
    public void basicValues_Remove_HC(Lookup<K> target) {
        IntCollection set = target.values();
        
        // Fills the target through basicValues_Contains_HC, which asserts an empty start. The view
        // taken above must see those puts.
        basicValues_Contains_HC(target);

        assertEquals(true, set.remove(map.item(1).value()));
        assertEquals(false, set.remove(map.item(4).value()));
        assertEquals(false, set.remove(new Object()));
        
        assertEquals(false, set.contains(map.item(1).value()));
        assertEquals(true, set.contains(map.item(1, 1).value()));
        assertEquals(true, set.contains(map.item(2).value()));
        assertEquals(true, set.contains(map.item(3).value()));
    }
    
    @TestContract
    public void basicValues_Iterator(Function<int[], Lookup<K>> f) {
        Lookup<K> target = f.apply(new int[]{1, 7, 2, 3});
        
        IntCollection set = target.values();

        assertEquals(4L, set.size());

        IntIterator iterator = set.iterator();
        while (iterator.hasNext()) {
            int value = iterator.next();
            // Every value the iterator yields must be reported by containsValue on the lookup
            // itself.
            assertEquals(true, target.containsValue(value) );
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicValues_Iterator_HC(Lookup<K> target) {
        IntCollection set = target.values();
        
        assertEquals(0, set.size());

        map.list()
        .item(1).item(1, 1).item(2).item(3)
        .into(target);

        assertEquals(4, set.size());

        IntIterator iterator = set.iterator();
        while (iterator.hasNext()) {
            int value = iterator.next();
            assertEquals(true, target.containsValue(value) );
        }

        assertThrows(NoSuchElementException.class, () -> iterator.next());
    }

    @TestContract
    public void basicValues_Iterator_Remove(Function<int[], Lookup<K>> f) {
        Lookup<K> target = f.apply(new int[]{1, 7, 2, 3});
        
        IntCollection set = target.values();
        // The iterator is used directly so that iterator.remove can be tested.
        IntIterator iterator = set.iterator();
        
        while (iterator.hasNext()) {
            int value = iterator.next();
            if (value == map.item(1).valueInt())
                iterator.remove();
            if (value == map.item(2).valueInt()) {
                iterator.remove();
                // A second remove without an intervening next must throw IllegalStateException.
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        // Removing two of the four values through the iterator must remove their entries from the
        // lookup.
        assertEquals(2, target.size());
        
        assertNotContains(target, map.item(1));
        assertNotContains(target, map.item(2));
        assertContains(target, map.item(7));
        assertContains(target, map.item(3));
        
        // Clearing the view must empty the backing lookup.
        set.clear();
        assertEquals(0, target.size());
    }

    @TestContract
    public void basicValues_Iterator_Remove_HC(Lookup<K> target) {
        IntCollection set = target.values();
        
        assertEquals(0, set.size());

        map.list()
        .item(1).item(1, 1).item(2).item(3)
        .into(target);
        
        IntIterator iterator = set.iterator();
        while (iterator.hasNext()) {
            int value = iterator.next();
            // item(1) and item(1, 1) are compared by value. Only the entries whose values match
            // item(1) and item(2) are removed.
            if (value == map.item(1).valueInt())
                iterator.remove();
            if (value == map.item(2).valueInt()) {
                iterator.remove();
                assertThrows(IllegalStateException.class, () -> iterator.remove());
            }
        }

        assertEquals(2, target.size());
        
        assertNotContains(target, map.item(1));
        assertNotContains(target, map.item(2));
        // item(1, 1) must survive the removal of item(1).
        assertContains(target, map.item(1, 1));
        assertContains(target, map.item(3));
        
        set.clear();
        assertEquals(0, target.size());
    }
    
    
    /**
     * removeInt must return the item's stored value and drop the size by exactly one.
     */
    private void assertRemove(Lookup<K> target, TMapItem<K, Integer> item) {
        int size = target.size();
        assertEquals(item.valueInt(), target.removeInt(item.key()));
        assertEquals(size - 1, target.size());
    }

    private void assertNotRemove(Lookup<K> target, TMapItem<K, Integer> item) {
        int size = target.size();
        // Compares against whatever default the lookup currently reports, so it works with DEFAULT
        // or with the initial default.
        assertEquals(target.defaultReturnValue(), target.removeInt(item.key()));
        assertEquals(size, target.size());
    }

    private void assertContains(Lookup<K> target, K key, int value) {
        // Both checks are needed because getInt alone cannot tell a present key from an absent one
        // when the stored value equals the default.
        assertEquals(true, target.containsKey(key));
        assertEquals(value, target.getInt(key));
    }
    
    private void assertContains(Lookup<K> target, TMapItem<K, Integer> item) {
        assertContains(target, item.key(), item.valueInt());
    }

    /**
     * Absent means containsKey is false and getInt returns the current default.
     */
    private void assertNotContains(Lookup<K> target, TMapItem<K, Integer> item) {
        assertEquals(false, target.containsKey(item.key()));
        assertEquals(target.defaultReturnValue(), target.getInt(item.key()));
    }
}
