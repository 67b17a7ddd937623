/*
 * Checks ArrayMap, built from parallel key and value arrays, against sorted reference lists, the
 * shared map contract suite and plain lookups. testBasics sorts copies of the shuffled inputs
 * itself and compares them with the map's views. The suite builds an ArrayMap from the keys and
 * values that $map lists for each int array.
 */
package net.aldadex.assira.collection.maps;

import java.util.List;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.collection.utils.CollectionSort;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TCollection;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ArrayMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testBasics() throws Exception {
        TCollection.TItems<TPoint> keys = $map.keys().range(32).shuffle(5);
        TCollection.TItems<Integer> values = $map.values().range(32).shuffle(5);

        ArrayMap<TPoint, Integer> map = new ArrayMap<>(
            keys.values(), values.values(), $map.comparator()
        );

        List<TPoint> ekeys = keys.intoList();
        List<Integer> evalues = values.intoList();

        // sortArrays orders ekeys by the comparator and moves evalues in step, which is why the
        // expected text pairs key (n:n:10n) with value 10n.
        CollectionSort.sortArrays($map.comparator(), ekeys, evalues);

        assertEquals("[(0:0:0), (1:1:10), (2:2:20), (3:3:30), (4:4:40), (5:5:50), (6:6:60), (7:7:70), (8:8:80), (9:9:90), (10:10:100), (11:11:110), (12:12:120), (13:13:130), (14:14:140), (15:15:150), (16:16:160), (17:17:170), (18:18:180), (19:19:190), (20:20:200), (21:21:210), (22:22:220), (23:23:230), (24:24:240), (25:25:250), (26:26:260), (27:27:270), (28:28:280), (29:29:290), (30:30:300), (31:31:310)]", ekeys.toString());
        assertEquals("[0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 250, 260, 270, 280, 290, 300, 310]", evalues.toString());

        assertEquals(new OpenSet<>(ekeys), map.keySet());
        // evalues is a List, and List equality needs the same elements in the same order, so
        // map.values() must come back in the comparator order of the keys.
        assertEquals(evalues, map.values());
    }

    @Test
    public void testSuite() {
        ContractTesters.runner()
            .param("map!", $map)
            .function(new int[0], (int[] array) -> {
                return new ArrayMap<>(
                    $map.keys().list(array).values(),
                    $map.values().list(array).values(),
                    $map.comparator()
                );
            })
            .ignore(Pattern.compile(".*_HC"))
            .run();
    }

    @Test
    public void testMap() {
        ArrayMap<String, Integer> map = new ArrayMap<>(
            new String[]{"a", "b", "c", "d", "e"},
            new Integer[]{71, 62, 53, 24, 15});

        assertEquals(62, (int) map.get("b"));
        assertEquals(15, (int) map.get("e"));
        assertEquals(71, (int) map.get("a"));
        // A key missing from the key array gives null rather than an exception.
        assertEquals(null, map.get("q"));
    }

}
