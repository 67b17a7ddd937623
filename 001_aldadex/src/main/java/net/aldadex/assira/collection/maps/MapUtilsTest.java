/*
 * Tests MapUtils wrappers and views. A synchronized multimap and the value projection and adapter
 * views go through the shared map contract suite, while short tests check keyMap typing and
 * lookup, a missing value in a projection, and key filtering. The value tests store TWrapper
 * values in an OpenMap and expose them as an Integer map.
 */
package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.aldadex.assira.functional.covariant.ProjectionFunction;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;
import net.aldadex.test.data.TWrapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MapUtilsTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSynchronized() {
        ContractTesters.runner()
            .param("map!", $map)
            .ignore("MapTester.basicEquals_HC")
            .function(new int[0], (int[] array) -> $map.list(array).into(MapUtils.synchronizedMultiMap(new OpenMultiMap<>())))
            .run();
    }

    @Test
    public void view() {
        // Only compile-time types matter here: keyMap accepts the same map typed as Map<Object,
        // Number>, Map<Object, ?> and Map<?, ?>, and the result's value type follows, Number for
        // the first and Object for the others.
        Map<Object, Number> a = new OpenMap<>();
        Map<Object, ?> b = a;
        Map<?, ?> c = a;

        Map<String, Number> ma = MapUtils.keyMap(a, String::valueOf);
        Map<String, Object> mb = MapUtils.keyMap(b, String::valueOf);
        Map<String, Object> mc = MapUtils.keyMap(c, String::valueOf);
        assertNotNull(ma);
        assertNotNull(mb);
        assertNotNull(mc);
    }

    @Test
    public void testMap_Projection() {
        TMap<TPoint, Integer> tmap = TMaps.MAP_PI;

        Function<int[], Map<TPoint, Integer>> gf =
            (Function<int[], Map<TPoint, Integer>> & Serializable) (int[] array) -> {
                Map<TPoint, TWrapper<Integer>> mmap = new OpenMap<>();
                TWrapper.into(mmap, tmap.list(array));
                // valueProjection runs the whole suite, put included, while the valueAdapter test
                // below excludes the put, entry setValue and _HC checks.
                return MapUtils.valueProjection(mmap, TWrapper.projection());
            };

        ContractTesters.runner()
            .param("map!", tmap)
            .function(new int[0], gf)
            .run();
    }

    @Test
    public void testMap_Function() {
        TMap<TPoint, Integer> tmap = TMaps.MAP_PI;

        Function<int[], Map<TPoint, Integer>> gf =
            (Function<int[], Map<TPoint, Integer>> & Serializable) (int[] array) -> {
                Map<TPoint, TWrapper<Integer>> mmap = new OpenMap<>();
                TWrapper.into(mmap, tmap.list(array));
                return MapUtils.valueAdapter(mmap, TWrapper.unwrap());
            };

        ContractTesters.runner()
            .ignore(Pattern.compile(".*_HC"))
            .ignore("MapTester.basicEntrySet_Iterator_SetValue")
            .ignore("MapTester.basicPut")
            .ignore("MapTester.basicPutRandom")
            .ignore("MapTester.basicPutReplace")
            .param("map!", tmap)
            .function(new int[0], gf)
            .run();
    }

    @Test
    public void testProjection_MissingValue() {
        // A missing value stays null; the projection is not applied to it.
        Map<String, Integer> map = MapUtils.valueProjection(new OpenMap<String, String>(),
            ProjectionFunction.produce(Integer::valueOf, String::valueOf));
        // put returns null because "a" had no previous value, and get("a") then gives Integer 1
        // back from the String-valued map.
        assertNull(map.put("a", 1));
        assertNull(map.get("b"));
        assertEquals(Integer.valueOf(1), map.get("a"));
    }

    @Test
    public void testKeyMap_Get() {
        // The view is looked up by its own keys, the mapped ones.
        Map<Integer, String> map = new OpenMap<>();
        map.put(1, "a");
        Map<String, String> view = MapUtils.keyMap(map, String::valueOf);
        // Key 1 appears in the view as "1" through String::valueOf, so get("1") and
        // containsKey("1") both find it.
        assertEquals("a", view.get("1"));
        assertEquals(true, view.containsKey("1"));
    }

    @Test
    public void testKeyFilter_Rejected() {
        // A rejected key is absent from every view of the filter, not only from get.
        Map<String, Integer> map = new OpenMap<>();
        map.put("a", 1);
        map.put("b", 2);
        Map<String, Integer> view = MapUtils.keyFilter(map, k -> !"b".equals(k));
        // With "b" rejected, one of the two entries remains: size 1, key set {"a"}, and value 2,
        // held only by "b", is not found.
        assertEquals(1, view.size());
        assertEquals(Set.of("a"), view.keySet());
        assertEquals(false, view.containsValue(2));
    }
}
