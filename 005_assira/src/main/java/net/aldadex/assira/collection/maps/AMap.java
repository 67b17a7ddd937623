package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Optional;

/**
 * Base of the maps of this package: an {@link AbstractMap} that is serializable and reads values
 * as {@link Optional}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty both for an absent key and for a null value.
     */
    public Optional<V> getOptional(Object key) {
        // Empty cannot tell a missing key from a null value; containsKey tells them apart.
        return Optional.ofNullable(get(key));
    }

    /**
     * The entries in iteration order as "{k1=>v1, k2=>v2}".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Entry<K, V> entry : entrySet()) {
            // More than the opening brace means an entry is already written, so a separator goes
            // first.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            // A map that holds itself prints a marker instead of calling its own toString again
            // without end.
            sb.append(entry.getKey() == this ? "(this Map)" : entry.getKey()).append("=>");
            sb.append(entry.getValue() == this ? "(this Map)" : entry.getValue());
        }
        return sb.append('}').toString();
    }

    /**
     * An entry that holds a key and a value, detached from any map.
     */
    public static class BasicEntry<K, V> extends AEntry<K, V> implements Serializable {

        private static final long serialVersionUID = 1L;

        private final K key;
        private final V value;

        public BasicEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }
    }
}
