/*
 * Tests OpenMap with the shared contract suite, constructor argument checks and copy constructors.
 */
package net.aldadex.assira.collection.maps;

import java.util.HashMap;
import java.util.Map;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItems;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

public class OpenMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {
        ContractTesters.runner()
            .param("map!", $map)
            .function(new int[0], (int[] array) -> $map.list(array).into(new OpenMap<>()))
            .run();
    }

    @Test
    public void testConstruct() {
        assertNotNull(new OpenMap<>(32, 0.75f));
        assertNotNull(new OpenMap<>(32));
        assertNotNull(new OpenMap<>());

        // Load factors 0, -1, 1.1 and 2.0 and a capacity of -1 each throw
        // IllegalArgumentException, while 0.75 with capacity 32 is accepted.
        assertThrows(IllegalArgumentException.class, () -> new OpenMap<>(32, 0.0f));
        assertThrows(IllegalArgumentException.class, () -> new OpenMap<>(32, -1.0f));
        assertThrows(IllegalArgumentException.class, () -> new OpenMap<>(32, 1.1f));
        assertThrows(IllegalArgumentException.class, () -> new OpenMap<>(32, 2.0f));
        assertThrows(IllegalArgumentException.class, () -> new OpenMap<>(-1, 0.5f));
    }

    @Test
    public void testConstructCopy() {

        TMapItems<TPoint, Integer> items = $map.urange(60);

        // The urange(60) items fill a HashMap with 120 entries, the size every copy below must
        // keep.
        Map<TPoint, Integer> imap = items.into(new HashMap<>());
        // smap lets the copy constructors run from both a HashMap and another OpenMap.
        OpenMap<TPoint, Integer> smap = new OpenMap<>(imap);

        assertEquals(120l, new OpenMap<>(imap, 0.75f).size());
        assertEquals(120l, new OpenMap<>(imap).size());
        assertEquals(120l, new OpenMap<>(smap, 0.75f).size());
        assertEquals(120l, new OpenMap<>(smap).size());
        // Building from the separate key and value sequences gives the same 120 entries as copying
        // a map.
        assertEquals(120l, new OpenMap<>(items.keys(), items.values()).size());

        assertThrows(IllegalArgumentException.class, () -> {
            // Sixty keys against forty values are rejected rather than partially paired.
            new OpenMap<>($map.range(60).keys(), $map.range(40).values());
        });
    }
}
