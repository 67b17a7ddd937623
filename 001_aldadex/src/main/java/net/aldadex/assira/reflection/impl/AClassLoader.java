package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClassLoader;

/**
 * Named loader of generated classes.
 */
public class AClassLoader extends ClassLoader implements IClassLoader {

    /**
     * Returned by name(); it is not the binary name of any class this loader defines.
     */
    private final String name;

    /**
     * Delegates to the loader of this library.
     */
    public AClassLoader(String name) {
        // Generated classes can link against this library's types because its loader is the
        // parent.
        this(name, AClassLoader.class.getClassLoader());
    }

    public AClassLoader(String name, ClassLoader parent) {
        super(parent);
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    /**
     * A name can be defined only once per loader; a second definition throws LinkageError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> IClass<T> defineIClass(String name, byte[] bytecode) {
        // The whole array is taken as one class file; bytes that are not a valid class file throw
        // ClassFormatError.
        final Class<?> type = defineClass(name, bytecode, 0, bytecode.length);
        return (IClass<T>) IClass.typeinfo(type);
    }
}
