package net.aldadex.assira.reflection;

import net.aldadex.assira.reflection.impl.FClassLoader;

/**
 * Named class loader for generated classes.
 */
public interface IClassLoader {

    static IClassLoader getSystem() {
        return FClassLoader.getSystem();
    }

    /**
     * Loader registered under the given name; IReflectiveException if there is none.
     */
    static IClassLoader getInstance(String name) {
        return FClassLoader.getInstance(name);
    }

    String name();

    /**
     * Defines a class from its bytecode.
     *
     * @param name binary name, e.g. "a.b.C"
     */
    <T> IClass<T> defineIClass(String name, byte[] bytecode);
}
