package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TreeMapsTest {

    @Test
    public void sortedMaps() {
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
        assertEquals(3, multi.size());

        IntAVLTreeMultiMap<String> ints = new IntAVLTreeMultiMap<>(new int[] {7, 3, 7, 9}, new String[] {"x", "y", "z", "w"});
        assertEquals(Arrays.asList("x", "z"), new ArrayList<>(ints.getAll(7)));
        assertEquals(Arrays.asList(3, 7, 7), new ArrayList<>(ints.subMap(3, 9).keySet()));
        assertNull(ints.get(4));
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
        for (int i = 0; i < 5000; i++) {
            int key = random.nextInt(300);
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
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(expected.entrySet());
        assertEquals(entries, new ArrayList<>(rb.entrySet()));
        assertEquals(entries, new ArrayList<>(avl.entrySet()));
    }
}
