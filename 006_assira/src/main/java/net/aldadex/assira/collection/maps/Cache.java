/*
 * A cache that returns the value held for a key or computes it with the loader passed to get. The
 * static factories build CacheMap instances, each given a function that throws
 * UnsupportedOperationException if it is ever invoked.
 */
package net.aldadex.assira.collection.maps;

import java.time.Duration;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Cache<K, V> {

    static <K, V> Cache<K, V> getInstance() {
        return CacheMap.getInstance(e -> { throw new UnsupportedOperationException(); });
    }

    static <K, V> Cache<K, V> getInstance(int capacity) {
        return CacheMap.getInstance(capacity, e -> { throw new UnsupportedOperationException(); });
    }

    static <K, V> Cache<K, V> getInstance(Duration ttl) {
        return CacheMap.getInstance(ttl, e -> { throw new UnsupportedOperationException(); });
    }

    V get(K key, Function<K, V> loader);

    V get(K key, Supplier<V> loader);

    void clear();
}
