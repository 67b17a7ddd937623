package net.aldadex.assira.collection.maps;

import java.util.Map;
import java.util.Objects;

/**
 * Base of map entries: equals, hashCode and toString follow the {@link Map.Entry} contract, so an
 * entry equals any other entry with the same key and value. setValue is not supported unless a
 * subclass overrides it.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AEntry<K, V> implements Map.Entry<K, V> {

    @Override
    public V setValue(V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any Map.Entry qualifies, so an AEntry can equal an entry of another class.
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> that = (Map.Entry<?, ?>) obj;
        return Objects.equals(getKey(), that.getKey()) && Objects.equals(getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        // The key and value hash codes are xored, with null counting as 0, as Map.Entry defines.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
