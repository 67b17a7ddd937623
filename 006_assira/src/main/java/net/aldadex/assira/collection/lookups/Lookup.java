/*
 * Defines a map from keys to primitive ints, with unboxed get, put, remove and value search, a
 * settable default return value, increment and decrement, and an entry type whose boxed getValue
 * and setValue forward to its int methods.
 */
package net.aldadex.assira.collection.lookups;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.IntCollection;

/**
 * Integer mappings.
 *
 * @param <K> Key type
 *
 */
public interface Lookup<K> extends Map<K, Integer>, Serializable {

    int getInt(Object key);

    int put(K key, int value);

    int removeInt(Object key);

    boolean containsValue(int value);

    int defaultReturnValue();

    void defaultReturnValue(int value);

    Set<Lookup.LookupEntry<K>> fastEntrySet();

    int inc(K key);

    int dec(K key);

    @Override
    public IntCollection values();

    interface LookupEntry<K> extends Entry<K, Integer> {

        int setValue(int value);

        int getIntValue();

        @Override
        default Integer setValue(Integer value) {
            // Unboxing means a null argument throws NullPointerException.
            return setValue(value.intValue());
        }

        @Override
        default Integer getValue() {
            return getIntValue();
        }
    }
}
