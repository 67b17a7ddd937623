/*
 * Captures a ThreadInfo snapshot of one thread's locked monitors and ownable synchronizers when
 * the dump is built, and prints it line by line to a string consumer. The snapshot is never
 * refreshed, so a dump shows the locks held at the moment it was built. printIf for the current
 * thread prints only when that thread holds at least one lock, while the overload for a given
 * thread always prints.
 */
package net.aldadex.assira.trace;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.function.Consumer;

public class ThreadDump
{

    private final ThreadInfo info;

    private ThreadDump(long cid)
    {
        // Both flags make the bean record locked monitors and synchronizers; with false flags
        // those arrays come back empty and locks() would report zero.
        this.info = Li.THREAD_INFO.getThreadInfo(new long[]{cid}, true, true)[0];
    }

    public ThreadDump()
    {
        this(Thread.currentThread().getId());
    }

    public ThreadDump(Thread thread)
    {
        this(thread.getId());
    }

    public static void printIf(boolean condition, Consumer<String> out)
    {
        if (condition) {
            ThreadDump dump = new ThreadDump();

            if (dump.locks() > 0) {
                dump.print(out);
            }
        }
    }

    public static void printIf(boolean condition, Thread thread, Consumer<String> out)
    {
        if (condition) {
            new ThreadDump(thread).print(out);
        }
    }

    public void print(Consumer<String> out)
    {

        // Thread ids and identity hashes print as zero-padded hex, so thread id 1 appears as
        // 0x00000001.
        out.accept(String.format("THREAD: %s 0x%08X (monitors=%d, locks=%d)",
            info.getThreadName(),
            info.getThreadId(),
            info.getLockedMonitors().length,
            info.getLockedSynchronizers().length
        ));

        for (MonitorInfo item : info.getLockedMonitors()) {
            out.accept(String.format(" - MONITOR : %s 0x%08X @ %s",
                item.getClassName(),
                item.getIdentityHashCode(),
                item.getLockedStackFrame()
            ));
        }

        for (LockInfo item : info.getLockedSynchronizers()) {
            out.accept(String.format(" - LOCK : %s 0x%08X",
                item.getClassName(),
                item.getIdentityHashCode()
            ));
        }
    }

    public int locks()
    {
        // Two held monitors and one synchronizer give 3.
        return info.getLockedMonitors().length + info.getLockedSynchronizers().length;
    }

    /**
     * The bean sits in a nested holder class, so ManagementFactory is first queried when the first
     * dump is built.
     */
    private static final class Li
    {

        public static final ThreadMXBean THREAD_INFO = ManagementFactory.getThreadMXBean();

    }

}
