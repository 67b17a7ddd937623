/*
 * Tests an EventReactor whose EventJoiner merges consecutive events of the same exact class by
 * keeping the later one. The first listener sleeps 200 ms for each event it receives, and the
 * expected hits show each run of same-class events delivered as one: two TWriteEvents give a
 * single write hit (3), three TReadEvents a single read hit (6), and the last two a single read
 * hit (10). The two anonymous Events are instances of different anonymous classes, and
 * non-adjacent ones, so they are never merged.
 */
package net.aldadex.assira.events;

import java.util.Arrays;

import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.test.mockup.events.EventHitMap;

import org.junit.Assert;
import org.junit.Test;

public class EventJoinerTest {

    class TWriteEvent extends TIOEvent { }

    class TReadEvent extends TIOEvent { }

    class TIOEvent implements Event { }

    @Test
    public void testJoin() {

        EventHitMap hits = new EventHitMap();

        EventJoiner joiner = new EventJoiner() {
            @Override
            public boolean isJoinable(Event first, Event second) {
                // Exact class equality, so TReadEvent and TWriteEvent never merge even though both
                // extend TIOEvent; null on either side also blocks a merge.
                return first != null && second != null && first.getClass().equals(second.getClass());
            }

            @Override
            public Event join(Event first, Event second) {
                // The merged result is simply the later event, so listeners see only the last one
                // of each run.
                return second;
            }
        };

        EventReactor main = EventReactor.newInstance("name", joiner);

        // Listeners fire in order, and this 200 ms pause comes before the recording listeners for
        // every event.
        main.addEventListener(Event.class, e -> sleep(200));
        main.addEventListener(Event.class, hits.listener("global"));
        main.addEventListener(TIOEvent.class, hits.listener("io"));
        main.addEventListener(TReadEvent.class, hits.listener("read"));
        main.addEventListener(TWriteEvent.class, hits.listener("write"));

        main.addEventListener(Events.Shutdown.class, hits.listener("shutdown"));
        main.addEventListener(Events.Stop.class, hits.listener("exit"));

        main.signalEvent(new Event() { });
        main.signalEvent(new TWriteEvent());
        main.signalEvent(new TWriteEvent());

        main.signalEvent(new TReadEvent());
        main.signalEvent(new TReadEvent());
        main.signalEvent(new TReadEvent());

        main.signalEvent(new Event() { });

        main.signalEvent(new TReadEvent());
        main.signalEvent(new TReadEvent());

        // After stop(), the test expects a Stop event (exit 12) and then a Shutdown event
        // (shutdown 14), each also reaching global (11, 13).
        main.stop();

        sleep(100);

        Assert.assertEquals(Arrays.asList("exit", "global", "io", "read", "shutdown", "write"), hits.names());

        Assert.assertEquals(Arrays.asList(0, 1, 4, 7, 8, 11, 13, 15), hits.values("global"));
        Assert.assertEquals(Arrays.asList(2, 5, 9), hits.values("io"));
        Assert.assertEquals(Arrays.asList(3), hits.values("write"));

        Assert.assertEquals(Arrays.asList(6, 10), hits.values("read"));
        Assert.assertEquals(Arrays.asList(12), hits.values("exit"));

        Assert.assertEquals(Arrays.asList(14), hits.values("shutdown"));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException cause) {
            throw ExceptionUtils.rethrow(cause);
        }
    }

}
