/*
 * Memoizing caches whose values are held by soft references and computed on a miss by a supplied
 * function. get looks a key up through the subclass hooks; when the reference is absent or
 * cleared, it drains stale entries and stores a freshly computed value. Every reference is
 * registered with one static queue, and a queued reference names its owning cache and key. Cleanup
 * removes that entry, either from a daemon thread blocking on the queue or, without the thread, by
 * polling on each miss. The variants are unbounded, least-recently-used with a size cap, and
 * time-limited.
 */
package net.aldadex.assira.collection.maps;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.reflection.util.ClassUtils;
import net.aldadex.assira.system.RuntimeConfiguration;

public abstract class CacheMap<K, V> implements Cache<K, V> {

    /**
     * Shared by all cache instances, so one drain clears stale entries from every cache.
     */
    protected static final ReferenceQueue QUEUE = new ReferenceQueue<>();
    /**
     * The daemon runs only when the runtime feature is on and the class named in isThreadEnabled
     * can't be loaded.
     */
    protected static final boolean USE_THREAD = isThreadEnabled();

    static {
        if (USE_THREAD) {
            final Thread thread = new Thread(CacheMap::cleanupRemove, "assira cache cleanup");
            thread.setDaemon(true);
            thread.start();
        }
    }

    protected final Function<K, V> supplier;

    protected CacheMap(Function<K, V> supplier) {
        this.supplier = supplier;
    }

    public static <K, V> CacheMap<K, V> getInstance(Function<K, V> supplier) {
        return new SimpleCache<>(supplier);
    }

    public static <K, V> CacheMap<K, V> getInstance(int capacity, Function<K, V> supplier) {
        return new FixedCache<>(capacity, supplier);
    }
    
    public static <K, V> CacheMap<K, V> getInstance(Duration ttl, Function<K, V> supplier) {
        return new TTLCache<>(ttl, supplier);
    }

    public final V get(K key) {
        return get(key, supplier);
    }

    @Override
    public final V get(K key, Function<K, V> function) {
        return get(key, () -> function.apply(key));
    }

    @Override
    public final V get(K key, Supplier<V> function) {
        // A missing entry and one whose value was collected, or for TTL caches has expired, are
        // both handled by recomputing, and the new reference replaces the stale one.
        Reference<V> ref = iget(key);

        if (null == ref) {
            cleanup();
            return iput(key, function.get());
        }

        V ret = ref.get();

        if (null == ret) {
            cleanup();
            return iput(key, function.get());
        }

        return ret;
    }

    @Override
    public final void clear() {
        // Without the daemon thread, the drain after clearing empties references that are already
        // queued.
        iclear();
        cleanup();
    }

    protected abstract Reference<V> iget(K key);

    protected abstract V iput(K key, V value);

    protected abstract void iremove(K key);

    protected abstract void iclear();

    /**
     * With block true, the caller runs the daemon loop itself and does not return until its thread
     * is interrupted. With false, it drains only what is queued right now.
     */
    public static void cleanup(boolean block) {
        if (block) {
            cleanupRemove();
        } else {
            cleanupPoll();
        }
    }

    protected static void cleanup() {
        if (!USE_THREAD) {
            cleanupPoll();
        }
    }

    protected static void cleanupPoll() {
        KRef ref;
        while (null != (ref = (KRef) QUEUE.poll())) {
            // The reference carries its cache and key, so the entry is removed without searching.
            ref.src.iremove(ref.key);
        }
    }

    protected static void cleanupRemove() {
        try {
            while (true) {

                KRef ref = (KRef) QUEUE.remove();
                ref.src.iremove(ref.key);
            }
        } catch (InterruptedException e) {
            // interrupted: stop the cleanup loop
        }
    }

    protected static boolean isThreadEnabled() {
        if (!RuntimeConfiguration.FEATURE_CACHE_DAEMON()) {
            return false;
        }
        return !ClassUtils.forName("net.aldadex.assira.ee.CacheMapCleaner").isPresent();
    }

    private static final class SimpleCache<K, V> extends CacheMap<K, V> {

        private final Map<K, KRef<K, V>> map = new ConcurrentHashMap<>();

        public SimpleCache(Function<K, V> supplier) {
            super(supplier);
        }

        @Override
        protected V iput(K key, V value) {
            map.put(key, new KRef<>(this, key, value));
            return value;
        }

        @Override
        public Reference<V> iget(K key) {
            return map.get(key);
        }

        @Override
        protected void iremove(K key) {
            map.remove(key);
        }

        @Override
        public void iclear() {
            map.clear();
        }

    }

    private static final class FixedCache<K, V> extends CacheMap<K, V> {

        private final Map<K, KRef<K, V>> map;

        public FixedCache(int capacity, Function<K, V> supplier) {
            super(supplier);
            map = new FHashMap<>(capacity);
        }

        @Override
        protected V iput(K key, V value) {
            // A LinkedHashMap in access order reorders entries even on get, so every access, reads
            // included, takes the lock.
            synchronized (map) {
                map.put(key, new KRef<>(this, key, value));
            }

            return value;
        }

        @Override
        public Reference<V> iget(K key) {
            synchronized (map) {
                return map.get(key);
            }
        }

        @Override
        protected void iremove(K key) {
            synchronized (map) {
                map.remove(key);
            }
        }

        @Override
        public void iclear() {
            synchronized (map) {
                map.clear();
            }
        }

    }

    private static final class TTLCache<K, V> extends CacheMap<K, V> {

        private final Duration ttl;
        private final Map<K, KRef<K, V>> map = new ConcurrentHashMap<>();

        public TTLCache(Duration ttl, Function<K, V> supplier) {
            super(supplier);
            this.ttl = ttl;
        }

        @Override
        protected V iput(K key, V value) {
            map.put(key, new TRef<>(this, key, value, ttl));
            return value;
        }

        @Override
        public Reference<V> iget(K key) {
            return map.get(key);
        }

        @Override
        protected void iremove(K key) {
            map.remove(key);
        }

        @Override
        public void iclear() {
            map.clear();
        }

    }

    private static class KRef<K, V> extends SoftReference<V> {

        public final CacheMap<K, V> src;
        public final K key;

        public KRef(CacheMap<K, V> src, K key, V value) {
            super(value, QUEUE);
            this.src = src;
            this.key = key;
        }
    }

    private static class TRef<K, V> extends KRef<K, V> {

        public final Instant time;

        public TRef(CacheMap<K, V> src, K key, V value, Duration ttl) {
            super(src, key, value);
            // Expiry is fixed at creation time, as now plus ttl.
            time = Instant.now().plus(ttl);
        }

        @Override
        public V get() {
            // Past the deadline the value reads as cleared, so get recomputes it. Expiry alone
            // does not enqueue the reference.
            return time.isBefore(Instant.now()) ? null : super.get();
        }
    }

    private static class FHashMap<K, V> extends LinkedHashMap<K, V> {

        private final int maxsize;

        public FHashMap(int maxsize) {
            // accessOrder true keeps the least recently used entry eldest, so removeEldestEntry
            // evicts it once size exceeds maxsize. Example for the initial capacity: maxsize 100
            // gives round(133.3) + 2 = 135, capped at 2048.
            super(Math.min(Math.round(maxsize / 0.75f) + 2, 2048), 0.75f, true);
            this.maxsize = maxsize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > this.maxsize;
        }
    }
}
