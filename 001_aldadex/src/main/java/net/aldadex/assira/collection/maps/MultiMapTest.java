/*
 * Runs the shared map contract suite, minus basicEquals_HC, against MTMap, an AMap subclass that
 * also implements MultiMap by forwarding each overridden method to one OpenMultiMap. entrySet
 * hands back the OpenMultiMap's own set rather than a new view, so changes through it reach the
 * same data.
 */
package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

public class MultiMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {
        ContractTesters.runner()
            .param("map!", $map)
            .ignore("MapTester.basicEquals_HC")
            .function(new int[0], (int[] array) -> $map.list(array).into(new MTMap()))
            .run();
    }

    private static final class MTMap extends AMap<TPoint, Integer> implements MultiMap<TPoint, Integer> {

        /**
         * The only state; every override reads or writes it.
         */
        private final OpenMultiMap<TPoint, Integer> data = new OpenMultiMap<>();

        @Override
        public Set<Map.Entry<TPoint, Integer>> entrySet() {
            return data.entrySet();
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return data.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            return data.containsValue(value);
        }

        @Override
        public Integer get(Object key) {
            return data.get(key);
        }

        @Override
        public Collection<Integer> getAll(Object key) {
            // getAll returns the OpenMultiMap's collection of values for the key, whereas get
            // returns a single Integer.
            return data.getAll(key);
        }

        @Override
        public Integer put(TPoint key, Integer value) {
            return data.put(key, value);
        }

        @Override
        public Integer remove(Object key) {
            return data.remove(key);
        }
    }
}
