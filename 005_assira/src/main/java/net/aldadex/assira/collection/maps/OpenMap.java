/*
 * A single-value hash map on top of AOpenMap, which holds the table and does the probing. This
 * class supplies only the hash of a key and the rule that two entries match when their keys are
 * equal. Constructors size the table from an expected count, 16 by default, with load factor 0.75.
 */
package net.aldadex.assira.collection.maps;

import java.util.Map;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;

/**
 * Linear open addressing hash map
 *
 * @param <K> key type
 * @param <V> value type
 *
 */
public class OpenMap<K, V> extends AOpenMap<K, V> {

    private static final long serialVersionUID = 0L;

    public OpenMap(int expected, float factor) {
        super(expected, factor);
    }

    public OpenMap(int expected) {
        super(expected, 0.75F);
    }

    public OpenMap() {
        super(16, 0.75F);
    }

    public OpenMap(Map<? extends K, ? extends V> values, float factor) {
        super(values.size(), factor);
        putAll(values);
    }

    public OpenMap(Map<? extends K, ? extends V> values) {
        this(values, 0.75F);
    }

    public OpenMap(K[] keys, V[] values, float factor) {
        this(keys.length, factor);

        // The check runs after the table is sized but before any put, so mismatched arrays leave
        // the map empty.
        if (keys.length != values.length) {
            throw new IllegalArgumentException(
                    "The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public OpenMap(K[] keys, V[] values) {
        this(keys, values, 0.75F);
    }

    @Override
    protected int hash(K key) {
        // A null key gets a fixed hash, so null is a usable key. Other keys have their hashCode
        // mixed by murmurHash3 before use.
        return (key == null ? 142593372 : HashUtils.murmurHash3(key.hashCode()));
    }

    @Override
    protected boolean compare(K key1, V value1, K key2, V value2) {
        // Values are ignored, so a put with an equal key matches the existing slot rather than
        // adding a new one.
        return CompareUtils.equals(key1, key2);
    }

}
