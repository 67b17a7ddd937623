/*
 * A multimap on AOpenMap's open-addressing table, in which two entries match only when both key
 * and value are equal, so one key can fill several slots. Key lookups start at ifind(key) and walk
 * the probe sequence with inext until they reach an unused slot, reading the inherited used, keys
 * and values arrays. getAll returns a live MCollection view, and each iteration over it runs this
 * scan again through MIterator. Removal goes through $ifind and ishift.
 */
package net.aldadex.assira.collection.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BinaryOperator;

import net.aldadex.assira.collection.ACollection;
import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.sets.CustomSet;
import net.aldadex.assira.functional.special.Fold;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;

/**
 * Linear open addressing hash multimap
 *
 * @param <K> key type
 * @param <V> value type
 *
 */
public class OpenMultiMap<K, V> extends AOpenMap<K, V> implements MultiMap<K, V> {

    private static final long serialVersionUID = 0L;

    public OpenMultiMap(int expected, float factor) {
        super(expected, factor);
    }

    public OpenMultiMap(int expected) {
        super(expected, 0.75F);
    }

    public OpenMultiMap() {
        super(16, 0.75F);
    }

    public OpenMultiMap(Map<? extends K, ? extends V> values, float factor) {
        super(values.size(), factor);
        putAll(values);
    }

    public OpenMultiMap(Map<? extends K, ? extends V> values) {
        this(values, 0.75F);
    }

    public OpenMultiMap(K[] keys, V[] values, float factor) {
        this(keys.length, factor);

        if (keys.length != values.length) {
            throw new IllegalArgumentException(
                    "The key array and the value array have different lengths (" + keys.length + " and " + values.length + ")");
        }
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], values[i]);
        }
    }

    public OpenMultiMap(K[] keys, V[] values) {
        this(keys, values, 0.75F);
    }

    @Override
    protected int hash(K key) {
        return (key == null ? 142593372 : HashUtils.murmurHash3(key.hashCode()));
    }

    @Override
    protected boolean compare(K key1, V value1, K key2, V value2) {
        // ("a",1) and ("a",2) do not match and take separate slots, while a second ("a",1) matches
        // the first.
        return CompareUtils.equals(key1, key2) && CompareUtils.equals(value1, value2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<V> getAll(Object key) {
        // A view, not a copy: later puts and removes under the key show up in it.
        return new MCollection((K) key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key, BinaryOperator<V> fold) {
        // Folds directly over the probe walk without building a collection first.
        return Fold.apply(new MIterator((K) key), fold);
    }

    @Override
    public boolean containsEntry(Object key, Object value) {
        // Reads the occupancy of the slot $ifind returns for this pair, instead of the default
        // method's scan of a getAll view.
        return used[$ifind(key, value)];
    }

    @Override
    public Collection<V> removeAll(Object key) {
        List<V> list = new ArrayList<>();
        int pos;

        // Each round searches again from the key rather than carrying on from pos, because ishift
        // changes the table contents. The value that ishift returns is added to the result.
        while (used[pos = $ifind(key)]) {
            list.add(ishift(pos));
        }

        return list;
    }

    @Override
    public boolean remove(Object key, Object value) {
        int pos;

        if (used[pos = $ifind(key, value)]) {
            ishift(pos);
            return true;
        }
        return false;
    }

    @Override
    public Set<K> uniqueKeySet() {
        // The keys are deduplicated with this map's own hash and comparison functions, not with
        // equals and hashCode directly.
        return new CustomSet<>(keySet(), HashFunction.produce(this::hash, this::compare));
    }

    private class MCollection extends ACollection<V> {

        private final K key;

        public MCollection(K key) {
            this.key = key;
        }

        @Override
        public Iterator<V> iterator() {
            return new MIterator(key);
        }

        @Override
        public int size() {
            // Counts by walking the probe chain on each call, so the cost grows with the number of
            // slots scanned.
            return IteratorUtils.size(iterator());
        }

        @Override
        public boolean isEmpty() {
            return !iterator().hasNext();
        }
    }

    private class MIterator implements Iterator<V> {

        private int pos;
        private final K key;

        public MIterator(K key) {
            this.key = key;
            // Starts at the first slot found for the key, so hasNext only has to check whether
            // that slot is occupied.
            this.pos = ifind(key);
        }

        @Override
        public boolean hasNext() {
            return used[pos];
        }

        @Override
        public V next() {
            if (!used[pos]) {
                throw new NoSuchElementException();
            }
            final V last = values[pos];
            do {
                // Steps past occupied slots holding other keys and stops at the next matching key
                // or at the first unused slot, which ends the iteration.
                pos = inext(pos);
            } while (used[pos] && !compare(key, keys[pos]));

            return last;
        }
    }
}
