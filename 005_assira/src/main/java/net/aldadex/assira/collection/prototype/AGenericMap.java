package net.aldadex.assira.collection.prototype;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.sets.SetUtils;

/**
 * Base of read-only generic maps: a subclass gives size, containsKey, get and entrySet; put and
 * remove throw UnsupportedOperationException, and the key and value views come from the entries.
 *
 * @param <K> key id type
 */
public abstract class AGenericMap<K> implements GenericMap<K> {

    @Override
    public <V> V put(GenericKey<K, V> key, V value) {
        // This map is read-only here, so a subclass that stores values must override both put and
        // remove.
        throw new UnsupportedOperationException();
    }

    @Override
    public <V> V remove(GenericKey<K, V> key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<GenericKey<K, ?>> keySet() {
        return SetUtils.map(entrySet(), GenericEntry::getKey);
    }

    @Override
    public Collection<?> values() {
        return CollectionUtils.map(entrySet(), GenericEntry::getValue);
    }

    @Override
    public boolean equals(Object o) {
        // Only the entry sets are compared, so this map can equal any GenericMap with the same
        // entries, whatever its class. hashCode comes from the same set so it stays consistent.
        return this == o || (o instanceof GenericMap && entrySet().equals(((GenericMap<?>) o).entrySet()));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entrySet());
    }

    @Override
    public String toString() {
        return entrySet().toString();
    }
}
