/*
 * Base for index queries that turns the shorter overloads into the nullable forms with nullable
 * false and resolves string index names to a registered index. Subclasses supply the comparator
 * and function forms plus the two name lookups. Queries built here run only sequentially.
 */
package net.aldadex.assira.index;

import java.util.Comparator;
import java.util.function.Function;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryAbstract;

public abstract class IQueryAbstract<V> extends CQueryAbstract<V> implements IQuery<V> {

    /**
     * Returns null for a name with no function index, which sends addFilter on to the comparator
     * lookup.
     */
    protected abstract <T> Function<V, T> mapIndexer(String index);

    protected abstract Comparator<V> sortIndexer(String index);

    /**
     * Requests for parallel mode are ignored: the query returns itself and isParallel reports
     * false.
     */
    public CQuery<V> parallel() {
        return this;
    }

    public CQuery<V> sequential() {
        return this;
    }

    public boolean isParallel() {
        return false;
    }

    @Override
    public IQuery<V> eq(Comparator<V> index, V value) {
        return eq(index, false, value);
    }

    @Override
    public <T> IQuery<V> eq(Function<V, T> index, T value) {
        return eq(index, false, value);
    }

    @Override
    public IQuery<V> eq(String index, Object value) {
        return eq(index, false, value);
    }

    @Override
    public IQuery<V> gt(Comparator<V> index, V value) {
        return gt(index, false, value);
    }

    @Override
    public <T> IQuery<V> gt(Function<V, T> index, T value) {
        return gt(index, false, value);
    }

    @Override
    public IQuery<V> gt(String index, Object value) {
        return gt(index, false, value);
    }

    @Override
    public IQuery<V> lt(Comparator<V> index, V value) {
        return lt(index, false, value);
    }

    @Override
    public <T> IQuery<V> lt(Function<V, T> index, T value) {
        return lt(index, false, value);
    }

    @Override
    public IQuery<V> lt(String index, Object value) {
        return lt(index, false, value);
    }

    @Override
    public IQuery<V> in(Comparator<V> index, V begin, V end) {
        return in(index, false, begin, end);
    }

    @Override
    public <T> IQuery<V> in(Function<V, T> index, T begin, T end) {
        return in(index, false, begin, end);
    }

    @Override
    public IQuery<V> in(String index, Object begin, Object end) {
        return in(index, false, begin, end);
    }

    /**
     * Final so that name-based filters always go through addFilter. The cast to V is used only
     * when the name belongs to a comparator index, whose filters take whole values.
     */
    @Override
    public final IQuery<V> eq(String index, boolean nullable, Object value) {
        return addFilter(index, idx -> eq(idx, nullable, value), idx -> eq(idx, nullable, (V) value));
    }

    @Override
    public final IQuery<V> lt(String index, boolean nullable, Object value) {
        return addFilter(index, idx -> lt(idx, nullable, value), idx -> lt(idx, nullable, (V) value));
    }

    @Override
    public final IQuery<V> gt(String index, boolean nullable, Object value) {
        return addFilter(index, idx -> gt(idx, nullable, value), idx -> gt(idx, nullable, (V) value));
    }

    @Override
    public final IQuery<V> in(String index, boolean nullable, Object begin, Object end) {
        return addFilter(index, idx -> in(idx, nullable, begin, end), idx -> in(idx, nullable, (V) begin, (V) end));
    }

    /**
     * A function index wins over a comparator index registered under the same name. For example,
     * eq("host", false, x) with "host" in the function map becomes eq(hostFunction, false, x). A
     * name in neither map throws IllegalArgumentException.
     */
    private IQuery<V> addFilter(String indexName, Function<Function<V, Object>, IQuery<V>> indexedFilter, Function<Comparator<V>, IQuery<V>> sortedFilter) {
        var i1 = mapIndexer(indexName);
        if(i1 != null) {
            return indexedFilter.apply(i1);
        }
        var i2 = sortIndexer(indexName);
        if(i2 != null) {
            return sortedFilter.apply(i2);
        }
        throw new IllegalArgumentException("Unknown index: " + indexName);
    }

}
