/*
 * Map contract keyed by GenericKey, where each key's type parameter fixes the type of its value.
 * Implementations supply size, containsKey, get, put, remove and the three views, and every
 * default method is built only from those. Several defaults tell a key stored with null apart from
 * an absent key by following a null get with containsKey.
 */
package net.aldadex.assira.collection.prototype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.generic.CompareUtils;

public interface GenericMap<K> {

    @SuppressWarnings("unchecked")
    static <K> GenericMap<K> wrap(final Map<? extends GenericKey<K, ?>, ?> map) {
        // The cast is unchecked, so the keys of the given map must really be GenericKeys with ids
        // of type K.
        return new OpenGenericMap<>((Map<GenericKey<K, ?>, Object>) map);
    }

    int size();

    default boolean isEmpty() {
        return 0 == this.size();
    }

    boolean containsKey(GenericKey<K, ?> key);

    default boolean containsValue(Object value) {
        return CollectionUtils
                .first(this.values(), CompareUtils.predicate(value))
                .isPresent();
    }

    default <V> boolean containsValue(GenericKey<K, V> key, V value) {
        V v = this.get(key);
        return v != null && v.equals(value);
    }

    <V> V get(GenericKey<K, V> key);

    default <V> Optional<V> getOptional(GenericKey<K, V> key) {
        if (containsKey(key)) {
            // A key stored with a null value also yields an empty Optional.
            return Optional.ofNullable(get(key));
        }
        return Optional.empty();
    }

    <V> V put(GenericKey<K, V> key, V value);

    default <V> V put(GenericKey<K, V> key, Optional<V> value) {
        if (value.isPresent()) {
            return this.put(key, value.get());
        }
        // An empty Optional leaves the map unchanged and returns the current value rather than a
        // previous one.
        return this.get(key);
    }

    <V> V remove(GenericKey<K, V> key);

    default void putAll(GenericMap<? extends K> m) {
        for (GenericEntry<? extends K> e : m.entrySet()) {
            // The key is raw because the entry's wildcard key and Object value cannot be matched
            // to one V at compile time, so type agreement rests on the source entries.
            final GenericKey kk = e.getKey();
            this.put(kk, e.getValue());
        }
    }

    default void clear() {
        // Removes through the entry iterator, so the implementation's entrySet iterator must
        // support remove.
        final Iterator<GenericEntry<K>> i = this.entrySet().iterator();
        while (i.hasNext()) {
            i.next();
            i.remove();
        }
    }

    Set<GenericKey<K, ?>> keySet();

    Collection<?> values();

    Set<GenericEntry<K>> entrySet();

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();

    default <V> V getOrDefault(GenericKey<K, V> key, V ddefault) {
        V v;
        // Example: a key stored with null returns null, not ddefault; only an absent key gives
        // ddefault.
        return (v = this.get(key)) == null && !this.containsKey(key) ? ddefault : v;
    }

    @SuppressWarnings("unchecked")
    default void forEach(BiConsumer<? super GenericKey<K, ?>, Object> action) {
        Objects.requireNonNull(action);
        for (final GenericEntry<K> entry : this.entrySet()) {
            final GenericKey<K, ?> k;
            Object v;
            try {
                k = entry.getKey();
                v = entry.getValue();
            } catch (IllegalStateException ise) {
                throw new ConcurrentModificationException(ise);
            }
            action.accept(k, v);
        }
    }

    @SuppressWarnings("unchecked")
    default void replaceAll(BiFunction<? super GenericKey<K, ?>, Object, Object> function) {
        Objects.requireNonNull(function);
        for (final GenericEntry<K> entry : this.entrySet()) {
            final GenericKey<K, ?> k;
            Object v;
            try {
                k = entry.getKey();
                v = entry.getValue();
            } catch (IllegalStateException ise) {
                throw new ConcurrentModificationException(ise);
            }
            v = function.apply(k, v);

            try {
                // The function's result is cast to the key's type first, so a value of the wrong
                // type fails here, before setValue.
                entry.setValue(k.type().cast(v));
            } catch (IllegalStateException ise) {
                throw new ConcurrentModificationException(ise);
            }
        }
    }

    default <V> V putIfAbsent(GenericKey<K, V> key, V value) {
        V v = this.get(key);
        // A key mapped to null counts as absent and is overwritten; the method then returns what
        // put returns, the previous null, not the new value.
        if (v == null) {
            v = this.put(key, value);
        }

        return v;
    }

    default <V> boolean remove(GenericKey<K, V> key, V value) {
        final Object current = get(key);
        // The second test keeps a null value from matching a key that is absent.
        if (!Objects.equals(current, value) || (current == null && !containsKey(key))) {
            return false;
        }
        this.remove(key);
        return true;
    }

    default <V> boolean replace(GenericKey<K, V> key, V oldValue, V value) {
        final Object current = this.get(key);
        if (!Objects.equals(current, oldValue) || (current == null && !containsKey(key))) {
            return false;
        }
        this.put(key, value);
        return true;
    }

    default <V> V replace(GenericKey<K, V> key, V value) {
        V current;
        // Replaces only when the key is present, even if it is mapped to null; otherwise it
        // returns null and changes nothing.
        if ((current = this.get(key)) != null || containsKey(key)) {
            current = this.put(key, value);
        }
        return current;
    }

    default <V> V computeIfAbsent(GenericKey<K, V> key, Function<? super GenericKey<K, V>, ? extends V> function) {
        Objects.requireNonNull(function);
        V prev, value;
        // A key mapped to null counts as present here, so the function is not called and null is
        // returned; a null result from the function is stored.
        if (null == (prev = this.get(key)) && !this.containsKey(key)) {

            this.put(key, value = function.apply(key));
            return value;
        }
        return prev;
    }

    default <V> V computeIfPresent(GenericKey<K, V> key,
            BiFunction<? super GenericKey<K, ?>, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        V prev, value;
        // A key mapped to null counts as present and the function receives null; its result is
        // always put, null included, and the key is never removed.
        if (null == (prev = this.get(key)) && !this.containsKey(key)) {
            return null;
        }
        this.put(key, value = function.apply(key, prev));
        return value;
    }

    default <V> V compute(GenericKey<K, V> key, BiFunction<? super GenericKey<K, V>, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        // The current value, null for an absent key, goes to the function, and the result is put
        // even when it is null.
        final V value = function.apply(key, get(key));
        this.put(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    default <V> V merge(GenericKey<K, V> key, V value,
            BiFunction<? super V, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        V newValue;
        V prev = this.get(key);
        // Example: prev 2, value 3 and a summing function store 5; with no current value or a null
        // one, 3 is stored without calling the function.
        newValue = (prev == null) ? value : function.apply(prev, value);
        this.put(key, newValue);
        return newValue;
    }

    default <V> boolean containsEntry(GenericKey<K, V> key, Object value) {
        // An absent key matches a null value, since get then returns null.
        return Objects.equals(value, this.get(key));
    }

    default <V> void putAll(GenericKey<K, V> key, Iterable<? extends V> values) {
        // Whether earlier values survive depends on how the implementation's put treats a repeated
        // key.
        for (V value : values) {
            this.put(key, value);
        }
    }

    default <V> Collection<V> removeAll(GenericKey<K, V> key) {
        final Collection<V> prev = new ArrayList<>();

        V last;
        // Removes until remove returns null and collects the values in removal order; a stored
        // null ends the loop.
        while (null != (last = this.remove(key))) {
            prev.add(last);
        }

        return prev;
    }

    default Set<GenericKey<K, ?>> uniqueKeySet() {
        return new OpenSet<>(this.keySet());
    }
}
