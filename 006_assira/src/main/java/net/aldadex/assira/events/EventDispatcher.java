package net.aldadex.assira.events;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.trace.LoggerUtils;
import net.aldadex.assira.trace.ThreadDump;

import org.slf4j.Logger;

/**
 * Base class implementing registering and dispatching events.
 * <br>
 * Can dispatch various types of events as long as the listeners can
 * register interest in events they'd like to receive. When event of particular
 * type is signaled, the event object is delivered to all listeners
 * registered for that type of event. Other listeners are not informed.
 *
 * {@link #signalEvent} is used to accept event object and dispatch it to
 * registered listeners. The process happen synchronously. When the method
 * returns, all registered listeners interested in the event will have been
 * informed.
 */
public class EventDispatcher implements EventRouter {

  /**
   * A shared dispatcher that ignores everything. find returns it when no live dispatcher has the
   * requested name.
   */
  public static EventDispatcher NULL = new EmptyDispatcher();

  private static final Logger LOGGER = LoggerUtils.getLogger();

  /**
   * Weak references let an unused named dispatcher be garbage collected; find treats a cleared
   * reference as absent.
   */
  private static final Map<String, WeakReference<EventDispatcher>> DISPATCHERS = new OpenMap<>();
  /**
   * An array storing pairs of event classes and listeners; even
   * elements contain event classes, odd elements contain
   * instances of {@link EventListener}
   */
  private Object[] listeners = null;
  private final String name;

  public EventDispatcher() {
    this.name = "";
  }

  public static EventDispatcher newInstance() { return new EventDispatcher(); }

  public EventDispatcher(String name) {
    this.name = name;

    synchronized (DISPATCHERS) {
      // A later dispatcher with the same name replaces the earlier entry.
      DISPATCHERS.put(name, new WeakReference<>(this));
    }
  }

  public static EventDispatcher find(String name) {
    synchronized (DISPATCHERS) {
      WeakReference<EventDispatcher> ref = DISPATCHERS.get(name);

      if (ref != null) {
        EventDispatcher d = ref.get();

        if (d != null) {
          return d;
        }
      }

      return NULL;
    }
  }

  @Override
  public String name() {
    return name;
  }

  /**
   * Adds event listener to the set of listeners registered
   * with this dispatcher. The listener is informed about every signaled
   * event which is an instance of the given type.
   *
   * @param type     type of events that listener is interested in
   * @param listener event listener object to be fired when event
   *                 of predefined type has been fired
   */
  @Override
  public <T extends Event> void addEventListener(Class<T> type, EventListener<? super T> listener) {
    synchronized (this) {
      if (null == this.listeners) {
        this.listeners = new Object[]{type, listener};
      } else {
        int i = this.listeners.length;
        // A listener that is already registered is added again, so it will receive each event
        // twice.
        Object[] realloc = new Object[i + 2];
        System.arraycopy(this.listeners, 0, realloc, 0, i);
        realloc[i] = type;
        realloc[i + 1] = listener;
        this.listeners = realloc;
      }
    }
  }

  /**
   * Removes event listener from the set of EventBinding.
   *
   * @param type     the type of the event class to which event listener
   *                 is assigned
   * @param listener event listener to remove
   */
  @Override
  public <T extends Event> void removeEventListener(Class<T> type, EventListener<? super T> listener) {
    synchronized (this) {
      if (null == this.listeners) {
        return;
      }

      int index = -1;
      // The search starts from the end, so the most recently added matching pair is the one
      // removed. Event types are compared by identity and listeners with equals.
      for (int i = this.listeners.length - 2; i >= 0; i -= 2) {
        if (this.listeners[i] == type && this.listeners[i + 1].equals(listener)) {
          index = i;
          break;
        }
      }
      if (index != -1) {
        if (this.listeners.length == 2) {
          this.listeners = null;
        } else {
          int i = this.listeners.length - 2;
          Object[] realloc = new Object[i];
          System.arraycopy(this.listeners, 0, realloc, 0, index);
          if (index < i) {
            // Example: with length 6 and index 2, i becomes 4, and two elements are copied from
            // position 4 to position 2.
            System.arraycopy(this.listeners, index + 2, realloc, index, i - index);
          }
          this.listeners = realloc;
        }
      }
    }
  }

  /**
   * Remove all registered listeners
   */
  @Override
  public void removeAllEventListeners() {
    synchronized (this) {
      this.listeners = null;
    }
  }

  /**
   * Returns set of EventBinding registered in the object.
   *
   * @return collection of EventBinding objects, empty collection if there are
   * no listeners
   */
  @Override
  public Collection<EventBinding<?>> getEventListeners() {
    Object[] array;

    synchronized (this) {
      array = this.listeners;
    }

    if (null == array) {
      return Collections.emptyList();
    }

    List<EventBinding<?>> list = new ArrayList<>(array.length / 2);
    for (int i = 0, n = array.length; i < n; i += 2) {
      list.add(new EventBinding.Immutable<>((Class<Event>) array[i], (EventListener<Event>) array[i + 1]));
    }

    return list;
  }

  /**
   * Counts the number of listeners registered in this dispatcher.
   */
  @Override
  public int getEventListenersCount() {
    synchronized (this) {
      return null == this.listeners ? 0 : this.listeners.length / 2;
    }
  }

  /**
   * Dispatch the event to all suitable listeners. This happen synchronously. When the method
   * returns, all registered listeners interested in the event will have been
   * informed.
   *
   * @param event system event object
   */
  protected void dispatchEvent(Event event) {
    this.dispatchEvent(event, false);
  }

  /**
   * Dispatch the event to all suitable listeners. This happen synchronously. When the method
   * returns, all registered listeners interested in the event will have been
   * informed.
   *
   * @param event  system event object
   * @param direct if true, listeners are called directly instead of
   *               through {@link #dispatchEvent(EventListener, Event)}
   */
  protected void dispatchEvent(Event event, boolean direct) {

    Object[] array;

    synchronized (this) {
      array = this.listeners;
    }

    if (array == null) {
      return;
    }

    Class<?> clazz = event.getClass();
    for (int i = 0, n = array.length; i < n; i += 2) {
      // Subclasses of a registered type are delivered as well, and listeners are called in
      // registration order.
      if (!((Class<?>) array[i]).isAssignableFrom(clazz)) {
        continue;
      }

      try {
        EventListener<Event> listener = (EventListener<Event>) array[i + 1];
        event.dispatch(listener);
        if (direct) {
          listener.handleEvent(event);
        } else {
          this.dispatchEvent(listener, event);
        }

      } catch (Exception ex) {
        String message = String.format("Exception thrown from event listener. Thread: %s. Listener: %s. Event: %s",
                Thread.currentThread().getName(), array[i + 1], event);
        LOGGER.debug(message, ex);
        // A listener that fails on a Failure event signals no further Failure, or it would loop.
        if (!(event instanceof Events.Failure)) {
          this.signalEvent(Events.failure(ex));
        }
      }
    }
  }

  /**
   * A subclass can override this to route a listener call elsewhere, for example to another
   * thread.
   */
  protected <T extends Event> void dispatchEvent(EventListener<? super T> listener, T event) {
    listener.handleEvent(event);
  }

  /**
   * Dispatch the event to all suitable listeners. This happen synchronously. When the method
   * returns, all registered listeners interested in the event will have been
   * informed.
   *
   * @param event system event object
   * @return true
   */
  @Override
  public boolean signalEvent(Event event) {
    ThreadDump.printIf(LOGGER.isTraceEnabled(), LOGGER::trace);
    this.dispatchEvent(event);
    return true;
  }

  @Override
  public void handleEvent(Event event) {
    this.signalEvent(event);
  }

  /**
   * Listeners receive the dispose event before they are cleared. The name is removed from the
   * registry only while it still names this dispatcher.
   */
  protected final void dispose(boolean direct) {
    this.dispatchEvent(Events.dispose(this), direct);
    synchronized (this) {
      this.listeners = null;

      synchronized (DISPATCHERS) {
        if (find(this.name()) == this) {
          DISPATCHERS.remove(this.name());
        }
      }
    }
  }

  @Override
  public void dispose() {
    this.dispose(true);
  }

  /**
   * Every operation does nothing, so a dispatcher returned by find can be used without a null
   * check.
   */
  private static class EmptyDispatcher extends EventDispatcher {

    @Override
    public String name() {
      return "$null";
    }

    @Override
    public <T extends Event> void addEventListener(Class<T> type, EventListener<? super T> listener) {
    }

    @Override
    public <T extends Event> void removeEventListener(Class<T> type, EventListener<? super T> listener) {
    }

    @Override
    public void removeAllEventListeners() {
    }

    @Override
    public Collection<EventBinding<?>> getEventListeners() {
      return Collections.emptyList();
    }

    @Override
    public int getEventListenersCount() {
      return 0;
    }

    @Override
    public boolean signalEvent(Event event) {
      return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void handleEvent(Event event) {
    }

    @Override
    protected void dispatchEvent(Event event) {
    }

    @Override
    protected void dispatchEvent(Event event, boolean direct) {
    }

    @Override
    protected <T extends Event> void dispatchEvent(EventListener<? super T> listener, T event) {
    }

  }
}
