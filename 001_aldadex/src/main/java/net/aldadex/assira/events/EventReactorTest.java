/*
 * Tests that EventReactor calls the listeners of an event's class and all its supertypes in a
 * fixed order, and that stop() delivers Stop and Shutdown events before returning. The propagation
 * tests run the same signals on a bounded reactor and on one made with only a name, and expect
 * identical hit numbers. testStopFullQueue uses latches to keep a one-slot queue full while stop()
 * runs, and expects the Shutdown event still to reach its listener.
 */
package net.aldadex.assira.events;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import net.aldadex.test.mockup.events.EventHitMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventReactorTest {

    @Test
    public void testPropagation() {

        EventHitMap hits = new EventHitMap();

        EventReactor unknown = EventReactor.newInstance("unknown1", 32, 1000l);
        EventReactor main = EventReactor.newInstance("name", 32, 1000L);

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(IOEvent.class, hits.listener("io"));
        main.addEventListener(ReadEvent.class, hits.listener("read"));
        main.addEventListener(WriteEvent.class, hits.listener("write"));
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        main.signalEvent(new WriteEvent());
        main.signalEvent(new ReadEvent());
        main.signalEvent(new Event() {
        });

        main.signalEvent(Events.stop(unknown));
        main.signalEvent(Events.stop(main));

        assertEquals("name", main.name());
        assertEquals("EventReactor<name>", main.toString());

        main.stop();

        assertEquals(Arrays.asList("exit", "global", "io", "read", "shutdown", "write"), hits.names());
        // Read as one running count of calls across all listeners, the numbers show each event
        // reaching the Event.class listener before the narrower ones: WriteEvent gives global 0,
        // io 1, write 2, and ReadEvent gives global 3, io 4, read 5.
        assertEquals(Arrays.asList(0, 3, 6, 7, 9, 11, 13), hits.values("global"));
        assertEquals(Arrays.asList(1, 4), hits.values("io"));
        assertEquals(Arrays.asList(2), hits.values("write"));
        assertEquals(Arrays.asList(5), hits.values("read"));
        // Both Stop events, for the other reactor (8) and for main (10), reach the exit listener;
        // main.stop() then produces the Shutdown seen at 12.
        assertEquals(Arrays.asList(8, 10), hits.values("exit"));
        assertEquals(Arrays.asList(12), hits.values("shutdown"));

        unknown.dispose();

    }

    @Test
    public void testPropagationNoLimits() {

        EventHitMap hits = new EventHitMap();

        // Created with only a name, yet the expected call order below is identical to the bounded
        // reactor's.
        EventReactor unknown = EventReactor.newInstance("unknown2");
        EventReactor main = EventReactor.newInstance("name");

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(IOEvent.class, hits.listener("io"));
        main.addEventListener(ReadEvent.class, hits.listener("read"));
        main.addEventListener(WriteEvent.class, hits.listener("write"));
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        main.signalEvent(new WriteEvent());
        main.signalEvent(new ReadEvent());
        main.signalEvent(new Event() {
        });
        main.signalEvent(Events.stop(unknown));
        main.signalEvent(Events.stop(main));

        main.stop();

        assertEquals(Arrays.asList("exit", "global", "io", "read", "shutdown", "write"), hits.names());
        assertEquals(Arrays.asList(0, 3, 6, 7, 9, 11, 13), hits.values("global"));
        assertEquals(Arrays.asList(1, 4), hits.values("io"));
        assertEquals(Arrays.asList(2), hits.values("write"));
        assertEquals(Arrays.asList(5), hits.values("read"));
        assertEquals(Arrays.asList(8, 10), hits.values("exit"));
        assertEquals(Arrays.asList(12), hits.values("shutdown"));

        unknown.dispose();
    }

    @Test
    public void testStop() throws InterruptedException {

        EventHitMap hits = new EventHitMap();

        EventReactor unknown = EventReactor.newInstance("unknown3", 32, 1000L);
        EventReactor main = EventReactor.newInstance("name", 32, 1000L);

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        main.signalEvent(Events.stop(unknown));
        main.stop();

        assertEquals(Arrays.asList("exit", "global", "shutdown"), hits.names());
        // Stopping alone adds calls 2 to 6: a Stop for main, then Shutdown at 5 after global 4,
        // then one more global call at 6.
        assertEquals(Arrays.asList(0, 2, 4, 6), hits.values("global"));
        assertEquals(Arrays.asList(1, 3), hits.values("exit"));
        assertEquals(Arrays.asList(5), hits.values("shutdown"));

        unknown.dispose();

        Thread.sleep(100);

        // A second stop() and dispose() must not throw once the reactors are already down.
        main.stop();
        unknown.dispose();
    }

    /**
     * The timeout fails the test if stop() stays blocked on the full queue.
     */
    @Test(timeout = 5000)
    public void testStopFullQueue() throws InterruptedException {

        EventHitMap hits = new EventHitMap();
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);

        // A queue of one that does not wait: while the listener holds the first event, a second
        // event fills the queue, so the exit event of stop() finds no room.
        EventReactor main = EventReactor.newInstance("full", 1, 0L);
        main.addEventListener(WriteEvent.class, event -> {
            busy.countDown();
            try {
                release.await();
            } catch (InterruptedException ex) {
            }
        });
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));

        main.signalEvent(new WriteEvent());
        // Waits until the listener is holding the first event, so the ReadEvent below really
        // occupies the single slot.
        busy.await();
        main.signalEvent(new ReadEvent());

        // Frees the listener 100 ms after stop() has begun, letting the queue drain so stop() can
        // finish.
        new Thread(() -> {
            sleep(100);
            release.countDown();
        }).start();
        main.stop();

        // Only the shutdown listener records hits, so this shows Shutdown was delivered despite
        // the full queue.
        assertEquals(Arrays.asList("shutdown"), hits.names());
    }

    /**
     * Unlike the helper in EventLockTest, an interruption is ignored and the sleep simply ends
     * early.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    class IOEvent implements Event {

    }

    class ReadEvent extends IOEvent {

    }

    class WriteEvent extends IOEvent {

    }
}
