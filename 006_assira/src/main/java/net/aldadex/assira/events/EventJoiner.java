/*
 * Decides whether a previous event and a more recent one can merge, and merges them.
 */
package net.aldadex.assira.events;

public interface EventJoiner {

  boolean isJoinable(Event previous, Event recent);

  Event join(Event previous, Event recent);

}
