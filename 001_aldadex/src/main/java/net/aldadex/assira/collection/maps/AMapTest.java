/*
 * Runs the shared map contract suite against ATMap, a small AMap subclass backed by a TreeMap
 * ordered by the test data's comparator. For each int array the runner supplies, the function
 * fills a fresh ATMap from $map.list(array). ATMap's operations and its entrySet view all read and
 * write that one TreeMap.
 */
package net.aldadex.assira.collection.maps;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;

import org.junit.Test;

public class AMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testSuite() {

        ContractTesters.runner()
            .param("map!", $map)
            .ignore("MapTester.basicEntrySet_Iterator_SetValue")
            .ignore("MapTester.basicEntrySet_Iterator_SetValue_HC")
            .function(new int[0], (int[] array) -> {
                return $map.list(array).into(new ATMap($map.comparator()));
            })
            .run();
    }

    /**
     * In remove and containsKey, a key that is not a TPoint yields null or false before the
     * TreeMap, and so its comparator, is reached.
     */
    public static class ATMap extends AMap<TPoint, Integer> {

        private final Map<TPoint, Integer> data;

        public ATMap(Comparator<TPoint> cmp) {
            // Key equality comes from cmp, not from TPoint.equals, since a TreeMap matches keys by
            // comparison.
            this.data = new TreeMap<>(cmp);
        }

        @Override
        public Integer put(TPoint key, Integer value) {
            return data.put(key, value);
        }

        @Override
        public Integer remove(Object key) {
            if (!(key instanceof TPoint)) {
                return null;
            }

            return data.remove(key);
        }

        @Override
        public void clear() {
            data.clear();
        }

        @Override
        public boolean containsValue(Object v) {
            return data.containsValue(v);
        }

        @Override
        public boolean containsKey(Object key) {
            if (!(key instanceof TPoint)) {
                return false;
            }

            return data.containsKey(key);
        }

        @Override
        public Integer get(Object key) {
            return data.get(key);
        }

        @Override
        public Set<Map.Entry<TPoint, Integer>> entrySet() {
            return new AbstractSet<Map.Entry<TPoint, Integer>>() {
                @Override
                public Iterator<Map.Entry<TPoint, Integer>> iterator() {
                    // Each step wraps the TreeMap entry's key and value in a new AMap.BasicEntry,
                    // so callers never hold the TreeMap's own entries.
                    return IteratorUtils.map(data.entrySet().iterator(), e -> new AMap.BasicEntry<>(e.getKey(), e.getValue()));
                }

                @Override
                public int size() {
                    return data.size();
                }

                @Override
                @SuppressWarnings("unchecked")
                public boolean remove(Object o) {
                    if (o instanceof Map.Entry) {
                        Map.Entry<TPoint, Integer> e = (Map.Entry<TPoint, Integer>) o;
                        // The two-argument remove drops the key only while it still maps to an
                        // equal value, and reports whether it did.
                        return data.remove(e.getKey(), e.getValue());
                    } else {
                        return false;
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public boolean contains(Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }

                    Map.Entry<TPoint, Integer> e = (Map.Entry<TPoint, Integer>) o;
                    // Checked first because get returns null both for an absent key and for one
                    // mapped to null; without it, an entry (k, null) would count as contained for
                    // any absent k.
                    if (!data.containsKey(e.getKey())) {
                        return false;
                    }

                    return CompareUtils.equals(data.get(e.getKey()), e.getValue());
                }
            };
        }

        @Override
        public int size() {
            return data.size();
        }
    }
}
