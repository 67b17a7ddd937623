/*
 * Derives a key from each value with a caller-given adapter, stores the value under that key
 * through the inherited put and returns the key; the other two overloads wait until they are
 * called before doing this.
 */
package net.aldadex.test.data;

import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.collection.maps.IdentMap;

public class TAdapter<R, T> extends IdentMap<R, T> {

    public R map(T value, Function<T, R> adapter) {
        R key = adapter.apply(value);
        put(key, value);
        return key;
    }

    public Supplier<R> map(Supplier<T> supplier, Function<T, R> adapter) {
        return () -> map(supplier.get(), adapter);
    }

    public <V> Function<V, R> map(Function<V, T> generator, Function<T, R> adapter) {
        return param -> map(generator.apply(param), adapter);
    }
}
