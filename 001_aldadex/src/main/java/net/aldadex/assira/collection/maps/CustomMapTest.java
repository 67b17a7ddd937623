/*
 * Tests CustomMap, whose key matching comes from a supplied comparator, with the shared contract
 * suite, constructor argument checks and copies between comparators. The copy test shows that keys
 * one comparator treats as equal collapse to a single entry and stay collapsed in later copies.
 */
package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.TreeMap;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TComparator;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItems;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

public class CustomMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {
        ContractTesters.runner()
            .param("map!", $map)
            .function(new int[0], (int[] array) -> {
                return $map.list(array).into(new CustomMap<>($map.comparator()));
            })
            .run();
    }

    @Test
    public void testConstruct() {
        assertNotNull(new CustomMap<>(32, 0.75f, $map.comparator()));
        assertNotNull(new CustomMap<>(32, $map.comparator()));
        assertNotNull(new CustomMap<>($map.comparator()));

        // Load factors of 0, -1, 1.1 and 2.0 and a capacity of -1 are each rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CustomMap<>(32, 0.0f, $map.comparator()));
        assertThrows(IllegalArgumentException.class, () -> new CustomMap<>(32, -1.0f, $map.comparator()));
        assertThrows(IllegalArgumentException.class, () -> new CustomMap<>(32, 1.1f, $map.comparator()));
        assertThrows(IllegalArgumentException.class, () -> new CustomMap<>(32, 2.0f, $map.comparator()));
        assertThrows(IllegalArgumentException.class, () -> new CustomMap<>(-1, 0.5f, $map.comparator()));
    }

    @Test
    public void testConstructCopy() {

        TMapItems<TPoint, Integer> items = $map.range(180);

        TComparator<TPoint> cmp1 = new TComparator<>(items);
        TComparator<TPoint> cmp2 = new TComparator<>(items).uorder();
        // Over these 180 items cmp1 keeps all keys apart, cmp2 leaves 120 distinct and cmp3 leaves
        // 12, as the sizes below show.
        TComparator<TPoint> cmp3 = new TComparator<>(items).hash(1, 2, 3, 4).order(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);

        items.shuffle(777l);

        Map<TPoint, Integer> imap = items.into(new TreeMap<>(cmp1));

        // A TreeMap under cmp1 keeps all 180 keys, and copying it with the fixture comparator
        // keeps 180.
        assertEquals(180l, new CustomMap<>(imap, $map.comparator()).size());

        assertEquals(180l, new CustomMap<>(new CustomMap<>(imap, cmp1), cmp1).size());
        // Each nested copy ends at the smallest count along the chain: 180 then cmp2 gives 120,
        // and 120 under cmp2 then cmp1 cannot regain the 60 merged keys.
        assertEquals(120l, new CustomMap<>(new CustomMap<>(imap, cmp1), cmp2).size());
        assertEquals(12l, new CustomMap<>(new CustomMap<>(imap, cmp1), cmp3).size());

        assertEquals(120l, new CustomMap<>(new CustomMap<>(imap, cmp2), cmp1).size());
        assertEquals(120l, new CustomMap<>(new CustomMap<>(imap, cmp2), cmp2).size());
        assertEquals(12l, new CustomMap<>(new CustomMap<>(imap, cmp2), cmp3).size());

        assertEquals(12l, new CustomMap<>(new CustomMap<>(imap, cmp3), cmp1).size());
        assertEquals(12l, new CustomMap<>(new CustomMap<>(imap, cmp3), cmp2).size());
        assertEquals(12l, new CustomMap<>(new CustomMap<>(imap, cmp3), cmp3).size());

        assertEquals(120l, new CustomMap<>(items.keys(), items.values(), cmp2).size());

        assertThrows(IllegalArgumentException.class, () -> {
            // Sixty keys against forty values cannot be paired, so construction fails.
            new CustomMap<>($map.range(60).keys(), $map.range(40).values(), cmp1);
        });
    }

}
