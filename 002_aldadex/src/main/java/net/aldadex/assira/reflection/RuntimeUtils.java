/*
 * Clears the static logger field of the JDK illegal-access logger through SunUtils and reports
 * whether the write succeeded.
 */
package net.aldadex.assira.reflection;

public final class RuntimeUtils {

    public static boolean disableJDK9Warning() {
        return SunUtils.putObjectVolatile(
            "jdk.internal.module.IllegalAccessLogger",
            "logger",
            null
        );
    }
}
