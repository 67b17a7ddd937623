/*
 * Wraps a backing Set so that reads and writes go straight to it, and after each write that
 * actually changes it signals a matching CollectionEvent through a shared EventRouter. Listeners
 * are registered on that router by event class, and removals made through the iterator are
 * reported as well.
 */
package net.aldadex.assira.observable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import net.aldadex.assira.collection.sets.ASet;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

/**
 * Set that signals events on change.
 *
 * @param <T> element type
 *
 */
@SuppressWarnings("unchecked")
public class ObservableSet<T> extends ASet<T> {

    private final EventRouter router;
    /**
     * Backing set that holds every element; writes made to it directly bypass the router and raise
     * no event.
     */
    private final Set<T> collection;

    public ObservableSet(EventRouter router, Set<T> collection) {
        this.collection = collection;
        this.router = router;
    }

    public EventRouter router() {
        return router;
    }

    public <E extends CollectionEvent<T>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        this.router.addEventListener(event, listener);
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
        // The event is signalled only when the backing set reports a change, so adding a duplicate
        // returns false and stays silent.
        if (collection.add(t)) {
            router.signalEvent(new CollectionEvent.Add(collection, t));
            return true;
        }

        return false;
    }

    @Override
    public boolean remove(Object o) {
        if (collection.remove(o)) {
            router.signalEvent(new CollectionEvent.Remove(collection, o));
            return true;
        }

        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (collection.addAll(c)) {
            router.signalEvent(new CollectionEvent.AddMany(collection, c));
            return true;
        }

        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (collection.removeAll(c)) {
            router.signalEvent(new CollectionEvent.RemoveMany(collection, c));
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        // Emptiness must be read before clearing, since afterwards the set is always empty;
        // clearing an already empty set signals nothing.
        boolean empty = collection.isEmpty();
        collection.clear();

        if (!empty) {
            router.signalEvent(new CollectionEvent.Clear(collection));
        }
    }

    private class CIterator extends ObservableIterator<T> {

        public CIterator(Iterator<T> itr) {
            super(itr);
        }

        @Override
        protected void signalRemove(T value) {
            // Reports a removal made through the iterator; unlike the other events, this one
            // carries the wrapper itself rather than the backing set.
            router.signalEvent(new CollectionEvent.Remove(ObservableSet.this, value));
        }
    }
}
