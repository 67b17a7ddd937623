/*
 * Runs CacheMap.cleanup(true) on a background thread that starts when the application is deployed,
 * and interrupts that thread when the singleton is destroyed.
 */
package net.aldadex.assira.ee;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import net.aldadex.assira.collection.maps.CacheMap;

@Singleton
@Startup
public class CacheMapCleaner {
    private Thread thread;

    @PostConstruct
    public void init() {
        this.thread = new Thread(() -> CacheMap.cleanup(true), "assira.ee cache cleanup");
        // As a daemon thread, it does not keep the JVM alive on shutdown.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @PreDestroy
    public void destroy() {
        this.thread.interrupt();
    }
}
