/*
 * Hash map built on AOpenMap whose key hashing and equality come from a caller-supplied
 * HashFunction rather than the keys' own hashCode and equals. The strategy's hash passes through
 * murmurHash3 before AOpenMap uses it. Because the strategy field is transient, it is written and
 * read by the serialization hooks instead.
 */
package net.aldadex.assira.collection.maps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.generic.HashUtils;

public final class CustomMap<K, V> extends AOpenMap<K, V> {

    private static final long serialVersionUID = 0L;

    protected transient HashFunction<K> strategy;

    public CustomMap(final int expected, final float factor, final HashFunction<K> strategy) {
        super(expected, factor);
        this.strategy = strategy;
    }

    public CustomMap(final int expected, final HashFunction<K> strategy) {
        this(expected, 0.75f, strategy);
    }

    public CustomMap(final HashFunction<K> strategy) {
        this(16, 0.75f, strategy);
    }

    public CustomMap(final Map<? extends K, ? extends V> values, final float factor, final HashFunction<K> strategy) {
        this(values.size(), factor, strategy);
        putAll(values);
    }

    public CustomMap(final Map<? extends K, ? extends V> values, final HashFunction<K> strategy) {
        this(values, 0.75f, strategy);
    }

    public CustomMap(final K[] keys, final V[] values, final float factor, final HashFunction<K> strategy) {
        // The map is sized from keys.length before the lengths are compared, so a mismatch fails
        // after allocation but before any put.
        this(keys.length, factor, strategy);

        if (keys.length != values.length) {
            throw new IllegalArgumentException("The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }

        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public CustomMap(final K[] keys, final V[] values, HashFunction<K> strategy) {
        this(keys, values, 0.75f, strategy);
    }

    public HashFunction<K> strategy() {
        return strategy;
    }

    @Override
    protected int hash(K key) {
        try {
            // murmurHash3 spreads weak strategy hash codes across the table. If the strategy
            // throws ClassCastException, the key falls back to hash 0.
            return HashUtils.murmurHash3(strategy.hashCode(key));
        } catch (final ClassCastException ex) {
            return 0;
        }
    }

    @Override
    protected boolean compare(K key1, V value1, K key2, V value2) {
        try {
            // Only the keys take part and the values are ignored. A ClassCastException from the
            // strategy counts as not equal.
            return strategy.equals(key1, key2);
        } catch (final ClassCastException ex) {
            return false;
        }
    }

    @Override
    protected void readObjectDetails(final ObjectInputStream istream) throws IOException, ClassNotFoundException {
        // Must read back exactly the one object that writeObjectDetails wrote, at the same
        // position in the stream.
        strategy = (HashFunction) istream.readObject();
    }

    @Override
    protected void writeObjectDetails(ObjectOutputStream ostream) throws IOException {
        ostream.writeObject(strategy);
    }
}
