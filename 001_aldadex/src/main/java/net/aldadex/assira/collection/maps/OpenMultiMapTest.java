/*
 * Checks OpenMultiMap three ways. The shared map contract suite runs against maps filled with
 * selected entries of the MAP_PI test data. The constructors are checked for which capacity and
 * load factor arguments they reject. The copy constructors are checked to give the same size
 * whatever the source.
 */
package net.aldadex.assira.collection.maps;

import java.util.HashMap;
import java.util.Map;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMapItems;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Assert;
import org.junit.Test;

public class OpenMultiMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {
        ContractTesters
            .runner()
            .param("map!", $map)
            .ignore("MapTester.basicEquals_HC")
            .supplier(OpenMultiMap::new)
            .function(new int[0], array -> $map.list(array).into(new OpenMultiMap<>()))
            .run();

    }

    @Test
    public void testConstruct() {
        Assert.assertNotNull(new OpenMultiMap(32, 0.75f));
        Assert.assertNotNull(new OpenMultiMap(32));
        Assert.assertNotNull(new OpenMultiMap());

        // A load factor of zero or below, or above one, must throw, while 0.75 above is accepted.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap(32, 0.0f));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap(32, -1.0f));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap(32, 1.1f));
        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap(32, 2.0f));

        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap(-1, 0.5f));
    }

    @Test
    public void testConstructCopy() {
        TMapItems<TPoint, Integer> items = $map.urange(60);
        Map<TPoint, Integer> imap = items.into(new HashMap<>());

        OpenMultiMap<TPoint, Integer> smap = new OpenMultiMap<>(imap);

        // The HashMap built from urange(60), and smap copied from it, both copy to 120 entries,
        // with or without an explicit load factor.
        Assert.assertEquals(120, new OpenMultiMap<>(imap, 0.75f).size());
        Assert.assertEquals(120, new OpenMultiMap<>(imap).size());

        Assert.assertEquals(120, new OpenMultiMap<>(smap, 0.75f).size());
        Assert.assertEquals(120, new OpenMultiMap<>(smap).size());

        Assert.assertEquals(120, new OpenMultiMap<>(items.keys(), items.values()).size());
        // Keys taken from range(60) paired with values taken from range(40) must be refused.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> new OpenMultiMap<>($map.range(60).keys(), $map.range(40).values()));
    }


}
