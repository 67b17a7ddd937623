/*
 * Binds a value type and a fixed key into a reusable accessor. get and apply read the key from any
 * map and cast the result through the type info, the put variants write it, and the multimap
 * methods delegate to getAll and putAll. entry and wrapper go further: they reach the map's own
 * live entry through reflective getEntry handles cached in EntryAccess. When no such handle fits,
 * they fall back to DVEntry, which looks the key up on every call.
 */
package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IMethod;

/**
 * Accessor key for entries in maps.
 * <p>
 * The main purpose is to provide generic accessor for map entries with a specific value type.</p>
 *
 * @param <K> key type
 * @param <V> value type
 */
public class Key<K, V> implements Function<Map<K, ? extends V>, V> {

    /**
     * Type info used to cast looked-up values in get and reported by the wrappers' type().
     */
    private final IClass<V> itype;
    private final K mkey;

    public Key(Class<V> type, K key) {
        this.itype = IClass.typeinfo(type);
        this.mkey = key;
    }

    public V get(Map<K, ?> map) {
        return itype.cast(map.get(mkey));
    }

    public Collection<? super V> getAll(MultiMap<K, ? super V> map) {
        return map.getAll(mkey);
    }

    public void put(Map<K, ? super V> map, V value) {
        map.put(mkey, value);
    }

    public void putAll(MultiMap<K, ? super V> map, Collection<? extends V> value) {
        map.putAll(mkey, value);
    }

    /**
     * An empty Optional leaves the map untouched; a present one is stored the same way as put(map,
     * value).
     */
    public void put(Map<K, ? super V> map, Optional<V> value) {
        value.ifPresent(v -> map.put(mkey, v));
    }

    public boolean contains(Map<K, ? super V> map) {
        return map.containsKey(mkey);
    }

    /**
     * Lets a Key serve as a Function, for example in a stream map step, by delegating to get.
     */
    @Override
    public V apply(Map<K, ? extends V> source) {
        return get(source);
    }

    /**
     * For maps with a cached getEntry handle, returns the map's own entry object, so setValue on
     * it changes the map directly; other map types get a key-based DVEntry view.
     */
    public Map.Entry<K, V> entry(Map<K, V> map) {
        if (map instanceof TreeMap) {
            return (Map.Entry<K, V>) EntryAccess.TREE.$invoke(map, mkey);
        }

        // For TreeMap range views, the backing tree is read from the view's field m and the lookup
        // runs on that tree.
        if (EntryAccess.CS_TREE_SUBMAP.isInstance(map)) {
            Object treemap = EntryAccess.TREE_FIELD.get(map);

            return (Map.Entry<K, V>) EntryAccess.TREE.$invoke(treemap, mkey);
        }

        // HASH is null when its handle could not be resolved during class initialisation, in which
        // case HashMaps fall through to DVEntry.
        if (map instanceof java.util.HashMap && EntryAccess.HASH != null) {
            return (Map.Entry<K, V>) EntryAccess.HASH.$invoke(map, mkey);
        }

        if (map instanceof WeakHashMap) {
            return (Map.Entry<K, V>) EntryAccess.WEAK.$invoke(map, mkey);
        }

        return new DVEntry<K, V>(itype, mkey, map);
    }

    public Wrapper<V> wrapper(Map<K, V> map) {
        if (map instanceof TreeMap) {
            return wrap(map, EntryAccess.TREE.$invoke(map, mkey));
        }

        if (EntryAccess.CS_TREE_SUBMAP.isInstance(map)) {
            Object treemap = EntryAccess.TREE_FIELD.get(map);

            return wrap(map, EntryAccess.TREE.$invoke(treemap, mkey));
        }

        if (map instanceof java.util.HashMap && EntryAccess.HASH != null) {
            return wrap(map, EntryAccess.HASH.$invoke(map, mkey));
        }

        if (map instanceof WeakHashMap) {
            return wrap(map, EntryAccess.WEAK.$invoke(map, mkey));
        }

        return new DVEntry<K, V>(itype, mkey, map);
    }

    private Wrapper<V> wrap(Map<K, V> map, Object entry) {
        // A null entry means no live entry was found, so the key-based DVEntry is used instead;
        // its first set adds the key through put.
        if (entry == null) {
            return new DVEntry<K, V>(itype, mkey, map);
        }
        return new DVWrapper<>(itype, (Map.Entry<K, V>) entry);
    }

    /**
     * Holds one live map entry; get and set go straight to it with no further key lookup.
     */
    private static final class DVWrapper<K, V> implements Wrapper<V> {

        private final IClass<V> itype;
        private final Map.Entry<K, V> entry;

        public DVWrapper(IClass<V> itype, Map.Entry<K, V> entry) {
            this.itype = itype;
            this.entry = entry;
        }

        @Override
        public V get() {
            return entry.getValue();
        }

        @Override
        public void set(V value) {
            entry.setValue(value);
        }

        @Override
        public IClass<V> type() {
            return itype;
        }
    }

    /**
     * Key-based view: each getValue does map.get and each setValue does map.put, so it reflects
     * the current map and adds the key if it is absent.
     */
    private static final class DVEntry<K, V> extends AEntry<K, V> implements Wrapper<V> {

        private final IClass<V> itype;
        private final K key;
        private final Map<K, V> map;

        public DVEntry(IClass<V> itype, K key, Map<K, V> map) {
            this.itype = itype;
            this.key = key;
            this.map = map;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return map.get(key);
        }

        @Override
        public V setValue(V value) {
            return map.put(key, value);
        }

        @Override
        public V get() {
            return getValue();
        }

        @Override
        public void set(V value) {
            setValue(value);
        }

        @Override
        public IClass<V> type() {
            return itype;
        }
    }

    /**
     * Cached method handles for faster {@link Map.Entry} access.
     *
     */
    static final class EntryAccess {

        static final IMethod TREE = method(TreeMap.class);
        static final IMethod HASH;
        static final IMethod WEAK;
        static final IClass<?> CS_TREE_SUBMAP;
        static final IField TREE_FIELD;

        static {
            // Resolves the handles once; only the HashMap lookup is wrapped, so its
            // RuntimeException leaves HASH null.
            CS_TREE_SUBMAP = IClass.typeinfo("java.util.TreeMap$NavigableSubMap");
            TREE_FIELD = CS_TREE_SUBMAP.field("m").get();
            IMethod hash;
            try {
                hash = method(java.util.HashMap.class);
            } catch (RuntimeException e) {
                hash = null;
            }
            HASH = hash;
            WEAK = method(WeakHashMap.class);
        }

        /**
         * Picks the first declared method named getEntry on the given class.
         */
        private static IMethod method(Class<?> type) {
            return IClass.typeinfo(type).methods().require(IAttribute.DECLARED)
                    .require("getEntry").first().get();
        }

    }
}
