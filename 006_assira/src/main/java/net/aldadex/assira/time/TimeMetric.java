/*
 * Measures elapsed time with a stack of System.nanoTime marks. The constructor pushes the first
 * mark and start pushes nested ones. stop pops the newest mark and returns the time since it, time
 * peeks at it without popping, and split stops and pushes a fresh mark in one step. Results are
 * converted to the metric's unit, or to one given per call, and toString adds a unit suffix.
 * Calling stop more times than there are marks makes ArrayDeque.pop throw NoSuchElementException.
 */
package net.aldadex.assira.time;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MICROSECONDS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.NANOSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.aldadex.assira.collection.maps.IdentMap;

public final class TimeMetric {

    /**
     * Pairs each TimeUnit with the short suffix that toString prints after the number.
     */
    private static final Map<TimeUnit, String> UNITS = new IdentMap<>(
            new TimeUnit[]{DAYS, HOURS, MICROSECONDS, MILLISECONDS, MINUTES, NANOSECONDS, SECONDS},
            new String[]{"d", "h", "us", "ms", "m", "ns", "s"});

    private final TimeUnit unit;
    private final Deque<Long> stack = new ArrayDeque<>();

    public TimeMetric() {
        this(MILLISECONDS);
    }

    public TimeMetric(TimeUnit unit) {
        this.unit = unit;
        start();
    }

    public TimeMetric start() {
        stack.push(System.nanoTime());
        return this;
    }

    public long stop() {
        return stop(unit);
    }

    public long stop(TimeUnit unit) {
        return time(unit, stack.pop());
    }

    public long time() {
        return time(unit);
    }

    /**
     * Returns the lap since the newest mark and replaces that mark, so the stack depth stays the
     * same.
     */
    public long split() {
        long dt = stop();
        start();
        return dt;
    }

    public long time(TimeUnit unit) {
        return time(unit, stack.peek());
    }

    /**
     * TimeUnit.convert truncates: a mark 1,999,999 ns old reads as 1 in MILLISECONDS.
     */
    private long time(TimeUnit unit, long dt) {
        return unit.convert(System.nanoTime() - dt, NANOSECONDS);
    }

    @Override
    public String toString() {
        return this.time() + UNITS.get(unit);
    }

}
