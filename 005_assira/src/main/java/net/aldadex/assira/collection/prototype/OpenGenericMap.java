package net.aldadex.assira.collection.prototype;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.reflection.IClass;

/**
 * {@link GenericMap} over a plain map from keys to values. Values are checked against the key's
 * type when they are stored and when they are read.
 *
 * @param <K> key id type
 */
public class OpenGenericMap<K> implements GenericMap<K>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The storage; a subclass may set its own.
     */
    protected Map<GenericKey<K, ?>, Object> map;

    public OpenGenericMap() {
        this.map = new OpenMap<>();
    }

    /**
     * Uses {@code map} as the storage, without copying it.
     */
    public OpenGenericMap(Map<GenericKey<K, ?>, Object> map) {
        // Values already in the given map are not checked here; a wrong one is checked only when
        // get or remove reads it.
        this.map = map;
    }

    /**
     * Leaves the storage unset, for a subclass that sets it.
     */
    protected OpenGenericMap(boolean noinit) {
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean containsKey(GenericKey<K, ?> key) {
        return map.containsKey(key);
    }

    @Override
    public <V> V get(GenericKey<K, V> key) {
        return key.cast(map.get(key));
    }

    @Override
    public <V> V put(GenericKey<K, V> key, V value) {
        // The new value is checked before it is stored. The previous value is checked only after
        // the put has already taken effect.
        return key.cast(map.put(key, key.cast(value)));
    }

    @Override
    public <V> V remove(GenericKey<K, V> key) {
        return key.cast(map.remove(key));
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<GenericKey<K, ?>> keySet() {
        // These are the storage's own views, so removals through them change this map. Values
        // reached this way are not checked against their keys' types.
        return map.keySet();
    }

    @Override
    public Collection<?> values() {
        return map.values();
    }

    @Override
    public Set<GenericEntry<K>> entrySet() {
        // Each entry is wrapped so that setValue goes through the type check.
        return SetUtils.map(map.entrySet(), Entry::new);
    }

    @Override
    public boolean equals(Object o) {
        // The Entry wrappers compare with any GenericEntry, so this map can equal an AGenericMap
        // that holds the same entries.
        return this == o || (o instanceof GenericMap && entrySet().equals(((GenericMap<?>) o).entrySet()));
    }

    @Override
    public int hashCode() {
        // This agrees with equals, since both rest on the wrapped entries.
        return entrySet().hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * Entry of the storage; setValue writes through, checked against the key's type.
     */
    private final class Entry implements GenericEntry<K> {

        private final Map.Entry<GenericKey<K, ?>, Object> entry;

        Entry(Map.Entry<GenericKey<K, ?>, Object> entry) {
            this.entry = entry;
        }

        @Override
        public IClass<?> getType() {
            return entry.getKey().type();
        }

        @Override
        public GenericKey<K, ?> getKey() {
            return entry.getKey();
        }

        @Override
        public Object getValue() {
            return entry.getValue();
        }

        @Override
        public void setValue(Object value) {
            // The value is checked before it is written, so a rejected value leaves the entry as
            // it was.
            entry.setValue(entry.getKey().cast(value));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GenericEntry)) {
                return false;
            }
            GenericEntry<?> that = (GenericEntry<?>) o;
            // Any GenericEntry can be equal to this one, not only this class. getType is left out
            // of the comparison because it follows from the key.
            return getKey().equals(that.getKey()) && Objects.equals(getValue(), that.getValue());
        }

        @Override
        public int hashCode() {
            // Objects.hash(k, v) is 31 * (31 + hash(k)) + hash(v), with null counted as 0. For
            // example, a key hash of 1 and a null value give 992.
            return Objects.hash(getKey(), getValue());
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }
}
