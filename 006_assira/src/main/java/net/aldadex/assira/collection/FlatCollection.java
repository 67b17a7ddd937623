/*
 * Presents several collections as one, keeping references to them in join order, so later changes
 * to any joined collection show through. size() sums their sizes, contains and remove ask each
 * collection in turn, and FlatIterator walks them one after another.
 */
package net.aldadex.assira.collection;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public class FlatCollection<T> extends AbstractCollection<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the joined collections themselves, not copies; a collection joined twice is counted
     * and iterated twice.
     */
    private final Collection<Collection<T>> content = new LinkedList<>();

    public FlatCollection() {}

    @SafeVarargs
    public FlatCollection(Collection<T>... values) {
        joinAll(Arrays.asList(values));
    }

    public FlatCollection(Stream<Collection<T>> values) {
        joinAll(values);
    }

    public FlatCollection(Collection<Collection<T>> values) {
        joinAll(values);
    }

    @SafeVarargs
    public static <T> FlatCollection<T> of(Collection<T>... values) {
        return new FlatCollection<T>().joinAll(Arrays.asList(values));
    }

    public FlatCollection<T> join(Collection<T> list) {
        this.content.add(list);
        return this;
    }

    /**
     * Final because the constructors call these, and an override would run before the subclass's
     * own fields are set.
     */
    public final FlatCollection<T> joinAll(Collection<Collection<T>> list) {
        this.content.addAll(list);
        return this;
    }

    public final FlatCollection<T> joinAll(Stream<Collection<T>> stream) {
        // forEachOrdered keeps the stream's encounter order as the iteration order.
        stream.forEachOrdered(this.content::add);
        return this;
    }

    @Override
    public int size() {
        int size = 0;
        for(Collection<T> list : content) {
            size += list.size();
        }
        return size;
    }

    @Override
    public boolean contains(Object value) {
        for(Collection<T> list : content) {
            if(list.contains(value)) return true;
        }
        return false;
    }

    @Override
    public boolean remove(Object value) {
        for(Collection<T> c : content) {
            // Removes one occurrence from the first joined collection that holds the value and
            // leaves later ones untouched.
            if(c.remove(value))
                return true;
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        return new FlatIterator<>(content);
    }

    @Override
    public Object[] toArray() {
        return super.toArray();
    }

    public static final class FlatIterator<T> implements Iterator<T> {

        private final Iterator<? extends Collection<T>> li;

        private Iterator<T> ci;

        private int csize;

        public FlatIterator(Collection<? extends Collection<T>> data) {
            this.li = data.iterator();
            this.csize = 0;
            // Starting on an empty iterator lets hasNext() answer false when no collection was
            // joined.
            this.ci = Collections.emptyListIterator();

            if(this.li.hasNext()) {
                Collection<T> list = this.li.next();
                this.csize = list.size();
                this.ci = list.iterator();
            }
        }

        @Override
        public boolean hasNext() {

            if(ci.hasNext()) return true;

            // Skips exhausted and empty collections by their size. For joined [1], [], [2], after
            // 1 it steps past the empty one and stops on the iterator of [2].
            while(li.hasNext()) {
                Collection<T> list = li.next();
                this.csize = list.size();
                this.ci = list.iterator();
                if(csize > 0)
                    return true;
            }
            return false;
        }

        @Override
        public T next() {

            if(!hasNext())
                throw new NoSuchElementException();

            return ci.next();
        }

        @Override
        public void remove() {
            // Must directly follow next() with no hasNext() between, since hasNext() may already
            // have moved ci to the next collection, whose iterator has returned nothing yet.
            ci.remove();
            this.csize--;
        }

    }

}
