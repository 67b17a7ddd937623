/*
 * Runs the map contract suite on WeakIdentMap with identity-based test data, and checks that keys
 * are told apart by identity rather than equals.
 */
package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WeakIdentMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI.asIdentity();

    @Test
    public void testSuite() {
        ContractTesters
            .runner()
            .param("map!", $map)
            .ignore(Pattern.compile(".*_HC"))
            .ignore("MapTester.basicSerializable")
            .function(new int[0], array -> $map.list(array).into(new WeakIdentMap<>()))
            .run();
    }

    @Test
    public void testEqualKeys() {
        // Equal but distinct keys are different keys of an identity map.
        WeakIdentMap<String, Integer> map = new WeakIdentMap<>();
        // The list holds a strong reference to every key until size is read.
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // new String forces a distinct object each time; the literal alone is one interned
            // instance and would leave a single entry.
            keys.add(new String("key"));
            map.put(keys.get(i), i);
        }
        assertEquals(100, map.size());
    }
}
