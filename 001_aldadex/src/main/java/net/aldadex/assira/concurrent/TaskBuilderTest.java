/*
 * Manual timing checks for TaskBuilder: each test configures some mix of repeat count, interval
 * length, initial delay and start, finish and per-interval callbacks, calls run(), and prints
 * elapsed times from a TimeMetric started just before. Nothing is asserted, so a person compares
 * the printed times with the configured values. interval is overloaded: interval(500) sets the
 * period in milliseconds and interval(lambda) sets the callback.
 */
package net.aldadex.assira.concurrent;

import net.aldadex.assira.junit.ManualTestUtils;
import net.aldadex.assira.time.TimeMetric;

import org.junit.Ignore;
import org.junit.Test;

/**
 * Excluded from automatic runs because the results are only printed, never checked.
 */
@Ignore("manual")
public class TaskBuilderTest {

    @Test
    public void repeat1() {
        final TimeMetric tm = new TimeMetric(true).start();

        new TaskBuilder()
                .repeat(5)
                .interval(500)
                .delay(1000)
                .start(() -> System.out.println("start " + tm.time()))
                .finish(() -> System.out.println("finish " + tm.time()))
                .interval(() -> System.err.println(" - interval " + tm.time()))
                .run();

        // 6000 ms covers the 1000 ms delay plus five 500 ms intervals (3500 ms), so later
        // callbacks can still print before the test ends.
        ManualTestUtils.sleep(6000);
    }

    @Test
    public void repeat2() {
        final TimeMetric tm = new TimeMetric(true).start();

        // Same schedule as repeat1 but without start and finish callbacks, to show the interval
        // callbacks alone.
        new TaskBuilder()
                .repeat(5)
                .interval(500)
                .delay(1000)
                .interval(() -> System.err.println(" - interval " + tm.time()))
                .run();

        ManualTestUtils.sleep(6000);
    }

    @Test
    public void repeat3() {
        final TimeMetric tm = new TimeMetric(true).start();

        // No delay here, so the five intervals take about 2500 ms, well inside the 5000 ms sleep.
        new TaskBuilder()
                .repeat(5)
                .interval(500)
                .interval(() -> System.err.println(" - interval " + tm.time()))
                .run();

        ManualTestUtils.sleep(5000);
    }

    @Test
    public void delay() {
        final TimeMetric tm = new TimeMetric(true).start();

        // Only a delay and no repeat count, to show when start and finish fire around a single
        // delay.
        new TaskBuilder()
                .delay(500)
                .start(() -> System.err.println(" - start " + tm.time()))
                .finish(() -> System.err.println(" - finish " + tm.time()))
                .run();

        ManualTestUtils.sleep(5000);
    }

}
