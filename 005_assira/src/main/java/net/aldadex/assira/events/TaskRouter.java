/*
 * Runs tasks on the thread of one EventRouter by wrapping them in events, and carries supplier
 * results back as response events on a second router, which may be the same one. Each instance
 * takes a unique tid and numbers every result-bearing request with a cid. Responses are then
 * matched either to a stored callback or to a thread blocked in await. All listeners are
 * registered in the constructor.
 */
package net.aldadex.assira.events;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskRouter {

    /**
     * Identity-compared marker that a Runnable finished normally.
     */
    private static final Object SUCCESS = new Object();

    /**
     * Identity-compared marker that the supplier threw.
     */
    private static final Object FAILURE = new Object();

    /**
     * Shared by all instances, so the first tid is 1 and no two instances get the same one.
     */
    private static final AtomicLong COUNTER = new AtomicLong(0L);

    private final long tid;

    private final AtomicLong cid = new AtomicLong(0L);

    private final EventRouter producer;

    private final EventRouter consumer;

    private final ConcurrentHashMap<Long, Consumer<Object>> callbacks = new ConcurrentHashMap<>();

    public TaskRouter(String name) {
        this(EventProactor.newInstance(name));
    }

    public TaskRouter(EventRouter router) {
        this(router, router);
    }

    public TaskRouter(EventRouter requests, EventRouter responses) {
        this.tid = COUNTER.incrementAndGet();
        this.producer = requests;
        this.consumer = responses;

        // Every TaskRouter on the same producer receives every event of this class, so the tid
        // check keeps only this instance's tasks.
        this.producer.addEventListener(RunnableEvent.class, event -> {
            if (event.tid == this.tid) {
                event.action.run();
            }
        });

        this.producer.addEventListener(SupplierEvent.class, event -> {
            if (event.tid == this.tid) {
                Object value = FAILURE;
                try {
                    value = event.function.get();
                } finally {
                    responses.signalEvent(new SupplierResponse(this.tid, event.cid, value));
                }
            }
        });

        this.consumer.addEventListener(SupplierResponse.class, event -> {
            if (event.tid == this.tid) {
                // The entry is removed on every response, so a failed task drops its callback
                // without calling it.
                Consumer<Object> callback = this.callbacks.remove(event.cid);
                if (null != callback && FAILURE != event.value) {
                    callback.accept(event.value);
                }
            }
        });
    }

    public void schedule(Runnable action) {
        producer.signalEvent(new RunnableEvent(this.tid, action));
    }

    public void schedule(Runnable action, Runnable callback) {
        this.schedule(() -> {
            action.run();
            return SUCCESS;
        }, (v) -> {
            callback.run();
        });
    }

    public <R> void schedule(Supplier<R> action, Consumer<R> callback) {
        // The callback is stored before the event is signaled, so a fast response always finds it.
        long expect = this.cid.incrementAndGet();

        this.callbacks.put(expect, (Consumer<Object>) callback);
        this.producer.signalEvent(new SupplierEvent(this.tid, expect, action));
    }

    public boolean await(Runnable action) throws InterruptedException {
        // Returns true only if the action ran without throwing.
        return SUCCESS == this.await(() -> {
            action.run();
            return SUCCESS;
        });
    }

    @SuppressWarnings("unchecked")
    public <R> R await(Supplier<R> action) throws InterruptedException {
        long expect = this.cid.incrementAndGet();

        // The lock is set up on the consumer before the request is signaled.
        EventLock<SupplierResponse> lock = EventLock.singleLock(SupplierResponse.class, this.consumer);

        producer.signalEvent(new SupplierEvent(this.tid, expect, action));

        SupplierResponse response = lock.waitForEvent(e -> (e.tid == this.tid && e.cid == expect));
        // FAILURE becomes null, so a supplier that returns null looks the same as one that threw.
        return FAILURE == response.value ? null : (R) response.value;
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
