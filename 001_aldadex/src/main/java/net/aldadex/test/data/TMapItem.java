/*
 * Captures one indexed pair from a TMap. The constructor reads the key and value with the given
 * variant once, when the item is created. It also keeps the source map, so entry(int),
 * entryInt(int) and lookup(int) can pair this key with the value at another index. The pair can be
 * turned into a Map.Entry, an IntMap.IntEntry or a Lookup.LookupEntry, or put into a target map.
 * keyInt and valueInt only work when the key or value is an Integer.
 */
package net.aldadex.test.data;

import java.util.AbstractMap;
import java.util.Map;

import net.aldadex.assira.collection.lookups.ALookup;
import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.maps.IntMap;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;

public final class TMapItem<K, V> {

    private final TMap<K, V> that;
    private final int index;
    private final K key;
    private final V value;

    /**
     * The key is read before the value, so a subclass that records state while producing keys sees
     * keys first.
     */
    protected TMapItem(TMap<K, V> that, int index, int n) {
        this.that = that;
        this.index = index;
        this.key = that.key(index, n);
        this.value = that.value(index, n);
    }

    public int index() {
        return this.index;
    }

    public K key() {
        return this.key;
    }

    public V value() {
        return this.value;
    }

    public int keyInt() {
        return (int) this.key;
    }

    public int valueInt() {
        return (int) this.value;
    }

    public Map.Entry<K, V> entry() {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    @SuppressWarnings("SameParameterValue")
    public Map.Entry<K, V> entry(int value) {
        // The argument is an index, not a value; it pairs this key with the source map's variant-0
        // value at that index. For example, item(3).entry(5) gives key 3 with value 5.
        return new AbstractMap.SimpleImmutableEntry<>(key, this.that.value(value));
    }

    public IntMap.IntEntry<V> entryInt() {
        return new BasicIntEntry<>(this.keyInt(), this.value());
    }

    public IntMap.IntEntry<V> entryInt(int value) {
        // Same index-based pairing as entry(int), with the key cast to int.
        return new BasicIntEntry<>(this.keyInt(), this.that.value(value));
    }

    @SuppressWarnings("unchecked")
    public Lookup.LookupEntry<K> lookup(int value) {
        // Builds a whole item at the given index just to take its value as an int, so that value
        // must be an Integer.
        return (Lookup.LookupEntry) new ALookup.BasicEntry(this.key, this.that.item(value).valueInt());
    }

    @SuppressWarnings("unchecked")
    public Lookup.LookupEntry<K> lookup() {
        // Raw-type cast around the lookup entry; the stored value is this item's value cast to
        // int.
        return (Lookup.LookupEntry) new ALookup.BasicEntry(this.key, this.valueInt());
    }

    public <M extends Map<K, V>> M into(M target) {
        target.put(this.key(), this.value());
        return target;
    }

    /**
     * setValue always throws, but the public fields can still be reassigned directly. The Integer
     * constructor unboxes its key, so a null key throws.
     */
    private static class BasicIntEntry<V> implements IntMap.IntEntry<V> {
        public int key;
        public V value;

        public BasicIntEntry(Integer key, V value) {
            this.key = key;
            this.value = value;
        }

        public BasicIntEntry(int key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Integer getKey() {
            return key;
        }

        @Override
        public int getIntKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }

        @Override
        @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
        public final boolean equals(Object other) {
            // Accepts any Map.Entry and compares the boxed int key and the value with
            // CompareUtils.equals.
            if (!(other instanceof Map.Entry<?, ?>)) {
                return false;
            }

            Map.Entry<?, ?> that = (Map.Entry<?, ?>) other;
            return CompareUtils.equals(this.getIntKey(), that.getKey())
                && CompareUtils.equals(this.getValue(), that.getValue());
        }

        @Override
        public final int hashCode() {
            // XORs the int key with HashUtils.hash of the value.
            return this.getIntKey() ^ HashUtils.hash(this.getValue());
        }

        @Override
        public final String toString() {
            return this.getIntKey() + "=" + this.getValue();
        }
    }

}
