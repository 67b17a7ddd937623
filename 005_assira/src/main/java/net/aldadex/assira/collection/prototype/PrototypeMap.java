/*
 * Layers a local declared map over an optional chain of parent PrototypeMaps. Lookups walk the
 * chain from this map upward and stop at the first non-null value, writes go only into this map's
 * declared layer, and removals reach every layer through forEachScope. The key, value and entry
 * views are inner classes created on first use; most of their queries build a fresh aggregate of
 * all layers on each call, so sizes and iterations reflect the chain at that moment. Property
 * entries read and write only the declared layer of the map that made them.
 */
package net.aldadex.assira.collection.prototype;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.iterators.RemoveIterator;
import net.aldadex.assira.collection.maps.AEntry;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.reflection.IClass;

/**
 * Map with prototype-style lookup, similar to javascript objects. Keys missing
 * in the local map are looked up in the chain of parent maps.
 *
 * Put operations are applied on the local map only, while remove and clear
 * operations are applied on every map in the chain.
 */
public class PrototypeMap extends AMap<Object, Object> implements Map<Object, Object> {

    /**
     * Has no parent and an immutable empty declared map, so any put on it throws
     * UnsupportedOperationException.
     */
    public static final PrototypeMap EMPTY = new PrototypeMap(true);

    /**
     * Null ends the lookup chain; remove and clear called on this map also change every parent.
     */
    protected PrototypeMap parent;
    protected Map<Object, Object> declared;

    /**
     * Views are created on first request and kept; they read the layers live, working on the
     * chain's current state at each call.
     */
    private transient KeysView keys;
    private transient EntryView entries;
    private transient ValuesView values;

    public PrototypeMap() {
        this(null, new OpenMap<>());
    }

    public PrototypeMap(PrototypeMap parent) {
        this(parent, new OpenMap<>());
    }

    public PrototypeMap(Map<Object, ?> content) {
        this(null, new OpenMap<>(content));
    }

    public PrototypeMap(PrototypeMap parent, Map<Object, ?> content) {
        this.parent = parent;
        this.declared = new OpenMap<>(content);
    }

    protected PrototypeMap(boolean empty) {
        assert empty : "this is constructor for empty map";
        this.parent = null;
        this.declared = Collections.emptyMap();
    }

    public PrototypeMap getParentMap() {
        return this.parent;
    }

    public Map<Object, Object> getDeclaredMap() {
        return this.declared;
    }

    @Override
    public int size() {
        // Counts distinct keys over all layers. Example: declared {a, c} and parent {a, b} give 3,
        // because the shadowed a counts once.
        return keySet().size();
    }

    @Override
    public boolean isEmpty() {
        return this.declared.isEmpty() && (parent == null || parent.isEmpty());
    }

    @Override
    public boolean containsKey(Object key) {
        // A key stored with a null value counts as contained here, although get then falls through
        // to the parents.
        return this.declared.containsKey(key) || (parent != null && parent.containsKey(key));
    }

    @Override
    public boolean containsValue(Object value) {
        // Searches every layer's values, including those shadowed by the same key in a nearer
        // layer.
        return this.declared.containsValue(value) || (parent != null && parent.containsValue(value));
    }

    @Override
    public Object get(Object key) {
        for (PrototypeMap scope = this; scope != null; scope = scope.getParentMap()) {
            Object out = scope.getDeclaredMap().get(key);
            // A null stored in a nearer layer does not shadow: with declared a->null and parent
            // a->1, get(a) returns 1.
            if (out != null) {
                return out;
            }
        }
        return null;
    }

    @Override
    public Object put(Object key, Object value) {
        // Only the local layer changes; the returned previous value is the local one, null if the
        // key was only inherited.
        return declared.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        // One-slot array so the lambda can record a result; the key is removed from every layer,
        // and the value returned is the one from the nearest layer that held a non-null value.
        final Object[] out = new Object[]{ null };
        forEachScope(scope -> {
            Object rem = scope.remove(key);
            if (rem != null && out[0] == null) {
                out[0] = rem;
            }
        });
        return out[0];
    }

    @Override
    public void putAll(Map<?, ?> m) {
        this.declared.putAll(m);
    }

    @Override
    public void clear() {
        forEachScope(Map::clear);
    }

    @Override
    public Set<Object> keySet() {
        if (keys == null) {
            keys = new KeysView();
        }
        return keys;
    }

    @Override
    public Collection<Object> values() {
        if (values == null) {
            values = new ValuesView();
        }
        return values;
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        if (entries == null) {
            entries = new EntryView();
        }
        return entries;
    }

    public final Optional<PrototypeEntry<?>> getProperty(Object key) {
        if (containsKey(key)) {
            // Only GenericKey and String keys produce an entry; a contained key of any other type
            // gives an empty Optional.
            if (key instanceof GenericKey) {
                return Optional.of(new FieldEntry<>(((GenericKey<?, ?>) key)));
            }
            if (key instanceof String) {
                return Optional.of(new NameEntry((String) key));
            }
        }

        return Optional.empty();
    }

    public final Optional<PrototypeEntry<Object>> getProperty(String key) {
        if (containsKey(key)) {
            return Optional.of(new NameEntry(key));
        }

        return Optional.empty();
    }

    public final <V> Optional<PrototypeEntry<V>> getProperty(GenericKey<?, V> key) {
        if (containsKey(key)) {
            return Optional.of(new FieldEntry<>(key));
        }

        return Optional.empty();
    }

    public final Set<PrototypeEntry<?>> propertySet() {
        // Covers only the declared layer's keys; newEntry casts every non-String key to
        // GenericKey, so any other key type fails there with ClassCastException.
        return SetUtils.map(declared.keySet(), (key) -> newEntry(key));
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

    public final <V> V put(GenericKey<?, V> key, V value) {
        // A null key stores nothing and returns null.
        if (key == null) {
            return null;
        }

        // The cast is applied to the previous value that put returns, not to the new one.
        return key.type().cast(put((Object) key, value));
    }

    public final Object get(String key) {
        return get((Object) key);
    }

    public final <V> V get(GenericKey<?, V> key) {
        if (key == null) {
            return null;
        }

        return key.type().cast(get((Object) key));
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

    public final <V> V remove(GenericKey<?, V> key) {
        if (key == null) {
            return null;
        }
        // Removes from every layer like remove(Object); the cast checks the value taken from the
        // nearest layer.
        return key.type().cast(remove((Object) key));
    }

    protected void forEachScope(Consumer<Map<Object, Object>> consumer) {
        // Visits the declared maps nearest first, which is what gives remove its nearest-value
        // result.
        for (PrototypeMap scope = this; scope != null; scope = scope.getParentMap()) {
            consumer.accept(scope.getDeclaredMap());
        }
    }

    protected PrototypeEntry<?> newEntry(Object key) {
        if (key instanceof String) {
            return new NameEntry((String) key);
        }
        return new FieldEntry<>((GenericKey<?, ?>) key);
    }

    /**
     * Holds the entries of all layers, shadowed ones included, so a key declared in two layers
     * with different values gives two entries and size can exceed PrototypeMap.size().
     */
    private class EntryView extends AbstractSet<Map.Entry<Object, Object>> {

        @Override
        public boolean contains(Object other) {
            if (other instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
                return aggregate().contains(entry);
            }

            return false;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public boolean add(Map.Entry<Object, Object> entry) {
            final Object key = entry.getKey();
            final Object val = entry.getValue();

            if (key instanceof GenericKey) {
                GenericKey<?, ?> field = ((GenericKey<?, ?>) key);
                // Values under GenericKey keys must match the key's type; String and other keys
                // accept any value.
                if (!field.type().isInstance(val)) {
                    throw new ClassCastException(val + " can't be cast to " + field.type());
                }
            }

            // Writes the local layer only and always reports a change, even when the same entry
            // was already present.
            declared.put(key, val);
            return true;
        }

        @Override
        public boolean remove(Object other) {
            if (other instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
                // Removes the pair only from the local layer; a matching entry held only by a
                // parent gives false.
                return declared.remove(entry.getKey(), entry.getValue());
            }
            return false;
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Map.Entry<Object, Object>> iterator() {
            // Iterates a snapshot HashSet built at this call; removals through the iterator go to
            // EntryView.remove and so touch only the local layer.
            return new RemoveIterator<>(aggregate().iterator(), EntryView.this::remove);
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        public Set<Map.Entry<Object, Object>> aggregate() {
            // Entries that compare equal across layers are kept once.
            Set<Map.Entry<Object, Object>> set = new HashSet<>();
            forEachScope(scope -> set.addAll(scope.entrySet()));
            return set;
        }
    }

    /**
     * Extends AbstractSet but holds one value per distinct visible key, so equal values under
     * different keys appear more than once.
     */
    private class ValuesView extends AbstractSet<Object> {

        @Override
        public boolean contains(Object other) {
            return PrototypeMap.this.containsValue(other);
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Object> iterator() {
            if (getParentMap() == null) {
                // Without a parent, the local values iterator is used directly, with its own
                // remove behaviour.
                return declared.values().iterator();
            }

            // Same order and shadowing as aggregate; each value keeps its key, so that removal
            // reaches the map.
            final Map<Object, Object> visible = new LinkedHashMap<>();
            forEachScope(scope -> scope.forEach((key, value) -> {
                if (!visible.containsKey(key)) {
                    visible.put(key, value);
                }
            }));
            return IteratorUtils.map(new RemoveIterator<>(visible.entrySet().iterator(),
                    entry -> PrototypeMap.this.remove(entry.getKey())), entry -> entry.getValue());
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        public Collection<Object> aggregate() {
            if (getParentMap() == null) {
                return declared.values(); // optimization
            }

            Set<Object> inserted = new HashSet<>();
            List<Object> list = new ArrayList<>();
            forEachScope(scope -> scope.forEach((key, value) -> {
                // Set.add returns false for a key already seen, so only the nearest layer's value
                // for each key is kept, null values included.
                if (inserted.add(key)) {
                    list.add(value);
                }
            }));
            return list;
        }
    }

    /**
     * Union of keys over all layers; each key appears once, however many layers declare it.
     */
    private class KeysView extends AbstractSet<Object> {

        @Override
        public boolean contains(final Object other) {
            return PrototypeMap.this.containsKey(other);
        }

        @Override
        public boolean remove(final Object key) {
            // Reports true only when a non-null value was removed; a key stored only with null is
            // still removed from every layer but gives false.
            return PrototypeMap.this.remove(key) != null;
        }

        @Override
        public void clear() {
            PrototypeMap.this.clear();
        }

        @Override
        public Iterator<Object> iterator() {
            // Iterates a snapshot of the key union; removing through it clears that key from every
            // layer.
            return new RemoveIterator<>(aggregate().iterator(), KeysView.this::remove);
        }

        @Override
        public int size() {
            return aggregate().size();
        }

        public Set<Object> aggregate() {
            Set<Object> set = new HashSet<>();
            forEachScope(scope -> set.addAll(scope.keySet()));
            return set;
        }
    }

    /**
     * Entry for a String property, typed Object; it reads and writes only the declared layer of
     * the enclosing map, so an inherited name reads null here.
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
            return this.name;
        }

        @Override
        public Object getValue() {
            return PrototypeMap.this.declared.get(this.name);
        }

        @Override
        public Object setValue(Object value) {
            // Returns the previous local value, null when the name was only inherited.
            return PrototypeMap.this.declared.put(this.name, value);
        }

        @Override
        public PrototypeMap getMap() {
            return PrototypeMap.this;
        }
    }

    /**
     * Entry for a GenericKey property whose value type is the key's type; like NameEntry, it works
     * only on the declared layer.
     */
    private final class FieldEntry<V> extends AEntry<Object, V> implements PrototypeEntry<V> {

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
        public V getValue() {
            // The cast checks the stored value against the key's type on every read.
            return field.type().cast(PrototypeMap.this.declared.get(this.field));
        }

        @Override
        public V setValue(V value) {
            // The cast applies to the previous local value that put returns.
            return field.type().cast(PrototypeMap.this.declared.put(this.field, value));
        }

        @Override
        public PrototypeMap getMap() {
            return PrototypeMap.this;
        }
    }
}
