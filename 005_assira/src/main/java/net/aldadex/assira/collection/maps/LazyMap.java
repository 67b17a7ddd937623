package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Map over another map that makes the value of a missing key on get: the factory's value is stored
 * under the key and returned. Only get creates values; containsKey, remove and the views see the
 * backing map as it is.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LazyMap<K, V> extends AMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final Map<K, V> map;
    private final Function<? super K, ? extends V> factory;

    /**
     * @param map     backing map
     * @param factory makes the value of a missing key from the key
     */
    public LazyMap(Map<K, V> map, Function<? super K, ? extends V> factory) {
        this.map = map;
        this.factory = factory;
    }

    /**
     * @param map     backing map
     * @param factory makes the value of a missing key
     */
    public LazyMap(Map<K, V> map, Supplier<? extends V> factory) {
        // The cast to Serializable makes the lambda serializable. It still captures factory, so
        // serializing this map needs factory to be serializable as well.
        this(map, (Function<K, V> & Serializable) key -> factory.get());
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // The map is checked with containsKey rather than testing get for null, so a key stored
        // with a null value is returned as it is and the factory is not run again.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        // These casts are unchecked and erased, so a key of another type is passed to the factory
        // and stored as it is.
        V value = factory.apply((K) key);
        // A null from the factory is stored too, if the backing map accepts null values, so the
        // next get finds the key and does not call the factory.
        map.put((K) key, value);
        return value;
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    /**
     * Unlike get, makes no value for a missing key.
     */
    @Override
    public boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
