/*
 * Binds one map key to a value type, so a map slot can be read with a checked cast and written
 * with a typed value; apply lets a Column act as a function from a map to that value. The static
 * entry method returns a Map.Entry for a key. For TreeMap, TreeMap submaps, HashMap and
 * WeakHashMap it calls the map's own entry lookup method, which EntryAccess finds by reflection.
 * For any other map it returns a DVEntry that goes through get and put on each call.
 */
package net.aldadex.assira.collection.map;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.aldadex.assira.generic.Function;
import net.aldadex.assira.reflection.ClassInspector;
import net.aldadex.assira.reflection.Invoker;
import net.aldadex.assira.reflection.ObjectInspector;

public class Column<K, V> implements Function<V, Map<K, ? super V>> {

    private final K key;
    private final Class<V> type;

    public Column(K key, Class<V> type) {
        this.key = key;
        this.type = type;
    }

    public static <K, V> Column<K, V> make(K key, Class<V> type) {
        return new Column<>(key, type);
    }

    public V get(Map<K, ? super V> map) {
        // Class.cast throws ClassCastException when the stored object is not a V; a missing key or
        // null value gives null.
        return this.type.cast(map.get(key));
    }

    public void put(Map<K, ? super V> map, V value) {
        // The wildcard lets the same column write into maps whose value type is wider than V.
        map.put(key, value);
    }

    @Override
    public V apply(Map<K, ? super V> source) {
        return get(source);
    }

    public Map.Entry<K, V> entry(Map<K, V> map) {
        return entry(map, key);
    }

    /*
     * keys in tree/hash maps are stored in entries
     * so if returned maps would store whole entries
     * access to them would be O(1) O(log n)
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map.Entry<K, V> entry(Map<K, V> map, K key) {
        // Uses the map's own entry lookup through reflection, so the result is the internal entry
        // and setValue writes through to the map.
        if (map instanceof TreeMap) {
            // For a TreeMap, the entry found by the map's comparator-based lookup is cast to the
            // requested type.
            return (Map.Entry<K, V>) Invoker.invoke(map, EntryAccess.TREE, key);
        }
        if (EntryAccess.CS_TREE_SUBMAP.isInstance(map)) {
            // A TreeMap submap keeps its backing TreeMap in the field named m, and the lookup runs
            // on that backing map rather than on the submap.
            final Object treemap = ObjectInspector.getField(EntryAccess.CS_TREE_SUBMAP, map, "m");
            return (Map.Entry<K, V>) Invoker.invoke(treemap, EntryAccess.TREE, key);
        }
        // This branch also matches LinkedHashMap and any other HashMap subclass.
        if (map instanceof HashMap) {
            return (Map.Entry<K, V>) Invoker.invoke(map, EntryAccess.HASH, key);
        }
        if (map instanceof WeakHashMap) {
            return (Map.Entry<K, V>) Invoker.invoke(map, EntryAccess.WEAK, key);
        }
        // Fallback for any other map: the entry is returned even when the key is absent and reads
        // the map again on every access.
        return new DVEntry<>(map, key);
    }

    /**
     * Holder class: its static fields are only initialized when entry first reads one, so the
     * reflective lookups run only when needed.
     */
    private static final class EntryAccess {

        private static final Method TREE = ClassInspector.findDeclaredMethod(TreeMap.class, "getEntry");
        private static final Method HASH;
        private static final Method WEAK;
        /**
         * Resolved by name because the nested submap class is not accessible as a type.
         */
        private static final Class<?> CS_TREE_SUBMAP = ClassInspector.forName("java.util.TreeMap$NavigableSubMap");

        static {
            // HashMap has no getEntry; its own lookup is getNode(Object).
            HASH = ClassInspector.findDeclaredMethod(HashMap.class, "getNode");
            WEAK = ClassInspector.findDeclaredMethod(WeakHashMap.class, "getEntry");
        }
    }

    private static final class DVEntry<K, V> implements Map.Entry<K, V> {

        private final Map<K, V> map;
        private final K key;

        public DVEntry(Map<K, V> map, K key) {
            this.map = map;
            this.key = key;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            // Reflects the map's current content on each call, giving null once the key is gone.
            return map.get(key);
        }

        @Override
        public V setValue(V value) {
            // Returns the previous value, as Map.put does.
            return map.put(key, value);
        }
    }
}
