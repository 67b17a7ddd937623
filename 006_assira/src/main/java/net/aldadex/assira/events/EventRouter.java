/*
 * Defines an event dispatcher: a name, listeners registered per event class, signalling and
 * disposal. Because a router is itself an EventListener, one router can be registered on another.
 */
package net.aldadex.assira.events;

import java.util.Collection;

/**
 * Dyspozytor zdarzeń.
 * Klasa odpowiedzialna za przekierowywanie <code>Event</code> do listenerów.
 */
public interface EventRouter extends EventListener<Event> {

    String name();

    <T extends Event> void addEventListener(Class<T> type, EventListener<? super T> listener);

    <T extends Event> void removeEventListener(Class<T> type, EventListener<? super T> listener);

    void removeAllEventListeners();

    Collection<EventBinding<?>> getEventListeners();

    int getEventListenersCount();

    boolean signalEvent(Event event);

    void dispose();

}
