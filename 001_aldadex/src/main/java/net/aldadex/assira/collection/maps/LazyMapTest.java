/*
 * Runs the shared map contract suite twice on a LazyMap wrapping a SafeTreeMap, once with a
 * supplier returning null and once with one returning 0. The second run also passes the default
 * value through map.default!.
 */
package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.function.Supplier;

import net.aldadex.test.ContractTesters;
import net.aldadex.test.data.TMap;
import net.aldadex.test.data.TMaps;
import net.aldadex.test.data.TPoint;
import net.aldadex.test.mockup.collection.SafeTreeMap;

import org.junit.Test;

/**
 * @see TMap
 */
public class LazyMapTest {

    private final TMap<TPoint, Integer> $map = TMaps.MAP_PI;

    @Test
    public void testContract() {

        // The intersection cast makes each lambda object Serializable, so the supplier stored in
        // the map is serializable too.
        Supplier<Integer> nulls = (Supplier<Integer> & Serializable) (() -> null);
        Supplier<Integer> zeros = (Supplier<Integer> & Serializable) (() -> 0);

        ContractTesters.runner()
            .param("map!", $map)
            .function(new int[0], (int[] array) -> {
                return $map.list(array).into(new LazyMap<>(new SafeTreeMap<>($map.comparator()), nulls));
            })
            .run();

        ContractTesters.runner()
            .param("map!", $map)
            .param("map.default!", 0)
            .function(new int[0], (int[] array) -> {
                return $map.list(array).into(new LazyMap<>(new SafeTreeMap<>($map.comparator()), zeros));
            })
            .run();

    }

}
