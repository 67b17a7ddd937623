/*
 * Starts an embedded EJB container over target/classes and checks that deployment starts a daemon
 * thread named assira.ee cache cleanup, and that closing the container stops that thread within
 * five seconds.
 */
package net.aldadex.assira.ee;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import javax.ejb.embeddable.EJBContainer;

import org.junit.Assert;
import org.junit.Test;

public class CacheMapCleanerTest {

    /**
     * Finds the thread by its name among all live threads, as the test holds no reference to it.
     */
    private static Optional<Thread> cleanupThread() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "assira.ee cache cleanup".equals(t.getName()))
                .findFirst();
    }

    @Test
    public void deployAndClose() throws InterruptedException {
        // No such thread may exist before deployment, or the later check could find a leftover
        // one.
        Assert.assertFalse(cleanupThread().isPresent());

        // OpenEJB's embedded container deploys the @Singleton @Startup bean found in the classes
        EJBContainer container = EJBContainer.createEJBContainer(
                Collections.singletonMap(EJBContainer.MODULES, new File("target/classes")));
        Thread thread;
        try {
            thread = cleanupThread().orElse(null);
            Assert.assertNotNull("cleanup thread started on deploy", thread);
            Assert.assertTrue(thread.isDaemon());
        } finally {
            // Closing in finally shuts the container down even when an assertion above fails.
            container.close();
        }

        // join waits at most 5000 ms for the thread to end after the close.
        thread.join(5000);
        Assert.assertFalse("cleanup thread stopped on close", thread.isAlive());
    }
}
