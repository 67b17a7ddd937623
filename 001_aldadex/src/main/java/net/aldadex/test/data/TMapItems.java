package net.aldadex.test.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.lists.ListUtils;

/**
 * An ordered list of items of one TMap, the map twin of {@link TCollection.TItems}.
 */
public final class TMapItems<K, V> implements Iterable<TMapItem<K, V>> {

    protected final TMap<K, V> that;
    /**
     * Items in the order they were appended or last shuffled; an index added twice is kept twice.
     */
    protected final List<TMapItem<K, V>> data = new ArrayList<>();

    protected TMapItems(TMap<K, V> that) {
        this.that = that;
    }

    /**
     * Map indexes of the items, in list order.
     */
    public int[] indexes() {
        return data.stream().mapToInt(TMapItem::index).toArray();
    }

    /**
     * The array's component type is the runtime class of key 0 of the map, even when the list is
     * empty.
     */
    public K[] keys() {
        return array(that.key(0), TMapItem::key);
    }

    /**
     * The array's component type is the runtime class of value 0 of the map.
     */
    public V[] values() {
        return array(that.value(0), TMapItem::value);
    }

    @SuppressWarnings("unchecked")
    private <T> T[] array(T sample, Function<TMapItem<K, V>, T> part) {
        // The array is made from the sample's runtime class, since no array of T can be created
        // directly; it is filled in list order.
        T[] array = (T[]) ArrayAllocator.forComponent(sample.getClass(), data.size());
        Arrays.setAll(array, i -> part.apply(data.get(i)));
        return array;
    }

    /**
     * Reorders this list in place; the same seed always gives the same permutation for the same
     * size.
     */
    public TMapItems<K, V> shuffle(long seed) {
        NativeArrayUtils.shuffle(new Random(seed), this.data.size(), ListUtils.swapper(this.data));
        return this;
    }

    /**
     * Appends the plain item of that index and returns this for chaining.
     */
    public TMapItems<K, V> item(int item) {
        this.data.add(that.item(item, 0));
        return this;
    }

    /**
     * Appends variant n of that index; n 0 gives the same item as item(int).
     */
    public TMapItems<K, V> item(int item, int n) {
        this.data.add(that.item(item, n));
        return this;
    }

    @Override
    public Iterator<TMapItem<K, V>> iterator() {
        return data.iterator();
    }

    /**
     * A position in this list, not the map index of the item.
     */
    public TMapItem<K, V> at(int index) {
        return data.get(index);
    }

    /**
     * Puts the items in order, so a later item replaces an earlier one with an equal key.
     */
    public <M extends Map<K, V>> M into(M target) {
        for (TMapItem<K, V> item : this.data) {
            target.put(item.key(), item.value());
        }
        return target;
    }
}
