package net.aldadex.assira.collection.map;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.SetUtils;
import net.aldadex.assira.generic.BiFunction;
import net.aldadex.assira.generic.Function;

/**
 * Virtual map is made for retrieving values; most modifying operations are not supported.
 * Virtual map could map all values or only particular domain.
 *
 */
public abstract class VirtualMap<K, V> implements Map<K, V> {


    /**
     * Text of the exception thrown by every operation a subclass does not override.
     */
    private final String message;

    protected VirtualMap(String message) {
        this.message = message;
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public boolean containsKey(Object key) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public V get(Object key) {
        throw new UnsupportedOperationException(message);            
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public V put(K key, V value) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public V remove(Object key) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> values) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public Set<K> keySet() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public Collection<V> values() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException(message);
    }

    /**
     * Create a new virtual map, mapping keys to values using specified function.
     * 
     * @param <K> - key type
     * @param <V> - value type
     * @param generator - function generating values
     * @return new virtual map
     */
    public static <K, V> Map<K, V> produce(Function<V, K> generator) {
        // The map has no key set: get calls the function, and every key the function maps to a
        // non-null value counts as present.
        return new Apply<K, V>(generator);
    }

    /**
     * Create a new virtual map, applying specified function to all elements
     * of given domain.
     *
     * @param <K> - key type
     * @param <V> - value type
     * @param domain - domain set
     * @param generator - function generating values
     * @return new virtual map
     */
    public static <K, V> Map<K, V> produce(Set<K> domain, BiFunction<V, K> generator) {
        // The map covers only the keys in the domain set, and each value is computed on every
        // lookup.
        return new DomApply<K, V>(domain, generator);
    }

    /**
     *  Infinite virtual map
     *
     * @param <K> - key type
     * @param <V> - value type
     */
    private static final class Apply<K, V> extends VirtualMap<K, V> {


        private final Function<V, K> generator;

        public Apply(Function<V, K> generator) {
            super("Not supported by infinite virtual maps.");
            this.generator = generator;
        }

        @Override
        public boolean containsKey(Object key) {
            // A key counts as present only when the function returns a non-null value for it.
            return null != generator.apply((K) key);
        }

        @Override
        public V get(Object key) {
            return generator.apply((K) key);
        }
        
    }

    /**
     * Domain-restricted virtual map
     *
     * @param <K> - key type
     * @param <V> - value type
     */
    private static final class DomApply<K, V> extends VirtualMap<K, V> {


        private final Set<K> domain;
        private final BiFunction<V, K> generator;

        public DomApply(Set<K> domain, BiFunction<V, K> generator) {
            super("Not supported by virtual maps.");
            this.domain = domain;
            this.generator = generator;
        }

        @Override
        public int size() {
            return domain.size();
        }

        @Override
        public boolean isEmpty() {
            return domain.isEmpty();
        }

        @Override
        public boolean containsKey(Object key) {
            return domain.contains(key);
        }

        @Override
        public boolean containsValue(Object value) {
            // A value is present when the key returned by the inverse function lies in the domain.
            return domain.contains(generator.inverse((V) value));
        }

        @Override
        public V get(Object key) {
            if (domain.contains(key)) {
                return generator.apply((K) key);
            }

            return null;
        }

        @Override
        public V remove(Object key) {
            // Removing a key changes the domain set passed at creation; the value returned is
            // computed after the key has been removed.
            if (domain.remove(key)) {
                return generator.apply((K) key);
            }

            return null;
        }

        @Override
        public void clear() {
            domain.clear();
        }

        @Override
        public Set<K> keySet() {
            // The domain itself is returned, so changes to the key set change the map.
            return domain;
        }

        @Override
        public Collection<V> values() {
            return CollectionUtils.adapt(domain, generator);
        }

        @Override
        public Set<Map.Entry<K, V>> entrySet() {
            // The inverse maps an entry back to its key, which lets the adapted set check entries
            // against the domain.
            return SetUtils.adapt(domain, new BiFunction<Map.Entry<K, V>, K>() {
                @Override
                public Map.Entry<K, V> apply(K source) {
                    return new AbstractMap.SimpleImmutableEntry<K, V>(source, DomApply.this.generator.apply(source));
                }

                @Override
                public K inverse(Map.Entry<K, V> value) {
                    return value.getKey();
                }
            });
        }
        
    }
}
