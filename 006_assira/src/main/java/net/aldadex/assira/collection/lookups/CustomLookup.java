package net.aldadex.assira.collection.lookups;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.generic.HashUtils;

/**
 * {@link Lookup} implementation with customized {@link HashFunction} functions.
 *
 * @param <K> keys for type
 */
public final class CustomLookup<K> extends AHashLookup<K> {

    /**
     * Serialized form version; keep it in step with the readObjectDetails and writeObjectDetails
     * format.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Transient because it is written and read explicitly by writeObjectDetails and
     * readObjectDetails. It decides both hashing and key equality, so it must not change while the
     * lookup holds entries.
     */
    protected transient HashFunction<K> strategy;

    /**
     * Creates a new hash map with given {@link #strategy}, expected size and load factor.
     *
     * @param expected the expected number of elements in the hash table.
     * @param factor   the load factor.
     * @param strategy the strategy
     */
    public CustomLookup(final int expected, final float factor, final HashFunction<K> strategy) {
        super(expected, factor);
        this.strategy = strategy;
    }

    /**
     * Creates a new hash map with given {@link #strategy} and expected size, and the default load factor (0.75).
     *
     * @param expected the expected number of elements in the hash table.
     * @param strategy the strategy
     */
    public CustomLookup(final int expected, final HashFunction<K> strategy) {
        this(expected, 0.75F, strategy);
    }

    /**
     * Creates a new hash map with given {@link #strategy}, the default expected size (16) and the default load
     * factor (0.75).
     *
     * @param strategy the strategy
     */
    public CustomLookup(final HashFunction<K> strategy) {
        this(16, 0.75F, strategy);
    }

    /**
     * Creates a new hash map copying a given one with given {@link #strategy}.
     *
     * @param values   a {@link Map} to be copied into the new hash map.
     * @param factor   the load factor.
     * @param strategy the strategy
     */
    public CustomLookup(final Map<? extends K, ? extends Integer> values, final float factor, final HashFunction<K> strategy) {
        // Sizes the table for the source first so that copying does not force repeated growth.
        this(values.size(), factor, strategy);
        putAll(values);
    }

    /**
     * Creates a new hash map with the default load factor (0.75) copying a given one with given
     * {@link #strategy}.
     *
     * @param values   a {@link Map} to be copied into the new hash map.
     * @param strategy the strategy
     */
    public CustomLookup(final Map<? extends K, ? extends Integer> values, final HashFunction<K> strategy) {
        this(values, 0.75F, strategy);
    }

    /**
     * Creates a new hash map copying a given one with given {@link #strategy}.
     *
     * @param values   a {@link Lookup} to be copied into the new hash map.
     * @param factor   the load factor.
     * @param strategy the strategy
     */
    public CustomLookup(final ALookup<K> values, final float factor, final HashFunction<K> strategy) {
        this(values.size(), factor, strategy);
        putAll(values);
    }

    /**
     * Creates a new hash map with the default load factor (0.75) copying a given one with given
     * {@link #strategy}.
     *
     * @param values   a {@link Lookup} to be copied into the new hash map.
     * @param strategy the strategy
     */
    public CustomLookup(final ALookup<K> values, final HashFunction<K> strategy) {
        this(values, 0.75F, strategy);
    }

    /**
     * Creates a new hash map from two given arrays, using a given load factor and strategy.
     *
     * <p> The data in the arrays are inserted into the newly created hash map in the given order. If the same key
     * occurs more than once, only the value of the last occurrence will remain.
     *
     * @param keys     an array containing the keys of the new hash map.
     * @param values   an array containing the values of the new hash map.
     * @param factor   the load factor.
     * @param strategy the strategy
     * @throws IllegalArgumentException if {@code keys} and {@code values} have different lengths.
     */
    public CustomLookup(final K[] keys, final int[] values, final float factor, final HashFunction<K> strategy) {
        // The table is sized before the length check, so mismatched arrays still cost one
        // allocation before the exception.
        this(keys.length, factor, strategy);
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        // Inserted in array order, so a duplicate key ends up with the value of its last
        // occurrence.
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    /**
     * Creates a new hash map from two given arrays, using a given strategy and the default load factor (0.75).
     *
     * <p> The data in the arrays are inserted into the newly created hash map in the given order. If the same key
     * occurs more than once, only the value of the last occurrence will be stored.
     *
     * @param keys     an array containing the keys of the new hash map.
     * @param values   an array containing the values of the new hash map.
     * @param strategy the strategy
     * @throws IllegalArgumentException if {@code keys} and {@code values} have different lengths.
     */
    public CustomLookup(final K[] keys, final int[] values, final HashFunction<K> strategy) {
        this(keys, values, 0.75F, strategy);
    }

    /**
     * Returns the hashing strategy.
     *
     * @return the hashing strategy of this custom hash map.
     */
    public HashFunction<K> strategy() {
        return strategy;
    }

    @Override
    protected int hash(final K key) {
        try {
            // The strategy's hash is mixed by murmurHash3 to spread weak hashes. A
            // ClassCastException from a strategy given a foreign key sends it to hash 0 instead of
            // failing.
            return HashUtils.murmurHash3(strategy.hashCode(key));
        } catch (ClassCastException ex) {
            return 0;
        }
    }

    @Override
    protected boolean compare(final K key1, final K key2) {
        try {
            // A key the strategy cannot cast is treated as unequal, so such lookups simply miss.
            return strategy.equals(key1, key2);
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    protected void readObjectDetails(ObjectInputStream istream) throws IOException, ClassNotFoundException {
        // The strategy must itself be serializable; it is read back in the same position where
        // writeObjectDetails wrote it.
        strategy = (HashFunction) istream.readObject();
    }

    @Override
    protected void writeObjectDetails(ObjectOutputStream ostream) throws IOException {
        ostream.writeObject(strategy);
    }

}
