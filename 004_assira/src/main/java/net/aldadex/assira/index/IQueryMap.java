/*
 * Declares a multi-indexed store: values are kept in every registered index, find starts a query
 * over them, and update or updateAll re-sync indexes after values change.
 */
package net.aldadex.assira.index;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Function;

public interface IQueryMap<V> {

    IQueryMap<V> index(String index, Comparator<V> comparator);

    <T> IQueryMap<V> index(String index, Function<V, T> comparator);

    IQuery<V> find();

    void put(V value);

    void update(V value, Consumer<? super V> action);

    void putAll(Collection<? extends V> values);

    void updateAll();

    void updateAll(String index);

    void remove(V value);

    void removeAll(Collection<V> values);

    void clear();

}
