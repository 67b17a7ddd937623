/*
 * Tests EventDispatcher routing through the EventRouter interface. A listener bound to a class
 * receives events of that class and its subclasses, and EventHitMap records every call under the
 * listener's name with one running counter, so values(name) lists the positions at which that
 * listener fired. The tests cover propagation along the event hierarchy, a listener exception
 * turning into an Events.Failure event, removing single listeners or all of them, listing the
 * bindings, and name registration when a dispatcher is disposed.
 */
package net.aldadex.assira.events;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.text.Wildcard;
import net.aldadex.test.mockup.events.EventHitMap;

import org.junit.Assert;
import org.junit.Test;

public class EventDispatcherTest {

    /**
     * BrokenEvent is a plain Event; Read and Write share IOEvent, giving the hierarchy Event,
     * IOEvent, Read/Write.
     */
    class BrokenEvent implements Event { }

    class WriteEvent extends IOEvent { }

    class ReadEvent extends IOEvent { }

    class IOEvent implements Event { }

    @Test
    public void testPropagation() {

        EventHitMap hits = new EventHitMap();

        EventRouter main = EventDispatcher.newInstance();

        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(IOEvent.class, hits.listener("io"));
        main.addEventListener(ReadEvent.class, hits.listener("read"));
        main.addEventListener(WriteEvent.class, hits.listener("write"));

        main.addEventListener(Events.Failure.class, hits.listener("error"));

        main.addEventListener(BrokenEvent.class, (event) -> {
            throw new UnsupportedOperationException();
        });

        // Expected hits: write gives global 0, io 1, write 2; read gives global 3, io 4, read 5;
        // the anonymous Event gives global 6.
        main.signalEvent(new WriteEvent());
        main.signalEvent(new ReadEvent());
        main.signalEvent(new Event() {
        });
        // The BrokenEvent reaches global (7), and then its listener throws; the resulting Failure
        // event is itself an Event, so global records 8 before error records 9.
        main.signalEvent(new BrokenEvent() {
        });

        Assert.assertEquals(Arrays.asList("error", "global", "io", "read", "write"), hits.names());

        Assert.assertEquals(Arrays.asList(9), hits.values("error"));

        Assert.assertEquals(Arrays.asList(0, 3, 6, 7, 8), hits.values("global"));
        Assert.assertEquals(Arrays.asList(1, 4), hits.values("io"));
        Assert.assertEquals(Arrays.asList(2), hits.values("write"));
        Assert.assertEquals(Arrays.asList(5), hits.values("read"));
    }

    @Test
    public void testFailingOnFailure() {

        EventHitMap hits = new EventHitMap();

        EventRouter main = EventDispatcher.newInstance();

        // A listener that fails on every event, its own Failure events included.
        main.addEventListener(Event.class, (event) -> {
            throw new UnsupportedOperationException();
        });
        main.addEventListener(Events.Failure.class, hits.listener("error"));

        // The listener fails on the original event and again on the Failure event. error expects
        // exactly one hit at 0, so a failure raised while handling a Failure is not signaled
        // again.
        main.signalEvent(new Event() {
        });

        Assert.assertEquals(Arrays.asList(0), hits.values("error"));
    }

    @Test
    public void testRemove() {

        EventHitMap hits = new EventHitMap();

        EventRouter main = EventDispatcher.newInstance();

        EventListener<Event> a = hits.listener("a");
        EventListener<Event> b = hits.listener("b");
        EventListener<Event> c = hits.listener("c");
        EventListener<Event> d = hits.listener("d");

        main.addEventListener(Event.class, a);
        main.addEventListener(Event.class, b);
        main.addEventListener(Event.class, c);
        main.addEventListener(Event.class, d);

        // First signal: a 0, b 1, c 2, d 3; each removal drops that listener from the next signal
        // (a 4, c 5, d 6, then a 7, d 8, then d 9).
        main.signalEvent(new Event() {
        });
        main.removeEventListener(Event.class, b);
        main.signalEvent(new Event() {
        });
        main.removeEventListener(Event.class, c);
        main.signalEvent(new Event() {
        });
        main.removeEventListener(Event.class, a);
        main.signalEvent(new Event() {
        });
        main.removeEventListener(Event.class, d);
        // No listener is left, so this signal records nothing.
        main.signalEvent(new Event() {
        });
        // a was already removed; the test expects this second removal to pass without an
        // exception.
        main.removeEventListener(Event.class, a);

        Assert.assertEquals(Arrays.asList("a", "b", "c", "d"), hits.names());

        Assert.assertEquals(Arrays.asList(0, 4, 7), hits.values("a"));
        Assert.assertEquals(Arrays.asList(1), hits.values("b"));
        Assert.assertEquals(Arrays.asList(2, 5), hits.values("c"));
        Assert.assertEquals(Arrays.asList(3, 6, 8, 9), hits.values("d"));
    }

    @Test
    public void testRemoveAll() {

        EventHitMap hits = new EventHitMap();

        EventRouter main = EventDispatcher.newInstance();

        EventListener<Event> a = hits.listener("a");
        EventListener<Event> b = hits.listener("b");
        EventListener<Event> c = hits.listener("c");

        main.addEventListener(Event.class, a);
        main.addEventListener(Event.class, b);
        main.addEventListener(Event.class, c);

        main.signalEvent(new Event() {
        });
        main.removeAllEventListeners();
        main.signalEvent(new Event() {
        });
        // Removing a listener after removeAllEventListeners is also expected to do nothing, and
        // the later signal records no hit.
        main.removeEventListener(Event.class, c);
        main.signalEvent(new Event() {
        });

        Assert.assertEquals(Arrays.asList("a", "b", "c"), hits.names());

        Assert.assertEquals(Arrays.asList(0), hits.values("a"));
        Assert.assertEquals(Arrays.asList(1), hits.values("b"));
        Assert.assertEquals(Arrays.asList(2), hits.values("c"));

    }

    @Test
    public void testGetEventListeners() {

        EventHitMap hits = new EventHitMap();


        EventRouter main = EventDispatcher.newInstance();

        EventListener<Event> a = hits.listener("a");
        EventListener<Event> b = hits.listener("b");

        main.addEventListener(Event.class, a);
        main.addEventListener(Event.class, b);
        // The same listener a is bound to three classes, so it counts as three separate bindings
        // and a ReadEvent calls it three times (0, 2, 3).
        main.addEventListener(IOEvent.class, a);
        main.addEventListener(ReadEvent.class, a);

        main.signalEvent(new ReadEvent() {
        });

        Assert.assertEquals(Arrays.asList("a", "b"), hits.names());

        Assert.assertEquals(Arrays.asList(0, 2, 3), hits.values("a"));
        Assert.assertEquals(Arrays.asList(1), hits.values("b"));

        Collection<EventBinding<?>> ev = main.getEventListeners();

        Assert.assertEquals(4, ev.size());
        Assert.assertEquals(4, main.getEventListenersCount());
        // contains succeeds with freshly made bindings, so bindings are expected to be equal when
        // class and listener match.
        Assert.assertTrue(ev.contains(EventBinding.bind(Event.class, a)));
        Assert.assertTrue(ev.contains(EventBinding.bind(IOEvent.class, a)));
        Assert.assertTrue(ev.contains(EventBinding.bind(ReadEvent.class, a)));
        Assert.assertTrue(ev.contains(EventBinding.bind(Event.class, b)));


        // toString of a binding includes the listener's hashCode,
        // so a wildcard must be used

        List<String> expected = Arrays.asList(
                "{ event=Event listener=net.aldadex.test.mockup.events.EventHitMap$HitListener@* }",
                "{ event=Event listener=net.aldadex.test.mockup.events.EventHitMap$HitListener@* }",
                "{ event=IOEvent listener=net.aldadex.test.mockup.events.EventHitMap$HitListener@* }",
                "{ event=ReadEvent listener=net.aldadex.test.mockup.events.EventHitMap$HitListener@* }"
        );

        // Each expected wildcard pattern is compared with a binding's toString; the two
        // "event=Event" entries stand for a and b.
        NewAssert.assertMatch(expected, main.getEventListeners(), (ia, ib) -> Wildcard.match(ia, ib.toString()));

        main.removeAllEventListeners();

        Assert.assertEquals(0, main.getEventListenersCount());
        // After removing everything, the count is 0 and the listing equals an empty list.
        Assert.assertEquals(Arrays.asList(), main.getEventListeners());
    }

    @Test
    public void testDisposeReplaced() {
        // Disposing a dispatcher whose name a newer one took leaves the newer one registered.
        EventDispatcher older = new EventDispatcher("EventDispatcherTest.replaced");
        // Both use the same name, and find is expected to return the one built last.
        EventDispatcher newer = new EventDispatcher("EventDispatcherTest.replaced");
        older.dispose();
        Assert.assertSame(newer, EventDispatcher.find("EventDispatcherTest.replaced"));
    }
}
