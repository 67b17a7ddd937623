package net.aldadex.assira.time;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.aldadex.assira.events.Event;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TaskSchedulerTest {

    @Test
    public void testRepeat() throws InterruptedException {
        List<Object> ticks = new CopyOnWriteArrayList<>();
        // One action per 10 ms tick, three times, giving 0, 1 and 2.
        new TaskScheduler().interval(10).repeat(3).interval((Integer i) -> ticks.add(i)).build();
        // The start and finish actions take ticks of their own; the interval action still counts from 0.
        new TaskScheduler().interval(10).repeat(3).interval((Integer i) -> ticks.add("x" + i))
                .start(() -> ticks.add("start")).finish(() -> ticks.add("finish")).build();

        // Both schedulers run on their own; 300 ms is well past the three to five 10 ms ticks they
        // need.
        Thread.sleep(300);

        // Integers come only from the first scheduler and strings only from the second, so
        // filtering separates their ticks in the shared list.
        assertEquals(List.of(0, 1, 2), ticks.stream().filter(t -> t instanceof Integer).toList());
        assertEquals(List.of("start", "x0", "x1", "x2", "finish"), ticks.stream().filter(t -> t instanceof String).toList());
    }

    @Test(expected = IllegalStateException.class)
    public void testEventWithoutRouter() {
        // An event supplier needs a router to signal through; none is set here.
        new TaskScheduler().delay(60000).start((Supplier<Event>) () -> new Event() {
        }).build();
    }
}
