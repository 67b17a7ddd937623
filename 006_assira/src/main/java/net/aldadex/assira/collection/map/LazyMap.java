/*
 * A HashMap that fills itself by calling the subclass's apply(key) for missing keys. Values that
 * are removed or cleared are parked in a small side cache and handed back before apply is called
 * again. In instant mode, containsKey loads a missing key and reports true when the loaded value
 * is non-null, and get relies on that. In non-instant mode, containsKey only checks stored
 * entries, and get loads and stores the value even when it is null. makeInstance builds a map
 * whose apply creates a new instance of a given class for each key.
 */
package net.aldadex.assira.collection.map;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.aldadex.assira.generic.Function;
import net.aldadex.assira.reflection.ObjectInspector;

/**
 * 惰性的Map
 */
public abstract class LazyMap<K, V> extends HashMap<K, V> implements Function<V, K> {

    private final boolean instant;
    private final Map<K, V> cache;

    /**
     * 构造方法
     */
    public LazyMap() {
        // Defaults to instant loading with a side cache limit of 32, which with its eviction rule
        // keeps at most 31 values.
        this.instant = true;
        this.cache = new CacheMap<>(32);
    }

    /**
     * 构造方法
     *
     * @param instant   是否即时加载
     * @param cachesize 缓存限制
     */
    public LazyMap(boolean instant, int cachesize) {
        this.instant = instant;
        // A cachesize of 0 disables the side cache, so removed values are dropped and always
        // reloaded through apply.
        this.cache = (cachesize == 0) ? null : new CacheMap<>(cachesize);
    }

    private V runApply(K key) {
        if (cache != null && cache.containsKey(key)) {
            // A parked value is taken out of the side cache, so it is never held in both places.
            return cache.remove(key);
        } else {
            return this.apply(key);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean containsKey(Object key) {
        K kkey = (K) key;
        // Uses the superclass check so that no loading happens for keys already stored.
        if (super.containsKey(kkey)) {
            return true;
        }

        if (instant == true) {
            V value = runApply(kkey);
            if (null != value) {
                // Storing the loaded value lets later calls find it through super.containsKey
                // without loading it again.
                this.put(kkey, value);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        K kkey = (K) key;
        // In instant mode, containsKey has already loaded and stored a non-null value, so
        // super.get returns it.
        if (containsKey(kkey)) {
            return super.get(kkey);
        } else if (false == instant) {
            V value = runApply(kkey);
            // A null result is stored too, so super.containsKey then sees the key and later gets
            // return null without calling apply again.
            this.put(kkey, value);
            return value;
        } else {
            return null;
        }
    }

    @Override
    public boolean containsValue(Object value) {
        // Unloaded values are unknown, so a value search cannot be answered.
        throw new UnsupportedOperationException("Not supported by LazyMap");
    }

    @SuppressWarnings("unchecked")
    @Override
    public V remove(Object key) {
        K kkey = (K) key;
        // Only stored entries are removed; a missing key is not loaded just to be removed.
        if (super.containsKey(kkey)) {
            V value = super.remove(kkey);
            if (this.cache != null) {
                // The removed value is parked so a later load of the same key returns it instead
                // of calling apply.
                this.cache.put(kkey, value);
            }
            return value;
        } else {
            return null;
        }
    }

    @Override
    public void clear() {
        this.clear(false);
    }

    public void clear(boolean flush) {
        if (this.cache != null) {
            if (flush) {
                this.cache.clear();
            } else {
                // A non-flush clear parks every current entry in the side cache before emptying
                // the map, subject to the cache's eviction limit.
                this.cache.putAll(this);
            }
        }
        super.clear();
    }

    private static final class CacheMap<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = 3L;
        private final int size;

        public CacheMap(int size) {
            this.size = size;
        }

        @Override
        protected boolean removeEldestEntry(Entry<K, V> eldest) {
            // Runs after each insertion; using >= evicts once size is reached, so a limit of 32
            // keeps 31 entries.
            return this.size() >= size;
        }

    }

    public static <K, V> LazyMap<K, V> makeInstance(Class<?> value) {
        return makeInstance(true, value);
    }

    public static <K, V> LazyMap<K, V> makeInstance(boolean instant, Class<?> value) {
        // These maps have a side cache size of 0, so removed values are not kept.
        return new LazyMap<K, V>(instant, 0) {
            @Override
            @SuppressWarnings("unchecked")
            public V apply(K source) {
                // Each load creates a fresh instance of the class, so distinct keys never share a
                // value object.
                return (V) ObjectInspector.createInstance(value);
            }
        };
    }

}
