/*
 * Lets a thread block until a router delivers an event of a given type. Each static factory
 * creates a lock, registers it on the router as a listener for that event class and returns it.
 * The router then calls handleEvent, and the waiting thread takes the event through one of the
 * waitForEvent methods. release ends the registration. Three variants exist: a bounded queue, a
 * queue that unregisters itself after one wait, and a single slot that keeps only the latest
 * event.
 */
package net.aldadex.assira.events;

import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

public abstract class EventLock<E extends Event> {

    /**
     * Nanoseconds in a millisecond, used to split a wait into the two arguments of Object.wait.
     */
    private static final long NS_PER_MS = 1000000L;

    /**
     * A flood warning is logged only when the processed count is a multiple of this.
     */
    private static final int LOG_BATCH = 100;


    /**
     * The statistics are overridden only by the queue-based variants; the single-slot lock
     * inherits these throwing versions.
     */
    public int discarded() {
        throw new UnsupportedOperationException();
    }

    public int counter() {
        throw new UnsupportedOperationException();
    }

    public int pending() {
        throw new UnsupportedOperationException();
    }

    /**
     * In the shown variants, release unregisters the lock from its router and reset drops any held
     * events.
     */
    public abstract void release();

    public abstract void reset();

  public abstract E waitForEvent() throws InterruptedException;

  /**
   * The timeout is in milliseconds; an empty result means no event arrived in time.
   */
  public abstract Optional<E> waitForEvent(long timeout) throws InterruptedException;

  /**
   * Events of other classes may be consumed and lost while waiting, depending on the variant.
   */
  public final <T extends E> T waitForEvent(Class<T> event) throws InterruptedException {
    return event.cast(this.waitForEvent(event::isInstance));
  }

  public final <T extends E> Optional<T> waitForEvent(Class<T> event, long timeout) throws InterruptedException {
    return this.waitForEvent(event::isInstance, timeout).map(event::cast);
  }

  public abstract E waitForEvent(Predicate<E> condition) throws InterruptedException;

  public abstract Optional<E> waitForEvent(Predicate<E> condition, long timeout) throws InterruptedException;



    /**
     * Capacity Integer.MAX_VALUE makes the queue effectively unbounded.
     */
    public static <EE extends Event> EventLock<EE> lock(Class<EE> event, EventRouter router) {
        return EventLock.lock(event, router, Integer.MAX_VALUE);
    }

    /**
     * The lock is registered before it is returned, so events delivered from then on are queued
     * even before the first wait.
     */
    public static <EE extends Event> EventLock<EE> lock(Class<EE> event, EventRouter router, int capacity) {
        QueEventLock<EE> lock = new QueEventLock<>(event, router, capacity);
        router.addEventListener(event, lock);
        return lock;
    }

    public static <EE extends Event> EventLock<EE> singleLock(Class<EE> event, EventRouter router) {
        return EventLock.singleLock(event, router, Integer.MAX_VALUE);
    }

    public static <EE extends Event> EventLock<EE> singleLock(Class<EE> event, EventRouter router, int capacity) {
        SingleLock<EE> lock = new SingleLock<>(event, router, capacity);
        router.addEventListener(event, lock);
        return lock;
    }

    /**
     * Holds one event at a time; a new event replaces one that has not been taken yet.
     */
    @Meta.Unsafe
    public static <EE extends Event> EventLock<EE> unsafeLock(Class<EE> event, EventRouter router) {
        UnsafeEventLock<EE> lock = new UnsafeEventLock<>(event, router);
        router.addEventListener(event, lock);
        return lock;
    }


    /**
     * Splits nanoseconds for Object.wait: 2,500,000 ns becomes 2 ms and 500,000 ns. The caller
     * must hold this lock's monitor, or wait throws IllegalMonitorStateException.
     */
    protected void waitNS(long ns) throws InterruptedException {
        this.wait(ns / EventLock.NS_PER_MS, (int) (ns % EventLock.NS_PER_MS));
    }


    /**
     * Single-slot lock guarded by its own monitor: handleEvent stores the event and wakes all
     * waiters, and a wait takes the slot and clears it.
     */
    private static class UnsafeEventLock<EE extends Event> extends EventLock<EE> implements EventListener<EE> {

        /**
         * The event class the lock was registered for, needed again to unregister it.
         */
        private final Class<? extends EE> observed;

        private final EventRouter router;

        /**
         * The latest event not yet taken, or null.
         */
        private volatile EE hit;

        public UnsafeEventLock(Class<? extends EE> event, EventRouter router) {
            this.observed = event;
            this.router = router;
        }

        @Override
        public void handleEvent(EE event) {
            synchronized (this) {
                hit = event;
                this.notifyAll();
            }
        }

        @Override
        public EE waitForEvent() throws InterruptedException {
            synchronized (this) {
                // The loop repeats after spurious wakeups and after an event was taken by another
                // waiter.
                while (hit == null) {
                    this.wait();
                }

                EE result = hit;
                hit = null;
                return result;
            }
        }

        @Override
        public Optional<EE> waitForEvent(long timeout) throws InterruptedException {
            // Converts the millisecond timeout to nanoseconds and fixes a deadline, so each retry
            // waits only the time left: with a 5 ms timeout and a wakeup after 2 ms, the next wait
            // is about 3 ms.
            long rem = TimeUnit.NANOSECONDS.convert(timeout, TimeUnit.MILLISECONDS);
            long end = System.nanoTime() + rem;
            synchronized (this) {
                // A timeout of zero or less skips waiting and returns whatever event is held.
                while (hit == null && rem > 0) {
                    this.waitNS(rem);
                    rem = end - System.nanoTime();
                }

                EE result = hit;
                hit = null;
                return Optional.ofNullable(result);
            }
        }

        @Override
        public EE waitForEvent(Predicate<EE> condition) throws InterruptedException {
            synchronized (this) {
                // An event the condition rejects stays in the slot until a newer event replaces
                // it.
                while (hit == null || !condition.test(hit)) {
                    this.wait();
                }
                EE ret = hit;
                hit = null;
                return ret;
            }
        }

        @Override
        public Optional<EE> waitForEvent(Predicate<EE> condition, long timeout) throws InterruptedException {
            long rem = TimeUnit.NANOSECONDS.convert(timeout, TimeUnit.MILLISECONDS);
            long end = System.nanoTime() + rem;
            synchronized (this) {
                while ((hit == null || !condition.test(hit)) && rem > 0) {
                    this.waitNS(rem);
                    rem = end - System.nanoTime();
                }

                EE ret = hit;
                // The loop may end by timeout, so the held event is tested again; a rejected event
                // is left in place.
                if (ret == null || !condition.test(ret)) {
                    return Optional.empty();
                }
                hit = null;
                return Optional.of(ret);
            }
        }

        @Override
        public void reset() {
            hit = null;
        }

        @Override
        public void release() {
            router.removeEventListener(observed, this);
        }
    }


    /**
     * Queue-backed lock: handleEvent appends to a bounded blocking queue, and waits take from its
     * head in arrival order.
     */
    private static class QueEventLock<EE extends Event> extends EventLock<EE> implements EventListener<EE> {

        private static final Logger LOGGER = LoggerUtils.getLogger();

        private final Class<? extends EE> observed;

        private final EventRouter router;

        private final BlockingQueue<EE> events;

        /**
         * Events dropped to make room in a full queue.
         */
        private int discarded;

        /**
         * Events received by handleEvent, dropped ones included.
         */
        private int processed;

        public QueEventLock(Class<? extends EE> event, EventRouter router, int capacity) {
            this.observed = event;
            this.router = router;
            this.processed = 0;
            this.discarded = 0;
            // LinkedBlockingQueue rejects a capacity below one with IllegalArgumentException.
            this.events = new LinkedBlockingQueue<>(capacity);
        }

        @Override
        public EE waitForEvent() throws InterruptedException {
            return this.events.take();
        }

        @Override
        public Optional<EE> waitForEvent(long timeout) throws InterruptedException {
            // poll returns null on timeout, which becomes an empty Optional.
            return Optional.ofNullable(this.events.poll(timeout, TimeUnit.MILLISECONDS));
        }

        @Override
        public EE waitForEvent(Predicate<EE> condition) throws InterruptedException {
            EE recent;
            // Events the condition rejects are removed from the queue and lost.
            do {
                recent = this.events.take();
            } while (!condition.test(recent));

            return recent;
        }

        @Override
        public Optional<EE> waitForEvent(Predicate<EE> condition, long timeout) throws InterruptedException {
            long rem = TimeUnit.NANOSECONDS.convert(timeout, TimeUnit.MILLISECONDS);
            long end = System.nanoTime() + rem;
            // Each poll waits only for the time left, and rejected events are dropped: with a 100
            // ms timeout and a rejected event at 30 ms, the next poll waits about 70 ms. A timeout
            // of zero or less returns empty without looking at the queue.
            while (rem > 0) {
                EE recent = this.events.poll(rem, TimeUnit.NANOSECONDS);
                if (recent != null && condition.test(recent)) {
                    return Optional.of(recent);
                }
                rem = end - System.nanoTime();
            }

            return Optional.empty();
        }

        @Override
        public void release() {
            // Only logs totals and unregisters; events still queued stay available to later waits.
            QueEventLock.LOGGER.trace("overall processed={}", this.processed);

            if (this.discarded > 0) {
                QueEventLock.LOGGER.warn("overall discarded={}", this.discarded);
            }

            this.router.removeEventListener(this.observed, this);
        }

        @Override
        public void reset() {
            this.events.clear();
        }

        @Override
        public void handleEvent(EE event) {
            // Counted before queuing, so dropped events are included in the total.
            this.processed++;

            // when the queue is full, the oldest event is dropped
            while (!this.events.offer(event)) {
                // Taking the head frees one place, and the offer is retried until it succeeds.
                Event ignored = this.events.poll();
                this.discarded++;

                // A drop while handling the 200th event is logged, while a drop during the 201st
                // is not.
                if (0 == this.processed % EventLock.LOG_BATCH) {
                    QueEventLock.LOGGER.warn("events flood. processed={} discarded={} event={}",
                            this.processed, this.discarded, ignored);
                }
            }

        }

        @Override
        public int discarded() {
            return this.discarded;
        }

        @Override
        public int counter() {
            return this.processed;
        }

        @Override
        public int pending() {
            // Events queued but not yet taken.
            return this.events.size();
        }

    }


  /**
   * Queue lock that unregisters itself after its first wait of any kind, whether the wait returns,
   * times out or throws.
   */
  private static class SingleLock<EE extends Event> extends QueEventLock<EE> {

    public <T extends EE> SingleLock(Class<T> event, EventRouter router, int capacity) {
      super(event, router, capacity);
    }

    @Override
    public EE waitForEvent() throws InterruptedException {
      try {
        return super.waitForEvent();
      } finally {
        // Runs even when the wait is interrupted, so the listener never outlives the wait.
        this.release();
      }
    }

    @Override
    public EE waitForEvent(Predicate<EE> condition) throws InterruptedException {
      try {
        return super.waitForEvent(condition);
      } finally {
        this.release();
      }
    }

    @Override
    public Optional<EE> waitForEvent(Predicate<EE> condition, long timeout) throws InterruptedException {
      try {
        return super.waitForEvent(condition, timeout);
      } finally {
        this.release();
      }
    }

    @Override
    public Optional<EE> waitForEvent(long timeout) throws InterruptedException {
      try {
        return super.waitForEvent(timeout);
      } finally {
        this.release();
      }
    }
  }

}
