/*
 * Reads a system property inside AccessController.doPrivileged, so a security manager checks this
 * library's permissions rather than those of its callers.
 */
package net.aldadex.assira.generic;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Actions run with the privileges of this library.
 */
public final class PrivilegedActions {

    private PrivilegedActions() {
    }

    @SuppressWarnings("removal")
    public static String getProperty(String name) {
        return AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(name));
    }
}
