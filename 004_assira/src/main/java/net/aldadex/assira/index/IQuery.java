/*
 * Declares a chainable query over indexed values. Each eq, gt, lt or in call names an index by
 * comparator, key function or registered name and returns a narrowed query, while remove and
 * update act on what the query selects.
 */
package net.aldadex.assira.index;

import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Function;

import net.aldadex.assira.collection.query.CQuery;

public interface IQuery<V> extends CQuery<V> {

    IQuery<V> eq(Comparator<V> index, V value);

    /**
     * With nullable true, values whose index key is null are matched in addition to those meeting
     * the condition.
     */
    IQuery<V> eq(Comparator<V> index, boolean nullable, V value);

    <T> IQuery<V> eq(Function<V, T> index, T value);

    <T> IQuery<V> eq(Function<V, T> index, boolean nullable, T value);

    /**
     * The string form resolves a registered index name to its function or comparator.
     */
    IQuery<V> eq(String index, Object value);

    IQuery<V> eq(String index, boolean nullable, Object value);

    IQuery<V> gt(Comparator<V> index, V value);

    IQuery<V> gt(Comparator<V> index, boolean nullable, V value);

    <T> IQuery<V> gt(Function<V, T> index, T value);

    <T> IQuery<V> gt(Function<V, T> index, boolean nullable, T value);

    IQuery<V> gt(String index, Object value);

    IQuery<V> gt(String index, boolean nullable, Object value);

    IQuery<V> lt(Comparator<V> index, V value);

    IQuery<V> lt(Comparator<V> index, boolean nullable, V value);

    <T> IQuery<V> lt(Function<V, T> index, T value);

    <T> IQuery<V> lt(Function<V, T> index, boolean nullable, T value);

    IQuery<V> lt(String index, Object value);

    IQuery<V> lt(String index, boolean nullable, Object value);

    IQuery<V> in(Comparator<V> index, V begin, V end);

    IQuery<V> in(Comparator<V> index, boolean nullable, V begin, V end);

    <T> IQuery<V> in(Function<V, T> index, T begin, T end);

    <T> IQuery<V> in(Function<V, T> index, boolean nullable, T begin, T end);

    IQuery<V> in(String index, Object begin, Object end);

    IQuery<V> in(String index, boolean nullable, Object begin, Object end);

    void remove();

    /**
     * In the tree map, each selected value is removed, passed to the action and put back, so
     * changed keys are re-indexed.
     */
    void update(Consumer<? super V> action);
}
