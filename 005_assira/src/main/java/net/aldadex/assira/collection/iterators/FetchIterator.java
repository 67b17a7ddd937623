/*
 * Iterates over successive batches from the subclass's fetch: whenever the current batch runs out,
 * hasNext asks for a new Iterable. The first empty batch sets stop, which ends iteration
 * permanently, and fetch is never called again after that. next goes through hasNext, so callers
 * may skip calling hasNext themselves.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FetchIterator<T> implements Iterator<T> {
    private Iterator<T> iterator = Collections.emptyIterator();
    private boolean stop = false;

    public abstract Iterable<T> fetch();

    @Override
    public boolean hasNext() {
        if (this.stop) {
            return false;
        }

        if (!this.iterator.hasNext()) {
            this.iterator = this.fetch().iterator();
        }

        if (!this.iterator.hasNext()) {
            this.stop = true;
            return false;
        }

        return true;
    }

    @Override
    public T next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }

        return this.iterator.next();
    }
}
