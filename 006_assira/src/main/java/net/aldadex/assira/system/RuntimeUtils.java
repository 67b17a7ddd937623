package net.aldadex.assira.system;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.List;

import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.text.FormatNumber;
import net.aldadex.assira.text.ResolveDialect;
import net.aldadex.assira.text.ResolveFormat;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * Java-VM and OS functionalities.
 */
public final class RuntimeUtils {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private RuntimeUtils() { }

    /**
     * Get amount of used heap memory.
     *
     * @return amount of used heap memory in bytes.
     */
    public static long getMemoryUse() {
        Runtime runtime = Runtime.getRuntime();
        // Heap currently in use: committed heap minus its free part.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * Peform garbace collection just tracking change in heap memory.
     *
     * @return difference of heap memory usage before and after GC.
     */
    @SuppressFBWarnings("DM_GC")
    public static long performGC() {
        long prev = RuntimeUtils.getMemoryUse();
        Runtime.getRuntime().gc();
        // Positive when GC freed memory; can be zero or negative because other threads keep
        // allocating.
        return prev - RuntimeUtils.getMemoryUse();
    }

    /**
     * Force full garbace collection by allocating large objects until we get
     * {@link OutOfMemoryError}. May lead to irreversible damage caused by excessive paging. Use
     * only for testing.
     *
     * @return difference of heap memory usage before and after GC.
     */
    @SuppressFBWarnings("DM_GC")
    public static long forceGC() {
        // Committed heap before allocation; the heap may grow while hogging, which is why alloc is
        // measured from this value.
        long prev = Runtime.getRuntime().totalMemory();

        // Block length is capped at Integer.MAX_VALUE because arrays are int-indexed; each long[]
        // takes eight bytes per element.
        int block = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());

        try {
            // LinkedList keeps every block reachable so allocation keeps going until the heap is
            // exhausted.
            List<long[]> memhog = new LinkedList<>();
            while (true) {
                memhog.add(new long[block]);
            }
        } catch (OutOfMemoryError e) {
            // expected behavior, it force full GC
        }

        // Growth of committed heap caused by the hogging, used only for the debug log.
        long alloc = Runtime.getRuntime().totalMemory() - prev;
        LOGGER.debug("Forced OutOfMemoryError by allocation {} bytes",
                FormatNumber.group(alloc));

        // memhog is out of scope here, so this collection can reclaim all the blocks.
        Runtime.getRuntime().gc();

        return prev - RuntimeUtils.getMemoryUse();
    }

    public static <T> T doPrivileged(PrivilegedAction<T> action) {
        return AccessController.doPrivileged(action);
    }

    public static void doPrivileged(Runnable action) {
        // Adapts Runnable to PrivilegedAction by returning null.
        RuntimeUtils.doPrivileged(() -> {
            action.run();
            return null;
        });
    }

    public static String getProperty(String name) {
        return RuntimeUtils.getProperty(name, null);
    }

    public static String getProperty(String name, String defaultValue) {
        try {
            // Falls back to defaultValue when the property is missing or when reading it is denied
            // by the security manager.
            return ValueUtils.or(
                    RuntimeUtils.doPrivileged(() -> System.getProperty(name)),
                    defaultValue);
        } catch (AccessControlException ex) {
            return defaultValue;
        }
    }

    public static double getJavaVersion() {
        // Parses the specification version, e.g. "1.8" gives 1.8; a missing property gives 0.
        return Double.parseDouble(getProperty("java.specification.version", "0"));
    }

    public static String expand(String value) {
        // Resolves shell-style variable references in value against the process environment.
        return ResolveFormat.compile(ResolveDialect.SHELL, value).format(System.getenv());
    }

}
