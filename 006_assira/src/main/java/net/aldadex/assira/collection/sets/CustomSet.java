/*
 * Keeps its elements as the keys of a CustomMap, with Boolean.TRUE as each value, so hashing and
 * equality follow the given HashFunction. Membership, removal, size and iteration are answered by
 * the map and its key set.
 */
package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Iterator;

import net.aldadex.assira.collection.HashFunction;
import net.aldadex.assira.collection.maps.CustomMap;

/**
 * Hash set whose hashing and element equality come from a {@link HashFunction}.
 *
 * @param <T> element type
 */
public class CustomSet<T> extends ASet<T> {

    private final CustomMap<T, Boolean> map;

    public CustomSet(HashFunction<T> strategy) {
        this.map = new CustomMap<>(strategy);
    }

    /**
     * @param expected expected number of elements
     */
    public CustomSet(int expected, HashFunction<T> strategy) {
        this.map = new CustomMap<>(expected, strategy);
    }

    public CustomSet(Collection<? extends T> values, HashFunction<T> strategy) {
        // The map is sized for every value, though values equal under the strategy collapse into
        // one.
        this.map = new CustomMap<>(values.size(), strategy);
        addAll(values);
    }

    public CustomSet(Iterator<? extends T> values, HashFunction<T> strategy) {
        this(strategy);
        values.forEachRemaining(this::add);
    }

    @Override
    public boolean add(T value) {
        // Stored values are never null, so a null previous value means the key was new.
        return null == map.put(value, Boolean.TRUE);
    }

    @Override
    public boolean contains(Object value) {
        return map.containsKey(value);
    }

    @Override
    public boolean remove(Object value) {
        return null != map.remove(value);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
