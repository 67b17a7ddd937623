package net.aldadex.assira.collection.lookups;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.aldadex.assira.collection.AIntCollection;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.maps.AEntry;

/**
 * Base of the {@link Lookup}s: a subclass gives {@link #fastEntrySet()} and {@link #getInt(Object)},
 * and put and removeInt where it is writable. A missing key reads as the default return value
 * through the int methods and as null through the boxed ones.
 *
 * @param <K> key type
 */
public abstract class ALookup<K> extends AbstractMap<K, Integer> implements Lookup<K> {

    private static final long serialVersionUID = 1L;

    /**
     * What getInt and removeInt return for a missing key.
     */
    protected int defRetValue;

    /**
     * The default is zero unless set. The boxed get and remove return null for a missing key
     * instead.
     */
    @Override
    public int defaultReturnValue() {
        return defRetValue;
    }

    @Override
    public void defaultReturnValue(int value) {
        this.defRetValue = value;
    }

    @Override
    public int put(K key, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int removeInt(Object key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds one to the value of the key (the default return value when missing) and returns the new
     * value.
     */
    @Override
    public int inc(K key) {
        // A missing key starts from the default return value; with the default of 0 the first inc
        // gives 1. The int wraps, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        int value = getInt(key) + 1;
        // On a lookup without put this throws UnsupportedOperationException, and nothing changes.
        put(key, value);
        return value;
    }

    /**
     * Takes one from the value of the key (the default return value when missing) and returns the
     * new value.
     */
    @Override
    public int dec(K key) {
        int value = getInt(key) - 1;
        put(key, value);
        return value;
    }

    @Override
    public int size() {
        // Counts through the entry set. Subclasses that keep a count override this.
        return fastEntrySet().size();
    }

    @Override
    public boolean containsKey(Object key) {
        // A linear scan. Keys are compared with Objects.equals, so a null key is allowed.
        for (LookupEntry<K> entry : fastEntrySet()) {
            if (Objects.equals(key, entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsValue(int value) {
        for (LookupEntry<K> entry : fastEntrySet()) {
            if (value == entry.getIntValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        // Only an Integer can match. A Long or a Short with the same number never does.
        return value instanceof Integer && containsValue(((Integer) value).intValue());
    }

    @Override
    public Integer get(Object key) {
        // containsKey is asked first because getInt cannot tell a missing key from one holding the
        // default return value.
        return containsKey(key) ? getInt(key) : null;
    }

    /**
     * A null value throws NullPointerException.
     */
    @Override
    public Integer put(K key, Integer value) {
        // Presence is read before the put; afterwards the key is always there, and prev alone
        // cannot tell a missing key from the default return value.
        boolean present = containsKey(key);
        // A null value throws here, when only containsKey has run and nothing has been written
        // yet.
        int prev = put(key, value.intValue());
        return present ? prev : null;
    }

    @Override
    public Integer remove(Object key) {
        return containsKey(key) ? removeInt(key) : null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Set<Map.Entry<K, Integer>> entrySet() {
        // The same set object is returned. Generics do not allow this widening without the raw
        // cast.
        return (Set) fastEntrySet();
    }

    /**
     * Live view of the values; removal through its iterator removes the entry.
     */
    @Override
    public IntCollection values() {
        return new AIntCollection() {
            @Override
            public IntIterator iterator() {
                final Iterator<LookupEntry<K>> iterator = fastEntrySet().iterator();
                return new IntIterator() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public int nextInt() {
                        return iterator.next().getIntValue();
                    }

                    @Override
                    public void remove() {
                        // Removes the entry through the entry-set iterator, and throws wherever
                        // that iterator cannot remove.
                        iterator.remove();
                    }
                };
            }

            @Override
            public int size() {
                return ALookup.this.size();
            }

            @Override
            public boolean contains(int value) {
                return containsValue(value);
            }

            @Override
            public void clear() {
                ALookup.this.clear();
            }
        };
    }

    /**
     * Base of lookup entries: equals, hashCode and toString follow the {@link Map.Entry} contract,
     * as for any {@link AEntry} (the boxed value hashes and prints as the int). setValue is not
     * supported unless a subclass overrides setValue(int).
     *
     * @param <K> key type
     */
    public abstract static class ALookupEntry<K> extends AEntry<K, Integer> implements LookupEntry<K> {

        /**
         * Entries are read-only unless a subclass overrides this.
         */
        @Override
        public int setValue(int value) {
            throw new UnsupportedOperationException();
        }

        /**
         * Goes to setValue(int), as the boxed Map API does for every lookup entry.
         */
        @Override
        public Integer setValue(Integer value) {
            return LookupEntry.super.setValue(value);
        }
    }

    /**
     * An entry that holds a key and a value, detached from any lookup.
     *
     * @param <K> key type
     */
    public static class BasicEntry<K> extends ALookupEntry<K> {

        /**
         * The key and value are fixed. setValue throws, as inherited from ALookupEntry.
         */
        private final K key;
        private final int value;

        public BasicEntry(K key, int value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public int getIntValue() {
            return value;
        }
    }
}
