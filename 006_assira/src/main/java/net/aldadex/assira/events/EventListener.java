/*
 * Receives events of one type; consumer adapts the listener to another type by converting each
 * value through a function first.
 */
package net.aldadex.assira.events;

import java.util.function.Consumer;
import java.util.function.Function;

public interface EventListener<T extends Event> {

  void handleEvent(T event);

  default <R> Consumer<R> consumer(Function<? super R, ? extends T> function) {
    return r -> handleEvent(function.apply(r));
  }

}
