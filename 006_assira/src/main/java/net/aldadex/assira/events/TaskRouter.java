/*
 * Runs actions on a producer EventRouter and returns their results through a consumer router,
 * which by default is the same router. Requests and responses are private event types stamped with
 * this router's tid, so TaskRouters sharing a dispatcher ignore each other's traffic. A per-call
 * cid then pairs each response with its callback or its waiting caller. The constructor registers
 * three listeners, for plain runnables, supplier requests and responses.
 */
package net.aldadex.assira.events;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Obiekt przekazujący zadania do wykonania.
 * Obiekt przekazuje zadania do wykonania na innym obiekcie
 * dyspozycji zdarzeń, może synchronizować rozpowszechnianie
 * wartości zwrotnych oraz reagować na ich zakończenie.
 */
public class TaskRouter {

    /**
     * Marker result for actions without a value; await(Runnable) compares against it by identity
     * to report success.
     */
    private static final Object SUCCESS = new Object();

    /**
     * Result sent when an action ends without a value. It is compared by identity.
     */
    private static final Object FAILURE = new Object();

    /**
     * Shared by all instances so that each TaskRouter gets a distinct tid, starting at 1.
     */
    private static final AtomicLong COUNTER = new AtomicLong(0);

    private final long tid;
    /**
     * Per-router call counter; for example, the third request gets cid 3, and its response is
     * matched by the pair (tid, 3).
     */
    private final AtomicLong cid = new AtomicLong(0);

    private final EventRouter producer;
    private final EventRouter consumer;
    private final ConcurrentHashMap<Long, Consumer<Object>> callbacks = new ConcurrentHashMap<>();

    public TaskRouter(EventRouter producer) {
        this(producer, producer);
    }

    public TaskRouter(EventRouter producer, EventRouter consumer) {
        this.tid = COUNTER.incrementAndGet();
        this.producer = producer;
        this.consumer = consumer;

        this.producer.addEventListener(RunnableEvent.class, event -> {
            if (event.tid == tid) {
                event.action.run();
            }
        });

        this.producer.addEventListener(SupplierEvent.class, event -> {
            if (event.tid == tid) {
                // Stays FAILURE if get throws; the finally block still sends the response, and the
                // exception then propagates into the producer's dispatch.
                Object value = FAILURE;
                try {
                    value = event.function.get();
                } finally {
                    consumer.signalEvent(new SupplierResponse(tid,
                            event.cid,
                            value));
                }
            }
        });

        this.consumer.addEventListener(SupplierResponse.class, event -> {
            if (event.tid == tid) {
                // The entry is removed even on FAILURE, so a failed action leaves nothing behind
                // and its callback is not called.
                Consumer<Object> callback = callbacks.remove(event.cid);
                if (callback != null && event.value != FAILURE) {
                    callback.accept(event.value);
                }
            }
        });
    }

    /**
     * No response is sent for a plain runnable, so the caller learns nothing of its completion or
     * failure.
     */
    public void schedule(Runnable action) {
        producer.signalEvent(new RunnableEvent(tid, action));
    }

    public void schedule(Runnable action, Runnable callback) {
        // Wrapped as a supplier returning SUCCESS, so callback runs only when action returns
        // normally.
        schedule(() -> {
            action.run();
            return SUCCESS;
        }, v -> {
            callback.run();
        });
    }

    public <R> void schedule(Supplier<R> action, Consumer<R> callback) {
        long expect = cid.incrementAndGet();
        // Stored before signalling, so the response listener finds it even if the producer answers
        // at once.
        callbacks.put(expect, (Consumer<Object>) (Consumer<?>) callback);
        producer.signalEvent(new SupplierEvent(tid, expect, action));
    }

    public boolean await(Runnable action) throws InterruptedException {
        return SUCCESS == await(() -> {
            action.run();
            return SUCCESS;
        });
    }

    public <R> R await(Supplier<R> action) throws InterruptedException {
        long expect = cid.incrementAndGet();
        // The lock is set up on the consumer before the request is signalled, so it is in place
        // before any response can arrive.
        EventLock<SupplierResponse> lock = EventLock.singleLock(SupplierResponse.class, consumer);
        producer.signalEvent(new SupplierEvent(tid, expect, action));
        Object value = lock.waitForEvent(e -> (e.tid == tid) && e.cid == expect).value;
        // null is returned both when the supplier returns null and when it throws, so callers
        // cannot tell these cases apart.
        return value == FAILURE ? null : (R) value;
    }

    private static class RunnableEvent implements Event {

        private final long tid;
        private final Runnable action;

        public RunnableEvent(long tid, Runnable action) {
            this.tid = tid;
            this.action = action;
        }
    }

    private static class SupplierEvent implements Event {

        private final long tid;
        private final long cid;
        private final Supplier<?> function;

        public SupplierEvent(long tid, long cid, Supplier<?> function) {
            this.tid = tid;
            this.cid = cid;
            this.function = function;
        }

    }

    private static class SupplierResponse implements Event {

        private final long tid;
        private final long cid;
        private final Object value;

        public SupplierResponse(long tid, long cid, Object value) {
            this.tid = tid;
            this.cid = cid;
            this.value = value;
        }
    }
}
