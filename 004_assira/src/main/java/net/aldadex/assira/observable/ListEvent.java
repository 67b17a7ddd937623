/*
 * List-specific versions of each CollectionEvent type, so each instance is both a CollectionEvent
 * and a ListEvent. Their constructors accept only a List, which lets list() return it typed.
 */
package net.aldadex.assira.observable;

import java.util.Collection;
import java.util.List;

public interface ListEvent<T> extends CollectionEvent<T> {

    /**
     * The cast holds for the nested classes here because their constructors take a List; an
     * implementer whose collection() is not a List would throw ClassCastException.
     */
    default List<T> list() {
        return (List<T>) collection();
    }

    public static class Remove<T> extends CollectionEvent.Remove<T> implements ListEvent<T> {

        /**
         * Protected constructors are reachable within this package, for example from
         * ObservableList.
         */
        protected Remove(List<T> list, T value) {
            super(list, value);
        }
    }

    public static class RemoveMany<T> extends CollectionEvent.RemoveMany<T> implements ListEvent<T> {

        protected RemoveMany(List<T> list, Collection<T> values) {
            super(list, values);
        }
    }

    public static class Clear<T> extends CollectionEvent.Clear<T> implements ListEvent<T> {

        protected Clear(List<T> list) {
            super(list);
        }
    }

    public static class Set<T> extends CollectionEvent.Set<T> implements ListEvent<T> {

        protected Set(List<T> list, T previous, T value) {
            super(list, previous, value);
        }
    }

    public static class Add<T> extends CollectionEvent.Add<T> implements ListEvent<T> {

        protected Add(List<T> list, T value) {
            super(list, value);
        }
    }

    public static class AddMany<T> extends CollectionEvent.AddMany<T> implements ListEvent<T> {

        protected AddMany(List<T> list, Collection<? extends T> values) {
            super(list, values);
        }
    }

}
