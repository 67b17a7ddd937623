/*
 * Pools channels per path under one lock: each path has a counter of open users, at most one
 * shared channel and a set of forked channels lent out for exclusive use. Subclasses supply
 * connect, disconnect and reset. open and close(path) move the counter, shared() connects lazily,
 * fork() lends a channel, and close(path, channel) returns it to the shared slot or disconnects
 * it.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.maps.OpenMap;

public abstract class CHandleManager<P, C> {

    /**
     * Entries are created on first use and never removed, even when the counter falls back to
     * zero.
     */
    private final Map<P, CResource<C>> resources = new OpenMap<>();

    protected abstract C connect(P path) throws IOException;

    protected abstract void disconnect(C channel) throws IOException;

    protected abstract void reset(C channel) throws IOException;

    // shared counter for main connection
    public void open(P path) {
        // Only counts; no channel is connected until shared() or fork() asks for one.
        synchronized (resources) {
            CResource<C> res = resources.get(path);
            if (res == null) {
                resources.put(path, res = new CResource<>());
            }
            res.counter++;
        }

    }

    // shared counter for main connection
    public void close(P path) throws IOException {
        synchronized (resources) {
            CResource<C> res = resources.get(path);
            if (res == null) {
                // Closing an unknown path does nothing.
                return;
            }

            // Forked channels are left alone here and are released by close(path, channel).
            if (0 == --res.counter) {
                if (null != res.shared) {
                    disconnect(res.shared);
                    res.shared = null;
                }
            }
        }
    }

    // shared main connection
    public C shared(P path) throws IOException {
        synchronized (resources) {
            CResource<C> res = resources.get(path);
            if (res == null) {
                resources.put(path, res = new CResource<>());
            }

            if (null == res.shared) {
                // Connected at most once while the slot stays filled; later calls return the same
                // channel.
                res.shared = connect(path);
            }

            return res.shared;
        }
    }

    // separate connection, taken over from the shared one when available
    public C fork(P path) throws IOException {
        synchronized (resources) {
            CResource<C> res = resources.get(path);
            if (res == null) {
                resources.put(path, res = new CResource<>());
            }

            C channel;

            if (null != res.shared) {
                // Taking the shared channel gives the caller exclusive use; the next shared() call
                // connects a new one.
                res.forked.add(channel = res.shared);
                res.shared = null;
            } else {
                res.forked.add(channel = connect(path));
            }

            return channel;
        }
    }

    public void close(P path, C channel) throws IOException {
        synchronized (resources) {
            CResource<C> res = resources.get(path);
            if (res == null) {
                return;
            }

            // A channel this manager did not lend for this path is ignored.
            if (!res.forked.remove(channel)) {
                return;
            }

            // The returned channel is disconnected when a shared one already exists or nobody has
            // the path open; otherwise it is reset and becomes the shared one.
            if (null != res.shared || 0 == res.counter) {
                disconnect(channel);
            } else {
                res.shared = channel;
                reset(channel);
            }
        }
    }

    private static final class CResource<V> {

        public V shared;
        public Set<V> forked = new HashSet<>();
        private int counter;
    }
}
