/*
 * Reads a fixed set of boolean feature and workaround flags from system properties once, at class
 * initialization, and exposes each through a static getter named like its key constant; defaults
 * depend on the Java version or on how java.io.File compares names.
 */
package net.aldadex.assira.system;

import java.io.File;

@lombok.experimental.UtilityClass
public final class RuntimeConfiguration {

    private static final String FEATURE_CACHE_DAEMON = "assira.feature:cache-daemon";
    public static boolean FEATURE_CACHE_DAEMON() { return FEATURE_CACHE_DAEMON_VALUE;}
    
    private static final String FIX_FLAT_STREAM = "assira.fix:java.util.stream.Stream#flatMap";
    public static boolean FIX_FLAT_STREAM() { return FIX_FLAT_STREAM_VALUE;}
    
    private static final String FIX_FILES_WALKER = "assira.fix:java.nio.file.Files.newDirectoryStream";
    public static boolean FIX_FILES_WALKER() { return FIX_FILES_WALKER_VALUE;}
    
    private static final String FEATURE_CASE_SENSITIVE_FILES = "assira.feature:case-sensitive-files";
    public static boolean FEATURE_CASE_SENSITIVE_FILES() { return FEATURE_CASE_SENSITIVE_FILES_VALUE;}
    
    private static final String FEATURE_STRICT_REFLECTIVE_RESOLVE = "assira.feature:strict-reflective-resolve";
    public static boolean FEATURE_STRICT_REFLECTIVE_RESOLVE() { return FEATURE_STRICT_REFLECTIVE_RESOLVE_VALUE;}

    /**
     * These values are static finals computed at class initialization, so changing a property
     * afterwards has no effect.
     */
    private static final boolean FEATURE_CACHE_DAEMON_VALUE = getBoolean(FEATURE_CACHE_DAEMON, false);

    private static final boolean FIX_FLAT_STREAM_VALUE = getBoolean(FIX_FLAT_STREAM, RuntimeUtils.getJavaVersion() <= 11);

    private static final boolean FIX_FILES_WALKER_VALUE = getBoolean(FIX_FILES_WALKER, RuntimeUtils.getJavaVersion() <= 7);

    /**
     * Defaults to true when java.io.File compares the names "a" and "A" as different.
     */
    private static final boolean FEATURE_CASE_SENSITIVE_FILES_VALUE = getBoolean(FEATURE_CASE_SENSITIVE_FILES, !new File("a").equals(new File("A")));

    private static final boolean FEATURE_STRICT_REFLECTIVE_RESOLVE_VALUE = getBoolean(FEATURE_STRICT_REFLECTIVE_RESOLVE, false);

    private static Boolean getBoolean(String name, boolean other) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a set property
        // such as "yes" gives false rather than the default.
        return RuntimeUtils.getProperty(name).map(Boolean::parseBoolean).orElse(other);
    }

}
