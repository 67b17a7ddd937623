/*
 * Builds maps from an enum's constants, taken in declaration order. A map is either keyed by a
 * value computed from each constant, or keyed by the constant itself. Collection goes through the
 * unique collectors of MapCollectors and IntMapCollectors, so how duplicate keys are handled is
 * decided there.
 */
package net.aldadex.assira.generic;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.aldadex.assira.collection.maps.IntMap;
import net.aldadex.assira.collection.maps.IntMapCollectors;
import net.aldadex.assira.collection.maps.MapCollectors;

public final class EnumUtils {

    private EnumUtils() {        
    }

    public static <K, E extends Enum<E>> Map<K, E> map(Class<E> eenum, Function<E, ? extends K> function) {
        return Arrays.stream(eenum.getEnumConstants()).collect(MapCollectors.unique(function));
    }

    public static <E extends Enum<E>> IntMap<E> intmap(Class<E> eenum, ToIntFunction<E> function) {
        return Arrays.stream(eenum.getEnumConstants()).collect(IntMapCollectors.unique(function));
    }

    public static <K, E extends Enum<E>> Map<E, K> apply(Class<E> eenum, Function<E, ? extends K> function) {
        return Arrays.stream(eenum.getEnumConstants()).collect(MapCollectors.unique(e -> e, k -> function.apply(k)));
    }

    /**
     * Values are paired by ordinal, so values[0] goes with the first declared constant. The size
     * check rejects arrays that would leave a constant unmapped or a value unused.
     */
    public static <K, E extends Enum<E>> Map<E, K> apply(Class<E> eenum, K[] values) {
        E[] keys = eenum.getEnumConstants();

        if (keys.length != values.length) {
            throw new IllegalArgumentException("Different size of enum (" + keys.length + " and values array (" + values.length + ")");
        }

        return Arrays.stream(keys).collect(MapCollectors.unique(e -> e, e -> values[e.ordinal()]));
    }
}
