/*
 * Manual timing checks for TaskInvoker.lazy, which wraps an action with a 500 ms delay and returns
 * a CancelableRunnable or CancelableConsumer. Each test calls the wrapper several times at chosen
 * spacings and prints timestamps relative to the test start, so the "executed" lines can be
 * compared with the call times. lazyOnce calls it three times 100 ms apart, inside one 500 ms
 * window, while lazyMany and lazyConsumer leave 1000 ms between calls so each window has passed
 * before the next call.
 */
package net.aldadex.assira.concurrent;

import net.aldadex.assira.functional.special.CancelableConsumer;
import net.aldadex.assira.functional.special.CancelableRunnable;
import net.aldadex.assira.junit.ManualTestUtils;

import org.junit.Ignore;
import org.junit.Test;

/**
 * Excluded from automatic runs; output is read by hand.
 */
@Ignore("manual")
public class TaskInvokerTest {


    @Test
    public void lazyOnce() {


        // Baseline for all printed times, so each line shows milliseconds since the test began.
        final long ts = System.currentTimeMillis();
        CancelableRunnable lazy = TaskInvoker.lazy(500, () -> System.out.println("t=" + (
                System.currentTimeMillis() - ts) + " executed"));

        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        ManualTestUtils.sleep(100);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        ManualTestUtils.sleep(100);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        ManualTestUtils.sleep(100);
        // The last call happens at about 200 ms; this extra second lets any execution scheduled
        // 500 ms after it print before "end".
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts) + " end");
    }

    @Test
    public void lazyMany() {


        final long ts = System.currentTimeMillis();
        CancelableRunnable lazy = TaskInvoker.lazy(500, () -> System.out.println("t=" + (
                System.currentTimeMillis() - ts) + " executed"));

        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        // A 1000 ms gap is longer than the 500 ms delay, so each call's window has ended before
        // the next call starts.
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.run();
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts) + " end");
    }

    @Test
    public void lazyConsumer() {

        final long ts = System.currentTimeMillis();
        // Consumer form of lazy: the action ignores its argument, so "1", "2" and "3" only trigger
        // calls and the output shows timing alone.
        CancelableConsumer<Object> lazy = TaskInvoker
                .lazy(500, v -> System.out.println("t=" + (System.currentTimeMillis() - ts) + " executed"));

        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.accept("1");
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.accept("2");
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts));
        lazy.accept("3");
        ManualTestUtils.sleep(1000);
        System.out.println("t=" + (System.currentTimeMillis() - ts) + " end");
    }

}
