package net.aldadex.assira.time;

import java.util.concurrent.atomic.AtomicInteger;

import net.aldadex.assira.functional.special.Cancelable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimerInvokerTest {

    @Test
    public void testLazy() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        Cancelable task = TimerInvoker.lazy(100, runs::incrementAndGet);

        // Each run() within the delay replaces the pending one, so the burst runs the task once.
        for (int i = 0; i < 5; i++) {
            task.run();
        }
        // 300 ms covers the 100 ms delay after the last run().
        Thread.sleep(300);

        assertEquals(1, runs.get());
        // The single run has finished, so nothing is left pending.
        assertTrue(task.isDone());
    }
}
