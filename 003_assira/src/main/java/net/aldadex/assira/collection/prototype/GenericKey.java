package net.aldadex.assira.collection.prototype;

import java.io.Serializable;
import java.util.function.Function;

import lombok.EqualsAndHashCode;

import net.aldadex.assira.reflection.IClass;

/**
 * Used to access values by generic key.
 *
 * @param <K> key identifier
 */
@EqualsAndHashCode
public class GenericKey<K, V> implements Function<GenericMap<K>, V>, Serializable {

    private final IClass<V> type;
    private final K id;

    protected GenericKey(K id) {
        // Resolves V from the second type argument of the parent of the runtime class, so this
        // constructor yields a usable type from a subclass that fixes both arguments.
        this.type = (IClass<V>) IClass.typeinfo(getClass()).parent().params().get(1);
        this.id = id;
    }
    
    private GenericKey(IClass<V> type, K id) {
        this.type = type;
        this.id = id;
    }

    public static <K, T> GenericKey<K, T> of(Class<T> type, K id) {
        return new GenericKey<>(IClass.typeinfo(type), id);
    }

    public static <K, T> GenericKey<K, T> of(IClass<T> type, K id) {
        return new GenericKey<>(type, id);
    }
    
    public static <K> GenericKey<K, Object> of(K id) {
        return new GenericKey<>(IClass.OBJECT, id);
    }

    public V cast(Object value) {
        // Every value read through this key goes through this check against the key's type.
        return type.cast(value);
    }

    public IClass<V> type() {
        return type;
    }

    public K id() {
        return id;
    }

    @Override
    public V apply(GenericMap<K> map) {
        return map.get(this);
    }

    @Override
    public String toString() {
        return id + ":" + type.shortName();
    }

}
