package net.aldadex.assira.system;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.aldadex.assira.text.StringUtils;
import net.aldadex.assira.trace.TraceUtils;

/**
 * Enumeration of supported operating systems. Supports version detection.
 */
public enum HostSystem {

    /**
     * Aix operating system
     */
    AIX("aix"),

    /**
     * HP-UX operating system
     */
    HP_UX("hp-ux"),

    /**
     * Irix operating system
     */
    IRIX("irix"),

    /**
     * Mac OS operating system
     */
    MAC("mac"),

    /**
     * Mac OS X operating system
     */
    MAC_OSX("mac os x"),

    /**
     * OS/2 operating system
     */
    OS_2("os/2"),

    /**
     * Solaris operating system
     */
    SOLARIS("solaris"),

    /**
     * Sun OS operating system
     */
    SUN_OS("sunos"),

    /**
     * Any Linux based operating system
     */
    LINUX("linux"),

    /**
     * Any Unix based operating system
     */
    UNIX("aix|hp-ux|irix|linux|mac os x|solaris|sunos"),

    /**
     * Any Windows based operating system
     */
    WINDOWS("windows"),

    /**
     * Windows NT operating system
     */
    WINDOWS_NT("windows nt"),

    /**
     * Any Windows 9X based operating system
     */
    WINDOWS_9X("windows 9", "4"),

    /**
     * Windows 95 operating system
     */
    WINDOWS_95("windows 95"),

    /**
     * Windows 98 operating system
     */
    WINDOWS_98("windows 98"),

    /**
     * Windows ME operating system
     */
    WINDOWS_ME("windows me"),

    /**
     * Windows 2000 operating system
     */
    WINDOWS_2000("windows 2000"),

    /**
     * Windows XP operating system
     */
    WINDOWS_XP("windows xp"),

    /**
     * Windows Vista operating system
     */
    WINDOWS_VISTA("windows vista"),

    /**
     * Windows 7 operating system
     */
    WINDOWS_7("windows 7"),

    /**
     * Windows 8 operating system
     */
    WINDOWS_8("windows 8"),

    /**
     * Windows 10 operating system
     */
    WINDOWS_10("windows 10"),
    
    // detected from the classes on the current call stack or the "test" system property
    MAVEN(TraceUtils.getName(c -> c.startsWith("org.apache.maven.surefire.")).isPresent()),
    /**
     * Evaluated once, when the enum is initialised, so it reflects only the call stack at that
     * moment.
     */
    IDEA (TraceUtils.getName(c -> c.startsWith("com.intellij.")).isPresent()),
    /**
     * Set when the "test" property exists, whatever its value.
     */
    JUNIT(RuntimeUtils.getProperty("test").isPresent()),;

    private static final EnumSet<HostSystem> CURRENT;

    static {
        // Several constants can hold at once, for example LINUX and UNIX, or WINDOWS and
        // WINDOWS_10.
        CURRENT = EnumSet.noneOf(HostSystem.class);
        for (HostSystem host : HostSystem.values()) {
            if (host.detected()) {
                CURRENT.add(host);
            }
        }
    }

    /**
     * Holder class. Enum constructors cannot read the enum's own non-constant static fields, but
     * they can read these. They are initialised on first use.
     */
    private static final class Li {

        /**
         * Lowercased with Locale.ROOT so the prefix tests do not depend on the default locale. A
         * missing property gives "", which matches no name.
         */
        public static final String OS_NAME = RuntimeUtils.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        public static final String OS_VERSION = RuntimeUtils.getProperty("os.version", "").toLowerCase(Locale.ROOT);
    }

    private final boolean detected;

    HostSystem(String name) {
        // Prefix match on os.name. "windows" matches every Windows name, and "mac" also matches
        // "mac os x".
        detected = StringUtils.split(name, "|").matchAny(Li.OS_NAME::startsWith);
    }

    HostSystem(String name, String version) {
        // For example, os.name "windows 98" with os.version "4.10" detects WINDOWS_9X.
        detected = StringUtils.split(name, "|").matchAny(Li.OS_NAME::startsWith) && Li.OS_VERSION.startsWith(version);
    }

    HostSystem(boolean detected) {
        this.detected = detected;
    }

    public boolean detected() {
        return detected;
    }

    public static Set<HostSystem> current() {
        // Returns a copy, so callers cannot change the shared set.
        return EnumSet.copyOf(CURRENT);
    }

}
