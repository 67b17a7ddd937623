/*
 * Registers a listener that throws, signals its event on a proactor named failing with two
 * threads, and waits up to one second for the Failure event that carries the thrown exception.
 */
package net.aldadex.assira.events;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventProactorFailureTest {

    @Test
    public void testFailure() throws InterruptedException {
        EventProactor main = EventProactor.newInstance("failing", 2);
        // The lock is created before the event is signalled, so it is in place when the failure is
        // raised.
        EventLock<Events.Failure> failure = EventLock.singleLock(Events.Failure.class, main);

        main.addEventListener(BrokenEvent.class, event -> {
            throw new IllegalStateException("broken");
        });
        main.signalEvent(new BrokenEvent());

        // The listener throws on a pool thread; the failure comes back as an event.
        assertEquals("broken", failure.waitForEvent(1000).get().cause().getMessage());
        main.stop();
    }

    class BrokenEvent implements Event { }
}
