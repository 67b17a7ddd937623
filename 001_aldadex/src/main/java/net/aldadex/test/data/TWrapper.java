package net.aldadex.test.data;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Function;

import net.aldadex.assira.functional.covariant.CoFunction;
import net.aldadex.assira.functional.covariant.ProjectionFunction;

/**
 * A box around one value, for maps whose values must be unwrapped by a view.
 */
public final class TWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T value;

    public TWrapper(T value) {
        this.value = value;
    }

    /**
     * Puts each item's value, wrapped, under its key.
     */
    public static <K, V> Map<K, TWrapper<V>> into(Map<K, TWrapper<V>> target, TMapItems<K, V> items) {
        // Map.put is used, so a later item replaces an earlier one with an equal key, as in
        // TMapItems.into.
        for (TMapItem<K, V> item : items) {
            target.put(item.key(), new TWrapper<>(item.value()));
        }
        return target;
    }

    /**
     * Unwraps, and wraps again on the way back; null stays null both ways.
     */
    public static <V> ProjectionFunction<TWrapper<V>, V> projection() {
        // The intersection cast makes the compiler produce a serializable lambda; unwrap() is
        // built the same way.
        return ProjectionFunction.produce(TWrapper.<V>unwrap(), (CoFunction<TWrapper<V>, V> & Serializable) value -> value == null ? null : new TWrapper<>(value));
    }

    public static <V> Function<TWrapper<V>, V> unwrap() {
        return (Function<TWrapper<V>, V> & Serializable) wrapper -> wrapper == null ? null : wrapper.value;
    }
}
