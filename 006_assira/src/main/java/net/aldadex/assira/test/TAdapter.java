/*
 * Records values under keys derived from them. map applies the adapter, stores the key-value pair
 * in this map and returns the key. The supplier and function forms defer this and record a fresh
 * pair on each call.
 */
package net.aldadex.assira.test;

import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.collection.maps.IdentMap;

public class TAdapter<R, T> extends IdentMap<R, T> { // NOPMD abstract

    public R map(T value, Function<T, R> adapter) {
        R key = adapter.apply(value);
        this.put(key, value);
        return key;
    }

    public Supplier<R> map(Supplier<T> supplier, Function<T, R> adapter) {
        return () -> map(supplier.get(), adapter);
    }

    public <V> Function<V, R> map(Function<V, T> generator, Function<T, R> adapter) {
        return p -> map(generator.apply(p), adapter);
    }
}
