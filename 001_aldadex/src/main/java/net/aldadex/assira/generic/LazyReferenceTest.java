/*
 * Checks the lazy suppliers: shared runs its generator once and keeps the result, null included;
 * unique runs it again while the result is null; and LazyRef.locking makes a caller that arrives
 * during a computation wait and then get the same value. A counter records generator calls, and
 * latches with thread states force the overlap in the locking test.
 */
package net.aldadex.assira.generic;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Test;

public class LazyReferenceTest {

    @Test
    public void testComputedOnce() {
        AtomicInteger calls = new AtomicInteger();
        Supplier<String> ref = LazyReference.shared(() -> "v" + calls.incrementAndGet());

        Assert.assertEquals("v1", ref.get());
        Assert.assertEquals("v1", ref.get());
        Assert.assertEquals(1, calls.get());
    }

    @Test
    public void testNullResult() {
        // shared keeps a null result, unique computes it again
        AtomicInteger calls = new AtomicInteger();
        Supplier<Object> shared = LazyReference.shared(() -> calls.incrementAndGet() > 0 ? null : "");
        shared.get();
        shared.get();
        Assert.assertEquals(1, calls.get());

        Supplier<Object> unique = LazyReference.unique(() -> calls.incrementAndGet() > 0 ? null : "");
        unique.get();
        unique.get();
        // One call from shared plus two from unique, each returning null, makes 3.
        Assert.assertEquals(3, calls.get());
    }

    @Test
    public void testLockingWaiter() throws Exception {
        // A second caller that waits for the lock while the first computes gets the stored value.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Callable<String> generator = () -> {
            started.countDown();
            release.await();
            return "value";
        };
        LazyRef<String> ref = LazyRef.locking(generator);
        Thread first = new Thread(ref::get);
        first.start();
        // The first thread is now inside the generator, held there by release, so the computation
        // is in progress.
        started.await();

        AtomicReference<String> seen = new AtomicReference<>();
        Thread second = new Thread(() -> seen.set(ref.get()));
        second.start();
        // Polls until the second thread is BLOCKED, that is waiting for a monitor held by the
        // computing thread; only then is the first allowed to finish.
        while (second.getState() != Thread.State.BLOCKED) {
            Thread.sleep(1);
        }
        // The generator returns only now, so the second caller was already waiting and must read
        // the stored value instead of computing its own.
        release.countDown();
        first.join();
        second.join();

        Assert.assertEquals("value", seen.get());
    }
}
