/*
 * Small JVM helpers: heap use as total minus free memory, garbage collection triggers that report
 * bytes reclaimed, system property reads that turn a security denial into a fallback, Java
 * major-version parsing, and shell-style expansion against environment variables.
 */
package net.aldadex.assira.system;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.reflection.ResolveException;
import net.aldadex.assira.text.FormatNumber;
import net.aldadex.assira.text.ResolveDialect;
import net.aldadex.assira.text.ResolveFormat;

@lombok.experimental.UtilityClass
@lombok.extern.slf4j.Slf4j
public final class RuntimeUtils {

    public static long getMemoryUse() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();

    }

    @SuppressFBWarnings("DM_GC")
    public static long performGC() {
        long prev = getMemoryUse();
        Runtime.getRuntime().gc();
        // The result can be negative if other threads allocate between the two readings.
        return prev - getMemoryUse();
    }

    @SuppressFBWarnings("DM_GC")
    public static long forceGC() {

        long prev = Runtime.getRuntime().totalMemory();
        // The free byte count is used as a count of longs, so each array asks for eight times that
        // many bytes, with the element count capped at Integer.MAX_VALUE.
        int block = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());
        
        try {
            List<long[]> memhog = new LinkedList<>();
            while (true) {
                // Allocation repeats until the heap is exhausted; the list keeps every array
                // reachable until control leaves the try block, where memhog goes out of scope.
                memhog.add(new long[block]);
            }
        } catch (OutOfMemoryError e) {

            long alloc = Runtime.getRuntime().totalMemory() - prev;
            log.debug("Forced OutOfMemoryError by allocation {} bytes", FormatNumber.group(alloc));

            Runtime.getRuntime().gc();

            // Subtracts current usage from the earlier total heap size, not from the earlier
            // usage.
            return prev - getMemoryUse();
        }
    }

    public static <T> T doPrivileged(PrivilegedAction<T> action) {
        return AccessController.doPrivileged(action);
    }

    public static void doPrivileged(Runnable action) {
        // Adapts the Runnable to a PrivilegedAction that returns null.
        doPrivileged(() -> {
            action.run();
            return null;
        });
    }

    public static Optional<String> getProperty(String name) {
        try {
            return Optional.ofNullable(doPrivileged(() -> System.getProperty(name)));
        } catch (AccessControlException e) {
            return Optional.empty();
        }
    }

    public static String getProperty(String name, String other) {
        try {
            return ValueUtils.or(doPrivileged(() -> System.getProperty(name)), other);
        } catch (AccessControlException e) {
            return other;
        }
    }

    /**
     * java.specification.version like 1.8 or 11
     *
     * @return major version number
     */
    public static int getJavaVersion() {
        // Examples: "1.8" gives 10*1.8-10 = 8 and "11" gives 11; when the property is absent the
        // "0" default gives -10.
        double version = Double.parseDouble(RuntimeUtils.getProperty("java.specification.version", "0"));

        if (version < 2.0) {
            return (int) Math.round(10.0 * version - 10.0);
        }

        return (int) Math.round(version);
    }


    public static String expand(String value) throws  ResolveException {
        // Placeholders are resolved in the SHELL dialect against System.getenv(); a value that
        // cannot be resolved surfaces as ResolveException.
        return ResolveFormat.compile(ResolveDialect.SHELL, value).format(System.getenv());
    }

}
