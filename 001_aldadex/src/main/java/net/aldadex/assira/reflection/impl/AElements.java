/*
 * Shared base for element collections. It pairs a fixed hints object with a query that filter and
 * rebind replace, so a collection changes in place while its hints reference stays the same. Read
 * methods all forward to whatever query is current. Two collections are equal when their element
 * lists are equal, and every instance has the same hash code.
 */
package net.aldadex.assira.reflection.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IElements;
import net.aldadex.assira.reflection.IHints;

public abstract class AElements<T> implements IElements<T> {

    private final IHints hints;

    /**
     * Not final: filter and rebind swap in a new query, and every later read uses the query that
     * is current.
     */
    private CQuery<T> cquery;

    protected AElements(IHints hints, CQuery<T> cquery) {
        this.hints = hints;
        this.cquery = cquery;
    }

    protected void filter(Predicate<? super T> predicate) {
        // Filters stack. After two calls, only elements that pass both remain.
        cquery = cquery.filter(predicate);
    }

    protected void rebind(CQuery<T> cquery) {
        this.cquery = cquery;
    }

    @Override
    public CQuery<T> stream() {
        return cquery;
    }

    @Override
    public void each(Consumer<? super T> consumer) {
        stream().each(consumer);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public <R> CQuery<R> stream(Function<? super T, ? extends R> mapper) {
        return cquery.map(mapper);
    }

    @Override
    public int count() {
        return cquery.size();
    }

    @Override
    public boolean isEmpty() {
        return cquery.isEmpty();
    }

    @Override
    public <R> List<R> list(Function<? super T, R> mapper) {
        return cquery.map(mapper).list();
    }

    @Override
    public List<T> list() {
        return cquery.list();
    }

    @Override
    public <R, A> R collect(Collector<? super T, A, R> collector) {
        return cquery.collect(collector);
    }

    @Override
    public Optional<T> first() {
        return cquery.first();
    }

    @Override
    public Optional<T> at(int index) {
        return cquery.at(index);
    }

    @Override
    public IElements<T> hint(IHints hints) {
        // Calls replace on this collection's existing hints object rather than swapping the
        // reference, then returns this same collection.
        this.hints.replace(hints);
        return this;
    }

    protected IHints hints() {
        return hints;
    }

    @Override
    public final int hashCode() {
        // Every instance hashes to 0, which always stays consistent with the list-based equals,
        // whatever the collection's class.
        return 0;
    }

    @Override
    public final boolean equals(Object object) {
        // Any IElements with an equal element list counts as equal, whatever its class or hints.
        // Both queries are turned into lists to compare.
        if (object instanceof IElements) {
            IElements<?> that = (IElements) object;
            return this.list().equals(that.list());
        }
        return false;
    }

    @Override
    public String toString() {
        return list().toString();
    }
}
