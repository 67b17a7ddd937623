/*
 * Pairs an id with the IClass of the value stored under it. Lombok's generated equals and hashCode
 * use both fields, so two keys with the same id but different types are different keys. As a
 * Function, a key reads its own value out of a GenericMap.
 */
package net.aldadex.assira.collection.prototype;

import java.io.Serializable;
import java.util.function.Function;

import lombok.EqualsAndHashCode;

import net.aldadex.assira.reflection.IClass;

@EqualsAndHashCode
public class GenericKey<K, V> implements Function<GenericMap<K>, V>, Serializable {

    private final IClass<V> type;

    private final K id;

    @SuppressWarnings({"unchecked", "ProtectedField"})
    protected GenericKey(K id) {
        // Takes the type bound to the variable V in the context of this object's class, so a
        // subclass supplies the value type through its type argument.
        this.type = (IClass<V>) IClass.typefor(this).context().typeinfo("V");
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
