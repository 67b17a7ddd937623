package net.aldadex.assira.reflection.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.aldadex.assira.reflection.IContext;

/**
 * Instances by context and key, built once. Safe for concurrent use; when two threads build the
 * same entry, the first one stored wins.
 *
 * @param <T> cached type
 */
final class FCache<T> {

    private final Map<Object, T> cache = new ConcurrentHashMap<>();

    /**
     * The stored instance for context and key, or the one the factory makes. The factory may use
     * the cache itself.
     */
    @SuppressWarnings("unchecked")
    <R extends T> R get(IContext context, Object key, Supplier<R> factory) {
        // The key compares context and key element by element through equals, so equal keys from
        // different calls share one entry.
        final Object ckey = Arrays.asList(context, key);
        T value = cache.get(ckey);
        if (value == null) {
            // Not computeIfAbsent: the factory may put into this same map, which computeIfAbsent
            // forbids. A factory returning null makes putIfAbsent throw NullPointerException.
            final T created = factory.get();
            value = cache.putIfAbsent(ckey, created);
            if (value == null) {
                value = created;
            }
        }
        return (R) value;
    }
}
