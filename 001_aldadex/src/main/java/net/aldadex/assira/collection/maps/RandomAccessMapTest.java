/*
 * Runs the map contract suite on RandomAccessMap and checks its position-based views. The key set,
 * the values and the entry set can each be changed at a position, and toString lists entries in
 * insertion order, as a, c, b shows, not sorted.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractMap;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Assert;
import org.junit.Test;

public class RandomAccessMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {
        ContractTesters
            .runner()
            .param("map!", $map)
            .function(new int[0], array -> $map.list(array).into(new RandomAccessMap<>()))
            .run();
    }

    @Test
    public void testSetValue() {
        RandomAccessMap<String, String> map = new RandomAccessMap<>();

        map.put("a", "1");
        map.put("c", "3");
        map.put("b", "2");

        // Position 1 holds the second put, key c, so only its value changes.
        map.values().set(1, "33");

        Assert.assertEquals("{a=>1, c=>33, b=>2}", map.toString());
    }

    @Test
    public void testSetKey() {
        RandomAccessMap<String, String> map = new RandomAccessMap<>();

        map.put("a", "1");
        map.put("c", "3");
        map.put("b", "2");

        // Renaming the key at position 1 keeps its value 3 and its place.
        map.keySet().set(1, "d");

        Assert.assertEquals("{a=>1, d=>3, b=>2}", map.toString());

        // Key a already sits at position 0, so reusing it at another position is refused.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> map.keySet().set(2, "a"));
    }

    @Test
    public void testAddEntry() {
        RandomAccessMap<String, String> map = new RandomAccessMap<>();

        map.put("a", "1");
        map.put("c", "3");
        map.put("b", "2");

        map.entrySet().add(new AbstractMap.SimpleEntry<>("e", "4"));

        Assert.assertEquals("{a=>1, c=>3, b=>2, e=>4}", map.toString());

        // Adding an entry whose key exists replaces the value at that key's position instead of
        // appending.
        map.entrySet().add(new AbstractMap.SimpleEntry<>("a", "7"));

        Assert.assertEquals("{a=>7, c=>3, b=>2, e=>4}", map.toString());

        map.entrySet().set(2, new AbstractMap.SimpleEntry<>("b", "9"));

        Assert.assertEquals("{a=>7, c=>3, b=>9, e=>4}", map.toString());

        // A set with a new key replaces key and value together at position 2.
        map.entrySet().set(2, new AbstractMap.SimpleEntry<>("q", "10"));

        Assert.assertEquals("{a=>7, c=>3, q=>10, e=>4}", map.toString());


        NewAssert.assertThrows(IllegalArgumentException.class, () -> map.entrySet().set(1, new AbstractMap.SimpleEntry<>("a", "2")));
    }

}
