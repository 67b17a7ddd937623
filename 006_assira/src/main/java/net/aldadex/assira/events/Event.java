/*
 * Hooks run as an event reaches each listener and after it is handled; both do nothing by default.
 */
package net.aldadex.assira.events;

public interface Event {

    default void dispatch(EventListener<?> listener) {}

    default void process(EventListener<?> listener) { }

}
