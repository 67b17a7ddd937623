/*
 * Map that matches keys by reference identity rather than equals. Hashes come from
 * System.identityHashCode mixed by murmurHash3, and two keys are equal only if they are the same
 * object. Storage and probing come from AOpenMap. Java serialization calls the private
 * writeObject, which throws UnsupportedOperationException, so writing an instance fails.
 */
package net.aldadex.assira.collection.maps;

import java.io.ObjectOutputStream;
import java.util.Map;

import net.aldadex.assira.generic.HashUtils;

/**
 * DO NOT SERIALIZE!
 * 
 */
public class IdentMap<K, V> extends AOpenMap<K, V> {

    private static final long serialVersionUID = 2L;

    public IdentMap(final int expected, final float factor) {
        super(expected, factor);
    }

    public IdentMap(final int expected) {
        this(expected, 0.75f);
    }

    public IdentMap() {
        this(16, 0.75f);
    }

    public IdentMap(final Map<? extends K, ? extends V> values, final float factor) {
        this(values.size(), factor);
        putAll(values);
    }

    public IdentMap(final Map<? extends K, ? extends V> values) {
        this(values, 0.75f);
    }

    public IdentMap(final IdentMap<K, V> values, final float factor) {
        this(values.size(), factor);
        putAll(values);
    }

    public IdentMap(final IdentMap<K, V> values) {
        this(values, 0.75f);
    }

    public IdentMap(final K[] keys, final V[] values, final float factor) {
        this(keys.length, factor);

        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }

        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public IdentMap(final K[] keys, final V[] values) {
        this(keys, values, 0.75f);
    }

    @Override
    protected int hash(K key) {
        // null has no identity hash, so it gets a fixed constant and can be stored like any other
        // key.
        return (key == null) ? 142593372 : HashUtils.murmurHash3(System.identityHashCode(key));
    }

    @Override
    protected boolean compare(K key1, V value1, K key2, V value2) {
        // Values are ignored, and two equal but distinct objects count as different keys.
        return key1 == key2;
    }

    private void writeObject(final ObjectOutputStream ostream) {
        throw new UnsupportedOperationException("IdentityMap is not serializable");
    }

}
