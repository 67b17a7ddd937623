/*
 * Checks PrototypeMap, where each map may take another map as its prototype. Reads such as get,
 * containsKey and keySet see the entries of the whole chain, while getDeclaredMap holds only the
 * entries put into that map itself. The @Before method rebuilds a four-link chain, map4 to map3 to
 * map2 to map1, before every test, so a test that removes entries cannot affect the next one. The
 * contract suite covers the plain case of a map with no prototype.
 */
package net.aldadex.assira.collection.prototype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PrototypeMapTest {

    private final TMap<Object, Object> $map = TMaps.MAP_SI;

    PrototypeMap map1;
    PrototypeMap map2;
    PrototypeMap map3;
    PrototypeMap map4;

    @Before
    public void init() {
        map1 = new PrototypeMap();
        // Each map gets the previous one as its prototype; map4 declares nothing of its own.
        map2 = new PrototypeMap(map1);
        map3 = new PrototypeMap(map2);
        map4 = new PrototypeMap(map3);

        // Puts go into the declared map, so each key belongs to exactly one link.
        map1.getDeclaredMap().put("a", 11);
        map1.getDeclaredMap().put("b", 12);

        map2.getDeclaredMap().put("c", 13);
        map2.getDeclaredMap().put("d", 14);

        map3.getDeclaredMap().put("e", 15);
        map3.getDeclaredMap().put("f", 16);
    }

    @Test
    public void testSuite() {
        ContractTesters
            .runner()
            .param("map!", $map)
            .ignore(Pattern.compile(".*_HC"))
            .function(new int[0], array -> $map.list(array).into(new PrototypeMap()))
            .run();
    }


    @Test
    public void basic() {

        Assert.assertEquals(12, map1.get("b"));
        Assert.assertEquals(12, map2.get("b"));
        Assert.assertEquals(12, map3.get("b"));
        // b is declared only in map1, so map4 finds it three links up.
        Assert.assertEquals(12, map4.get("b"));

        Assert.assertEquals(16, map3.get("f"));
        Assert.assertEquals(16, map4.get("f"));

        Assert.assertTrue(map1.containsKey("b"));
        Assert.assertTrue(map4.containsKey("b"));

        Assert.assertTrue(map3.containsKey("f"));
        Assert.assertTrue(map4.containsKey("f"));

        Assert.assertTrue(map1.getDeclaredMap().containsKey("b"));
        Assert.assertFalse(map4.getDeclaredMap().containsKey("b"));

        Assert.assertTrue(map3.containsKey("f"));
        Assert.assertFalse(map4.getDeclaredMap().containsKey("f"));
    }

    @Test
    public void keys() {

        Set<String> keys1 = new OpenSet<>(Arrays.asList("a", "b"));
        Set<String> keys2 = new OpenSet<>(Arrays.asList("a", "b", "c", "d"));
        Set<String> keys3 = new OpenSet<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        Set<String> dec1 = new OpenSet<>(Arrays.asList("a", "b"));
        Set<String> dec2 = new OpenSet<>(Arrays.asList("c", "d"));
        Set<String> dec3 = new OpenSet<>(Arrays.asList("e", "f"));
        Set<String> dec4 = Collections.emptySet();

        Assert.assertEquals(keys1, map1.keySet());
        Assert.assertEquals(keys2, map2.keySet());
        Assert.assertEquals(keys3, map3.keySet());
        // map4 adds no keys, so its key set equals that of map3: the union of the declared keys
        // along the chain.
        Assert.assertEquals(keys3, map4.keySet());

        Assert.assertEquals(dec1, map1.getDeclaredMap().keySet());
        Assert.assertEquals(dec2, map2.getDeclaredMap().keySet());
        Assert.assertEquals(dec3, map3.getDeclaredMap().keySet());
        Assert.assertEquals(dec4, map4.getDeclaredMap().keySet());


    }

    @Test
    public void values_remove() {
        // Removal through the values view removes the key from the chain, like removal by key.
        Assert.assertTrue(map4.values().remove(11));
        // Value 11 is declared in map1 under a, three links above map4.
        Assert.assertFalse(map4.containsKey("a"));
    }

    @Test
    public void entrySet_remove() {
        // The entries are copied out before removal. The loop checks that those earlier entry
        // objects still report a key and a value after the iterator removed one.
        List<Map.Entry<Object, Object>> entries = new ArrayList<>(map1.entrySet());
        Iterator<Map.Entry<Object, Object>> iterator = map1.entrySet().iterator();

        iterator.next();
        iterator.remove();

        for (Map.Entry<Object, Object> entry : entries) {
            Assert.assertNotNull(entry.getKey());
            Assert.assertNotNull(entry.getValue());
        }

    }




}
