/*
 * Multimap with int keys. It implements the boxed MultiMap methods by unboxing the key and
 * forwarding to the int overloads, leaving getAll(int) and the IntMap operations to implementers.
 * A non-Integer key makes those boxed overloads throw ClassCastException, and a null key throws
 * NullPointerException.
 */
package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.function.BinaryOperator;

import net.aldadex.assira.collection.sets.IntOpenSet;
import net.aldadex.assira.collection.sets.IntSet;

public interface IntMultiMap<V> extends IntMap<V>, MultiMap<Integer, V> {

    Collection<V> getAll(int key);

    default V get(int key, BinaryOperator<V> fold) {
        // Folds all values of the key left to right with the operator; a key with no values throws
        // NoSuchElementException. Example: values 1, 2, 3 with Integer::sum give 6.
        return getAll(key).stream().reduce(fold).orElseThrow(() -> new NoSuchElementException());
    }

    default boolean containsEntry(int key, Object value) {
        return getAll(key).contains(value);
    }

    default void putAll(int key, Iterable<? extends V> values) {
        for (V value : values) {
            put(key, value);
        }
    }

    default Collection<V> removeAll(int key) {
        final Collection<V> prev = new ArrayList<>();
        V last;
        // Calls remove(key) until it returns null and collects each returned value, so a stored
        // null value ends the loop at that point.
        while (null != (last = remove(key))) {
            prev.add(last);
        }
        return prev;
    }

    @Override
    default Collection<V> getAll(Object key) {
        return getAll(((Integer) key).intValue());
    }

    @Override
    default V get(Object key, BinaryOperator<V> fold) {
        return get(((Integer) key).intValue(), fold);
    }

    @Override
    default boolean containsEntry(Object key, Object value) {
        return containsEntry(((Integer) key).intValue(), value);
    }

    @Override
    default void putAll(Integer key, Iterable<? extends V> values) {
        putAll(key.intValue(), values);
    }

    @Override
    default Collection<V> removeAll(Object key) {
        return removeAll(((Integer) key).intValue());
    }

    @Override
    default IntSet uniqueKeySet() {
        // Builds a new IntOpenSet from the current keySet().
        return new IntOpenSet(this.keySet());
    }

}
