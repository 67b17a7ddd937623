/*
 * Contract for a map keyed by an ordered pair of two keys. Its views flatten the pair into Pair
 * keys, and its reductions regroup entries into a MultiMap by one key part. The default forEach
 * methods walk entrySet and hand each pair and value to the action; the second one splits the pair
 * into its two parts.
 */
package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.generic.Pair;

public interface CrossMap<K1, K2, V> {

    int size();

    boolean isEmpty();

    boolean containsKey(K1 key1, K2 key2);

    boolean containsValue(V value);

    V get(K1 key1, K2 key2);

    Optional<V> getOptional(K1 key1, K2 key2);

    V put(K1 key1, K2 key2, V value);

    V remove(K1 key1, K2 key2);

    void putAll(CrossMap<K1, K2, ? extends V> map);

    void clear();

    MultiMap<K2, V> reduceFirst();

    MultiMap<K1, V> reduceSecond();

    MultiMap<K1, K2> reduceValues();

    Set<Pair<K1, K2>> keySet();

    Collection<V> values();

    Set<Map.Entry<Pair<K1, K2>, V>> entrySet();

    default void forEachPair(BiConsumer<Pair<K1, K2>, V> action) {
        Objects.requireNonNull(action);

        for (final Map.Entry<Pair<K1, K2>, V> entry : entrySet()) {
            final Pair<K1, K2> pair;
            final V val;
            // Reading an entry after it was removed may throw IllegalStateException. It is
            // rethrown as ConcurrentModificationException, as java.util.Map.forEach does.
            try {
                pair = entry.getKey();
                val = entry.getValue();
            } catch (IllegalStateException ise) {
                throw new ConcurrentModificationException(ise);
            }

            action.accept(pair, val);
        }
    }

    default void forEach(Consumers.Consumer3<K1, K2, V> action) {
        Objects.requireNonNull(action);

        for (final Map.Entry<Pair<K1, K2>, V> entry : entrySet()) {
            final Pair<K1, K2> pair;
            final V val;
            try {
                pair = entry.getKey();
                val = entry.getValue();
            } catch (IllegalStateException ise) {
                throw new ConcurrentModificationException(ise);
            }

            action.accept(pair.getFirst(), pair.getSecond(), val);
        }
    }
}
