package net.aldadex.assira.events;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.aldadex.assira.trace.LoggerUtils;
import net.aldadex.assira.trace.ThreadDump;

import org.slf4j.Logger;

/**
 *
 * The <b>EventReactor</b> is an event signal dispatcher component for queuing
 * events in bulk and processing them one by one on a separate thread.
 * <p>
 * <b>Concurrency</b><br>
 * A new thread is initialized at the creation process time and the main loop is
 * run on this very thread. Each <i>EventReactor</i> constructed will have its
 * own thread working during its lifetime. Every queued event is processed on
 * that thread.
 * <p>
 * <b>Termination</b><br>
 * Anyone in need of finalizing the thread owned by given instance of the
 * dispatcher should call the {@link #stop() } or {@link #dispose() } methods.
 * As the dispatcher signals the finalization events to the listeners, one
 * can place either a {@linkplain Events.Interrupt} listener, which will be
 * executed when the internal thread is interrupted, or place
 * {@linkplain Events.Shutdown} listener, which will be processed as a part of
 * finalization process and must perform lightning fast. The exception thrown in
 * any of the latter two will not block the shutdown process and the
 * EventReactor will continue on to signal finalization to other listeners.
 * </p>
 */
public class EventReactor extends EventRouter {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private final BlockingQueue<Event> events;

    /**
     * Maximum wait in milliseconds for a free queue slot when signalling; 0 means signalEvent
     * never waits and fails at once on a full queue.
     */
    private final long maxtime;

    private final Thread distributor;

    /**
     * Identity matters: isExitEvent compares by reference, so only this exact instance stops the
     * loop, not any other Stop for this router.
     */
    private final Events.Stop exit;

    public static EventReactor newInstance(String name) {
        return newInstance(name, 0, 0L, EventJoiner.NONE);
    }

    public static EventReactor newInstance(String name, EventJoiner joiner) {
        return newInstance(name, 0, 0L, joiner);
    }

    public static EventReactor newInstance(String name, int size, long maxtime) {
        return newInstance(name, size, maxtime, EventJoiner.NONE);
    }

    public static EventReactor newInstance(String name, int size, long maxtime, EventJoiner joiner) {
        // Registration by name happens before the thread starts, so a duplicate name throws before
        // any thread is created.
        return ((EventReactor) newInstance(name, () -> new EventReactor(name, size, maxtime, joiner))).start();
    }

    private EventReactor(final String name, int size, long maxtime, final EventJoiner joiner) {
        super(name);
        this.maxtime = maxtime;
        this.events = createQueue(size);
        this.exit = Events.stop(this);

        this.distributor = new Thread(name) {
            @Override
            public void run() {
                try {
                    Event event;
                    do {
                        event = events.take();

                        // Merges consecutive queued events while the joiner allows it; peek and
                        // poll run on this single consumer thread, so the polled event is the one
                        // just peeked.
                        while (joiner.isJoinable(event, events.peek())) {
                            event = joiner.join(event, events.poll());
                        }

                        // The exit event itself is delivered to listeners before the loop ends, so
                        // Dispose listeners see it.
                        executeListenersNow(event);

                    } while (!isExitEvent(event));

                } catch (InterruptedException ex) {
                    // An interrupt skips any still-queued events; Shutdown is still sent below in
                    // both paths.
                    executeListenersNow(Events.interrupt(EventReactor.this));
                }

                executeListenersNow(Events.shutdown(EventReactor.this));
            }
        };
    }

    private static BlockingQueue<Event> createQueue(int size) {
        // Size 0 or Integer.MAX_VALUE gives an unbounded linked queue; any other size gives a
        // fixed-capacity fair array queue, whose constructor rejects negative sizes.
        if (0 == size || Integer.MAX_VALUE == size) {
            return new LinkedBlockingQueue<>();
        }
        
        return new ArrayBlockingQueue<>(size, true);
    }

    private EventReactor start() {
        this.distributor.start();
        return this;
    }

    public EventReactor stop() {
        // If the queue is full and this offer fails, the exit event is queued with a blocking put
        // so that the loop still ends.
        if (!this.signalEvent(this.exit) && this.distributor.isAlive()) {
            try {
                this.events.put(this.exit);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        // Dispose listeners run only after the worker thread has ended, so they never overlap with
        // queued events.
        this.join();
        this.executeDisposeNow();
        return this;
    }

    /**
     * An interrupt while waiting is swallowed and the caller's interrupt flag is not restored; the
     * method then returns before the thread has ended.
     */
    public EventReactor join() {
        try {
            this.distributor.join();
        } catch (InterruptedException e) {
        }

        return this;
    }

    private boolean isExitEvent(Event event) {
        if (this.exit == event) {
            return true;
        }

        // A Dispose event addressed to this router ends the loop just like the Stop, but a Dispose
        // for another router does not.
        return event instanceof Events.Dispose && this == ((Events.Dispose) event).router();
    }

    @Override
    public boolean signalEvent(Event event) {

        // Dumps the calling thread's stack only when trace logging is on, to show who signalled.
        ThreadDump.printIf(LOGGER.isTraceEnabled(), LOGGER::trace);

        if (0L == this.maxtime) {
            return this.events.offer(event);
        }

        try {
            return this.events.offer(event, this.maxtime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            return false;
        }
    }

    @Override
    public void dispose() {

        final boolean queued = this.signalEvent(exit);

        // Unlike stop, this returns at once; joining and the dispose notification happen on a
        // separate helper thread, which queues the exit event there if the queue was full.
        new Thread(() -> {
            if (!queued && this.distributor.isAlive()) {
                try {
                    this.events.put(this.exit);
                } catch (InterruptedException ex) {
                    return;
                }
            }
            this.join();
            this.executeDisposeNow();
        }).start();
    }

    @Override
    public String toString() {
        return "EventReactor<" + name() + ">";
    }
}
