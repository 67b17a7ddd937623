/*
 * Manual, ignored test that prints the elapsed TimeMetric time at which each EventHandler method
 * of an anonymous listener runs, so the effect of their router and delay settings can be read off
 * the output. Four events are sent at about 0, 0, 100 and 500 ms.
 */
package net.aldadex.assira.events;

import lombok.Data;

import net.aldadex.assira.junit.ManualTestUtils;
import net.aldadex.assira.time.TimeMetric;

import org.junit.Ignore;
import org.junit.Test;

@Ignore("manual")
public class EventObserverTest {

    @Test
    public void lazy() {
        TimeMetric tm = new TimeMetric(false);

        EventObserver observer = EventObserver.newInstance(new Object() {

            @EventHandler
            public void now(Event event) {
                System.out.printf("NOW   %d %s%n", tm.time(), event);
            }

            @EventHandler(router = "$later", delay = 1000)
            public void later(Event event) {
                System.out.printf("LATER %d %s%n", tm.time(), event);
            }

            @EventHandler(router = "$lazy", delay = 200)
            public void lazy(Event event) {
                System.out.printf("%nLAZY  %d %s%n", tm.time(), event);
            }
        });

        System.out.println("creation: " + tm.time());

        observer.handleEvent(new MyEvent("first"));
        observer.handleEvent(new MyEvent("second"));

        ManualTestUtils.sleep(100);
        observer.handleEvent(new MyEvent("third"));

        ManualTestUtils.sleep(400);
        observer.handleEvent(new MyEvent("fourth"));

        // Keeps the test alive long enough for handlers delayed by up to 1000 ms to print.
        ManualTestUtils.sleep(3000);
    }

    @Data
    public static class MyEvent implements Event {

        @Override
        public String toString() {
            return tag;
        }

        private final String tag;
    }
}
