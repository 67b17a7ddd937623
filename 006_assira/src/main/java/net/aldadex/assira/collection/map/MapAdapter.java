/*
 * Presents a Map<K, VS> as a Map<K, VT> whose values are computed on demand by the subclass's
 * apply from an entry of the backing map. Keys, size and removals go straight to content. get and
 * remove wrap the raw key and value in an EntryConst before transforming them. Value iteration
 * reuses one EntrySource per iterator, and entry iteration builds a fresh EntryConst for each
 * pair. put throws here, so putAll and EntrySet.add throw as well unless a subclass overrides put.
 * Nothing is cached: every read applies the transformation again.
 */
package net.aldadex.assira.collection.map;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.generic.Function;

public abstract class MapAdapter<K, VS, VT> implements Map<K, VT>, Function<VT, Map.Entry<K, VS>> {

    /**
     * Package-visible so subclasses such as MapBiAdapter can write to the backing map directly.
     */
    final Map<K, VS> content;

    public MapAdapter(Map<K, VS> content) {
        this.content = content;
    }

    @Override
    public int size() {
        return this.content.size();
    }

    @Override
    public boolean isEmpty() {
        return this.content.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return this.content.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // A linear scan that transforms every stored value and compares the results with equals.
        return this.values().contains(value);
    }

    @Override
    public VT get(Object key) {
        // apply is called even for an absent key, with a null source value, so the subclass
        // decides what a missing value maps to.
        return apply(new EntryConst<>(key, this.content.get(key)));
    }

    @Override
    public VT put(K key, VT value) {
        throw new UnsupportedOperationException("immutable map");
    }

    @Override
    public VT remove(Object key) {
        // The entry leaves content before the transformation, and apply gets a null source value
        // when the key was absent.
        return apply(new EntryConst<>(key, this.content.remove(key)));
    }

    @Override
    public void putAll(Map<? extends K, ? extends VT> map) {
        for (var entry : map.entrySet()) {
            // Each pair goes through put, so this follows whatever put the concrete class has.
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        this.content.clear();
    }

    @Override
    public Set<K> keySet() {
        // Returns the backing key set itself, so removing a key from it removes the entry from
        // content.
        return this.content.keySet();
    }

    @Override
    public Collection<VT> values() {
        // A new live view on each call, sized from content and transforming values as they are
        // iterated.
        return new AbstractCollection<VT>() {
            @Override
            public Iterator<VT> iterator() {
                return new ValueIterator();
            }

            @Override
            public int size() {
                return content.size();
            }
        };
    }

    @Override
    public Set<Map.Entry<K, VT>> entrySet() {
        return new EntrySet();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[ " + content.toString() + " ]";
    }

    private class ValueIterator implements Iterator<VT> {

        /**
         * One mutable entry is reused for every next call of this iterator, so apply must not keep
         * a reference to it.
         */
        private final EntrySource<K, VS> shentry = new EntrySource<>();
        private final Iterator<Map.Entry<K, VS>> iterator;

        public ValueIterator() {
            this.iterator = content.entrySet().iterator();
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public VT next() {
            var entry = this.iterator.next();
            return apply(shentry.set(entry.getKey(), entry.getValue()));
        }

        @Override
        public void remove() {
            // Removal goes to the content iterator, deleting the current backing entry.
            this.iterator.remove();
        }
    }

    private class EntryIterator implements Iterator<Map.Entry<K, VT>> {

        private final Iterator<Map.Entry<K, VS>> iterator;

        public EntryIterator() {
            this.iterator = content.entrySet().iterator();
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public Map.Entry<K, VT> next() {
            var entry = this.iterator.next();
            // The content entry itself is passed to apply, and the result is paired with the key
            // in a new immutable entry.
            return new EntryConst<>(entry.getKey(), apply(entry));
        }

        @Override
        public void remove() {
            this.iterator.remove();
        }
    }

    private class EntrySet extends AbstractSet<Entry<K, VT>> {

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean contains(Object object) {
            if (!(object instanceof Entry)) {
                return false;
            }
            // Only the key is checked, so any entry whose key is present counts as contained,
            // whatever its value.
            return containsKey(((Entry<?, ?>) object).getKey());
        }

        @Override
        public Iterator<Map.Entry<K, VT>> iterator() {
            return new EntryIterator();
        }

        @Override
        public boolean add(Entry<K, VT> entry) {
            return !entry.equals(put(entry.getKey(), entry.getValue()));
        }

        @Override
        public boolean remove(Object entry) {
            if (!(entry instanceof Entry)) {
                return false;
            }
            // Success is reported from the transformed removed value: a value that transforms to
            // null reports false.
            return null != MapAdapter.this.remove(((Entry<?, ?>) entry).getKey());
        }

        @Override
        public void clear() {
            MapAdapter.this.clear();
        }
    }

    /**
     * Immutable key-value pair; the key is taken as Object and cast unchecked so get and remove
     * can pass raw Object keys.
     */
    static final class EntryConst<KK, VV> implements Map.Entry<KK, VV> {

        private final KK key;
        private final VV val;

        @Override
        public KK getKey() {
            return this.key;
        }

        @Override
        public VV getValue() {
            return this.val;
        }

        @Override
        public VV setValue(VV value) {
            throw new UnsupportedOperationException("Immutable entry.");
        }

        @SuppressWarnings("unchecked")
        public EntryConst(Object key, VV val) {
            this.key = (KK) key;
            this.val = val;
        }

        @Override
        public String toString() {
            return this.key + "=" + this.val;
        }
    }

    /**
     * Mutable holder that is refilled for each transformation; setValue throws because the entry
     * only carries input to apply.
     */
    static final class EntrySource<KK, VV> implements Map.Entry<KK, VV> {

        private KK key;
        private VV val;

        @Override
        public KK getKey() {
            return this.key;
        }

        @Override
        public VV getValue() {
            return this.val;
        }

        @Override
        public VV setValue(VV value) {
            throw new UnsupportedOperationException("You can't change entry passed for transformation only.");
        }

        @SuppressWarnings("unchecked")
        public Entry<KK, VV> set(Object key, VV val) {
            this.key = (KK) key;
            this.val = val;
            return this;
        }

        @Override
        public String toString() {
            return this.key + "=" + this.val;
        }
    }
}
