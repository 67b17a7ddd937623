/*
 * Skips canceled events, and reports the event processed in a finally block, so a waiting sender
 * is released even when the handler throws.
 */
package net.aldadex.assira.events;

public interface ActiveEventListener<T extends ActiveEvent> extends EventListener<T> {

  @Override
  default void handleEvent(T event) {
    try {
      if (!event.canceled()) {
        handleActiveEvent(event);
      }
    } finally {
      event.process(this);
    }
  }

  void handleActiveEvent(T event);
}
