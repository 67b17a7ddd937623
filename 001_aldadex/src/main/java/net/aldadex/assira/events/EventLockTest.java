/*
 * Tests for EventLock that check which signalled event each kind of lock returns to a waiting
 * thread, with and without type filters, predicates and timeouts, and how each lock's registration
 * shows in the source's listener count. Each test builds its own EventReactor or EventDispatcher,
 * signals events from a second thread and waits on the test thread, so the sleeps decide whether
 * events are already queued when a wait starts. IOEvent carries an int handle that the assertions
 * compare, and ReadEvent and WriteEvent differ only in type, so type filters can pick among them.
 */
package net.aldadex.assira.events;

import net.aldadex.assira.junit.JCategories;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.system.HostSystem;
import net.aldadex.assira.trace.ExceptionUtils;

import org.junit.Assume;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EventLockTest {

    /**
     * Lets the signalling lambdas sleep without handling InterruptedException; an interruption
     * leaves as whatever ExceptionUtils.rethrow returns, thrown here.
     */
    private static void sleep(long milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException ex) {
            throw ExceptionUtils.rethrow(ex);
        }
    }

    @Test
    public void testSingleLock() throws InterruptedException {
        EventReactor main = EventReactor.newInstance("name", 32, 1000L);

        // All seven locks register before any event is sent, so events that arrive before a wait
        // starts are held for the lock rather than lost.
        EventLock<WriteEvent> we1 = EventLock.singleLock(WriteEvent.class, main);
        EventLock<WriteEvent> we2 = EventLock.singleLock(WriteEvent.class, main);
        EventLock<ReadEvent> re1 = EventLock.singleLock(ReadEvent.class, main);
        EventLock<ReadEvent> re2 = EventLock.singleLock(ReadEvent.class, main);
        // The extra 1 limits this lock to one held event; of the six ReadEvents (12, 13, 14, 16,
        // 21, 22) only the newest, 22, is kept, and the other 5 are counted by discarded().
        EventLock<ReadEvent> re3 = EventLock.singleLock(ReadEvent.class, main, 1);
        EventLock<IOEvent> io1 = EventLock.singleLock(IOEvent.class, main);
        EventLock<IOEvent> io2 = EventLock.singleLock(IOEvent.class, main);

        new Thread(() -> {
            main.signalEvent(new WriteEvent(11));
            main.signalEvent(new ReadEvent(12));
            main.signalEvent(new ReadEvent(13));
            main.signalEvent(new ReadEvent(14));
            // An Event that is not an IOEvent, so none of the typed locks below receives it.
            main.signalEvent(new Event() {
            });
            main.signalEvent(new ReadEvent(16));
            main.signalEvent(new WriteEvent(17));
            main.signalEvent(new WriteEvent(19));
            main.signalEvent(new WriteEvent(20));
            main.signalEvent(new ReadEvent(21));
            main.signalEvent(new ReadEvent(22));
        }).start();

        // Gives the signalling thread time to deliver every event before any wait, so each result
        // below comes from a queue.
        sleep(100);

        // Each single lock counts as one listener until it has returned an event: 7 here, 5 after
        // the two write locks, 2 after the three read locks.
        assertEquals(2 + 5, main.getEventListenersCount());

        assertEquals(11, we1.waitForEvent().handle());
        // The predicate skips held events that fail it: of the WriteEvents 11, 17, 19 and 20, the
        // first with a handle above 11 is 17.
        assertEquals(17, we2.waitForEvent(e -> e.handle() > 11).handle());
        assertEquals(3 + 2, main.getEventListenersCount());

        assertEquals(12, re1.waitForEvent().handle());
        assertEquals(21, re2.waitForEvent(e -> e.handle() > 20).handle());
        assertEquals(22, re3.waitForEvent().handle());
        assertEquals(5, re3.discarded());
        assertEquals(0 + 2, main.getEventListenersCount());

        // The IOEvent lock sees every read and write; the predicate picks 16 and the result comes
        // wrapped in an Optional because of the 100 ms timeout.
        assertEquals(16, io1.waitForEvent(e -> e.handle() == 16, 100L).get().handle());

        // No handle equals 116, so the wait runs out and returns an empty Optional; the lock still
        // deregisters, which brings the count to 0.
        assertFalse(io2.waitForEvent(e -> e.handle() == 116, 100L).isPresent());
        assertEquals(0, main.getEventListenersCount());

        main.stop();
    }

    @Category(JCategories.UnstableTest.class)
    @Test
    public void testUnsafeLock() throws InterruptedException {
        // The test is skipped, not failed, when HostSystem.IDEA.detected() is true.
        Assume.assumeFalse(HostSystem.IDEA.detected());

        EventReactor main = EventReactor.newInstance("name", 32, 1000L);

        // The unsafe lock keeps no queue: events that arrive while nobody waits, or that fail the
        // type filter, are not returned later, which is why the signals are spaced 100 ms apart.
        EventLock<Event> lock = EventLock.unsafeLock(Event.class, main);

        new Thread(() -> {
            sleep(100);
            main.signalEvent(new WriteEvent(11));
            sleep(100);
            main.signalEvent(new ReadEvent(12));
            sleep(100);
            main.signalEvent(new ReadEvent(13));
            sleep(100);
            main.signalEvent(new ReadEvent(14));
            sleep(100);
            main.signalEvent(new Event() {
            });
            sleep(100);
            main.signalEvent(new ReadEvent(16));
            sleep(100);
            main.signalEvent(new WriteEvent(17));
            sleep(100);
            main.signalEvent(new WriteEvent(19));
            sleep(400);
            main.signalEvent(new WriteEvent(20));
            sleep(100);
            main.signalEvent(new ReadEvent(21));
            sleep(400);
            main.signalEvent(new ReadEvent(22));
            sleep(100);
            main.stop();
        }).start();

        IOEvent event;

        event = (IOEvent) lock.waitForEvent();
        assertEquals(11, event.handle());

        event = (IOEvent) lock.waitForEvent(ReadEvent.class);
        assertEquals(12, event.handle());

        // ReadEvents 13, 14 and 16 and the plain Event arrive during this wait and do not match,
        // so the first WriteEvent after them, 17, is returned.
        event = (IOEvent) lock.waitForEvent(WriteEvent.class);
        assertEquals(17, event.handle());

        event = (IOEvent) lock.waitForEvent(300).get();
        assertEquals(19, event.handle());

        // WriteEvent 20 comes 400 ms after 19, so this 200 ms wait ends empty.
        event = (IOEvent) lock.waitForEvent(200).orElse(null);
        assertNull(event);

        // Started about 200 ms after 19, this wait lets 20 pass as the wrong type and takes 21,
        // which arrives about 300 ms into its 600 ms.
        event = (IOEvent) lock.waitForEvent(ReadEvent.class, 600).get();
        assertEquals(21, event.handle());

        // ReadEvent 22 comes 400 ms after 21, past this 200 ms wait.
        event = (IOEvent) lock.waitForEvent(ReadEvent.class, 200).orElse(null);
        assertNull(event);

        assertEquals(1, main.getEventListenersCount());

        // The signalling thread ends with main.stop(), which this wait relies on to send a
        // Shutdown event; once that is delivered the lock leaves the listener count.
        lock.waitForEvent(Events.Shutdown.class);

        sleep(100);

        assertEquals(0, main.getEventListenersCount());

        // The unsafe lock keeps no counts, so all three counters throw instead of returning a
        // number.
        NewAssert.assertThrows(UnsupportedOperationException.class,
                () -> lock.counter());
        NewAssert.assertThrows(UnsupportedOperationException.class,
                () -> lock.discarded());
        NewAssert.assertThrows(UnsupportedOperationException.class,
                () -> lock.pending());
    }

    @Test
    public void testEventLock() throws InterruptedException {
        EventReactor main = EventReactor.newInstance("name", 32, 1000L);

        // A plain lock queues every event, so unlike the unsafe lock it can return 12 and then 13
        // although both arrived before the waits began.
        EventLock<Event> lock = EventLock.lock(Event.class, main);

        new Thread(() -> {
            main.signalEvent(new WriteEvent(11));
            main.signalEvent(new ReadEvent(12));
            main.signalEvent(new ReadEvent(13));
            main.signalEvent(new ReadEvent(14));
            main.signalEvent(new Event() {
            });
            main.signalEvent(new ReadEvent(16));
            main.signalEvent(new WriteEvent(17));
            main.signalEvent(new WriteEvent(19));
            sleep(500);
            main.signalEvent(new WriteEvent(20));
            main.signalEvent(new ReadEvent(21));
            sleep(500);
            main.signalEvent(new ReadEvent(22));
            main.stop();
        }).start();

        IOEvent event;

        event = (IOEvent) lock.waitForEvent();
        assertEquals(11, event.handle());

        event = (IOEvent) lock.waitForEvent(ReadEvent.class);
        assertEquals(12, event.handle());

        event = (IOEvent) lock.waitForEvent(ReadEvent.class);
        assertEquals(13, event.handle());

        // Events 14, the plain Event and 16 are queued ahead of 17 but are passed over by the
        // WriteEvent filter and are not returned by later waits.
        event = (IOEvent) lock.waitForEvent(WriteEvent.class);
        assertEquals(17, event.handle());

        // 19 is already queued, so this returns at once; 20 is not sent until 500 ms later, which
        // makes the next 200 ms wait come back empty.
        event = (IOEvent) lock.waitForEvent(500).get();
        assertEquals(19, event.handle());

        event = (IOEvent) lock.waitForEvent(200).orElse(null);
        assertNull(event);

        event = (IOEvent) lock.waitForEvent(ReadEvent.class, 500).get();
        assertEquals(21, event.handle());

        event = (IOEvent) lock.waitForEvent(ReadEvent.class, 100).orElse(null);
        assertNull(event);

        assertEquals(1, main.getEventListenersCount());

        lock.waitForEvent(Events.Shutdown.class);

        sleep(100);

        assertEquals(0, main.getEventListenersCount());
    }

    @Test
    public void testEventLockDiscard() throws InterruptedException {
        // Queue limit of 4 for the lock created below.
        EventReactor main = EventReactor.newInstance("name", 32, 1000);

        // With room for 4 events, the ten early signals leave only the newest four, 201 to 204,
        // and the six reads 101 to 106 are discarded.
        EventLock<Event> lock = EventLock.lock(Event.class, main, 4);

        new Thread(() -> {
            main.signalEvent(new ReadEvent(101));
            main.signalEvent(new ReadEvent(102));
            main.signalEvent(new ReadEvent(103));
            main.signalEvent(new ReadEvent(104));
            main.signalEvent(new ReadEvent(105));
            main.signalEvent(new ReadEvent(106));

            main.signalEvent(new WriteEvent(201));
            main.signalEvent(new WriteEvent(202));
            main.signalEvent(new WriteEvent(203));
            main.signalEvent(new WriteEvent(204));

            sleep(1000);

            main.signalEvent(new ReadEvent(107));
            main.signalEvent(new ReadEvent(108));
            main.signalEvent(new ReadEvent(109));
            main.signalEvent(new ReadEvent(110));
            main.stop();
        }).start();

        // Ensures all ten early events have reached the lock before the first wait.
        sleep(500);

        assertEquals(201, lock.waitForEvent(IOEvent.class).handle());
        assertEquals(202, lock.waitForEvent(IOEvent.class).handle());
        assertEquals(6, lock.discarded());
        // counter() counts every event received (10), discarded() those pushed out (6) and
        // pending() those still queued: 4 minus the two taken, so 2.
        assertEquals(10, lock.counter());
        assertEquals(2, lock.pending());

        assertEquals(203, lock.waitForEvent(IOEvent.class).handle());
        assertEquals(204, lock.waitForEvent(IOEvent.class).handle());
        assertEquals(6, lock.discarded());
        assertEquals(10, lock.counter());
        assertEquals(0, lock.pending());

        assertEquals(1, main.getEventListenersCount());

        lock.waitForEvent(Events.Shutdown.class);

        sleep(100);

        assertEquals(0, main.getEventListenersCount());

        // Only lower bounds are checked because stop() adds events as well; 17 is the 10 early
        // events, the 4 late reads and at least 3 from stop().
        assertTrue(lock.discarded() >= 6);
        assertTrue(lock.counter() >= 17);
        assertTrue(lock.pending() >= 1);

        // reset() empties the queue; release() then removes the lock from the source.
        lock.reset();
        assertEquals(0, lock.pending());
        lock.release();
    }

    @Test
    public void testRelease() throws InterruptedException {
        Assume.assumeFalse(HostSystem.IDEA.detected());

        // Release works the same on an EventDispatcher, for plain, bounded and unsafe locks alike.
        EventDispatcher main = EventDispatcher.newInstance();

        EventLock<Event> lock1 = EventLock.lock(Event.class, main);
        EventLock<Event> lock2 = EventLock.lock(Event.class, main, 1000);
        EventLock<Event> lock3 = EventLock.unsafeLock(Event.class, main);

        assertEquals(3, main.getEventListenersCount());
        lock1.release();
        assertEquals(2, main.getEventListenersCount());
        lock2.release();
        assertEquals(1, main.getEventListenersCount());
        lock3.release();
        assertEquals(0, main.getEventListenersCount());
    }

    /**
     * Inner classes, so each instance holds a reference to the test object; only the handle is
     * compared.
     */
    class IOEvent implements Event {

        private final int handle;

        public IOEvent(int handle) {
            this.handle = handle;
        }

        public int handle() {
            return handle;
        }
    }

    class ReadEvent extends IOEvent {

        public ReadEvent(int handle) {
            super(handle);
        }
    }

    class WriteEvent extends IOEvent {

        public WriteEvent(int handle) {
            super(handle);
        }
    }
}
