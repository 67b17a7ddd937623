package net.aldadex.test.mockup.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.aldadex.assira.events.Event;
import net.aldadex.assira.events.EventListener;

/**
 * Records which named listener was hit and when: every hit, by any listener of the map, takes the
 * next number of one shared counter. Listeners may be called from several threads.
 */
public class EventHitMap {

    private final Map<String, List<Integer>> hits = new TreeMap<>();
    private int counter = 0;

    /**
     * Each call makes a new listener; listeners made with the same name add to the same list.
     */
    public EventListener<Event> listener(String name) {
        return new HitListener(name);
    }

    public synchronized List<String> names() {
        return new ArrayList<>(hits.keySet());
    }

    public synchronized List<Integer> values(String name) {
        // A copy, so later hits don't change it; an unknown name gives an empty list.
        return new ArrayList<>(hits.getOrDefault(name, new ArrayList<>()));
    }

    private synchronized void hit(String name) {
        // Runs under the lock, so no number is used twice and each name's list rises.
        hits.computeIfAbsent(name, k -> new ArrayList<>()).add(counter++);
    }

    /**
     * Equal only to itself, so it can be removed from a router; toString is Object's.
     */
    private class HitListener implements EventListener<Event> {

        private final String name;

        HitListener(String name) {
            this.name = name;
        }

        @Override
        public void handleEvent(Event event) {
            hit(name);
        }
    }
}
