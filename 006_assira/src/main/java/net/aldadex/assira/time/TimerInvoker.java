/*
 * Schedules work on one shared daemon java.util.Timer, which is created the first time the holder
 * Li is used. later and repeat wrap Runnables as TimerTasks and return the scheduled task so
 * callers can cancel it. lazy returns a Cancelable that cancels its pending task and schedules a
 * new one on every run, so only the last call within the delay fires. All tasks share the timer's
 * single thread, so a slow task delays the others.
 */
package net.aldadex.assira.time;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import net.aldadex.assira.functional.special.Cancelable;

public final class TimerInvoker {

    private TimerInvoker() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static TimerTask later(long delay, Runnable action) {
        return later(delay, asTimerTask(action));
    }

    public static TimerTask later(long delay, TimerTask task) {
        // java.util.Timer throws IllegalStateException if the same TimerTask is scheduled twice,
        // so a task passed here must be fresh.
        Li.TIMER.schedule(task, delay);
        return task;
    }

    public static TimerTask repeat(long delay, long period, Runnable action) {
        return repeat(delay, period, asTimerTask(action));
    }

    public static TimerTask repeat(long delay, long period, TimerTask task) {
        // Timer.schedule with a period uses fixed delay: each run is timed from the actual start
        // of the previous one.
        Li.TIMER.schedule(task, delay, period);
        return task;
    }

    public static Cancelable lazy(long delay, Runnable action) {
        return new LazyCancelable(delay, action);
    }

    private static TimerTask asTimerTask(Runnable action) {
        return new TimerTask() {
            @Override public void run() { action.run(); }
        };
    }

    private static class LazyCancelable implements Cancelable {

        private final AtomicReference<TimerTask> task = new AtomicReference<>();
        private volatile boolean finished;
        private volatile boolean canceled;
        private final long delay;
        private final Runnable action;

        public LazyCancelable(long delay, Runnable action) {
            this.delay = delay;
            this.action = action;
        }

        @Override
        public void run() {
            // Replaces any pending task with a new one and clears both flags. For example, three
            // runs 100 ms apart with a 500 ms delay fire the action once, 500 ms after the last
            // run.
            task.getAndUpdate(prev -> {
                if (prev != null) prev.cancel();
                canceled = false;
                finished = false;
                return TimerInvoker.later(delay, this::call);
            });
        }

        /**
         * The finally block clears the task and sets both flags even if the action throws, so a
         * later cancel returns false until run is called again.
         */
        private void call() {
            try {
                action.run();
            } finally {
                task.set(null);
                finished = true;
                canceled = true;
            }
        }

        @Override
        public boolean cancel() {
            if (canceled || finished)
                return false;

            task.getAndUpdate(prev -> {
                if (prev != null) {
                    prev.cancel();
                    canceled = true;
                    finished = false;
                }
                return null;
            });
            return true;
        }

        @Override
        public boolean isDone() {
            return finished;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }

    final static class Li {

        /**
         * A daemon thread does not keep the JVM alive once other threads end.
         */
        static final Timer TIMER = new Timer("Assira TimerUtils", true);
    }
}
