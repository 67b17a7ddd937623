/*
 * Picks a class loader for a calling scope and creates URL class loaders over jar locations. The
 * choice compares the thread's context loader, the scope's own loader and the system loader by
 * their parent chains. It prefers the scope's loader when it lies below the context loader. It
 * falls back to the system loader when the chosen one is an ancestor of it.
 */
package net.aldadex.assira.reflection.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.system.RuntimeUtils;
import net.aldadex.assira.trace.TraceUtils;

@UtilityClass
public final class ClassLoaderUtils {

    public static ClassLoader getDefault() {
        return getContext(ClassLoaderUtils.class);
    }

    /**
     * The caller is the class TraceUtils finds for the filter; if none is found, this utility
     * class stands in.
     */
    public static ClassLoader getCaller(Predicate<Class<?>> filter) {
        Class<?> caller = TraceUtils.getType(filter).orElse(ClassLoaderUtils.class);
        return getContext(caller);
    }

    public static ClassLoader getContext(Class<?> scope) {
        return getContext(scope.getClassLoader());
    }

    /**
     * Example: with context loader C and a caller loader P whose parent is C, P is chosen. If the
     * choice is instead an ancestor of the system loader, the system loader is used. A
     * bootstrap-loaded scope gives a null caller, which lies below nothing, so the context loader
     * wins.
     */
    private static ClassLoader getContext(ClassLoader caller) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader system = ClassLoader.getSystemClassLoader();

        ClassLoader result = isParent(context, caller) ? caller : context;
        if (isParent(result, system)) {
            result = system;
        }

        return result;
    }

    /**
     * Walks up from child, so a loader counts as its own parent. A null parent, which stands for
     * the bootstrap loader, never matches.
     */
    public static boolean isParent(ClassLoader parent, ClassLoader child) {
        if (parent == null) {
            return false;
        }

        for (ClassLoader c = child; c != null; c = c.getParent()) {
            if (c == parent) {
                return true;
            }
        }

        return false;
    }

    public static ClassLoader newLoader(ClassLoader parent, Path... jars) throws IOException {
        URL[] urls = new URL[jars.length];

        for (int i = 0; i < urls.length; i++) {
            // A missing path fails early with that path in the message, before any loader is made.
            if (!Files.exists(jars[i])) {
                throw new FileNotFoundException(jars[i].toString());
            }
            urls[i] = jars[i].toUri().toURL();
        }

        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

    public static ClassLoader newLoader(ClassLoader parent, File... jars) throws IOException {
        URL[] urls = new URL[jars.length];

        for (int i = 0; i < urls.length; i++) {
            if (!jars[i].exists()) {
                throw new FileNotFoundException(jars[i].toString());
            }
            urls[i] = jars[i].toURI().toURL();
        }

        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

    /**
     * URIs are not checked for existence, and a relative URI makes toURL throw.
     */
    public static ClassLoader newLoader(ClassLoader parent, URI... jars) throws IOException {
        URL[] urls = new URL[jars.length];

        for (int i = 0; i < urls.length; i++) {
            urls[i] = jars[i].toURL();
        }

        return RuntimeUtils.doPrivileged(() -> new URLClassLoader(urls, parent));
    }

}
