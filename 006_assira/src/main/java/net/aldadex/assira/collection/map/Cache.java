/*
 * Keeps values behind soft references in an access-ordered, size-bounded LinkedHashMap, and also
 * holds the most recently read values with strong references in a short list so the garbage
 * collector cannot reclaim them. Each soft reference is registered with one shared ReferenceQueue
 * and carries its own key. release() drains cleared references and drops their map entries, and
 * the mutators and size run it first. get reads the raw map, while entrySet, keySet and values go
 * through a view that unwraps each reference into its current value.
 */
package net.aldadex.assira.collection.map;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * LRU cache
 */
public class Cache<K, V> extends AbstractMap<K, V> {

    /**
     * Maps each key to a soft reference and holds at most cachesize entries, evicting the least
     * recently accessed entry first.
     */
    private final CacheMap<K, V> map;
    /**
     * Strong references to recently read values, so they stay reachable while in the list; holds
     * at most holdsize values.
     */
    private final CacheList<V> list;
    /**
     * Read view over map that turns each stored reference into its referent, or null once it has
     * been cleared.
     */
    private final Map<K, V> view;
    /**
     * Every ReferenceEntry is registered here, so the garbage collector enqueues it after clearing
     * its value.
     */
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    public Cache() {
        // Defaults to up to 1024 entries with the 32 most recent reads held strongly.
        this(1024, 32);
    }

    public Cache(int cachesize) {
        this(cachesize, cachesize);
    }

    public Cache(int cachesize, int holdsize) {
        // A holdsize of zero or less becomes 1, so the last value read is always held.
        this.list = new CacheList<>(Math.max(1, holdsize));
        this.map = new CacheMap<>(cachesize);
        this.view = new CacheView<>(this.map);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return null != this.get(key);
    }

    @Override
    public synchronized V get(Object key) {
        // On an access-ordered LinkedHashMap a get also moves the entry to the most recent end, so
        // reads change which entry is evicted next.
        final Reference<V> ref = this.map.get(key);
        if (ref == null) {
            return null;
        }
        final V result = ref.get();
        // The referent was collected; the stale entry is dropped now rather than waiting for
        // release to find it in the queue.
        if (result == null) {
            this.map.remove(key);
        } else {
            // Pins the value until holdsize newer reads push it out; a value read twice takes two
            // slots.
            this.list.hold(result);
        }
        return result;
    }

    /**
     * put value to cache and pass it
     *
     * @param key
     * @param value
     * @return value
     */
    public synchronized V pass(K key, V value) {
        // Unlike put, this does not look up the previous value; it returns the argument so the
        // call can be used inline.
        this.release();
        this.map.put(key, new ReferenceEntry<>(key, value, this.queue));
        return value;
    }

    @Override
    public synchronized V put(K key, V value) {
        this.release();
        // Null here means either no entry or an entry whose value was already collected.
        var prev = asValue(this.map.get(key));
        this.map.put(key, new ReferenceEntry<>(key, value, this.queue));
        return prev;
    }

    @Override
    public synchronized V remove(Object key) {
        this.release();
        // Returns null both for an absent key and for an entry whose value was already collected.
        return asValue(this.map.remove(key));
    }

    @Override
    public synchronized void clear() {
        // The hold list is emptied first so no strong references remain, then pending queue
        // entries are drained before the map is emptied.
        this.list.clear();
        this.release();
        this.map.clear();
    }

    @Override
    public synchronized int size() {
        // Draining first keeps already enqueued entries out of the count; cleared references not
        // yet enqueued are still counted.
        this.release();
        return this.map.size();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // The returned set is live over the map; an entry whose value has been collected shows a
        // null value.
        this.release();
        return this.view.entrySet();
    }

    @Override
    public Set<K> keySet() {
        this.release();
        return this.view.keySet();
    }

    @Override
    public Collection<V> values() {
        this.release();
        return this.view.values();
    }

    private synchronized void release() {
        Reference<? extends V> ref;
        // poll does not block, so the loop stops as soon as the queue is empty.
        while (null != (ref = queue.poll())) {
            this.map.remove(asKey(ref));
        }
    }

    @SuppressWarnings("unchecked")
    private static <TV> TV asValue(Reference<? extends TV> ref) {
        // Yields null for a missing reference and for a reference whose referent has been cleared.
        return (ref != null) ? ref.get() : null;
    }

    @SuppressWarnings("unchecked")
    private static <TK> TK asKey(Reference<?> ref) {
        return (ref != null) ? (TK) ((ReferenceEntry<?, ?>) ref).key : null;
    }
    
    /**
     * A soft reference that also records its key, so a reference taken from the queue can be
     * mapped back to its map entry.
     */
    private static class ReferenceEntry<KT, VT> extends SoftReference<VT> {

        final KT key;

        ReferenceEntry(KT key, VT value, ReferenceQueue<VT> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    private static class CacheMap<TK, TV> extends LinkedHashMap<TK, Reference<TV>> {

        final int maxsize;

        CacheMap(int maxsize) {
            // accessOrder true orders iteration and eviction from least to most recently accessed.
            super(initialCapacity(maxsize), 0.75f, true);
            this.maxsize = maxsize;
        }

        private static int initialCapacity(int maxsize) {
            // Integer.MAX_VALUE means no practical bound, so the table starts at 16 instead of a
            // size derived from it.
            if (maxsize == Integer.MAX_VALUE) {
                return 16;
            }
            // Sizes the table to fit maxsize entries under the 0.75 load factor, capped at 2048:
            // maxsize 1024 gives round(1365.33) + 2 = 1367, and maxsize 32 gives 43 + 2 = 45.
            return Math.min(Math.round(maxsize / 0.75f) + 2, 2048);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<TK, Reference<TV>> eldest) {
            // LinkedHashMap calls this after each insertion; returning true drops the least
            // recently accessed entry, so size never stays above maxsize.
            return this.size() > this.maxsize;
        }
    }

    private static class CacheList<TV> extends LinkedList<TV> {

        final int maxsize;

        CacheList(int maxsize) {
            this.maxsize = maxsize;
        }

        void hold(TV value) {
            // Newest value at the head; when over the limit, the oldest is dropped from the tail.
            this.addFirst(value);
            if (this.size() > this.maxsize) {
                this.removeLast();
            }
        }
    }

    private static class CacheView<TK, TV> extends MapAdapter<TK, Reference<TV>, TV> {

        CacheView(Map<TK, Reference<TV>> content) {
            super(content);
        }

        @Override
        public TV apply(Map.Entry<TK, Reference<TV>> source) {
            // Unwraps the soft reference, giving null once its referent has been collected.
            return asValue(source.getValue());
        }
    }
    
}
