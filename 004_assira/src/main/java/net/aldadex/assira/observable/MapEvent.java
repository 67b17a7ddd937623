/*
 * Immutable event records for changes to a java.util.Map, each naming the map and, where it
 * applies, the key and values involved. Put carries the previous and the new value, Remove the
 * value that was removed, PutAll the incoming map, and Clear only the map itself.
 * ObservablePrototypeMap emits these with itself as the map.
 */
package net.aldadex.assira.observable;

import java.util.Map;

import net.aldadex.assira.events.Event;

public interface MapEvent<K, V> extends Event {

    /**
     * Each subtype returns the reference passed to its constructor, so reading it shows the map's
     * state when read, not when the event was created.
     */
    Map<K, V> map();

    public class Remove<K, V> implements MapEvent<K, V> {

        private final Map<K, V> map;
        private final K key;
        private final V value;

        @Override
        public Map<K, V> map() {
            return map;
        }

        public K key() {
            return key;
        }

        public V value() {
            return value;
        }

        public Remove(final Map<K, V> map, final K key, final V value) {
            this.map = map;
            this.key = key;
            this.value = value;
        }

    }

    public class Clear<K, V> implements MapEvent<K, V> {

        private final Map<K, V> map;

        @Override
        public Map<K, V> map() {
            return map;
        }

        public Clear(final Map<K, V> map) {
            this.map = map;
        }

    }

    public class Put<K, V> implements MapEvent<K, V> {

        private final Map<K, V> map;
        private final K key;
        /**
         * The value the key held before the put; value is the one it holds after.
         */
        private final V previous;
        private final V value;

        @Override
        public Map<K, V> map() {
            return map;
        }

        public K key() {
            return key;
        }

        public V previous() {
            return previous;
        }

        public V value() {
            return value;
        }

        public Put(final Map<K, V> map, final K key, final V previous, final V value) {
            this.map = map;
            this.key = key;
            this.previous = previous;
            this.value = value;
        }

    }

    public class PutAll<K, V> implements MapEvent<K, V> {

        private final Map<K, V> map;
        /**
         * Wildcards let a putAll argument whose keys and values are subtypes be recorded as is.
         */
        private final Map<? extends K, ? extends V> values;

        @Override
        public Map<K, V> map() {
            return map;
        }

        public Map<? extends K, ? extends V> values() {
            return values;
        }

        public PutAll(final Map<K, V> map, final Map<? extends K, ? extends V> values) {
            this.map = map;
            this.values = values;
        }

    }
}
