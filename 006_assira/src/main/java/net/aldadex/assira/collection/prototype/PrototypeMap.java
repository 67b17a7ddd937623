/*
 * Keeps a chain of maps in which each level holds its own declared entries and falls back to a
 * parent level for lookups, much like a prototype chain. Reads (get, containsKey, containsValue,
 * isEmpty and the views) walk from this level up through every parent via getParentMap. put and
 * putAll write only into this level's declared map, while remove and clear reach every level, so
 * they also change parent maps that other children may share. The key, value and entry views are
 * created lazily and cached, and they merge all levels on each size or iteration call rather than
 * holding a copy. Keys are Strings or GenericKeys: the property accessors wrap String keys as
 * untyped entries and GenericKeys as entries typed by the key.
 */
package net.aldadex.assira.collection.prototype;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.iterators.RemoveIterator;
import net.aldadex.assira.collection.maps.AEntry;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.reflection.IClass;

public class PrototypeMap extends AMap<Object, Object> implements Map<Object, Object> {

    /**
     * Shared root with no parent whose declared map is Collections.emptyMap(), so it always reads
     * as empty and put or putAll on it throw UnsupportedOperationException.
     */
    public static final PrototypeMap EMPTY = new PrototypeMap(true);

    /**
     * Entries belonging to this level alone; the public constructors copy into a new HashMap, so
     * later changes to the map passed in are not seen here.
     */
    private final Map<Object, Object> declared;
    /**
     * Next level up for lookups, or null at the root; it is shared, not copied, so remove and
     * clear on this map change it too.
     */
    private final PrototypeMap parent;

    /**
     * Lazily created views, marked transient; they hold no data of their own and read everything
     * through the outer map.
     */
    private transient KeysView keys;
    private transient EntryView entries;
    private transient ValuesView values;

    public PrototypeMap() {
        this(null, new HashMap<>());
    }

    public PrototypeMap(PrototypeMap parent) {
        this(parent, new HashMap<>());
    }

    public PrototypeMap(Map<Object, ?> content) {
        this(null, new HashMap<>(content));
    }

    public PrototypeMap(PrototypeMap parent, Map<Object, ?> content) {
        this.parent = parent;
        this.declared = new HashMap<>(content);
    }

    /**
     * Used only for EMPTY; the boolean only tells this constructor apart, and the assert checks
     * that true is passed when assertions are enabled.
     */
    private PrototypeMap(boolean empty) {
        assert empty: "this is constructor for empty map";
        this.parent = null;
        this.declared = Collections.emptyMap();
    }

    public PrototypeMap getParentMap() {
        return parent;
    }

    public Map<Object, Object> getDeclaredMap() {
        return declared;
    }

    @Override
    public int size() {
        // Counts distinct keys across all levels, so a key declared both here and in a parent
        // counts once: {a, b} over a parent with {b, c} gives 3. Each call rebuilds the key set.
        return keySet().size();
    }

    @Override
    public boolean isEmpty() {
        // Empty only when every level in the chain has no declared entries; the recursion stops at
        // the root, whose parent is null.
        return declared.isEmpty() && (parent == null || parent.isEmpty());
    }

    @Override
    public boolean containsKey(Object key) {
        return declared.containsKey(key) || (parent != null && parent.containsKey(key));
    }

    @Override
    public boolean containsValue(Object value) {
        // Searches every level, including values hidden behind a nearer mapping for the same key.
        return declared.containsValue(value) || (parent != null && parent.containsValue(value));
    }

    @Override
    public Object get(Object key) {
        // Returns the first non-null value from this level up to the root, so a key mapped to null
        // here does not hide the parent: with x mapped to null here and to 1 in the parent, get(x)
        // gives 1.
        for (PrototypeMap scope = this; scope != null; scope = scope.getParentMap()) {
            Object out = scope.getDeclaredMap().get(key);
            if (out != null) {
                return out;
            }
        }
        return null;
    }

    @Override
    public Object put(Object key, Object value) {
        // Writes only this level and returns only this level's previous value: with k mapped to 1
        // only in the parent, put(k, 2) returns null and from then on shadows the parent's 1.
        return declared.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        // A one-slot array lets the lambda record a result, as lambdas may only capture
        // effectively final locals.
        Object[] out = {null};
        // Removes the key from every level and keeps the first non-null value met, nearest first,
        // which is the value get would have returned before the call.
        this.forEachScope(scope -> {
            Object rem = scope.remove(key);
            if (rem != null && out[0] == null) {
                out[0] = rem;
            }
        });
        return out[0];
    }

    @Override
    public void putAll(Map<?, ?> m) {
        // Like put, copies only into this level; parents keep their entries, which the new ones
        // may shadow.
        declared.putAll(m);
    }

    @Override
    public void clear() {
        // Empties this level and every parent, so other maps sharing those parents lose their
        // inherited entries too.
        this.forEachScope(Map::clear);
    }

    @Override
    public Set<Object> keySet() {
        return keys == null? keys = new KeysView(): keys;
    }

    @Override
    public Collection<Object> values() {
        return values == null? values = new ValuesView(): values;
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return entries == null ? entries = new EntryView() : entries;
    }

    /**
     * Gives an entry only when the key is present at some level and is a GenericKey or a String; a
     * present key of any other type yields empty. The entry reads and writes this level's declared
     * map, not a parent's.
     */
    public final Optional<PrototypeEntry<?>> getProperty(Object key) {
        if (containsKey(key)) {
            if (key instanceof GenericKey) {
                return Optional.of(new FieldEntry<>((GenericKey) key));
            } else if (key instanceof String) {
                return Optional.of(new NameEntry((String) key));
            }
        }
        return Optional.empty();
    }

    public final Optional<PrototypeEntry<Object>> getProperty(String key) {
        if (containsKey(key)) {
            return Optional.of(new NameEntry(key));
        } else {
            return Optional.empty();
        }
    }

    public final <V> Optional<PrototypeEntry<V>> getProperty(GenericKey<?, V> key) {
        if (containsKey(key)) {
            return Optional.of(new FieldEntry<>(key));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Each key visible at any level becomes a NameEntry or FieldEntry through newEntry.
     */
    public final Set<PrototypeEntry<?>> propertySet() {
        return SetUtils.map(keySet(), this::newEntry);
    }

    public final boolean containsKey(String key) {
        return containsKey((Object) key);
    }

    public final boolean containsKey(GenericKey<?, ?> key) {
        return containsKey((Object) key);
    }

    public final Object put(String key, Object value) {
        return put((Object) key, value);
    }

    @SuppressWarnings("unchecked")
    public final <V> V put(GenericKey<?, V> key, V value) {
        // A null key stores nothing and returns null; otherwise the value goes into this level and
        // this level's previous value is passed through key.cast.
        if (key == null) {
            return null;
        } else {
            return key.cast(put((Object) key, value));
        }
    }

    public final Object get(String key) {
        return get((Object) key);
    }

    public final <V> V get(GenericKey<?, V> key) {
        // A null key gives null; otherwise the value found along the whole chain, or null, is
        // passed through key.cast.
        if (key == null) {
            return null;
        } else {
            return key.cast(get((Object) key));
        }
    }

    @Override
    public final Optional<Object> getOptional(Object key) {
        return Optional.ofNullable(get(key));
    }

    public final Optional<Object> getOptional(String key) {
        return Optional.ofNullable(get(key));
    }

    public final <V> Optional<V> getOptional(GenericKey<?, V> key) {
        return Optional.ofNullable(get(key));
    }

    public final Object remove(String key) {
        return remove((Object) key);
    }

    /**
     * Removes the key at every level, as remove(Object) does, then casts the nearest removed
     * value.
     */
    public final <V> V remove(GenericKey<?, V> key) {
        if (key == null) {
            return null;
        } else {
            return key.cast(remove((Object) key));
        }
    }

    /**
     * Hands each level's declared map to the consumer, nearest first and root last; remove depends
     * on this order to return the nearest value.
     */
    protected void forEachScope(Consumer<Map<Object, Object>> consumer) {
        for (PrototypeMap scope = this; scope != null; scope = scope.getParentMap()) {
            consumer.accept(scope.getDeclaredMap());
        }
    }

    /**
     * Any key that is not a String is cast to GenericKey, so a key of any other type makes this
     * throw ClassCastException.
     */
    protected PrototypeEntry<?> newEntry(Object key) {
        if (key instanceof String) {
            return new NameEntry((String) key);
        } else {
            return new FieldEntry<>((GenericKey) key);
        }
    }

    /**
     * Entry for a String key, typed as Object; getValue and setValue go straight to this level's
     * declared map.
     */
    private final class NameEntry extends AEntry<Object, Object> implements PrototypeEntry<Object> {

        private final String name;

        public NameEntry(String name) {
            this.name = name;
        }

        @Override
        public IClass<Object> getType() {
            return IClass.OBJECT;
        }

        @Override
        public Object getKey() {
            return name;
        }

        @Override
        public Object getValue() {
            return declared.get(name);
        }

        @Override
        public Object setValue(Object value) {
            return declared.put(name, value);
        }
    }

    /**
     * Entry for a GenericKey; values read or written at this level are passed through the key's
     * type.
     */
    private final class FieldEntry<V> extends AEntry<Object, V>  implements PrototypeEntry<V> {

        private final GenericKey<?, V> field;

        public FieldEntry(GenericKey<?, V> field) {
            this.field = field;
        }

        @Override
        public IClass<V> getType() {
            return field.type();
        }

        @Override
        public Object getKey() {
            return field;
        }

        @Override
        @SuppressWarnings("unchecked")
        public V getValue() {
            return (V) field.type().cast(declared.get(field));
        }

        @Override
        @SuppressWarnings("unchecked")
        public V setValue(V value) {
            return (V) field.type().cast(declared.put(field, value));
        }
    }

    /**
     * Entries from every level; reads merge all levels, while add and remove change only this
     * level and clear empties the whole chain.
     */
    private class EntryView extends AbstractSet<Map.Entry<Object, Object>> {

        @Override
        @SuppressWarnings("element-type-mismatch")
        public boolean contains(Object other) {
            if (other instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
                // Entries compare by key and value, so this matches when any level holds that
                // exact pair, even one shadowed by a nearer level.
                return aggregate().contains(entry);
            } else {
                return false;
            }
        }

        @Override
        public boolean add(Map.Entry<Object, Object> entry) {
            Object key = entry.getKey();
            Object val = entry.getValue();
            // For a GenericKey the value must be an instance of the key's type, or
            // ClassCastException is thrown before anything is stored; other keys accept any value.
            if (key instanceof GenericKey) {
                GenericKey<?, ?> field = (GenericKey<?, ?>) key;
                if (!field.type().isInstance(val)) {
                    throw new ClassCastException(val + " can't be cast to " + field.type());
                }
            }
            declared.put(key, val);
            // Reports a change even when the key already held this value.
            return true;
        }

        @Override
        @SuppressWarnings("element-type-mismatch")
        public boolean remove(Object other) {
            if (other instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
                // Removes only from this level, and only when the key currently maps to exactly
                // this value.
                return declared.remove(entry.getKey(), entry.getValue());
            } else {
                return false;
            }
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Map.Entry<Object, Object>> iterator() {
            // Iterates a fresh set built by aggregate, so later changes to the levels do not
            // affect the loop; this view's remove is handed to RemoveIterator as its removal
            // action.
            return new RemoveIterator<>(aggregate().iterator(), this::remove);
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        /**
         * Gathers every level's entries into a new HashSet. Pairs with the same key but different
         * values at two levels both stay: with a mapped to 1 here and 2 in the parent, this set
         * has two entries while the map's size is 1.
         */
        public Set<Map.Entry<Object, Object>> aggregate() {
            Set<Map.Entry<Object, Object>> set = new HashSet<>();
            forEachScope(scope -> set.addAll(scope.entrySet()));
            return set;
        }
    }

    private class KeysView extends AbstractSet<Object> {

        @Override
        @SuppressWarnings("element-type-mismatch")
        public boolean contains(Object other) {
            return containsKey(other);
        }

        @Override
        public boolean remove(Object key) {
            // Removes the key from every level; returns false when no level held a non-null value
            // for it, even if a null mapping was removed.
            return PrototypeMap.this.remove(key) != null;
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Object> iterator() {
            // Iterates a fresh set of merged keys; the removal action handed to RemoveIterator is
            // this view's remove, which clears the key from every level.
            return new RemoveIterator<>(aggregate().iterator(), this::remove);
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        /**
         * Union of keys from all levels; the HashSet keeps a key repeated across levels only once.
         */
        public Set<Object> aggregate() {
            Set<Object> set = new HashSet<>();
            forEachScope(scope -> set.addAll(scope.keySet()));
            return set;
        }
    }

    /**
     * One value per distinct visible key, nearer levels winning; though typed as a set, it can
     * hold the same value more than once.
     */
    private class ValuesView extends AbstractSet<Object> {

        @Override
        @SuppressWarnings("element-type-mismatch")
        public boolean contains(Object other) {
            // Uses containsValue, which also finds values hidden behind a nearer key, so it can
            // report values that iteration never yields.
            return containsValue(other);
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Object> iterator() {
            // With no parent the declared values are exactly the visible ones, so this level's own
            // iterator serves.
            if (parent == null) {
                return declared.values().iterator();
            }
            // Same order and shadowing as aggregate; each value keeps its key, so that removal
            // reaches every layer.
            Map<Object, Object> visible = new LinkedHashMap<>();
            forEachScope(scope -> scope.forEach((key, value) -> {
                if (!visible.containsKey(key)) {
                    visible.put(key, value);
                }
            }));
            // Removal through the returned iterator removes the current key from every level; the
            // mapping step hands out only the value.
            return IteratorUtils.map(new RemoveIterator<>(visible.entrySet().iterator(),
                    entry -> PrototypeMap.this.remove(entry.getKey())), entry -> entry.getValue());
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        /**
         * Without a parent this returns this level's live values. Otherwise inserted records keys
         * already seen, so only the nearest level's value per key is kept: {a→1} over a parent
         * {a→2, b→2} gives [1, 2].
         */
        public Collection<Object> aggregate() {
            if (parent == null) {
                return declared.values();
            } else {
                Set<Object> inserted = new HashSet<>();
                List<Object> list = new ArrayList<>();
                forEachScope(scope -> scope.forEach((key, value) -> {
                    if (inserted.add(key)) {
                        list.add(value);
                    }
                }));
                return list;
            }
        }
    }
}
