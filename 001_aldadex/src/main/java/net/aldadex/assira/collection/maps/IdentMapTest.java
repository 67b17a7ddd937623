/*
 * Tests IdentMap on test data from $map.asIdentity() with the shared contract suite (minus the _HC
 * and serialization checks), constructor argument checks and copy constructors. The suite fills a
 * new IdentMap from $map.list(array) for each int array.
 */
package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.regex.Pattern;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItems;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

public class IdentMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI.asIdentity();

    @Test
    public void testSuite() {
        ContractTesters.runner()
            .param("map!", $map)
            .ignore(Pattern.compile(".*_HC"))
            .ignore("MapTester.basicSerializable")
            .function(new int[0], (int[] array) -> $map.list(array).into(new IdentMap<>()))
            .run();
    }

    @Test
    public void testConstruct() {
        assertNotNull(new IdentMap<>(32, 0.75f));
        assertNotNull(new IdentMap<>(32));
        assertNotNull(new IdentMap<>());

        // As with the other maps here, load factors of 0, -1, 1.1 and 2.0 and a negative capacity
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new IdentMap<>(32, 0.0f));
        assertThrows(IllegalArgumentException.class, () -> new IdentMap<>(32, -1.0f));
        assertThrows(IllegalArgumentException.class, () -> new IdentMap<>(32, 1.1f));
        assertThrows(IllegalArgumentException.class, () -> new IdentMap<>(32, 2.0f));
        assertThrows(IllegalArgumentException.class, () -> new IdentMap<>(-1, 0.5f));
    }

    @Test
    public void testConstructCopy() {

        TMapItems<TPoint, Integer> items = $map.range(180);

        Map<TPoint, Integer> imap = items.into(new OpenMap<>());
        // smap is itself an IdentMap, so the copies below are made both from a general Map (an
        // OpenMap) and from an IdentMap; each keeps all 180 entries.
        IdentMap<TPoint, Integer> smap = new IdentMap<>(imap);

        assertEquals(180l, new IdentMap<>(imap, 0.75f).size());
        assertEquals(180l, new IdentMap<>(imap).size());
        assertEquals(180l, new IdentMap<>(smap, 0.75f).size());
        assertEquals(180l, new IdentMap<>(smap).size());
        assertEquals(180l, new IdentMap<>(items.keys(), items.values()).size());

        assertThrows(IllegalArgumentException.class, () -> {
            // Key and value sequences of different lengths, 60 and 40, are rejected.
            new IdentMap<>($map.range(60).keys(), $map.range(40).values());
        });
    }

}
