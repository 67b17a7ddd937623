/*
 * Supplies indexed key/value pairs for tests, and leaves the key, value, comparison and hash logic
 * to subclasses. item builds a TMapItem that reads the key and value from this map. list, range
 * and urange collect such items into a TMapItems list. Five TCollection views (keys, values,
 * entries, int entries, lookups) derive each element from item(index, n), so they share the map's
 * indexing and variants. asIdentity returns a view that caches keys, values and items per index
 * and orders keys by the index they were first asked for.
 */
package net.aldadex.test.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.aldadex.assira.collection.HashComparator;
import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.lookups.OpenLookup;
import net.aldadex.assira.collection.maps.IntMap;
import net.aldadex.assira.generic.CompareUtils;

public abstract class TMap<K, V> implements Serializable {

    /**
     * Each value call builds a whole TMapItem, computing both key and value, then keeps only the
     * key. Comparison and hashing use the map's own cmp and hash.
     */
    private final TCollection<K> kgen = new TCollection<K>() {
        @Override
        public K value(int index, int n) {
            return TMap.this.item(index, n).key();
        }

        @Override
        protected int cmp(K a, K b) {
            return TMap.this.cmp(a, b);
        }

        @Override
        protected int hash(K key) {
            return TMap.this.hash(key);
        }
    };

    /**
     * Entries compare by key through the map's cmp. Their hash comes from the entry's own
     * hashCode, which mixes key and value.
     */
    private final TCollection<Map.Entry<K, V>> egen = new TCollection<Map.Entry<K, V>>() {
        @Override
        public Map.Entry<K, V> value(int index, int n) {
            return TMap.this.item(index, n).entry();
        }

        @Override
        protected int cmp(Map.Entry<K, V> a, Map.Entry<K, V> b) {
            return TMap.this.cmp(a.getKey(), b.getKey());
        }

        @Override
        protected int hash(Map.Entry<K, V> key) {
            return key.hashCode();
        }
    };
    /**
     * The IntEntry key is an Integer cast back to K unchecked, so this view is meaningful only
     * when K is Integer.
     */
    private final TCollection<IntMap.IntEntry<V>> eigen = new TCollection<IntMap.IntEntry<V>>() {
        @Override
        public IntMap.IntEntry<V> value(int index, int n) {
            return TMap.this.item(index, n).entryInt();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected int cmp(IntMap.IntEntry<V> a, IntMap.IntEntry<V> b) {
            return TMap.this.cmp((K) a.getKey(), (K) b.getKey());
        }

        @Override
        protected int hash(IntMap.IntEntry<V> key) {
            return key.hashCode();
        }

    };
    private final TCollection<Lookup.LookupEntry<K>> lgen = new TCollection<Lookup.LookupEntry<K>>() {
        @Override
        public Lookup.LookupEntry<K> value(int index, int n) {
            return TMap.this.item(index, n).lookup();
        }

        @Override
        protected int cmp(Lookup.LookupEntry<K> a, Lookup.LookupEntry<K> b) {
            return TMap.this.cmp(a.getKey(), b.getKey());
        }

        @Override
        protected int hash(Lookup.LookupEntry<K> key) {
            return key.hashCode();
        }
    };
    /**
     * Values compare through CompareUtils and hash with their own hashCode, not through the map's
     * cmp and hash. A null value fails when hashed.
     */
    private final TCollection<V> vgen = new TCollection<V>() {
        @Override
        public V value(int index, int n) {
            return TMap.this.item(index, n).value();
        }

        @Override
        protected int cmp(V a, V b) {
            return CompareUtils.cmp(a, b);
        }

        @Override
        protected int hash(V key) {
            return key.hashCode();
        }
    };

    protected abstract K key(int index, int n);

    protected abstract V value(int index, int n);

    protected abstract int cmp(K a, K b);

    protected abstract int hash(K key);

    protected K key(int index) {
        return key(index, 0);
    }

    protected V value(int index) {
        return this.value(index, 0);
    }

    /**
     * Uses the keys view's comparator, so it applies this map's cmp and hash to keys.
     */
    public HashComparator<K> comparator() {
        return this.kgen.comparator();
    }

    public TMapItem<K, V> item(int index) {
        return item(index, 0);
    }

    /**
     * Builds a new item on every call; the item pulls key(index, n) and value(index, n) from this
     * map.
     */
    public TMapItem<K, V> item(int index, int n) {
        return new TMapItem<>(this, index, n);
    }

    public TMapItems<K, V> list(int... indexes) {
        TMapItems<K, V> ret = new TMapItems<>(this);
        for (int i = 0; i < indexes.length; i++) {
            ret.data.add(this.item(indexes[i]));
        }
        return ret;

    }

    public TMapItems<K, V> range(int begin, int end) {
        TMapItems<K, V> ret = new TMapItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(this.item(i));
        }
        return ret;
    }

    public TMapItems<K, V> range(int count) {
        return range(0, count);
    }

    /**
     * Follows the same two-of-variant-0, one-of-variant-1 pattern as TCollection.urange.
     */
    public TMapItems<K, V> urange(int begin, int end) {
        TMapItems<K, V> ret = new TMapItems<>(this);
        for (int i = begin; i < end; i++) {
            ret.data.add(this.item(i, 0));
            ret.data.add(this.item(i, 0));
            ret.data.add(this.item(i, 1));
        }
        return ret;
    }

    @SuppressWarnings("SuspiciousGetterSetter")
    public TMapItems<K, V> urange(int count) {
        return urange(0, count);
    }

    public TCollection<K> keys() {
        return this.kgen;
    }

    public TCollection<V> values() {
        return this.vgen;
    }

    public TCollection<Map.Entry<K, V>> entries() {
        return this.egen;
    }

    public TCollection<IntMap.IntEntry<V>> entriesInt() {
        return this.eigen;
    }

    public TCollection<Lookup.LookupEntry<K>> lookups() {
        return this.lgen;
    }

    public TMap<K, V> asIdentity() {
        return new TIdentityMap();
    }

    /**
     * Caches each key, value and item per index on first request. lookup records each key's index
     * so that cmp can order keys by that index. Because the inherited views call item on this
     * instance, they also get the cached objects.
     */
    private class TIdentityMap extends TMap<K, V> {
        private final Map<Integer, TMapItem<K, V>> items = new HashMap<>();
        private final Map<Integer, K> keys = new HashMap<>();
        private final OpenLookup<K> lookup = new OpenLookup<>();
        private final Map<Integer, V> vals = new HashMap<>();

        @Override
        public TMapItem<K, V> item(int index, int n) {
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }
            // Items are built by this map and are cached on first request.
            return items.computeIfAbsent(index, i -> new TMapItem<>(this, i, 0));
        }

        @Override
        protected K key(int index, int n) {
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }
            // Caching keeps one key instance per index, which the identity hash relies on. The
            // lookup entry is written only when a key is first produced.
            return keys.computeIfAbsent(index, i -> {
                K k = TMap.this.key(i);
                lookup.put(k, i);
                return k;
            });
        }

        @Override
        protected V value(int index, int n) {
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }
            // Values are cached so that repeated requests for an index return the same object.
            return vals.computeIfAbsent(index, TMap.this::value);
        }

        @Override
        protected int cmp(K a, K b) {
            // Keys must already have been produced through key() for their index. For example,
            // keys first requested at indexes 2 and 7 compare as -5.
            return lookup.get(a) - lookup.get(b);
        }

        @Override
        protected int hash(K key) {
            return System.identityHashCode(key);
        }
    }
}
