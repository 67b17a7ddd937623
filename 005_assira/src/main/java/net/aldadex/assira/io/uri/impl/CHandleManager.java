/*
 * Reference-counts users of each path and hands out connections to it, creating them lazily
 * through connect() and releasing them through disconnect(). open() and close(path) bracket a
 * user's lifetime; shared() returns one connection reused by all users, while fork() takes a
 * connection for exclusive use that must come back through close(path, channel). A returned fork
 * becomes the new shared connection when users remain and none is shared; otherwise it is
 * disconnected. Every operation holds the resources map's lock, so the calls may run from several
 * threads.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.maps.OpenMap;

public abstract class CHandleManager<P, C> {

    private final Map<P, CResource<C>> resources = new OpenMap<>();

    /**
     * Creates a new connection for the path; shared() and fork() call it only while holding the
     * map lock.
     */
    protected abstract C connect(P path) throws IOException;

    protected abstract void disconnect(C channel) throws IOException;

    /**
     * Prepares a returned forked connection for reuse as the shared one.
     */
    protected abstract C reset(C channel) throws IOException;

    public void open(P path) {
        synchronized (this.resources) {
            CResource<C> res = this.resources.get(path);

            if (res == null) {
                // Entries are created on first use and not removed later, even when the counter
                // falls back to zero.
                this.resources.put(path, res = new CResource<>());
            }
            res.counter++;
        }
    }

    public void close(P path) throws IOException {
        synchronized (this.resources) {
            CResource<C> res = this.resources.get(path);

            if (res == null) {
                return; // should not ever happen
            }
            // The shared connection is released only when the last user closes: after open twice,
            // the first close leaves the counter at 1 and the second drops it to 0 and
            // disconnects.
            if (0 == --res.counter && null != res.shared) {
                this.disconnect(res.shared);
                res.shared = null;
            }
        }
    }

    public C shared(P path) throws IOException {
        synchronized (this.resources) {
            CResource<C> res = this.resources.get(path);

            if (res == null) {
                this.resources.put(path, res = new CResource<>());
            }
            if (null == res.shared) {
                res.shared = this.connect(path);
            }
            return res.shared;
        }
    }

    public C fork(P path) throws IOException {
        synchronized (this.resources) {
            CResource<C> res = this.resources.get(path);

            if (res == null) {
                this.resources.put(path, res = new CResource<>());
            }
            C channel;
            if (null != res.shared) {
                // The current shared connection is handed over to the caller, so a later shared()
                // call connects afresh rather than sharing a channel that is in exclusive use.
                res.forked.add(channel = res.shared);
                res.shared = null;
            } else {
                res.forked.add(channel = this.connect(path));
            }
            return channel;
        }
    }

    public void close(P path, C channel) throws IOException {
        synchronized (this.resources) {
            CResource<C> res = this.resources.get(path);

            if (res == null) {
                return; // Should not ever happen
            }
            // Only channels that came from fork() for this path are accepted; anything else is
            // ignored without disconnecting it.
            if (!res.forked.remove(channel)) {
                return; // Should not ever happen
            }

            // With open users and no shared connection the channel is recycled: for example,
            // counter 2, fork takes the shared channel, and closing it here makes it the shared
            // one again.
            if (null == res.shared && 0 != res.counter) {
                res.shared = this.reset(channel);
            } else {
                this.disconnect(channel);
            }
        }
    }

    private static final class CResource<V> {
        public V shared;
        public Set<V> forked = new HashSet<>();
        /**
         * Number of open() calls not yet matched by close(path).
         */
        private int counter;
    }
}
