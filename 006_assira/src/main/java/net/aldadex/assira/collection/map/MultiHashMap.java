/*
 * Multimap kept as a HashMap from each key to its own collection of items. The collection kind
 * comes from createCollection, which gives a HashSet unless a subclass overrides it. putItem
 * creates a key's collection on first use and afterwards adds an item only if it is not already
 * there; both putItems methods route every item through putItem. Reads and removals work on the
 * collection stored under a key, and a collection emptied by removals stays in the map under its
 * key.
 */
package net.aldadex.assira.collection.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.lists.ListUtils;

/**
 * HashMap implementation of multimap interface.
 *
 * @param <K> - type of the key
 * @param <V> - type of the items
 */
@SuppressWarnings("serial")
public class MultiHashMap<K, V> extends HashMap<K, Collection<V>>
        implements MultiMap<K, V> {


    private static final long serialVersionUID = 5L;

    public MultiHashMap() {
        super();
    }

    public MultiHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public MultiHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Each source collection is copied into a fresh one from createCollection, so this map never
     * shares a collection with the source, and the copy's collection kind follows this class
     * rather than the source.
     */
    public MultiHashMap(MultiMap<? extends K, ? extends V> source) {
        for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : source.entrySet()) {
            Collection<V> copy = createCollection();
            copy.addAll(entry.getValue());
            this.put(entry.getKey(), copy);
        }
    }

    @Override
    public boolean containsItem(V value) {
        // Linear scan over every key's collection, stopping at the first one that holds the value.
        for (Collection<V> list : this.values()) {
            if (list.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V getFirst(K key) {
        return CollectionUtils.first(this.get(key)).orElse(null);
    }

    @Override
    public V getLast(K key) {
        Collection<V> elements = this.get(key);
        // A List has a real last position, so it takes the list path; for other collections, such
        // as the default HashSet, the last item follows iteration order.
        if (elements instanceof List) {
            return ListUtils.last((List<V>) elements).orElse(null);
        }

        return CollectionUtils.last(this.get(key)).orElse(null);
    }

    @Override
    public void putItem(K key, V value) {
        if (this.containsKey(key)) {
            Collection<V> list = this.get(key);
            // The contains check keeps each item at most once per key, even when createCollection
            // returns a List.
            if (!list.contains(value)) {
                list.add(value);
            }
        } else {
            // The first item for a key creates that key's collection, so putItem never leaves a
            // key mapped to null.
            this.put(key, this.createCollection());
            this.get(key).add(value);
        }
    }

    @Override
    public void putItems(Map<? extends K, ? extends V> source) {
        for (Map.Entry<? extends K, ? extends V> entry : source.entrySet()) {
            this.putItem(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void putItems(MultiMap<? extends K, ? extends V> source) {
        for (Map.Entry<? extends K, ? extends Collection<? extends V>> item : source.entrySet()) {
            K key = item.getKey();

            for (V value : item.getValue()) {
                this.putItem(key, value);
            }
        }
    }

    @Override
    public V removeFirst(K key) {
        Collection<V> list = this.get(key);

        if (null == list || list.isEmpty()) {
            return null;
        }

        // The first item is whatever the iterator yields first; for a HashSet that is not
        // insertion order.
        Iterator<V> iterator = list.iterator();
        V result = iterator.next();
        iterator.remove();
        return result;
    }

    @Override
    public V removeLast(K key) {
        Collection<V> elements = this.get(key);

        if (null == elements || elements.isEmpty()) {
            return null;
        }

        if (elements instanceof List) {
            List<V> list = (List<V>) elements;
            return list.remove(list.size() - 1);
        }

        // Walks the iterator to its end so that remove() deletes the last item returned; the empty
        // check above ensures next() runs at least once.
        Iterator<V> iterator = elements.iterator();
        V result = null;
        while (iterator.hasNext()) {
            result = iterator.next();
        }

        iterator.remove();
        return result;
    }

    @Override
    public boolean removeItem(K key, V value) {
        Collection<V> list = this.get(key);

	if (null == list || list.isEmpty()) {
            return false;
        }

        return list.remove(value);
    }

    @Override
    public List<V> items() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int multiSize() {
        // Counts items, not keys: with a -> {1, 2} and b -> {3}, size() is 2 and this returns 3.
        int result = 0;
        for (Collection<V> list : this.values()) {
            result += list.size();
        }

        return result;
    }

    /**
     * Overridable factory for each key's collection; when it returns a List, getLast and
     * removeLast use index-based access.
     */
    protected Collection<V> createCollection() {
        return new HashSet<V>();
    }
}
