/*
 * Builds live views that transform the values of an underlying lookup while sharing its keys and
 * storage. The IntUnaryOperator view can only apply its function forward, so value search scans
 * every value and its entries reject setValue. The IntProjectionFunction view can also invert
 * values, so put, remove, value search, the default and entry writes are turned back into content
 * values. Neither view holds entries of its own; reads, removals and clearing go through to the
 * content.
 */
package net.aldadex.assira.collection.lookups;

import java.util.Set;
import java.util.function.IntUnaryOperator;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.IntCollectionUtils;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.functional.covariant.IntProjectionFunction;
import net.aldadex.assira.generic.CompareUtils;

/**
 * Utility functions and adapters
 *
 */
public final class LookupUtils {

    private LookupUtils() {
    }

    public static <K> Lookup<K> map(Lookup<K> map, IntUnaryOperator function) {
        return new MapAdapter<>(map, function);
    }

    public static <K> Lookup<K> map(Lookup<K> map, IntProjectionFunction function) {
        return new MapProjection<>(map, function);
    }

    private static class MapAdapter<K> extends ALookup<K> {

        private final Lookup<K> content;
        private final IntUnaryOperator function;

        public MapAdapter(Lookup<K> content, IntUnaryOperator function) {
            this.content = content;
            this.function = function;
            // The default is mapped once here, so a later change to the content's default is not
            // seen; with a content default of 0 and x -> x + 1, this view's default is 1.
            this.defRetValue = function.applyAsInt(content.defaultReturnValue());
        }

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return content.containsKey(key);
        }

        @Override
        public boolean containsValue(int value) {
            // The function has no inverse, so every stored value is mapped and compared, taking
            // time linear in the size.
            final IntIterator i = content.values().iterator();
            while (i.hasNext()) {
                if (CompareUtils.equals(Integer.valueOf(value), Integer.valueOf(function.applyAsInt(i.nextInt())))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void clear() {
            content.clear();
        }

        @Override
        public int removeInt(Object key) {
            // Checking first means an absent key yields this view's mapped default rather than
            // passing the content's remove result through the function.
            if (!content.containsKey(key)) {
                return defaultReturnValue();
            }
            return function.applyAsInt(content.remove(key));
        }

        @Override
        public Set<K> keySet() {
            return content.keySet();
        }

        @Override
        public IntCollection values() {
            return IntCollectionUtils.map(content.values(), function);
        }

        @Override
        public Set<Lookup.LookupEntry<K>> fastEntrySet() {
            // Each content entry is wrapped so its value reads through the function.
            return SetUtils.map(content.fastEntrySet(), e -> new EntryAdapter(e));

        }

        @Override
        public int getInt(Object key) {
            if (!content.containsKey(key)) {
                return defaultReturnValue();
            } else {
                return function.applyAsInt(content.getInt(key));
            }
        }

        private final class EntryAdapter extends ALookupEntry<K> {

            private final LookupEntry<K> delegate;

            public EntryAdapter(LookupEntry<K> delegate) {
                this.delegate = delegate;
            }

            @Override
            public K getKey() {
                return delegate.getKey();
            }

            @Override
            public int getIntValue() {
                return function.applyAsInt(delegate.getValue());
            }

            @Override
            public int setValue(int value) {
                // IntUnaryOperator offers no inverse to turn the new value back into a stored one,
                // so entry writes are refused.
                throw new UnsupportedOperationException();
            }
        }
    }

    private static class MapProjection<K> extends ALookup<K> {

        private final Lookup<K> content;
        private final IntProjectionFunction function;

        public MapProjection(Lookup<K> content, IntProjectionFunction function) {
            this.content = content;
            this.function = function;
        }

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return content.containsKey(key);
        }

        @Override
        public boolean containsValue(int value) {
            // A ClassCastException from invert is taken to mean the value cannot be present.
            try {
                return content.containsValue(function.invert(value));
            } catch (ClassCastException ex) {
                return false;
            }
        }

        @Override
        public void clear() {
            content.clear();
        }

        @Override
        public int removeInt(Object key) {
            // For an absent key the content's default goes through apply, matching the mapped
            // default given at 361.
            return function.apply(content.removeInt(key));
        }

        @Override
        public Set<K> keySet() {
            return content.keySet();
        }

        @Override
        public IntCollection values() {
            return IntCollectionUtils.map(content.values(), function::apply);
        }

        @Override
        public Set<Lookup.LookupEntry<K>> fastEntrySet() {
            return SetUtils.map(content.fastEntrySet(), e -> new EntryProjection(e));

        }

        @Override
        public int getInt(Object key) {
            // No presence check is needed: an absent key returns the content's default, and
            // mapping it gives this view's default.
            return function.applyAsInt(content.getInt(key));
        }

        @Override
        public int put(K key, int value) {
            // The value is inverted before storing and the previous stored value mapped forward;
            // if apply doubled and invert halved, put(k, 10) would store 5 and, with 3 stored
            // before, return 6.
            return function.applyAsInt(content.put(key, function.invert(value)));
        }

        @Override
        public boolean remove(Object key, Object value) {
            // A non-Integer value returns false without touching the content.
            return (value instanceof Integer) && content.remove(key, function.invert((int) value));
        }

        @Override
        public int defaultReturnValue() {
            return function.applyAsInt(content.defaultReturnValue());
        }

        @Override
        public void defaultReturnValue(int rv) {
            // Storing the inverted default in the content lets defaultReturnValue() read it back
            // through apply.
            content.defaultReturnValue(function.invert(rv));
        }

        private final class EntryProjection extends ALookupEntry<K> {

            private final LookupEntry<K> delegate;

            public EntryProjection(LookupEntry<K> delegate) {
                this.delegate = delegate;
            }

            @Override
            public K getKey() {
                return delegate.getKey();
            }

            @Override
            public int getIntValue() {
                return function.apply(delegate.getIntValue());
            }

            @Override
            public Integer getValue() {
                return getIntValue();
            }

            @Override
            public int setValue(int value) {
                // Writes through the outer content's put rather than the wrapped entry, using the
                // same inversion as put and returning the old value mapped forward.
                return function.apply(content.put(getKey(), function.invert(value)));
            }
        }

    }
}
