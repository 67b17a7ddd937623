/*
 * Exercises the tree maps, multimaps and a multiset against expected orders: maps built from
 * parallel key and value arrays, multimaps keeping several values per key, removal by key and
 * value under comparators that treat distinct objects as equal, a descending int comparator,
 * Integer.MAX_VALUE as a key, and a long random run compared with java.util.TreeMap.
 */
package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.sets.RBTreeMultiSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TreeMapsTest {

    @Test
    public void sortedMaps() {
        // Keys and values are paired by index, so 5 maps to e; the key set comes out sorted as 1,
        // 2, 4, 5.
        RBTreeMap<Integer, String> rb = new RBTreeMap<>(new Integer[] {5, 1, 4, 2}, new String[] {"e", "a", "d", "b"});
        assertEquals(Arrays.asList(1, 2, 4, 5), new ArrayList<>(rb.keySet()));
        rb.remove(4);
        assertEquals(Arrays.asList("a", "b", "e"), new ArrayList<>(rb.values()));
        assertNull(rb.get(3));

        RBTreeMultiMap<String, Integer> multi = new RBTreeMultiMap<>();
        multi.put("k", 1);
        multi.put("j", 0);
        multi.put("k", 2);
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(multi.getAll("k")));
        // size counts every stored value, so two values under k and one under j make 3.
        assertEquals(3, multi.size());

        IntAVLTreeMultiMap<String> ints = new IntAVLTreeMultiMap<>(new int[] {7, 3, 7, 9}, new String[] {"x", "y", "z", "w"});
        assertEquals(Arrays.asList("x", "z"), new ArrayList<>(ints.getAll(7)));
        // subMap(3, 9) leaves out the key 9 and keeps both entries under 7.
        assertEquals(Arrays.asList(3, 7, 7), new ArrayList<>(ints.subMap(3, 9).keySet()));
        assertNull(ints.get(4));
    }

    @Test
    public void removeValueUnderComparatorEqualKey() {
        RBTreeMap<String, Integer> rb = new RBTreeMap<>(String.CASE_INSENSITIVE_ORDER);
        rb.put("Apple", 4);
        rb.put("fig", 1);
        // The comparator ignores case, so apple finds the entry stored as Apple, and its value 4
        // equals the one given, so the entry goes.
        assertTrue(rb.remove("apple", 4));
        assertEquals(Arrays.asList("fig"), new ArrayList<>(rb.keySet()));

        AVLTreeMultiMap<String, Integer> multi = new AVLTreeMultiMap<>(String.CASE_INSENSITIVE_ORDER);
        multi.put("Apple", 1);
        multi.put("apple", 2);
        multi.put("APPLE", 3);
        // All three spellings are one key to the comparator; removing value 2 drops only the
        // second entry and leaves 1 and 3 in the order they were put.
        assertTrue(multi.remove("apple", 2));
        assertEquals(Arrays.asList(1, 3), new ArrayList<>(multi.values()));

        RBTreeMultiSet<String> set = new RBTreeMultiSet<>(Comparator.comparingInt(String::length));
        set.addAll(Arrays.asList("a", "bb", "cc", "dd"));
        // Under length order bb, cc and dd are all equal; the result shows that the element equal
        // to cc itself goes, not the first length-2 element bb.
        assertTrue(set.remove("cc"));
        assertEquals(Arrays.asList("a", "bb", "dd"), new ArrayList<>(set));
    }

    @Test
    public void intGetAllDescendingAndMaxKey() {
        IntAVLTreeMultiMap<String> desc = new IntAVLTreeMultiMap<>(new int[] {3, 7, 7}, new String[] {"a", "x", "z"}, IntComparator.DESC);
        // With IntComparator.DESC the values under one key still come back in the order given, x
        // before z.
        assertEquals(Arrays.asList("x", "z"), new ArrayList<>(desc.getAll(7)));
        IntAVLTreeMultiMap<String> max = new IntAVLTreeMultiMap<>(new int[] {Integer.MAX_VALUE, 1}, new String[] {"m", "o"});
        // Integer.MAX_VALUE is the largest possible int key; getAll must still return its one
        // value m, without o.
        assertEquals(Arrays.asList("m"), new ArrayList<>(max.getAll(Integer.MAX_VALUE)));
    }

    /**
     * Random puts and removes, through the map and through iterators, leave the same entries in
     * the same order as in a java.util.TreeMap.
     */
    @Test
    public void orderKeptAsTreeMap() {
        Random random = new Random(17);
        RBTreeMap<Integer, Integer> rb = new RBTreeMap<>();
        IntAVLTreeMap<Integer> avl = new IntAVLTreeMap<>();
        TreeMap<Integer, Integer> expected = new TreeMap<>();
        // The fixed seed 17 makes the 5000 steps repeatable; every third step removes the key, a
        // step divisible by 7 but not 3 removes the keys key+1 to key+8 through the key set view
        // (at i = 7 with key 100, keys 101 to 108), and the rest put the key with the step number.
        for (int i = 0; i < 5000; i++) {
            int key = random.nextInt(300);
            // Each step makes the same change to all three maps, so they must stay equal entry for
            // entry.
            for (Map<Integer, Integer> map : Arrays.<Map<Integer, Integer>>asList(rb, avl, expected)) {
                if (i % 3 == 0) {
                    map.remove(key);
                } else if (i % 7 == 0) {
                    map.keySet().removeIf(k -> k > key && k < key + 9);
                } else {
                    map.put(key, i);
                }
            }
        }
        // Entries compare as key and value pairs in list order, so both order and content must
        // equal the TreeMap's.
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(expected.entrySet());
        assertEquals(entries, new ArrayList<>(rb.entrySet()));
        assertEquals(entries, new ArrayList<>(avl.entrySet()));
    }
}
