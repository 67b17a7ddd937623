package net.aldadex.assira.collection.lookups;

import java.util.Map;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;

/**
 * {@link Lookup} implementation based on default object hashing.
 *
 * <p> For efficiency reasons, it extends {@link AHashLookup}.
 *
 * @param <K> keys for type
 */
public class HashLookup<K> extends AHashLookup<K> {

    /**
     * Serialized form version; changing it breaks reading of previously written instances.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Creates a new hash map with given expected size and load factor.
     *
     * @param expected the expected number of elements in the hash table.
     * @param factor   the load factor.
     */
    public HashLookup(final int expected, final float factor) {
        super(expected, factor);
    }

    /**
     * Creates a new hash map with the given expected size and the default load factor (0.75).
     *
     * @param expected the expected number of elements in the hash table.
     */
    public HashLookup(final int expected) {
        this(expected, 0.75F);
    }

    /**
     * Creates a new hash map with the default expected size (16) and the default load factor (0.75).
     */
    public HashLookup() {
        this(16, 0.75F);
    }

    /**
     * Creates a new hash map copying a given one.
     *
     * @param values a {@link Map} to be copied into the new hash map.
     * @param factor the load factor.
     */
    public HashLookup(final Map<? extends K, ? extends Integer> values, final float factor) {
        // Sized from the source map first to avoid rehashing while copying.
        this(values.size(), factor);
        putAll(values);
    }

    /**
     * Creates a new hash map with the default load factor (0.75)
     * copying a given one.
     *
     * @param values a {@link Map} to be copied into the new hash map.
     */
    public HashLookup(final Map<? extends K, ? extends Integer> values) {
        this(values, 0.75F);
    }

    /**
     * Creates a new hash map copying a given one.
     *
     * @param values a {@link Lookup} to be copied into the new hash map.
     * @param factor the load factor.
     */
    public HashLookup(final Lookup<K> values, final float factor) {
        this(values.size(), factor);
        putAll(values);
    }

    /**
     * Creates a new hash map with the default load factor (0.75)
     * copying a given one.
     *
     * @param values a {@link Lookup} to be copied into the new hash map.
     */
    public HashLookup(final Lookup<K> values) {
        this(values, 0.75F);
    }

    /**
     * Creates a new hash map from two given arrays, using a given load factor.
     *
     * <p> The data in the arrays are inserted into the newly created hash map in the given order. If the same key
     * occurs more than once, only the value of the last occurrence will remain.
     *
     * @param keys   an array containing the keys of the new hash map.
     * @param values an array containing the values of the new hash map.
     * @param factor the load factor.
     * @throws IllegalArgumentException if {@code keys} and {@code values} have different lengths.
     */
    public HashLookup(final K[] keys, final int[] values, final float factor) {
        // The table is allocated before the length check, so mismatched arrays fail only after
        // sizing.
        this(keys.length, factor);
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        // Inserted in array order, so the last value for a duplicate key wins.
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    /**
     * Creates a new hash map from two given arrays.
     *
     * <p> The data in the arrays are inserted into the newly created hash map in the given order. If the same key
     * occurs more than once, only the value of the last occurrence will be stored.
     *
     * @param keys   an array containing the keys of the new hash map.
     * @param values an array containing the values of the new hash map.
     * @throws IllegalArgumentException if {@code keys} and {@code values} have different lengths.
     */
    public HashLookup(final K[] keys, final int[] values) {
        this(keys, values, 0.75F);
    }

    @Override
    protected int hash(final K key) {
        try {
            // Null keys are allowed and get a fixed hash; other keys are spread by murmurHash3
            // over hashCode.
            return key == null ? 142593372 : HashUtils.murmurHash3(key.hashCode());
        } catch (ClassCastException ex) {
            return 0;
        }
    }

    @Override
    protected boolean compare(final K key1, final K key2) {
        try {
            // Equality per CompareUtils.equals, with a key of the wrong type treated as a miss
            // rather than an error.
            return CompareUtils.equals(key1, key2);
        } catch (ClassCastException ex) {
            return false;
        }
    }

}
