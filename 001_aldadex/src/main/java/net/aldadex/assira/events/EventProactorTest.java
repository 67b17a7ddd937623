/*
 * Tests that EventProactor hands each signalled event to the listeners registered for its class
 * and for every supertype, recorded per listener name in an EventHitMap. The assertions run after
 * main.stop() and expect every queued event to have been delivered by then, including the Stop and
 * Shutdown events that stopping produces. The tests create a second proactor and send its Stop
 * event to main to check that a Stop event for another instance is delivered like any other event
 * rather than stopping main.
 */
package net.aldadex.assira.events;

import java.util.Arrays;

import net.aldadex.test.mockup.events.EventHitMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventProactorTest {

    public EventProactorTest() {
    }

    @Test
    public void testPropagation() throws InterruptedException {

        EventHitMap hits = new EventHitMap();

        EventProactor unknown = EventProactor.newInstance("unknown", 2);
        EventProactor main = EventProactor.newInstance("name", 10);

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(IOEvent.class, hits.listener("io"));
        main.addEventListener(ReadEvent.class, hits.listener("read"));
        main.addEventListener(WriteEvent.class, hits.listener("write"));
        main.addEventListener(FloodEvent.class, hits.listener("flood"));
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        // Before any signal, the figure after the name is expected to be 0.
        assertEquals("EventProactor<name:0>", main.toString());

        // Short pause after the listeners are added, before the first signal.
        Thread.sleep(25);

        main.signalEvent(new WriteEvent());
        main.signalEvent(new ReadEvent());
        main.signalEvent(new Event() {
        });

        for (int i = 0; i < 100; i++) {
            main.signalEvent(new FloodEvent());
        }

        assertEquals("name", main.name());
        // After 103 events on a proactor created with 10, the figure is expected to read 10.
        assertEquals("EventProactor<name:10>", main.toString());

        // A Stop naming another proactor is delivered like any other event and does not end main's
        // processing.
        main.signalEvent(Events.stop(unknown));
        main.signalEvent(Events.stop(main));

        main.stop();

        assertEquals(Arrays.asList("exit", "flood", "global", "io", "read", "shutdown", "write"),
                hits.names());

        // Global receives all events: 3 first, 100 floods, 2 explicit Stops and 3 more produced by
        // main.stop(), one of them the third Stop counted by exit.
        assertEquals(108, hits.values("global").size());
        assertEquals(100, hits.values("flood").size());
        assertEquals(2, hits.values("io").size());
        assertEquals(1, hits.values("write").size());
        assertEquals(1, hits.values("read").size());
        assertEquals(3, hits.values("exit").size());
        assertEquals(1, hits.values("shutdown").size());

        unknown.dispose();
    }

    @Test
    public void testStop() throws InterruptedException {

        EventHitMap hits = new EventHitMap();

        EventProactor unknown = EventProactor.newInstance("unknown", 32);
        EventProactor main = EventProactor.newInstance("name", 32);

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        main.signalEvent(Events.stop(unknown));
        main.stop();

        assertEquals(Arrays.asList("exit", "global", "shutdown"),
                hits.names());

        assertEquals(4, hits.values("global").size());
        assertEquals(2, hits.values("exit").size());
        assertEquals(1, hits.values("shutdown").size());

        // Disposes the other proactor; the second stop() and dispose() check that repeating them
        // after shutdown does not throw.
        unknown.dispose();

        Thread.sleep(100);

        main.stop();
        unknown.dispose();
    }

    class IOEvent implements Event {

    }

    class ReadEvent extends IOEvent {

    }

    class WriteEvent extends IOEvent {

    }

    class FloodEvent implements Event {

    }

}
