/*
 * Extends Map so that one key can hold several values, with getAll(key) as the only abstract
 * addition. The default methods derive folding, membership, bulk insert, replacement and removal
 * from getAll, put, remove(key) and the entry set iterator. EMPTY is one shared instance that
 * empty() casts to any type parameters.
 */
package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;

import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.generic.CompareUtils;

/**
 * Map with support for multiple values associated with the same key.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface MultiMap<K, V> extends Map<K, V> {

    MultiMap EMPTY = new MapUtils.EmptyMM<>();

    Collection<V> getAll(Object key);

    /**
     * Reduces all values for the key with fold; a key with no values throws
     * NoSuchElementException.
     */
    default V get(Object key, BinaryOperator<V> fold) {
        return getAll(key).stream()
                .reduce(fold)
                .orElseThrow(() -> new NoSuchElementException());
    }

    default boolean containsEntry(Object key, Object value) {
        return getAll(key).contains(value);
    }

    default void putAll(K key, Iterable<? extends V> values) {
        for (V value : values) {
            put(key, value);
        }
    }

    /**
     * Replaces all values for key with the provided value.
     * All original values are dropped.
     */
    @Override
    default V replace(K key, V value) {
        V prev;
        // The containsKey check catches keys whose value is null; an absent key stays absent, and
        // null is returned.
        if ((prev = get(key)) != null || containsKey(key)) {
            removeAll(key);
            put(key, value);
        }
        return prev;
    }

    /**
     * Replaces all values for key with the provided values.
     * All original values are dropped.
     */
    default Collection<V> replaceAll(K key, Collection<V> values) {
        // An absent key is not added and an empty list is returned; otherwise the removed values
        // are returned.
        Collection<V> prev = Collections.emptyList();
        if (containsKey(key)) {
            prev = removeAll(key);
            putAll(key, values);
        }
        return prev;
    }

    @Override
    default boolean remove(Object key, Object value) {
        Predicate<Object> ek = CompareUtils.predicate(key);
        Predicate<Object> ev = CompareUtils.predicate(value);
        // Removes only the first entry whose key and value both pass the predicates built by
        // CompareUtils, then stops.
        Iterator<Entry<K, V>> i = entrySet().iterator();
        while (i.hasNext()) {
            Entry<K, V> e = i.next();
            if (ek.test(e.getKey()) && ev.test(e.getValue())) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    default Collection<V> removeAll(Object key) {
        Collection<V> prev = new ArrayList<>();
        V last;
        // Calls remove(key) until it returns null, collecting each removed value in the order
        // removed.
        while (null != (last = remove(key))) {
            prev.add(last);
        }
        return prev;
    }

    default Set<K> uniqueKeySet() {
        return new OpenSet<>(keySet());
    }

    static <K, V> MultiMap<K, V> empty() {
        return (MultiMap<K, V>) EMPTY;
    }

}
