package net.aldadex.assira.events;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.text.StringTraits;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

public abstract class EventRouter implements EventListener<Event> {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    /**
     * Registry of named routers; weak references let an unused router be collected even without
     * dispose, after which its name can be reused. Access is guarded by synchronizing on the map.
     */
    private static final Map<String, WeakReference<EventRouter>> DISPATCHERS = new OpenMap<>();

    /**
     * Flat array of alternating pairs: even index holds the event class, odd index its listener.
     * Null means no listeners. Writers copy the array under the instance lock and swap it in, so
     * readers iterate a snapshot without locking.
     */
    private final AtomicReference<Object[]> listeners = new AtomicReference<>(null);
    
    private final String name;

    protected EventRouter() {
        this.name = "";
    }

    protected EventRouter(String name) {
        this.name = name;
    }    

    /**
     * Signalizes new event, storing it within internal queue and assuring that the
     * routine is called on an internal thread.
     *
     * @param event event
     * @return false if event cannot be placed in internal queue, true otherwise.
     */
    public abstract boolean signalEvent(Event event);

    /**
     * Sends the shutdown event to all listeners and disposes internal listener
     * cache
     */
    public abstract void dispose();

    public final String name() {
        return this.name;
    }

    /**
     * Registers event listener to the event responsible class. Once any event of
     * given class is passed to the main dispatcher thread, the listener will be
     * triggered.
     *
     * @param <T>
     * @param event
     * @param listener
     */
    @SuppressWarnings("unchecked")
    public final <T extends Event> void addEventListener(Class<T> event, EventListener<? super T> listener) {
        synchronized (this) {
            Object[] array = this.listeners.get();
            if (null == array) {
                // Example: adding to [A, l1] produces a new array [A, l1, B, l2]; the old array is
                // never changed, so a dispatch already in progress keeps seeing its snapshot.
                this.listeners.set(new Object[]{event, listener});
            } else {
                int size = array.length;
                Object[] realloc = new Object[size + 2];
                System.arraycopy(array, 0, realloc, 0, size);
                realloc[size] = event;
                realloc[size + 1] = listener;
                this.listeners.set(realloc);
            }
        }
    }

    /**
     * Unregisters event listener from the event responsible class. Only the last
     * registration matching both the class and the listener is removed.
     *
     * @param <T>
     * @param event
     * @param listener
     */
    @SuppressWarnings("unchecked")
    public final <T extends Event> void removeEventListener(Class<T> event, EventListener<? super T> listener) {
        synchronized (this) {
            Object[] array = this.listeners.get();
            if (null == array) {
                return;
            }

            int index = -1;

            // Scans backwards so the most recent matching registration is removed. The class is
            // matched by identity, the listener by equals.
            for (int i = array.length - 2; i >= 0; i -= 2) {
                if (array[i] == event && array[i + 1].equals(listener)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {

                if (array.length == 2) {
                    this.listeners.set(null);
                } else {
                    int size = array.length - 2;
                    Object[] realloc = new Object[size];
                    System.arraycopy(array, 0, realloc, 0, index);
                    // Copies the tail after the removed pair. Example: length 6, index 2 gives
                    // size 4; elements 4..5 move to 2..3.
                    if (index < size) {
                        System.arraycopy(array, index + 2, realloc, index, size - index);
                    }

                    this.listeners.set(realloc);
                }
            }
        }
    }

    public final <T extends Event> void removeEventListener(Class<T> event) {
        synchronized (this) {
            Object[] array = this.listeners.get();

            if (null == array) {
                return;
            }

            int found = 0;

            for (int i = 0; i < array.length; i += 2) {
                if (array[i] == event) {
                    found++;
                }
            }
            
            // Every pair matched, so the array becomes null rather than empty, keeping the rule
            // that an empty listener list is null.
            if (found == array.length / 2) {
                this.listeners.set(null);
            } else {
                Object[] realloc = new Object[array.length - 2 * found];
                
                int index = 0;
                for (int i = 0; i < array.length; i += 2) {
                    if (array[i] != event) {
                        realloc[index] = array[i];
                        realloc[index + 1] = array[i + 1];
                        index += 2;
                    }
                }
                
                this.listeners.set(realloc);
            }
        }
    }

    /**
     * Removes all the listeners within the listener cache. To be considered safe
     * as for listener fallback, but the catch is the probability upon not being
     * able to retain the state while concurrent events removal & addition.
     */
    public final void removeAllEventListeners() {
        // Bypasses the instance lock; an add or remove running at the same time can write back its
        // copy and bring listeners back.
        this.listeners.set(null);
    }

    /**
     * Returns total set of event listeners with their corresponding event
     * responsibility classes.
     *
     * @return collection of listener wrapper
     */
    public final Collection<EventBinding<?>> getEventListeners() {
        Object[] array = this.listeners.get();
        if (null == array) {
            return Collections.emptyList();
        }

        List<EventBinding<?>> list = new ArrayList<>(array.length / 2);

        for (int i = 0, n = array.length; i < n; i += 2) {
            list.add(new EventBinding.Immutable<>((Class<Event>) array[i], (EventListener<Event>) array[i + 1]));
        }

        return list;
    }

    public final int getEventListenersCount() {
        Object[] array = this.listeners.get();
        return null == array ? 0 : array.length / 2;
    }

    /**
     * Method used to route the events within the global dispatcher.
     *
     * @param event passed event
     */
    @Override
    public final void handleEvent(Event event) {
        this.signalEvent(event);
    }

    protected final void executeDisposeNow() {
        executeListenersNow(Events.dispose(this));
        // Listeners are cleared only after the Dispose event has been delivered to them.
        this.listeners.set(null);

        synchronized (DISPATCHERS) {
            // Removes by name without checking the entry belongs to this router.
            DISPATCHERS.remove(name());
        }
    }

    protected final void executeListenersNow(Event event) {
        this.executeListeners(event, EventListener<Event>::handleEvent);
    }

    protected final void executeListeners(Event event, BiConsumer<EventListener<Event>, Event> executor) {
        Object[] array = this.listeners.get();

        if (array == null) {
            return;
        }

        Class<?> clazz = event.getClass();
        for (int i = 0, n = array.length; i < n; i += 2) {
            // Matching is by assignability, so a listener for a supertype also gets subtype
            // events; for example a Dispose listener also receives Stop.
            if (((Class<?>) array[i]).isAssignableFrom(clazz)) {
                try {
                    EventListener<Event> listener = (EventListener<Event>) array[i + 1];
                    executor.accept(listener, event);
                } catch (Exception ex) {
                    
                    var message = String.format(
                            "Exception thrown from event listener. Thread: %s. Listener: %s. Event: %s",
                            Thread.currentThread().getName(),
                            array[i + 1], event
                    );

                    LOGGER.debug(message, ex);
                    // A listener exception is logged at debug level and turned into a Failure
                    // event that is queued again, not thrown, unless the event being handled is
                    // itself a Failure; other listeners still run.
                    Event failure = Events.failure(ex);
                    if (failure.getClass() != event.getClass()) {
                        signalEvent(failure);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <R extends EventRouter> R newInstance(String name, Supplier<R> factory) {
        // Unnamed routers are not registered and cannot be found.
        if (StringTraits.isEmpty(name)) {
            return factory.get();
        }
        
        synchronized (DISPATCHERS) {
            WeakReference<EventRouter> ref = DISPATCHERS.get(name);
            // A name is taken only while its router is still reachable; a collected entry is
            // overwritten.
            if (null != ref && null != ref.get()) {
                throw new IllegalArgumentException("EventDispatcher with name " + name + " already exists");
            }
            
            R that = factory.get();
            DISPATCHERS.put(name, new WeakReference<>(that));
            return that;
        }
    }

    public static Optional<EventRouter> find(String name) {
        synchronized (DISPATCHERS) {
            WeakReference<EventRouter> ref = DISPATCHERS.get(name);
            if (null != ref) {
                return Optional.ofNullable(ref.get());
            }
            return Optional.empty();
        }
    }
}
