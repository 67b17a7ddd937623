package net.aldadex.assira.functional.special;

/**
 * An action that runs and may be cancelled before it is done.
 */
public interface Cancelable extends Runnable {

    boolean cancel();

    boolean isDone();

    boolean isCanceled();
}
