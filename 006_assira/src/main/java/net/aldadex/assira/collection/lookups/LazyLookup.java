/*
 * Wraps a lookup so that reading a missing key computes its value with a function and stores it in
 * the wrapped lookup, which holds all the entries. Size, membership and entry views pass straight
 * through to it. Only getInt and get compute and store. getIntIfPresent and removeInt give a value
 * for a missing key without storing anything.
 */
package net.aldadex.assira.collection.lookups;

import java.io.Serializable;
import java.util.Set;
import java.util.function.IntSupplier;
import java.util.function.ToIntFunction;

/*
 * Lookup that computes a missing value with the given function on first access
 * and stores it in the underlying lookup.
 */
public class LazyLookup<K> extends ALookup<K> {

    private final Lookup<K> data;
    private ToIntFunction<K> function;

    public LazyLookup(Lookup<K> data, IntSupplier supplier) {
        // The key is ignored, so each missing key gets whatever the supplier yields at its first
        // read; the intersection cast makes the lambda serializable.
        this(data, (ToIntFunction<K> & Serializable)(K key) -> supplier.getAsInt());
    }

    public LazyLookup(Lookup<K> data, ToIntFunction<K> function) {
        this.data = data;
        this.function = function;
    }

    @Override
    public Set<Lookup.LookupEntry<K>> fastEntrySet() {
        return data.fastEntrySet();
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return data.containsKey(key);
    }

    @Override
    public boolean containsValue(int value) {
        return data.containsValue(value);
    }

    public Integer getIfPresent(Object key) {
        return getIntIfPresent(key);
    }

    public int getIntIfPresent(Object key) {
        return data.containsKey(key) ? data.get(key) : defaultReturnValue();
    }

    @Override
    public int getInt(Object key) {
        if (!data.containsKey(key)) {
            // The cast to K is unchecked, so a key of another type reaches the function as is; the
            // result is stored before returning so the next read finds it in data.
            int ret = function.applyAsInt((K) key);
            data.put((K) key, ret);
            return ret;
        } else {
            return data.getInt(key);
        }
    }

    @Override
    public Integer get(Object key) {
        return getInt(key);
    }

    @Override
    public void clear() {
        data.clear();
    }

    @Override
    public int removeInt(Object key) {
        if (!data.containsKey(key)) {
            // A missing key yields a freshly computed value, but nothing is stored or removed.
            return function.applyAsInt((K) key);
        } else {
            return data.removeInt(key);
        }
    }

    @Override
    public boolean remove(Object key, Object value) {
        return data.remove(key, value);
    }

    @Override
    public int put(K key, int value) {
        if (!data.containsKey(key)) {
            return data.put(key, value);
        } else {
            return data.put(key, value);
        }
    }

    @Override
    public int defaultReturnValue() {
        // The default is computed by calling the function with a null key, so a function that
        // reads its key must accept null.
        return function.applyAsInt(null);
    }

    @Override
    public void defaultReturnValue(int rv) {
        // Replaces the function itself, so afterwards every missing key read through getInt
        // computes to rv and is stored as rv, not only the default.
        function = (ToIntFunction<K> & Serializable)(k) -> rv;
    }
}
