/*
 * A List that forwards to a wrapped list and reports mutations to an EventRouter as ListEvents.
 * Direct mutators signal after the wrapped list changes, and CIterator wraps the list's
 * ListIterator so that remove, set and add through any iterator also signal. Reads delegate
 * directly to the wrapped list.
 */
package net.aldadex.assira.observable;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

public class ObservableList<T> extends AbstractList<T> {

    private final EventRouter router;
    private final List<T> list;

    public ObservableList(EventRouter router, List<T> list) {
        this.router = router;
        this.list = list;
    }

    public EventRouter router() {
        return router;
    }

    public <E extends ListEvent<T>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        router.addEventListener(event, listener);
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean add(T t) {
        // The event is sent unconditionally and true returned, following the List contract that
        // add always appends, unlike ObservableCollection.add, which checks the result first.
        list.add(t);
        router.signalEvent(new ListEvent.Add<>(list, t));
        return true;
    }

    @Override
    public T set(int index, T element) {
        final T prev = list.set(index, element);
        // Set carries the old and new element but not the index; Add at an index and Remove by
        // index likewise omit it.
        router.signalEvent(new ListEvent.Set<>(list, prev, element));
        return prev;
    }

    @Override
    public void add(int index, T element) {
        list.add(index, element);
        router.signalEvent(new ListEvent.Add<>(list, element));
    }

    @Override
    public T remove(int index) {
        final T prev = list.remove(index);
        router.signalEvent(new ListEvent.Remove<>(list, prev));
        return prev;
    }

    @Override
    public void clear() {
        // Clear is signalled even when the list was already empty.
        list.clear();
        router.signalEvent(new ListEvent.Clear<>(list));
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        if (list.addAll(index, c)) {
            router.signalEvent(new ListEvent.AddMany<>(list, c));
            return true;
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        // iterator and both listIterator methods return a CIterator over the wrapped list's list
        // iterator, so changes made while iterating are reported.
        return new CIterator(list.listIterator());
    }

    @Override
    public ListIterator<T> listIterator() {
        return new CIterator(list.listIterator());
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return new CIterator(list.listIterator(index));
    }

    @Override
    public boolean remove(Object o) {
        if (list.remove(o)) {
            // Reached only when the wrapped list found and removed an equal element; the event
            // carries the argument, cast unchecked to T.
            router.signalEvent(new ListEvent.Remove<>(list, (T) o));
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (list.addAll(c)) {
            router.signalEvent(new ListEvent.AddMany<>(list, c));
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (list.removeAll(c)) {
            router.signalEvent(new ListEvent.RemoveMany<>(list, (Collection<T>) c));
            return true;
        }
        return false;
    }

    private class CIterator extends ObservableListIterator<T> {

        public CIterator(ListIterator<T> itr) {
            super(itr);
        }

        @Override
        protected void signalSet(T previous, T value) {
            // Events from iterator operations name the wrapped list, matching the direct mutators.
            router.signalEvent(new ListEvent.Set<>(list, previous, value));
        }

        @Override
        protected void signalAdd(T value) {
            router.signalEvent(new ListEvent.Add<>(list, value));
        }

        @Override
        protected void signalRemove(T value) {
            router.signalEvent(new ListEvent.Remove<>(list, value));
        }

    }

}
