/*
 * Immutable event records for changes to a GenericMap, built like MapEvent but keyed by
 * GenericKey, with values typed as Object because a GenericKey<K, ?> may carry any value type.
 * Remove and Put carry the key and values, PutAll carries the incoming entries as a GenericMap,
 * and Clear carries only the map. ObservableGenericMap builds these with itself as the map.
 */
package net.aldadex.assira.observable;

import net.aldadex.assira.collection.prototype.GenericKey;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.events.Event;

public interface GenericMapEvent<K> extends Event {

    GenericMap<K> map();

    public class Remove<K> implements GenericMapEvent<K> {

        private final GenericMap<K> map;
        private final GenericKey<K, ?> key;
        /**
         * Value the key mapped to before removal; typed Object because the key's value type is a
         * wildcard.
         */
        private final Object value;

        @Override
        public GenericMap<K> map() {
            return map;
        }

        public GenericKey<K, ?> key() {
            return key;
        }

        public Object value() {
            return value;
        }

        public Remove(final GenericMap<K> map, final GenericKey<K, ?> key, final Object value) {
            this.map = map;
            this.key = key;
            this.value = value;
        }

    }

    public class Clear<K> implements GenericMapEvent<K> {

        private final GenericMap<K> map;

        @Override
        public GenericMap<K> map() {
            return map;
        }

        public Clear(final GenericMap<K> map) {
            this.map = map;
        }

    }

    public class Put<K> implements GenericMapEvent<K> {

        private final GenericMap<K> map;
        private final GenericKey<K, ?> key;
        /**
         * Value under the key before the put, next to the value stored by it; both are Object
         * because the key's value type is unknown here.
         */
        private final Object previous;
        private final Object value;

        @Override
        public GenericMap<K> map() {
            return map;
        }

        public GenericKey<K, ?> key() {
            return key;
        }

        public Object previous() {
            return previous;
        }

        public Object value() {
            return value;
        }

        public Put(final GenericMap<K> map, final GenericKey<K, ?> key, final Object previous, final Object value) {
            this.map = map;
            this.key = key;
            this.previous = previous;
            this.value = value;
        }

    }

    public class PutAll<K> implements GenericMapEvent<K> {

        private final GenericMap<K> map;
        /**
         * The entries being added; ObservableGenericMap wraps the plain map it receives with
         * GenericMap.wrap before storing it here.
         */
        private final GenericMap<? extends K> values;

        @Override
        public GenericMap<K> map() {
            return map;
        }

        public GenericMap<? extends K> values() {
            return values;
        }

        public PutAll(final GenericMap<K> map, final GenericMap<? extends K> values) {
            this.map = map;
            this.values = values;
        }

    }
}
