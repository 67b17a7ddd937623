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
 * Collectors that build maps. unique rejects a repeated key instead of merging it; multimap keeps
 * every value.
 */
public final class MapCollectors {

    private MapCollectors() {
    }

    /**
     * Build unique map from stream.
     *
     * @param <R> input stream item and map value type
     * @param <K> map key type
     * @param key key extractor
     * @return collector for unique maps
     * @throws IllegalArgumentException on duplicate
     */
    public static <R, K, V> Collector<R, ?, Map<K, R>> unique(Function<? super R, ? extends K> key) {
        // The stream items themselves become the values.
        return unique(key, v -> v);
    }

    /**
     * Build unique map from stream.
     *
     * @param <R> input stream item type
     * @param <K> map key type
     * @param <V> map value type
     * @param key key extractor
     * @param val value extractor
     * @return collector for unique maps
     * @throws IllegalArgumentException on duplicate
     */
    public static <R, K, V> Collector<R, ?, Map<K, V>> unique(
            Function<? super R, ? extends K> key,
            Function<R, V> val) {
        // HashMap is not imported from java.util here, so this is the class of the same name in
        // this package.
        return unique(key, val, () -> new HashMap<K, V>());
    }

    /**
     * Build unique map from stream.
     *
     * @param <R> input stream item type
     * @param <K> map key type
     * @param <V> map value type
     * @param key key extractor
     * @param val value extractor
     * @param supplier map supplier
     * @return collector for unique maps
     * @throws IllegalArgumentException on duplicate
     */
    public static <R, K, V> Collector<R, ?, Map<K, V>> unique(
            Function<? super R, ? extends K> key,
            Function<? super R, ? extends V> val,
            Supplier<Map<K, V>> supplier) {
        return new UCollector<>(key, val, supplier);
    }

    /**
     * Build multimap from stream.
     *
     * @param <R> input stream item and map value type
     * @param <K> map key type
     * @param key key extractor
     * @return collector for multimaps
     */
    public static <R, K, V> Collector<R, ?, MultiMap<K, R>> multimap(Function<? super R, ? extends K> key) {
        return multimap(key, v -> v);
    }

    /**
     * Build multimap from stream.
     *
     * @param <R> input stream item type
     * @param <K> map key type
     * @param <V> map value type
     * @param key key extractor
     * @param val value extractor
     * @return collector for multimaps
     */
    public static <R, K, V> Collector<R, ?, MultiMap<K, V>> multimap(
            Function<? super R, ? extends K> key,
            Function<R, V> val) {
        return multimap(key, val, () -> new HashMultiMap<>());
    }

    /**
     * Build multimap from stream.
     *
     * @param <R> input stream item type
     * @param <K> map key type
     * @param <V> map value type
     * @param key key extractor
     * @param val value extractor
     * @param supplier map supplier
     * @return collector for multimaps
     */
    public static <R, K, V> Collector<R, ?, MultiMap<K, V>> multimap(
            Function<? super R, ? extends K> key,
            Function<? super R, ? extends V> val,
            Supplier<MultiMap<K, V>> supplier) {
        return new MCollector<>(key, val, supplier);
    }

    /**
     * Both conflicting values go into the message, so the clash can be traced.
     */
    static IllegalArgumentException duplicate(Object key, Object previous, Object current) {
        return new IllegalArgumentException("Duplicate values (" + previous + "," + current + ") for key: " + key);
    }

    /**
     * Not CONCURRENT, so a parallel stream fills one supplier map per partition and then merges
     * them with the combiner.
     */
    private static class UCollector<R, K, V> implements Collector<R, Map<K, V>, Map<K, V>> {

        private final Function<? super R, ? extends K> key;
        private final Function<? super R, ? extends V> val;
        private final Supplier<Map<K, V>> supplier;

        public UCollector(
                Function<? super R, ? extends K> key,
                Function<? super R, ? extends V> val,
                Supplier<Map<K, V>> supplier) {
            this.key = key;
            this.val = val;
            this.supplier = supplier;
        }

        @Override
        public Supplier<Map<K, V>> supplier() {
            return supplier;
        }

        @Override
        public BiConsumer<Map<K, V>, R> accumulator() {
            return this::$accumulate;
        }

        /**
         * Both extractors run before the duplicate check. containsKey is used rather than put's
         * return value, so a key already mapped to null still counts as a duplicate.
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
         * Merges source into target in place and returns target. A key present in two partitions
         * throws, just as it would in a sequential run.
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
        public Set<Characteristics> characteristics() {
            // With IDENTITY_FINISH the accumulated map is the result as is. UNORDERED is not
            // declared.
            return EnumSet.of(Characteristics.IDENTITY_FINISH);
        }

    }

    /**
     * Each stream item adds one value under its key; repeated keys are kept, not rejected.
     */
    private static class MCollector<R, K, V> implements Collector<R, MultiMap<K, V>, MultiMap<K, V>> {

        private final Function<? super R, ? extends K> key;
        private final Function<? super R, ? extends V> val;
        private final Supplier<MultiMap<K, V>> supplier;

        public MCollector(
                Function<? super R, ? extends K> key,
                Function<? super R, ? extends V> val,
                Supplier<MultiMap<K, V>> supplier) {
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
            return (m, r) -> m.put(key.apply(r), val.apply(r));
        }

        @Override
        public BinaryOperator<MultiMap<K, V>> combiner() {
            // Merges b into a in place and returns a.
            return (MultiMap<K, V> a, MultiMap<K, V> b) -> {
                a.putAll(b);
                return a;
            };
        }

        @Override
        public Function<MultiMap<K, V>, MultiMap<K, V>> finisher() {
            return m -> m;
        }

        @Override
        public Set<Characteristics> characteristics() {
            return EnumSet.of(Characteristics.IDENTITY_FINISH);
        }

    }

}
