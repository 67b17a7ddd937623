/*
 * Pairs an event class with a listener for it, the form in which a router lists its registrations;
 * bind builds the immutable implementation.
 */
package net.aldadex.assira.events;

import java.util.Objects;

public interface EventBinding<T extends Event> {

  Class<T> event();

  EventListener<? super T> listener();

  static <TT extends Event> EventBinding<TT> bind(Class<TT> event, EventListener<? super TT> listener) {
    return new Immutable<>(event, listener);
  }

  final class Immutable<TT extends Event> implements EventBinding<TT> {
    private final Class<TT> event;
    private final EventListener<? super TT> listener;

    public Immutable(Class<TT> event, EventListener<? super TT> listener) {
      this.event = event;
      this.listener = listener;
    }

    @Override
    public Class<TT> event() {
      return event;
    }

    @Override
    public EventListener<? super TT> listener() {
      return listener;
    }

    /**
     * Hashes on the event class alone, so bindings that share a class but have different listeners
     * collide, yet still differ under equals; this keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
      return event.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      // Accepts any EventBinding implementation and compares through its accessors.
      if (!(obj instanceof EventBinding)) {
        return false;
      }

      EventBinding<?> other = (EventBinding<?>) obj;
      return Objects.equals(event(), other.event()) && Objects.equals(listener(), other.listener());
    }

    @Override
    public String toString() {
      return "{ event=" + event.getSimpleName() + " listener=" + listener + " }";
    }

  }

}
