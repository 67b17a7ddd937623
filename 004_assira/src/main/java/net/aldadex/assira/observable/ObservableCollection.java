/*
 * Wraps a collection so each mutation that changes it is reported to an EventRouter as a
 * CollectionEvent. Every mutator calls the wrapped collection first and signals only when it
 * reports a change, and removals through the iterator are signalled by CIterator. Reads go
 * straight to the wrapped collection.
 */
package net.aldadex.assira.observable;

import java.util.Collection;
import java.util.Iterator;

import net.aldadex.assira.collection.ACollection;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

public class ObservableCollection<T> extends ACollection<T> {

    private final EventRouter router;
    private final Collection<T> collection;

    public ObservableCollection(EventRouter router, Collection<T> collection) {
        this.collection = collection;
        this.router = router;
    }

    public EventRouter router() {
        return router;
    }

    public <E extends CollectionEvent<T>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        router.addEventListener(event, listener);
    }

    @Override
    public Iterator<T> iterator() {
        return new CIterator(collection.iterator());
    }

    @Override
    public int size() {
        return collection.size();
    }

    @Override
    public boolean add(T t) {
        if (collection.add(t)) {
            // Events from the mutators name the wrapped collection, while the iterator's Remove
            // event names this wrapper instead.
            router.signalEvent(new CollectionEvent.Add<>(collection, t));
            return true;
        }
        return false;
    }

    @Override
    public boolean remove(Object o) {
        if (collection.remove(o)) {
            router.signalEvent(new CollectionEvent.Remove<>(collection, (T) o));
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (collection.addAll(c)) {
            router.signalEvent(new CollectionEvent.AddMany<>(collection, c));
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (collection.removeAll(c)) {
            router.signalEvent(new CollectionEvent.RemoveMany<>(collection, (Collection<T>) c));
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // Emptiness is read before clearing, so clearing an already empty collection sends no
        // Clear event.
        boolean empty = collection.isEmpty();
        collection.clear();
        if (!empty) {
            router.signalEvent(new CollectionEvent.Clear<T>(collection));
        }
    }

    private class CIterator extends ObservableIterator<T> {

        public CIterator(Iterator<T> itr) {
            super(itr);
        }

        @Override
        protected void signalRemove(T value) {
            // Sent after the wrapped iterator's remove succeeded, with the element last returned
            // by next.
            router.signalEvent(new CollectionEvent.Remove<>(ObservableCollection.this, value));
        }

    }
}
