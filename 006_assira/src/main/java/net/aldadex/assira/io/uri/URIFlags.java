package net.aldadex.assira.io.uri;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a resource is and allows, as reported by {@link URIHandle#flags()}.
 */
public enum URIFlags {
    EXISTS,
    FILE,
    DIR,
    READABLE,
    WRITABLE,
    EXECUTE,
    /** The size is known. */
    SIZE,
    /** Reads may start past the beginning. */
    SEEK,
    TEXT,
    BINARY;

    /**
     * A new set of the given flags, which the caller may add to.
     */
    public static Set<URIFlags> collect(URIFlags... flags) {
        // The EnumSet is empty when no flags are given, and repeated flags collapse. It is
        // mutable.
        Set<URIFlags> set = EnumSet.noneOf(URIFlags.class);
        set.addAll(Arrays.asList(flags));
        return set;
    }

    /**
     * Whether the handle reports this flag.
     */
    public boolean matches(URIHandle handle) throws IOException {
        // Calls flags() on every check, which may do I/O. A missing resource matches no flag.
        return handle.flags().contains(this);
    }
}
