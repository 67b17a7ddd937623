/*
 * Keeps a process-wide registry of named IClassLoader instances in a concurrent map, pre-seeded
 * with a system loader under its own name. Loaders are created on first request by name and found
 * later by that name alone; dispose only drops the registry entry.
 */
package net.aldadex.assira.reflection.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IClassLoader;
import net.aldadex.assira.reflection.IReflectiveException;

@UtilityClass
public final class FClassLoader {

    private static final Map<String, IClassLoader> LOADERS = new ConcurrentHashMap<>();
    private static final IClassLoader SYSTEM = new AClassLoader("system");

    static {
        LOADERS.put(SYSTEM.name(), SYSTEM);
    }

    public static IClassLoader getSystem() {
        return SYSTEM;
    }

    public static IClassLoader getInstance(String name, ClassLoader parent) {
        // computeIfAbsent creates a loader once per name; on later calls with the same name the
        // parent argument is ignored.
        return LOADERS.computeIfAbsent(name, k -> new AClassLoader(name, parent));
    }

    public static IClassLoader getInstance(String name) {
        // Lookup by name alone never creates a loader; an unknown name throws.
        IClassLoader ic = LOADERS.get(name);
        if (ic == null) {
            throw new IReflectiveException("ClassLoader not found: " + name);
        }
        return ic;
    }

    public static void dispose(String name) {
        LOADERS.remove(name);
    }

}
