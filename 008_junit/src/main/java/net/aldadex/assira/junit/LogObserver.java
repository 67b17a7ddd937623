package net.aldadex.assira.junit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Log lines written through SLF4J while LogObserverProvider is the SLF4J backend, as
 * "[thread] LEVEL logger - message @ exception" (the " @ exception" part only when an exception
 * was logged). While capturing, the lines are kept for match; otherwise they go to System.err.
 */
public final class LogObserver {

    /**
     * Logging threads can add while match streams a snapshot, without a
     * ConcurrentModificationException.
     */
    private static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();

    /**
     * volatile, so a reset on the test thread is seen by threads that log.
     */
    private static volatile boolean capture;

    private LogObserver() {

    }

    /**
     * Drops the lines kept so far and turns capturing on or off.
     */
    public static void reset(boolean capture) {
        MESSAGES.clear();
        LogObserver.capture = capture;
    }

    /**
     * True when at least one kept line matches.
     */
    public static boolean match(Predicate<Message> predicate) {
        return MESSAGES.stream().anyMatch(predicate);
    }

    /**
     * Which path a line takes depends on the flag at the moment it is logged, not when the test
     * checks.
     */
    static void log(String text) {
        if (capture) {
            MESSAGES.add(new Message(text));
        } else {
            System.err.println(text);
        }
    }

    public static final class Message {

        private final String text;

        private Message(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

}
