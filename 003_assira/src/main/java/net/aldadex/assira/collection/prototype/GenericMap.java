/*
 * A map keyed by GenericKey, where each key carries its own value type, so get and put stay typed
 * per key rather than per map. Implementations supply size, containsKey, get, put, remove, keySet,
 * values and entrySet. The default methods rebuild the familiar Map operations on top of those,
 * and entry-level operations go through entrySet entries. A trailing group of multimap-style
 * helpers reuses the same primitives.
 */
package net.aldadex.assira.collection.prototype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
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

    int size();

    default boolean isEmpty() {
        return 0 == size();
    }

    boolean containsKey(GenericKey<K, ?> key);

    /**
     * Linear scan: takes the first element of values() that matches CompareUtils.predicate(value)
     * and reports whether one was found.
     */
    default boolean containsValue(Object value) {
        return CollectionUtils.first(values(), CompareUtils.predicate(value)).isPresent();
    }

    <V> V get(GenericKey<K, V> key);

    default <V> Optional<V> getOptional(GenericKey<K, V> key) {
        // A key that is present but mapped to null still yields an empty Optional, because
        // ofNullable turns null into empty.
        if (containsKey(key)) {
            return Optional.ofNullable(get(key));
        }
        return Optional.empty();
    }

    <V> V put(GenericKey<K, V> key, V value);

    default <V> V put(GenericKey<K, V> key, Optional<V> value) {
        // With an empty Optional the map is left unchanged and the current value for the key is
        // returned.
        if (value.isPresent()) {
            return put(key, value.get());
        }

        return get(key);
    }

    <V> V remove(GenericKey<K, V> key);

    default void putAll(GenericMap<? extends K> m) {
        for (GenericEntry<? extends K> e : m.entrySet()) {
            // The raw key lets the wildcard-typed entry value be handed to the typed put without
            // the compiler matching V.
            GenericKey kk = e.getKey();
            put(kk, e.getValue());
        }
    }

    default void clear() {
        // Relies on the entrySet iterator supporting remove; each entry is stepped over and then
        // removed.
        Iterator<GenericEntry<K>> i = entrySet().iterator();
        while (i.hasNext()) {
            i.next();
            i.remove();
        }
    }

    Set<GenericKey<K, ?>> keySet();

    Collection<?> values();

    Set<GenericEntry<K>> entrySet();

    boolean equals(Object o);

    int hashCode();

    default <V> V getOrDefault(GenericKey<K, V> key, V ddefault) {
        V v;
        // containsKey is consulted only when get returns null. A key explicitly mapped to null
        // therefore returns null, not the default.
        return ((v = get(key)) == null && !containsKey(key))
                ? ddefault
                : v;
    }

    default void forEach(BiConsumer<? super GenericKey<K, ?>, Object> action) {
        // Fails fast on a null action even when the map is empty.
        Objects.requireNonNull(action);
        for (GenericEntry<K> entry : entrySet()) {
            GenericKey<K, ?> k;
            Object v;
            try {
                k = entry.getKey();
                v = entry.getValue();
            } catch (IllegalStateException ise) {
                // this usually means the entry is no longer in the map.
                throw new ConcurrentModificationException(ise);
            }
            action.accept(k, v);
        }
    }

    default void replaceAll(BiFunction<? super GenericKey<K, ?>, Object, Object> function) {
        Objects.requireNonNull(function);
        for (GenericEntry<K> entry : entrySet()) {
            GenericKey<K, ?> k;
            Object v;
            try {
                k = entry.getKey();
                v = entry.getValue();
            } catch (IllegalStateException ise) {
                // this usually means the entry is no longer in
                // the map.
                throw new ConcurrentModificationException(ise);
            }

            // ise thrown from function is not a cme.
            v = function.apply(k, v);

            try {
                // The new value goes through the key's own type cast before it is stored, so a
                // function result that does not fit the key's type fails here.
                entry.setValue(k.type().cast(v));
            } catch (IllegalStateException ise) {
                // this usually means the entry is no longer in
                // the map.
                throw new ConcurrentModificationException(ise);
            }
        }
    }

    default <V> V putIfAbsent(GenericKey<K, V> key, V value) {
        V v = get(key);
        // A key mapped to null is treated as absent and gets overwritten. The result is whatever
        // put returns.
        if (v == null)
            v = put(key, value);

        return v;
    }

    default <V> boolean remove(GenericKey<K, V> key, V value) {
        Object current = get(key);
        // Both checks are needed: a null current value equals a null argument, but only counts
        // when the key is really present.
        if (!Objects.equals(current, value) ||
                (current == null && !containsKey(key)))
            return false;

        remove(key);
        return true;
    }

    default <V> boolean replace(GenericKey<K, V> key, V oldValue, V value) {
        Object curValue = get(key);
        // Same presence rule as remove(key, value). For example, an absent key with oldValue null
        // returns false and puts nothing.
        if (!Objects.equals(curValue, oldValue) ||
                (curValue == null && !containsKey(key)))
            return false;
        put(key, value);
        return true;
    }

    default <V> V replace(GenericKey<K, V> key, V value) {
        V curValue;
        // Puts only if the key is present, including a key mapped to null; otherwise the map is
        // unchanged and null is returned.
        if (((curValue = get(key)) != null) || containsKey(key)) {
            curValue = put(key, value);
        }
        return curValue;
    }

    default <V> V computeIfAbsent(GenericKey<K, V> key, Function<? super GenericKey<K, V>, ? extends V> function) {
        Objects.requireNonNull(function);
        V prev;
        // Absent means get is null and containsKey is false. The function's result is stored even
        // when it is null, and that result is returned.
        if (null == (prev = get(key)) && !containsKey(key)) {
            V value = function.apply(key);
            put(key, value);
            return value;
        }

        return prev;
    }

    default <V> V computeIfPresent(GenericKey<K, V> key, BiFunction<? super GenericKey<K, ?>, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        V prev;
        // A key mapped to null still counts as present, so the function sees null as its previous
        // value. A null result is put, not removed.
        if (null == (prev = get(key)) && !containsKey(key)) {
            return null;
        }

        V value = function.apply(key, prev);
        put(key, value);
        return value;
    }

    default <V> V compute(GenericKey<K, V> key, BiFunction<? super GenericKey<K, V>, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        V value = function.apply(key, get(key));
        put(key, value);
        return value;
    }

    default <V> V merge(GenericKey<K, V> key, V value, BiFunction<? super V, ? super V, ? extends V> function) {
        Objects.requireNonNull(function);
        V prev = get(key);
        // No containsKey check: a null previous value, present or not, makes the given value the
        // new value without calling the function.
        V newValue = prev == null ? value : function.apply(prev, value);
        put(key, newValue);
        return newValue;
    }

    // Multimap methods
    default <V> boolean containsEntry(GenericKey<K, V> key, Object value) {
        // Goes through getOptional, so a key mapped to null never matches, even when value is
        // null.
        return getOptional(key).map(v -> CompareUtils.equals(v, value)).orElse(false);
    }

    default <V> void putAll(GenericKey<K, V> key, Iterable<? extends V> values) {
        // Each value is put under the same key in iteration order.
        for (V value : values) {
            put(key, value);
        }
    }

    default <V> Collection<V> removeAll(GenericKey<K, V> key) {
        Collection<V> prev = new ArrayList<>();
        V last;
        // Keeps calling remove until it returns null, collecting each removed value in order. A
        // stored null value stops the loop early.
        while (null != (last = remove(key))) {
            prev.add(last);
        }

        return prev;
    }

    default Set<GenericKey<K, ?>> uniqueKeySet() {
        // Wraps the key set in an OpenSet.
        return new OpenSet<>(keySet());
    }

}
