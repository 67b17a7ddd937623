package net.aldadex.assira.events;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * {@link EventProactor} {@link EventDispatcher} that dispatch events as soon as they are broadcasted using thread
 * pool.
 *
 * <div style="text-align: left;color:blue;">
 * <p>Differences to other {@link EventDispatcher} implementation:</p>
 * <ul>
 *     <li>Executes callbacks immediately in their own thread</li>
 *     <li>Events are not sorted, not joined (can produce unstable state)</li>
 *     <li>Callbacks can be executed simultaneously</li>
 * </ul>
 * </div>
 *
 * @see EventReactor
 */
public class EventProactor extends EventDispatcher {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private final Object lock = new Object();
    private final ThreadPoolExecutor executor;
    private final AtomicInteger threads = new AtomicInteger(0);

    /**
     * Create proactor with defaults settings: up to one worker per available processor
     *
     * @param name name of the dispatcher
     *
     * @return dispatcher
     */
    public static EventProactor newInstance(String name) {

        // Core size 0 starts no workers up front; with an unbounded queue the pool never grows
        // past its core size, so threads come only as the core count allows.
        return new EventProactor(name, 0, Runtime.getRuntime().availableProcessors());
    }

    /**
     * Create proactor with prefilled threadpool of given size
     *
     * @param name name of the dispatcher
     * @param size size of thread pool
     *
     * @return dispatcher
     */
    public static EventProactor newInstance(String name, int size) {

        return new EventProactor(name, size, size);
    }

    /**
     * Create proactor with threadpool within given range
     *
     * @param name   name of the dispatcher
     * @param min    minimal size of thread pool
     * @param max    maximal size of thread pool
     */
    protected EventProactor(final String name, int min, int max) {
        super(name);
        // The queue is unbounded, so tasks are rejected only after shutdown, and then they go to
        // rejectedExecution, which logs and drops them.
        this.executor = new ThreadPoolExecutor(min, max, 0L, TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(), this::newThread, this::rejectedExecution
        );
    }

    /**
     * Stops proactor from receiving new events and releases all related resources.
     */
    public EventProactor stop() {

        // Checking and shutting down under one lock means only the first of several concurrent
        // stop or dispose calls sends the stop event.
        synchronized (lock) {

            if (executor.isShutdown()) {
                return this;
            }

            // The stop event is signalled before shutdown, so listeners still get it through the
            // pool.
            signalEvent(Events.stop(this));

            executor.shutdown();
        }

        // This waits for queued callbacks before the final shutdown event is sent.
        join();

        // Once the executor is shut down, the shutdown event has to be sent with the flag, because
        // the pool no longer accepts tasks.
        dispatchEvent(Events.shutdown(this), true);

        dispose(true);

        return this;
    }

    /**
     * Blocks until all dispatched events are processed.
     *
     */
    public EventProactor join() {

        try {
            // This waits until the tasks taken so far have completed or the pool has terminated.
            // An interrupt ends the wait early without restoring the interrupt flag.
            long dispatched = executor.getTaskCount();
            while (executor.getCompletedTaskCount() < dispatched
                    && !executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                // keep waiting
            }
        } catch (InterruptedException ignored) {
        }

        return this;
    }

    @Override
    protected <T extends Event> void dispatchEvent(final EventListener<? super T> listener, final T event) {

        // Each listener call is its own task, so one event's listeners may run at the same time
        // and in any order.
        executor.execute(() -> listener.handleEvent(event));
    }

    /**
     * FORCE stop proactor in new thread and releases all related resources.
     */
    @Override
    public void dispose() {

        synchronized (lock) {

            if (executor.isShutdown()) {
                return;
            }

            signalEvent(Events.stop(this));

            executor.shutdown();
        }

        // The wait runs on a helper thread so dispose returns without blocking the caller.
        new Thread(() -> {

            join();

            dispatchEvent(Events.shutdown(this), true);

            dispose(true);

        }).start();
    }

    @Override
    public String toString() {
        return "EventProactor<" + name() + ":" + threads.get() + ">";
    }

    private Thread newThread(Runnable runnable) {

        // Thread ids count up from 0, so the first worker is "name-0"; toString shows how many
        // threads have been made.
        String tid = name() + "-" + threads.getAndIncrement();

        LOGGER.debug("new thread: {}", tid);

        return new Thread(runnable, tid);
    }

    private void rejectedExecution(Runnable task, ThreadPoolExecutor pool) {

        // Rejected tasks are only logged and are never run.
        LOGGER.warn("ignored task: {}", task);
    }
}
