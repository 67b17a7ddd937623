/*
 * Immutable event records for changes to a collection, each naming the affected collection plus
 * the element or elements involved. Add, Remove and Set carry single values, AddMany and
 * RemoveMany carry a collection of values, and Clear carries only the collection. The nested
 * classes are implicitly public and static because they are declared in an interface, and
 * ListEvent subclasses each of them.
 */
package net.aldadex.assira.observable;

import java.util.Collection;

import net.aldadex.assira.events.Event;

public interface CollectionEvent<T> extends Event {

    /**
     * Each subtype stores the collection reference given to its constructor rather than a
     * snapshot, so reading it later shows its current contents, not the contents at the time of
     * the event.
     */
    Collection<T> collection();

    public class Remove<T> implements CollectionEvent<T> {

        private final Collection<T> collection;
        private final T value;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public T value() {
            return value;
        }

        public Remove(final Collection<T> collection, final T value) {
            this.collection = collection;
            this.value = value;
        }

    }

    public class RemoveMany<T> implements CollectionEvent<T> {

        private final Collection<T> collection;
        /**
         * Holds the collection passed to the bulk removal; ObservableCollection and ObservableList
         * pass their argument here, so it may include elements that were never present in the
         * collection.
         */
        private final Collection<T> values;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public Collection<T> values() {
            return values;
        }

        public RemoveMany(final Collection<T> collection, final Collection<T> values) {
            this.collection = collection;
            this.values = values;
        }

    }

    public class Clear<T> implements CollectionEvent<T> {

        private final Collection<T> collection;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public Clear(final Collection<T> collection) {
            this.collection = collection;
        }

    }

    public class Set<T> implements CollectionEvent<T> {

        private final Collection<T> collection;
        /**
         * The element that was replaced; value is the one that took its place.
         */
        private final T previous;
        private final T value;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public T previous() {
            return previous;
        }

        public T value() {
            return value;
        }

        public Set(final Collection<T> collection, final T previous, final T value) {
            this.collection = collection;
            this.previous = previous;
            this.value = value;
        }

    }

    public class Add<T> implements CollectionEvent<T> {

        private final Collection<T> collection;
        private final T value;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public T value() {
            return value;
        }

        public Add(final Collection<T> collection, final T value) {
            this.collection = collection;
            this.value = value;
        }

    }

    public class AddMany<T> implements CollectionEvent<T> {

        private final Collection<T> collection;
        /**
         * Typed with a wildcard because a bulk add accepts any collection whose element type is a
         * subtype of T.
         */
        private final Collection<? extends T> values;

        @Override
        public Collection<T> collection() {
            return collection;
        }

        public Collection<? extends T> values() {
            return values;
        }

        public AddMany(final Collection<T> collection, final Collection<? extends T> values) {
            this.collection = collection;
            this.values = values;
        }

    }
}
