/*
 * Queues signalled events and delivers them one at a time on a single distributor thread, which
 * every newInstance factory starts. An optional EventJoiner may merge an event with the events
 * queued behind it before dispatch. The loop ends on this reactor's own Stop event or on any
 * Dispose that names this reactor, and a Shutdown event is then dispatched. stop waits for that on
 * the caller's thread, while dispose waits on a background thread.
 */
package net.aldadex.assira.events;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.aldadex.assira.trace.LoggerUtils;
import net.aldadex.assira.trace.ThreadDump;

import org.slf4j.Logger;

/**
 * Dyspozytor zdarzeń w kolejce.
 */
public class EventReactor extends EventDispatcher {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private final BlockingQueue<Event> events;
    /**
     * Milliseconds signalEvent may wait for room in a full queue; 0 means it does not wait.
     */
    private final long maxtime;
    private final Thread distributor;
    /**
     * One instance per reactor, so dispatchExit can recognise it by identity.
     */
    private final Events.Stop exit;

    public static EventReactor newInstance(String name) {
        return newInstance(name, null);
    }

    public static EventReactor newInstance(String name, EventJoiner joiner) {
        return newInstance(name, 0, 0L, joiner);
    }

    public static EventReactor newInstance(String name, int size, long maxtime) {
        return newInstance(name, size, maxtime, null);
    }

    public static EventReactor newInstance(String name, int size, long maxtime, EventJoiner joiner) {
        return new EventReactor(name, size, maxtime, joiner).start();
    }

    protected EventReactor(final String name, int size, long maxtime, final EventJoiner joiner) {
        super(name);
        this.maxtime = maxtime;
        this.events = createQueue(size);
        this.exit = Events.stop(this);
        this.distributor = new Thread(name) {
            public void run() {
                // Stays true only if an unchecked exception escapes the loop, and in that case no
                // Shutdown event is dispatched.
                boolean interrupted = true;
                try {

                    Event event;
                    do {
                        event = events.take();
                        // Only this thread takes from the queue, so poll returns the element just
                        // peeked; peek gives null on an empty queue, so isJoinable may receive
                        // null. With A, B, C queued, where A and B are joinable but AB and C are
                        // not, AB is dispatched and C waits for the next pass.
                        while (null != joiner && joiner.isJoinable(event, events.peek())) {
                            event = joiner.join(event, events.poll());
                        }
                        dispatchEvent(event);
                    } while (!dispatchExit(event));

                    interrupted = false;
                } catch (InterruptedException _e) {
                    // An interrupt during take ends the loop with an Interrupt event, followed by
                    // the Shutdown event below.
                    dispatchEvent(Events.interrupt(EventReactor.this));
                    interrupted = false;
                }
                if (!interrupted) {
                    dispatchEvent(Events.shutdown(EventReactor.this));
                }
            }
        };
    }

    private static BlockingQueue<Event> createQueue(int size) {
        // For example, size 0 gives an unbounded queue, while size 16 gives a fair array queue of
        // at most 16 events; a negative size makes ArrayBlockingQueue throw
        // IllegalArgumentException.
        if (0 == size || Integer.MAX_VALUE == size) return new LinkedBlockingQueue<>();
        return new ArrayBlockingQueue<>(size, true);
    }

    private EventReactor start() {
        this.distributor.start();
        return this;
    }

    public EventReactor stop() {
        try {
            // put blocks while the queue is full; nothing is queued if the thread has already
            // ended.
            if (distributor.isAlive()) events.put(exit);
        } catch (InterruptedException _e) {
            // With the interrupt flag restored, the following join returns at once instead of
            // waiting.
            Thread.currentThread().interrupt();
        }
        join();
        super.dispose();
        return this;
    }

    public EventReactor join() {
        try {
            distributor.join();
        } catch (InterruptedException ex) {
        }
        return this;
    }

    private boolean dispatchExit(Event event) {
        if (exit == event) return true;
        // Stop extends Dispose, so a Stop made elsewhere that names this reactor also ends the
        // loop.
        return event instanceof Events.Dispose && this == ((Events.Dispose) event).router();
    }

    @Override
    public boolean signalEvent(Event event) {
        ThreadDump.printIf(LOGGER.isTraceEnabled(), LOGGER::trace);

        if (0 == maxtime) return events.offer(event);

        try {
            return events.offer(event, maxtime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException _e) {
        }

        // Reached only after an interrupt during the timed wait; the interrupt is consumed and the
        // event is not queued.
        return false;
    }

    @Override
    public void dispose() {
        // Tried without blocking the caller; if the queue is full, the background thread below
        // blocks on put instead.
        final boolean queued = events.offer(exit);
        new Thread() {
            @Override
            public void run() {
                if (!queued && distributor.isAlive()) {
                    try {
                        events.put(exit);
                    } catch (InterruptedException _e) {
                        return;
                    }
                }
                EventReactor.this.join();
                EventReactor.super.dispose();
            }
        }.start();
    }

    @Override
    public String toString() {
        return "EventReactor<" + name() + ">";
    }

}
