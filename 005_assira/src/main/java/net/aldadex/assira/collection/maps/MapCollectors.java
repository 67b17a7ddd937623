/*
 * Builds stream collectors that gather elements into maps. The unique family rejects a second
 * value for a key already present, and the multimap family stores every value. Each overload fills
 * in one default and calls the next: first identity as the value function, then OpenMap::new or
 * OpenMultiMap::new as the container, ending in a UCollector or MCollector. Both collectors
 * declare IDENTITY_FINISH and return the accumulated container unchanged, so the map made by the
 * supplier is the map the caller receives. The duplicate helper builds the exception that both the
 * accumulator and the combiner of the unique collector throw.
 */
package net.aldadex.assira.collection.maps;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Utility class that collects streams to maps
 *
 */
public final class MapCollectors {

    private MapCollectors() {
    }

    /**
     * Keys each element with key and keeps the element itself as the value; collecting "a", "bb",
     * "cc" by String::length throws on "cc", because length 2 already maps to "bb".
     */
    public static <R, K> Collector<R, ?, Map<K, R>> unique(Function<? super R, ? extends K> key) {
        return unique(key, v -> v);
    }

    public static <R, K, V> Collector<R, ?, Map<K, V>> unique(Function<? super R, ? extends K> key, Function<R, V> val) {
        // An OpenMap is the container when the caller gives no supplier.
        return unique(key, val, OpenMap::new);
    }

    public static <R, K, V> Collector<R, ?, Map<K, V>> unique(
            Function<? super R, ? extends K> key, Function<? super R, ? extends V> val,
            Supplier<Map<K, V>> supplier) {
        return new UCollector<>(key, val, supplier);
    }

    public static <R, K, V> Collector<R, ?, MultiMap<K, R>> multimap(Function<? super R, ? extends K> key) {
        // The element itself becomes the value, so every element lands in the multimap under its
        // computed key.
        return multimap(key, v -> v);
    }

    public static <R, K, V> Collector<R, ?, MultiMap<K, V>> multimap(Function<? super R, ? extends K> key, Function<R, V> val) {
        return multimap(key, val, OpenMultiMap::new);
    }

    public static <R, K, V> Collector<R, ?, MultiMap<K, V>> multimap(
            Function<? super R, ? extends K> key, Function<? super R, ? extends V> val,
            Supplier<MultiMap<K, V>> supplier) {
        return new MCollector<>(key, val, supplier);
    }

    /**
     * The message names the earlier value before the later one: key 2, previous "bb" and current
     * "cc" give "Duplicate values (bb,cc) for key: 2".
     */
    static IllegalArgumentException duplicate(Object key, Object previous, Object current) {
        return new IllegalArgumentException("Duplicate values (" + previous + "," + current + ") for key: " + key);
    }

    private static class UCollector<R, K, V> implements Collector<R, Map<K, V>, Map<K, V>> {

        private final Function<? super R, ? extends K> key;
        private final Function<? super R, ? extends V> val;
        private final Supplier<Map<K, V>> supplier;

        public UCollector(Function<? super R, ? extends K> key, Function<? super R, ? extends V> val, Supplier<Map<K, V>> supplier) {
            this.key = key;
            this.val = val;
            this.supplier = supplier;
        }

        @Override
        public Supplier<Map<K, V>> supplier() {
            // The stream calls this supplier for each partial result, so it must make a new map on
            // each call.
            return supplier;
        }

        @Override
        public BiConsumer<Map<K, V>, R> accumulator() {
            return this::$accumulate;
        }

        /**
         * Both functions run before the check, so val is applied even to the element that then
         * throws. containsKey rather than a null test on get means a key already mapped to null
         * also counts as taken.
         */
        private void $accumulate(Map<K, V> map, R r) {
            K ik = key.apply(r);
            V iv = val.apply(r);
            if (map.containsKey(ik)) {
                throw duplicate(ik, map.get(ik), iv);
            }
            map.put(ik, iv);
        }

        @Override
        public BinaryOperator<Map<K, V>> combiner() {
            return this::$combine;
        }

        /**
         * Merges partial results of a parallel stream by writing source into target and returning
         * target. A key found in both partial maps throws, so uniqueness holds across the whole
         * stream and not only within one chunk.
         */
        private Map<K, V> $combine(Map<K, V> target, Map<K, V> source) {
            for (Map.Entry<K, V> item : source.entrySet()) {
                K ik = item.getKey();
                V iv = item.getValue();
                if (target.containsKey(ik)) {
                    throw duplicate(ik, target.get(ik), iv);
                }
                target.put(ik, iv);
            }
            return target;
        }

        @Override
        public Function<Map<K, V>, Map<K, V>> finisher() {
            return m -> m;
        }

        @Override
        public Set<Collector.Characteristics> characteristics() {
            return EnumSet.of(Collector.Characteristics.IDENTITY_FINISH);
        }

    }

    private static class MCollector<R, K, V> implements Collector<R, MultiMap<K, V>, MultiMap<K, V>> {

        private final Function<? super R, ? extends K> key;
        private final Function<? super R, ? extends V> val;
        private final Supplier<MultiMap<K, V>> supplier;

        public MCollector(Function<? super R, ? extends K> key, Function<? super R, ? extends V> val, Supplier<MultiMap<K, V>> supplier) {
            this.key = key;
            this.val = val;
            this.supplier = supplier;
        }

        @Override
        public Supplier<MultiMap<K, V>> supplier() {
            return supplier;
        }

        @Override
        public BiConsumer<MultiMap<K, V>, R> accumulator() {
            // No duplicate check: a repeated key is handed straight to the MultiMap's own put.
            return (map, r) -> map.put(key.apply(r), val.apply(r));
        }

        @Override
        public BinaryOperator<MultiMap<K, V>> combiner() {
            return (a, b) -> {
                // The left container absorbs the right one and is returned, matching the in-place
                // merge of the unique collector.
                a.putAll(b);
                return a;
            };
        }

        @Override
        public Function<MultiMap<K, V>, MultiMap<K, V>> finisher() {
            return m -> m;
        }

        @Override
        public Set<Collector.Characteristics> characteristics() {
            return EnumSet.of(Collector.Characteristics.IDENTITY_FINISH);
        }

    }

}
