package net.aldadex.assira.observable;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.maps.AEntry;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

/**
 * Map wrapper that signals an event after each change of the backing map, removals through the
 * views included. The signal methods send {@link MapEvent}s naming this map; a subclass may send
 * other events instead.
 */
public class ObservableMap<K, V> extends AMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * transient, so the router is not serialized with the map.
     */
    private final transient EventRouter router;
    private final Map<K, V> map;

    public ObservableMap(EventRouter router, Map<K, V> map) {
        this.router = router;
        this.map = map;
    }

    public EventRouter router() {
        return router;
    }

    public <E extends MapEvent<K, V>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        router.addEventListener(event, listener);
    }

    /**
     * Each signal is sent after the backing map has changed, so listeners see the new state.
     */
    protected void signalRemove(K key, V prev) {
        router.signalEvent(new MapEvent.Remove<>(this, key, prev));
    }

    protected void signalClear() {
        router.signalEvent(new MapEvent.Clear<>(this));
    }

    protected void signalPut(K key, V prev, V value) {
        router.signalEvent(new MapEvent.Put<>(this, key, prev, value));
    }

    protected void signalPutAll(Map<? extends K, ? extends V> m) {
        router.signalEvent(new MapEvent.PutAll<>(this, m));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Signals every put, also one that stores the value the key already had.
     */
    @Override
    public V put(K key, V value) {
        final V prev = map.put(key, value);
        // prev is null both for a new key and for a key that mapped to null.
        signalPut(key, prev, value);
        return prev;
    }

    /**
     * Signals only when the key was present.
     */
    @Override
    public V remove(Object key) {
        // Checked first, so removing an absent key sends nothing. A key that maps to null is
        // present and still signals.
        if (!map.containsKey(key)) {
            return null;
        }
        final V prev = map.remove(key);
        // The cast is unchecked. The event carries the key as it was passed, not the stored one.
        signalRemove((K) key, prev);
        return prev;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // An empty m sends no event. Otherwise one PutAll event covers every key in it, changed or
        // not.
        if (!m.isEmpty()) {
            map.putAll(m);
            signalPutAll(m);
        }
    }

    @Override
    public void clear() {
        // Read before clearing, so clearing an empty map signals nothing.
        boolean empty = map.isEmpty();
        map.clear();
        if (!empty) {
            signalClear();
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // A live view of the backing map. Only remove and setValue go through it; add is
        // unsupported, as in AbstractSet.
        return new AbstractSet<>() {

            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new EntryIterator(map.entrySet().iterator());
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }

    /**
     * Keeps the key and value of the last entry, since an entry may change once it is taken out.
     */
    private final class EntryIterator implements Iterator<Entry<K, V>> {

        private final Iterator<Entry<K, V>> itr;
        private K key;
        private V value;

        EntryIterator(Iterator<Entry<K, V>> itr) {
            this.itr = itr;
        }

        @Override
        public boolean hasNext() {
            return itr.hasNext();
        }

        @Override
        public Entry<K, V> next() {
            final Entry<K, V> entry = itr.next();
            key = entry.getKey();
            value = entry.getValue();
            return new AEntry<K, V>() {

                @Override
                public K getKey() {
                    // Reads the backing entry each time, so it shows later changes.
                    return entry.getKey();
                }

                @Override
                public V getValue() {
                    return entry.getValue();
                }

                @Override
                public V setValue(V v) {
                    // Writes through to the backing map, then signals it as a put of that key.
                    final V prev = entry.setValue(v);
                    signalPut(entry.getKey(), prev, v);
                    return prev;
                }
            };
        }

        @Override
        public void remove() {
            // The backing removal runs first; if it throws, nothing is signalled.
            itr.remove();
            signalRemove(key, value);
        }
    }
}
