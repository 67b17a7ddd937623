/*
 * Queues signalled events and hands them to one distributor thread, which dispatches them in queue
 * order and can merge adjacent events through an EventJoiner. signalEvent is the producer side.
 * stop and dispose queue the reactor's own exit event, interrupt the distributor if that event
 * cannot be queued, and call the parent's dispose once the distributor has ended. stop waits for
 * that on the calling thread; dispose waits on a new thread.
 */
package net.aldadex.assira.events;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.aldadex.assira.trace.LoggerUtils;
import net.aldadex.assira.trace.ThreadUtils;

import org.slf4j.Logger;

/**
 * Basic and standard {@link EventDispatcher} implementation that passes broadcasted events though queue to the
 * single thread that dispatch events to listeners.
 *
 * @see EventProactor
 */
public class EventReactor extends EventDispatcher {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private final BlockingQueue<Event> events;
    private final long maxtime;
    private final Thread distributor;
    /**
     * Created once in the constructor; dispatchExit compares by reference, so the loop ends on
     * this object itself.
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

        // The distributor is started here, so every instance from these factories is already
        // consuming events.
        return new EventReactor(name, size, maxtime, joiner).start();
    }

    protected EventReactor(final String name, int size, long maxtime, final EventJoiner joiner) {
        super(name);

        this.maxtime = maxtime;
        this.events = createQueue(size);
        this.exit = Events.stop(this);

        this.distributor = new Thread(name) {
            @Override
            public void run() {
                boolean interrupted = true;
                try {

                    Event event;

                    do {

                        event = events.take();

                        // An empty queue gives a null peek, which is still passed to the joiner.
                        // In this class only the distributor removes events, so the head that peek
                        // sees is the one poll then takes. If the joiner accepts each pair, queued
                        // A, B, C dispatch once as join(join(A, B), C).
                        while (null != joiner && joiner.isJoinable(event, events.peek())) {
                            event = joiner.join(event, events.poll());
                        }

                        // The exit or dispose event is dispatched before dispatchExit checks it,
                        // so listeners see it.
                        dispatchEvent(event);

                    } while (!dispatchExit(event));

                    interrupted = false;

                } catch (InterruptedException ignored) {
                    // An interrupt while waiting in take ends the loop with an interrupt event;
                    // the flag is cleared here too, so the shutdown event follows.
                    dispatchEvent(Events.interrupt(EventReactor.this));
                    interrupted = false;

                }

                if(!interrupted) {
                    dispatchEvent(Events.shutdown(EventReactor.this));
                }

            }
        };
    }

    private static BlockingQueue<Event> createQueue(int size) {

        // 0 and Integer.MAX_VALUE mean unbounded; any other size gives a fair fixed-capacity queue
        // that can fill up.
        if (0 == size || Integer.MAX_VALUE == size) {
            return new LinkedBlockingQueue<>();
        }

        return new ArrayBlockingQueue<>(size, true);
    }

    private EventReactor start() {

        distributor.start();

        return this;
    }

    /**
     * Stops reactor from receiving new events and releases all related resources.
     */
    public EventReactor stop() {

        // The exit event is queued behind earlier events, so everything already signalled gets
        // dispatched first; if the queue is full the distributor is interrupted instead.
        if (!signalEvent(exit)) {
            distributor.interrupt();
        }

        join();

        super.dispose();

        return this;
    }

    /**
     * Blocks until all dispatched events are processed.
     *
     */
    public EventReactor join() {

        try {
            // An interrupt of the caller ends the wait early and is not re-raised.
            distributor.join();
        } catch (InterruptedException ignored) {
        }

        return this;
    }


    /**
     * Dispose events routed to other reactors are dispatched like any other event.
     */
    private boolean dispatchExit(Event event) {

        if (exit == event) {
            return true;
        }

        if (event instanceof Events.Dispose) {
            if (this == ((Events.Dispose) event).router()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean signalEvent(Event event) {

        ThreadUtils.dump(LOGGER.isTraceEnabled(), LOGGER::trace);

        // With maxtime 0 the offer fails at once on a full queue; otherwise it waits up to maxtime
        // milliseconds, and an interrupt reports failure.
        if (0L == maxtime) {

            return events.offer(event);

        } else try {

            return events.offer(event, maxtime, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {

            return false;
        }
    }

    /**
     * Stops reactor in new thread and releases all related resources.
     */
    @Override
    public void dispose() {

        if (!signalEvent(exit)) {
            distributor.interrupt();
        }

        new Thread(() -> {

            join();

            super.dispose();

        }).start();

    }

    @Override
    public String toString() {
        return "EventReactor<" + name() + ">";
    }

}
