/*
 * A GenericMap whose content is held in an ObservableMap, so changes to that content are reported
 * to an EventRouter as GenericMapEvents. The inner ObservableContent overrides ObservableMap's
 * signal hooks so the events name this outer map rather than the inner content map.
 */
package net.aldadex.assira.observable;

import java.util.Map;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.prototype.GenericKey;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.prototype.OpenGenericMap;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

public class ObservableGenericMap<K> extends OpenGenericMap<K> {

    private final EventRouter router;

    public ObservableGenericMap(EventRouter router) {
        // Defaults are the same as java.util.HashMap's: capacity 16 and load factor 0.75.
        this(router, 16, 0.75f);
    }

    public ObservableGenericMap(EventRouter router, int capacity) {
        this(router, capacity, 0.75f);
    }

    public ObservableGenericMap(EventRouter router, int capacity, float factor) {
        super(true);
        this.router = router;
        // The content map field inherited from OpenGenericMap is set after the superclass
        // constructor, so mutations pass through the observable wrapper.
        this.map = new ObservableContent(router, new OpenMap<>(capacity, factor));
    }

    public EventRouter router() {
        return router;
    }

    public <E extends GenericMapEvent<K>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        router.addEventListener(event, listener);
    }

    private final class ObservableContent extends ObservableMap<GenericKey<K, ?>, Object> {

        public ObservableContent(EventRouter router, Map<GenericKey<K, ?>, Object> map) {
            super(router, map);
        }

        @Override
        protected void signalRemove(GenericKey<K, ?> key, Object prev) {
            router.signalEvent(new GenericMapEvent.Remove<>(ObservableGenericMap.this, key, prev));
        }

        @Override
        protected void signalClear() {
            router.signalEvent(new GenericMapEvent.Clear(ObservableGenericMap.this));
        }

        @Override
        protected void signalPut(GenericKey<K, ?> key, Object prev, Object value) {
            router.signalEvent(new GenericMapEvent.Put<>(ObservableGenericMap.this, key, prev, value));
        }

        @Override
        protected void signalPutAll(Map<? extends GenericKey<K, ?>, ?> m) {
            // The plain map of entries is wrapped with GenericMap.wrap because
            // GenericMapEvent.PutAll expects a GenericMap.
            router.signalEvent(new GenericMapEvent.PutAll<>(ObservableGenericMap.this, GenericMap.wrap(m)));
        }

    }

}
