package net.aldadex.assira.generic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;

import net.aldadex.assira.functional.Functions.Function0;

/**
 * Serialization proxies, for the writeReplace methods of classes that are rebuilt rather than
 * serialized field by field, and a deep copy through serialization.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    /**
     * A proxy that is replaced by the result of the factory when it is read back.
     */
    public static Object proxy(Function0<?> factory) {
        // The factory is written with the proxy, so it must itself be serializable.
        return new FactoryProxy(factory);
    }

    /**
     * A proxy that is replaced, when it is read back, by a new instance of the class of self, made
     * by its constructor that takes the given arguments.
     */
    public static Object proxy(Object self, Object... args) {
        // Only the class of self and the arguments are written, not the fields of self. Each
        // argument must be serializable.
        return new ConstructorProxy(self.getClass(), args);
    }

    /**
     * Copies the value by writing and reading it back.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the output flushes all its bytes into the array before they are read back.
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(value);
        }
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) input.readObject();
        } catch (ClassNotFoundException cause) {
            // A missing class turns into an IOException, so callers deal with one exception type.
            throw new InvalidObjectException(cause.toString());
        }
    }

    private static final class FactoryProxy implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Function0<?> factory;

        private FactoryProxy(Function0<?> factory) {
            this.factory = factory;
        }

        /**
         * The result replaces the proxy in the object graph being read.
         */
        private Object readResolve() {
            return factory.get();
        }
    }

    private static final class ConstructorProxy implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Class<?> type;
        private final Object[] args;

        private ConstructorProxy(Class<?> type, Object[] args) {
            this.type = type;
            this.args = args;
        }

        private Object readResolve() throws InvalidObjectException {
            // The first declared constructor that accepts the arguments is used. When several
            // accept them, the choice follows the order of getDeclaredConstructors, which the JDK
            // leaves unspecified.
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (accepts(constructor.getParameterTypes())) {
                    try {
                        // Lets private and package-private constructors be used too.
                        constructor.setAccessible(true);
                        return constructor.newInstance(args);
                    } catch (ReflectiveOperationException cause) {
                        // initCause returns a Throwable, hence the cast back.
                        throw (InvalidObjectException) new InvalidObjectException(type.getName()).initCause(cause);
                    }
                }
            }
            throw new InvalidObjectException("No constructor of " + type.getName() + " takes the arguments");
        }

        private boolean accepts(Class<?>[] params) {
            if (params.length != args.length) {
                return false;
            }
            for (int i = 0; i < params.length; i++) {
                Object arg = args[i];
                // A null argument fits any reference parameter but no primitive one. Any other
                // argument is checked against the boxed type, so an Integer fits an int.
                if (arg == null ? params[i].isPrimitive() : !box(params[i]).isInstance(arg)) {
                    return false;
                }
            }
            return true;
        }

        private static Class<?> box(Class<?> type) {
            // wrap() maps a primitive to its wrapper class, for example int to Integer.
            return type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        }
    }
}
