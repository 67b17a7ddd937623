/*
 * Runs each listener call as its own task on a thread pool whose threads are named after the
 * dispatcher. stop and dispose share one shutdown sequence. A Stop event is signalled while the
 * pool still accepts work, then the pool is shut down and the queued tasks are awaited. Finally a
 * Shutdown event is dispatched and the listeners are released. stop does the waiting on the
 * caller's thread, dispose on a new thread.
 */
package net.aldadex.assira.events;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * Dyspozytor zdarzeń obsługiwanych równolegle.
 */
public class EventProactor extends EventDispatcher {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    /**
     * Guards the check-and-shutdown step, so only the first of several concurrent stop or dispose
     * calls runs the sequence; later calls see isShutdown and return.
     */
    private final Object lock = new Object();
    private final ThreadPoolExecutor executor;
    /**
     * Counts threads ever created, not threads alive; it supplies the number in each thread name
     * and in toString.
     */
    private final AtomicInteger threads = new AtomicInteger(0);
    /**
     * Unbounded, so execute rejects tasks only after shutdown.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public static EventProactor newInstance(String name) {
        // Core size 0 and at most one thread per available processor; newInstance(name, 4) instead
        // sets both limits to 4.
        return new EventProactor(name, 0, Runtime.getRuntime().availableProcessors());
    }

    public static EventProactor newInstance(String name, int size) {
        return new EventProactor(name, size, size);
    }

    protected EventProactor(final String name, int min, int max) {
        super(name);

        this.executor = new ThreadPoolExecutor(min, max, 0, TimeUnit.MINUTES, 
            this.queue, this::newThread, this::rejectedExecution);
    }

    public EventProactor stop() {
        synchronized (lock) {
            if (executor.isShutdown()) return this;
            // Signalled before shutdown so its listener tasks are still accepted; anything
            // signalled afterwards goes to rejectedExecution and is dropped.
            signalEvent(Events.stop(this));
            executor.shutdown();
        }

        // Done outside the lock, so the lock is held only for the check and the shutdown call.
        join();
        dispatchEvent(Events.shutdown(this), true);
        dispose(true);

        return this;
    }

    public EventProactor join() {
        try {
            // This waits until the tasks taken so far have completed or the executor has
            // terminated. An interrupt during the wait is swallowed, so join may return early.
            long dispatched = executor.getTaskCount();
            while (executor.getCompletedTaskCount() < dispatched
                    && !executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException ex) {
        }
        return this;
    }

    @Override
    protected <T extends Event> void dispatchEvent(final EventListener<? super T> listener, final T event) {
        // Each listener call becomes a separate task, so one event's listeners can run
        // concurrently and in any order. A listener that throws is signalled as a failure event,
        // as EventDispatcher does, instead of ending the pool thread.
        executor.execute(() -> {
            try {
                listener.handleEvent(event);
            } catch (Exception ex) {
                LOGGER.debug("Exception thrown from event listener: {}. Event: {}", listener, event, ex);
                if (!(event instanceof Events.Failure)) {
                    signalEvent(Events.failure(ex));
                }
            }
        });
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            if (executor.isShutdown()) return;
            signalEvent(Events.stop(this));
            executor.shutdown();
        }

        // The wait runs on its own thread so dispose returns at once, even when it is called from
        // inside a listener task.
        new Thread() {
            @Override
            public void run() {
                EventProactor.this.join();
                dispatchEvent(Events.shutdown(EventProactor.this), true);
                dispose(true);
            }
        }.start();
    }

    @Override
    public String toString() {
        return "EventProactor<" + name() + ":" + threads.get() + ">";
    }

    private Thread newThread(Runnable runnable) {
        String tid = name() + "-" + threads.getAndIncrement();
        LOGGER.debug("new thread: {}", tid);
        return new Thread(runnable, tid);
    }

    /**
     * Logs and discards the task; no exception reaches the caller of execute.
     */
    private void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        LOGGER.warn("ignored task: {}", task);
    }
}
