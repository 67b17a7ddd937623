/*
 * Builds a java.util.TimerTask from fluent settings: a delay, an optional interval and repeat
 * count, and start, interval, finish and cancel callbacks. Each callback is given either as a
 * plain action or as an event supplier, and each receives an integer tick index. build() first
 * resolves the router, then turns each event supplier into an action that signals its event
 * through that router. Next it merges start and finish for a one-shot task and, for the "$awt"
 * router names, wraps every action to run through AWTInvoker. Finally it schedules an IntervalTask
 * or a LaterTask on TimerInvoker's shared timer. build rewrites the action fields in place, so the
 * setters only record values.
 */
package net.aldadex.assira.time;

import java.time.Duration;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.aldadex.assira.awt.AWTInvoker;
import net.aldadex.assira.events.Event;
import net.aldadex.assira.events.EventDispatcher;
import net.aldadex.assira.events.EventRouter;

public class TaskScheduler {

    private EventRouter router;
    private String routerName;
    private Duration delay;
    private Duration interval;
    private Integer repeat;
    private Consumer<Integer> actionInterval;
    private Consumer<Integer> actionStart;
    private Consumer<Integer> actionFinish;
    private Consumer<Integer> actionCancel;
    private Function<Integer, Event> eventInterval;
    private Function<Integer, Event> eventStart;
    private Function<Integer, Event> eventFinish;
    private Function<Integer, Event> eventCancel;

    public TaskScheduler router(EventRouter router) {
        this.router = router;
        return this;
    }

    /**
     * The name is looked up through EventDispatcher.find at build time; "$awt" and "$awt:wait"
     * also switch on the AWT wrapping in build.
     */
    public TaskScheduler router(String router) {
        this.routerName = router;
        return this;
    }

    public TaskScheduler delay(long value) {
        return this.delay(Duration.ofMillis(value));
    }

    public TaskScheduler delay(Duration duration) {
        this.delay = duration;
        return this;
    }

    public TaskScheduler interval(long value) {
        return this.interval(Duration.ofMillis(value));
    }

    public TaskScheduler interval(Duration duration) {
        this.interval = duration;
        return this;
    }

    public TaskScheduler repeat(int value) {
        this.repeat = value;
        return this;
    }

    public TaskScheduler start(Runnable action) {
        // The Runnable and Supplier adapters ignore the tick index they are given.
        this.actionStart = v -> action.run();
        return this;
    }

    public TaskScheduler start(Supplier<Event> action) {
        this.eventStart = v -> action.get();
        return this;
    }

    public TaskScheduler finish(Runnable action) {
        this.actionFinish = v -> action.run();
        return this;
    }

    public TaskScheduler finish(Supplier<Event> action) {
        this.eventFinish = v -> action.get();
        return this;
    }

    /**
     * The consumer gets a zero-based interval index: the tick minus one when a start action takes
     * tick 0, otherwise the tick itself.
     */
    public TaskScheduler interval(Consumer<Integer> action) {
        this.actionInterval = action;
        return this;
    }

    public TaskScheduler interval(Runnable action) {
        this.actionInterval = v -> action.run();
        return this;
    }

    public TaskScheduler interval(Function<Integer, Event> action) {
        this.eventInterval = action;
        return this;
    }

    public TaskScheduler interval(Supplier<Event> action) {
        this.eventInterval = v -> action.get();
        return this;
    }

    public TaskScheduler cancel(Runnable action) {
        this.actionCancel = v -> action.run();
        return this;
    }

    public TaskScheduler cancel(Supplier<Event> action) {
        this.eventCancel = v -> action.get();
        return this;
    }

    public TimerTask build() {
        // The router must be resolved before initDispatch checks it, and dispatch must come before
        // initIntervalStart so that event-based callbacks are also checked and merged. The AWT
        // wrapping comes last, so a merged start and finish run inside one UI call.
        this.initRouter();
        this.actionStart = this.initDispatch(this.actionStart, this.eventStart);
        this.actionCancel = this.initDispatch(this.actionCancel, this.eventCancel);
        this.actionInterval = this.initDispatch(this.actionInterval, this.eventInterval);
        this.actionFinish = this.initDispatch(this.actionFinish, this.eventFinish);
        this.initIntervalStart();

        // "$awt:wait" sets both flags; the wrapped actions then wait for the UI call instead of
        // only queueing it.
        boolean awt = "$awt".equals(this.routerName) || "$awt:wait".equals(this.routerName);
        boolean snc = "$awt:wait".equals(this.routerName);

        if (awt) {
            this.actionStart = initUI(this.actionStart, snc);
            this.actionFinish = initUI(this.actionFinish, snc);
            this.actionCancel = initUI(this.actionCancel, snc);
            this.actionInterval = initUI(this.actionInterval, snc);
        }
        return this.newTimer();
    }

    /**
     * Setting both a router and a router name is rejected; a name alone replaces the unset router
     * with the looked-up dispatcher.
     */
    private void initRouter() {
        if (this.routerName != null) {
            if (this.router != null) {
                throw new IllegalStateException("Both router and router name is specified in invoker");
            }
            this.router = EventDispatcher.find(this.routerName);
        }
    }

    /**
     * With no event supplier, the action passes through unchanged, including null. With only a
     * supplier, it becomes an action that signals the event through the router. Setting both is an
     * error.
     */
    private Consumer<Integer> initDispatch(Consumer<Integer> action, Function<Integer, Event> event) {

        if (event == null) {
            return action;
        }

        if (action != null) {
            throw new IllegalStateException("Both action and event supplier is specified in invoker");
        }
        // Throws when the router is left unset or is the NULL dispatcher.
        if (this.router == null || this.router == EventDispatcher.NULL) {
            throw new IllegalStateException("Event supplier is defined, but event dispatcher not");
        }
        // The event is built on each call from the tick index, not once at build time.
        return v -> this.router.signalEvent(event.apply(v));
    }

    /**
     * Without an interval, an interval action is rejected. A LaterTask only runs start and cancel,
     * so the finish action would never run unless it is folded into start here.
     */
    private void initIntervalStart() {
        if (this.interval == null) {
            if (this.actionInterval != null) {
                throw new IllegalStateException("Task has defined repeat interval but not interval action");
            }
            if (this.actionStart != null && this.actionFinish != null) {
                // a one-shot task runs the finish action right after the start action
                Consumer<Integer> start = this.actionStart;
                Consumer<Integer> finish = this.actionFinish;
                this.actionStart = v -> {
                    start.accept(v);
                    finish.accept(v);
                };
            }
        }
    }

    private static Consumer<Integer> initUI(Consumer<Integer> action, boolean sync) {
        if (action == null) {
            return null;
        }
        // Each call hands the action to AWTInvoker with the sync flag; a null action stays null so
        // the task classes can still test for its absence.
        return v -> AWTInvoker.run(sync, () -> action.accept(v));
    }

    /**
     * initIntervalStart has already ensured that an interval action comes with an interval. A null
     * delay becomes 0 ms, and an interval set without an interval action is ignored.
     */
    private TimerTask newTimer() {
        if (this.actionInterval != null) {
            Integer max = this.initMax();
            var period = new IntervalTask(max, this.actionStart, this.actionCancel, this.actionFinish, this.actionInterval);
            return TimerInvoker.repeat(toMillis(this.delay), toMillis(this.interval), period);
        } else {
            var period = new LaterTask(this.actionStart, this.actionCancel);
            return TimerInvoker.later(toMillis(this.delay), period);
        }
    }

    /**
     * Start uses tick 0, so it is added to the repeat count, and the tick at max ends the task with
     * the finish action; for example repeat 3 with both set gives max 4: start on tick 0, the
     * interval action on ticks 1 to 3, finish on tick 4.
     */
    private Integer initMax() {
        // A null repeat gives no limit, so the task ticks until it is cancelled.
        if (this.repeat == null) {
            return null;
        }
        return this.repeat + (this.actionStart != null ? 1 : 0);
    }

    private static long toMillis(Duration duration) {
        return duration != null ? duration.toMillis() : 0;
    }

    /**
     * Runs the start action once with tick 0. Cancelling calls the cancel action only when
     * TimerTask.cancel reports that it stopped a pending run.
     */
    private static class LaterTask extends TimerTask {

        protected final Consumer<Integer> rStart;
        protected final Consumer<Integer> rCancel;

        public LaterTask(Consumer<Integer> rStart, Consumer<Integer> rCancel) {
            this.rStart = rStart;
            this.rCancel = rCancel;
        }

        /**
         * Gives subclasses TimerTask's own cancel without going through the override below.
         */
        private boolean cancelTimer() {
            return super.cancel();
        }

        @Override
        public void run() {
            this.rStart.accept(0);
        }

        @Override
        public boolean cancel() {
            // TimerTask.cancel returns false when the task has already run or was already
            // cancelled, so the cancel action fires at most once and never after the one-shot run.
            if (super.cancel()) {
                if (this.rCancel != null) {
                    this.rCancel.accept(0);
                }
                return true;
            }
            return false;
        }
    }

    private static class IntervalTask extends LaterTask {

        /**
         * Counts timer ticks; tick 0 goes to the start action when one is set.
         */
        private final AtomicInteger counter = new AtomicInteger(0);
        private final Integer max;
        protected final Consumer<Integer> rFinish;
        protected final Consumer<Integer> rInterval;

        public IntervalTask(Integer max, Consumer<Integer> rStart, Consumer<Integer> rCancel, Consumer<Integer> rFinish, Consumer<Integer> rInterval) {
            super(rStart, rCancel);
            this.max = max;
            this.rFinish = rFinish;
            this.rInterval = rInterval;
        }

        @Override
        public void run() {
            // Repeat 2 with a start action gives max 3: tick 0 runs start, ticks 1 and 2 run
            // interval with indexes 0 and 1, and tick 3 runs finish with 3. Without start, max is
            // 2: ticks 0 and 1 run interval with indexes 0 and 1, and tick 2 runs finish with 2.
            final int now = this.counter.getAndIncrement();
            if (now == 0 && this.rStart != null) {
                this.rStart.accept(0);
                return;
            }

            // Cancels only the timer so reaching the limit runs the finish action but never the
            // cancel action.
            if (this.max != null && now >= this.max) {
                super.cancelTimer();
                if (this.rFinish != null) {
                    this.rFinish.accept(now);
                }
                return;
            }

            this.rInterval.accept(this.rStart != null ? now - 1 : now);
        }
    }
}
