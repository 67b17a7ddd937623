/*
 * An event that counts the listeners still working on it, so a sender can wait for them. dispatch
 * raises the count for each ActiveEventListener it is sent to, and process lowers it. await blocks
 * until the count reaches zero, then reports whether the event was left uncanceled.
 */
package net.aldadex.assira.events;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActiveEvent implements Event {

  private final Object lock = new Object();

  private int counter = 0;

  private final AtomicBoolean canceled = new AtomicBoolean(false);

  /**
   * Returns true only for the call that actually cancels.
   */
  public boolean cancel() {
    return this.canceled.compareAndSet(false, true);
  }

  @Override
  public void dispatch(EventListener<?> listener) {
    if (!(listener instanceof ActiveEventListener)) {
      return;
    }

    synchronized (this.lock) {
      this.counter++;
      this.lock.notify();
    }
  }

  @Override
  public void process(EventListener<?> listener) {
    if (!(listener instanceof ActiveEventListener)) {
      return;
    }

    synchronized (this.lock) {
      this.counter--;
      this.lock.notifyAll();
    }
  }

  public boolean canceled() {
    return canceled.get();
  }

  public boolean processed() {
    synchronized (this.lock) {
      return this.counter == 0;
    }
  }

  /**
   * Returns at once when no active listener is pending.
   */
  public boolean await() throws InterruptedException {
    synchronized (this.lock) {
      while (this.counter > 0) {
        this.lock.wait();
      }
    }

    return !this.canceled.get();
  }
}
