/*
 * A PrototypeMap whose declared entries live in an ObservableMap, so changes to them are reported
 * to an EventRouter as MapEvents naming this map. The public constructors differ only in whether a
 * parent PrototypeMap and initial content are given; each passes its content through a new OpenMap
 * to the private constructor. ObservableContent overrides ObservableMap's signal hooks to build
 * those events with the outer map as the map.
 */
package net.aldadex.assira.observable;

import java.util.Map;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.prototype.PrototypeMap;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;

public class ObservablePrototypeMap extends PrototypeMap {

    private final EventRouter router;

    public ObservablePrototypeMap(EventRouter router) {
        this(true, router, null, new OpenMap<Object, Object>());
    }

    public ObservablePrototypeMap(EventRouter router, PrototypeMap parent) {
        this(true, router, parent, new OpenMap<Object, Object>());
    }

    public ObservablePrototypeMap(EventRouter router, Map<Object, ?> content) {
        this(true, router, null, new OpenMap<Object, Object>(content));
    }

    public ObservablePrototypeMap(EventRouter router, PrototypeMap parent, Map<Object, ?> content) {
        this(true, router, parent, new OpenMap<Object, Object>(content));
    }

    private ObservablePrototypeMap(boolean direct, EventRouter router, PrototypeMap parent, Map<Object, Object> content) {
        // The inherited parent and declared fields are assigned after the superclass constructor,
        // so declared entries go through ObservableContent, which gets the same router.
        super(true);
        this.parent = parent;
        this.declared = new ObservableContent(router, content);
        this.router = router;
    }

    public EventRouter router() {
        return router;
    }

    public <E extends MapEvent<Object, Object>> void addEventListener(Class<E> event, EventListener<? super E> listener) {
        router.addEventListener(event, listener);
    }

    private final class ObservableContent extends ObservableMap<Object, Object> {

        public ObservableContent(EventRouter router, Map<Object, Object> map) {
            super(router, map);
        }

        @Override
        protected void signalRemove(Object key, Object prev) {
            router.signalEvent(new MapEvent.Remove<>(ObservablePrototypeMap.this, key, prev));
        }

        @Override
        protected void signalClear() {
            router.signalEvent(new MapEvent.Clear(ObservablePrototypeMap.this));
        }

        @Override
        protected void signalPut(Object key, Object prev, Object value) {
            router.signalEvent(new MapEvent.Put<>(ObservablePrototypeMap.this, key, prev, value));
        }

        @Override
        protected void signalPutAll(Map<? extends Object, ?> m) {
            // The incoming map is passed as is, without wrapping, because MapEvent.PutAll accepts
            // a plain Map.
            router.signalEvent(new MapEvent.PutAll<>(ObservablePrototypeMap.this, m));
        }

    }

}
