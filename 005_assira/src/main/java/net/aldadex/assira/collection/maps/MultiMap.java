/*
 * Extends Map so that one key may hold several values, with getAll as the only abstract addition.
 * The remaining helpers are default methods built on getAll, get, put, remove and entrySet, and
 * implementations may replace them with direct versions. EMPTY is one shared raw instance, and
 * empty() hands it out under an unchecked cast to any key and value types.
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
 * Map with multiple values per single key.
 *
 * @param <K> key type
 * @param <V> value type
 *
 */
public interface MultiMap<K, V> extends Map<K, V> {

    public static final MultiMap EMPTY = new MapUtils.EmptyMultiMap<>();

    Collection<V> getAll(Object key);

    default V get(Object key, BinaryOperator<V> fold) {
        // Folds every value of the key left to right, so values 1, 2, 3 with Integer::sum give 6;
        // a key with no values throws NoSuchElementException.
        return getAll(key).stream().reduce(fold).orElseThrow(() -> new NoSuchElementException());
    }

    default boolean containsEntry(Object key, Object value) {
        return getAll(key).contains(value);
    }

    default void putAll(K key, Iterable<? extends V> values) {
        for (V value : values) {
            put(key, value);
        }
    }

    @Override
    default V replace(K key, V value) {
        V prev;

        // The non-null get covers the usual case, and containsKey catches a key whose value is
        // null. All values of the key give way to the single new value. The method returns only
        // what get gave, not the full set of removed values.
        if ((prev = get(key)) != null || containsKey(key)) {
            removeAll(key);
            put(key, value);
        }

        return prev;
    }

    default Collection<V> replaceAll(K key, Collection<V> values) {
        // When the key is absent, the result is an empty list and nothing is inserted.
        Collection<V> prev = Collections.emptyList();

        if (containsKey(key)) {
            prev = removeAll(key);
            putAll(key, values);
        }

        return prev;
    }

    @Override
    default boolean remove(Object key, Object value) {
        // Removes only the first entry, in entrySet iteration order, whose key and value pass the
        // predicates built from the arguments, and does so through the iterator.
        final Predicate<Object> ek = CompareUtils.predicate(key);
        final Predicate<Object> ev = CompareUtils.predicate(value);
        final Iterator<Entry<K, V>> i = entrySet().iterator();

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
        final Collection<V> prev = new ArrayList<>();

        V last;
        // Calls remove(key) again until it returns null, collecting the returned values in the
        // order they were removed.
        while (null != (last = remove(key))) {
            prev.add(last);
        }

        return prev;
    }

    default Set<K> uniqueKeySet() {
        // Copies the keys into an OpenSet, so a key stored under several values appears once.
        return new OpenSet<>(keySet());
    }

    @SuppressWarnings("unchecked")
    static <K, V> MultiMap<K, V> empty() {
        return (MultiMap<K, V>) EMPTY;
    }

}
