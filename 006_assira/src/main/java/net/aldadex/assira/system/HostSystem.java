/*
 * Detects at class load which operating systems and test environments the JVM runs in. Each
 * constant computes its own flag in its constructor, mostly by matching the lowercased os.name
 * against prefixes; WINDOWS_9X also checks os.version. The static block then collects the detected
 * constants into a set, and current() hands out a copy of it. Several constants can hold at once:
 * an os.name of "mac os x" matches MAC, MAC_OSX and UNIX.
 */
package net.aldadex.assira.system;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.aldadex.assira.text.StringUtils;
import net.aldadex.assira.trace.TraceUtils;

/**
 * Operating system information.
 */
public enum HostSystem {

    AIX("aix"), HP_UX("hp-ux"), IRIX("irix"), MAC("mac"), MAC_OSX("mac os x"),
    OS_2("os/2"), SOLARIS("solaris"), SUN_OS("sunos"),
    LINUX("linux"),
    /**
     * The alternatives are split on "|" and any one prefix is enough, so an os.name starting with
     * "linux" sets UNIX as well as LINUX.
     */
    UNIX("aix|hp-ux|irix|linux|mac os x|solaris|sunos"),
    WINDOWS("windows"), WINDOWS_NT("windows nt"), WINDOWS_9X("windows 9", "4"),
    WINDOWS_95("windows 95"), WINDOWS_98("windows 98"), WINDOWS_ME("windows me"),
    WINDOWS_2000("windows 2000"), WINDOWS_XP("windows xp"), WINDOWS_VISTA("windows vista"),
    WINDOWS_7("windows 7"), WINDOWS_8("windows 8"), WINDOWS_10("windows 10"),
    MAVEN(TraceUtils.getName(c -> c.startsWith("org.apache.maven.surefire.")).isPresent()),
    JUNIT(null != RuntimeUtils.getProperty("test"));

    private static final EnumSet<HostSystem> CURRENT = EnumSet.noneOf(HostSystem.class);

    static {
        for (HostSystem host : HostSystem.values()) {
            if (host.detected()) {
                HostSystem.CURRENT.add(host);
            }
        }
    }
    
    /**
     * Kept in a nested class because enum constructors may not read the enum's own non-constant
     * static fields. The holder is initialized on its first use from a constructor instead.
     */
    private static final class SystemInfo {

        public static final String OS_NAME = RuntimeUtils.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        public static final String OS_VERSION = RuntimeUtils.getProperty("os.version", "").toLowerCase(Locale.ROOT);
    }

    private final boolean detected;

    /**
     * Simple detection system.
     *
     * @param name token to detect OS
     */
    HostSystem(String name) {
        this.detected = StringUtils.split(name, "|").matchAny(SystemInfo.OS_NAME::startsWith);
    }

    /**
     * Detection system based on OS version.
     *
     * @param name    token to detect OS
     * @param version token to detect OS version
     */
    HostSystem(String name, String version) {
        this.detected = StringUtils.split(name, "|").matchAny(SystemInfo.OS_NAME::startsWith)
                && SystemInfo.OS_VERSION.startsWith(version);
    }

    HostSystem(boolean detected) {
        this.detected = detected;
    }

    public boolean detected() {
        return detected;
    }

    /**
     * Set of all detected systems
     *
     * @return set of detected systems
     */
    public static Set<HostSystem> current() {
        // Returning a copy keeps callers from altering the shared set.
        return EnumSet.copyOf(CURRENT);
    }
}
