package net.aldadex.assira.io;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.function.Consumer;

import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.functional.checked.CheckedConsumer;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * Utility class for repeatable operations on {@link  IOException IOExceptions}.
 */
public final class IOUtils {
    private static final Logger LOGGER = LoggerUtils.getLogger();

    private IOUtils() {
    }

    /**
     * Wraps any exception as {@link IOException} which is returned if exception is an instance of IOException, otherwise
 {@code new
     * IOException(cause)} is returned.
     * @param cause exception to wrap
     * @return {@link IOException}
     */
    public static IOException wrap(Throwable cause) {
        // An IOException is passed through unchanged, so callers can test its type and catching
        // code sees the same instance; anything else, including unchecked exceptions and errors,
        // becomes the cause of a new IOException.
        return cause instanceof IOException
                ? (IOException) cause
                : new IOException(cause);
    }

    /**
     * Wraps any exception as {@link IOException} and immediately throws it.
     * @param cause exception to wrap
     * @return never returns normally, the wrapped exception is always thrown
     */
    public static RuntimeException rethrow(Throwable cause) {
        // The return type only lets callers write "throw rethrow(x)" so the compiler sees the
        // branch end; the wrapped exception is thrown inside and nothing is ever returned.
        return ExceptionUtils.rethrow(wrap(cause));
    }

    /**
     * Add another exception to {@code first} as a suppressed exception.
     * @param first {@link IOException} collecting suppressed exceptions, java's {@link IOException#addSuppressed(java.lang.Throwable) }
     * will be used to add exceptions. May be {@code null}, then a new exception is created.
     * @param current {@link Exception} to suppress
     * @return Exception {@code first} when not null, other wise {@code new IOException("There is one or more internal
IOException. Check suppressed exceptions.")}
     */
    public static IOException addSuppressed(IOException first, Throwable current) {
        // The first failure creates the carrier exception, so every real cause, the first one
        // included, appears among its suppressed exceptions rather than as the top-level
        // exception.
        if (null == first) {
            first = new IOException("There is one or more internal IOException. Check suppressed exceptions.");
        }
        first.addSuppressed(current);
        return first;
    }

    /**
     * Nice and safe method closing {@code object} if any.
     * @param object {@link Closeable} object to close.
     * @return {@code true} if {@code object} was closed, other wise {@code false}.
     * @throws IOException
     */
    public static boolean close(final Closeable object) throws IOException {
        if (null != object) {
            object.close();
            return true;
        }
        return false;
    }

    /**
     * Nice and safe method that handle event on close, {@code handler} is called when any exception was thrown.
     * @param object Closable to close.
     * @param handler Exception handler.
     * @return {@code true} when object has been closed without exception, other wise {@code false} is returned.
     */
    public static boolean close(final Closeable object, final Consumer<IOException> handler) {
        try {
            // Null objects count as not closed and call no handler, so false means either null or
            // a failed close.
            return close(object);
        } catch (IOException cause) {
            if (null != handler) {
                handler.accept(cause);
            } else {
                // With no handler the failure is only logged and never propagates to the caller.
                LOGGER.warn("Exception ignored on #close", cause);
            }
            return false;
        }
    }

    /**
     * Safe close serve array of {@link Closeable} objects. Exceptions during closing we are stored as suppressed exceptions.
     * @param objects array of closeable objects.
     * @return {code true} when any object has been closed, other wise {@code false}.
     * @throws IOException when any exception has been thrown during close operations.
     */
    public static boolean closeAll(final Closeable... objects) throws IOException {
        // Stays null until the first failure; every object is still closed after an earlier one
        // fails, and all failures are reported together at the end.
        IOException error = null;
        boolean closed = false;
        for (Closeable object : objects) {
            try {
                // The OR keeps true once any element closed; null elements are skipped and leave
                // it unchanged.
                closed |= close(object);
            } catch (IOException cause) {
                error = addSuppressed(error, cause);
            }
        }
        if (error != null) {
            // Thrown even when some objects closed, so the true return is lost whenever any close
            // fails.
            throw error;
        }
        return closed;
    }

    /**
     * Try to close an object if it is {@link Closeable} or {@link AutoCloseable}.
     * @param object object to close.
     * @return {@code true} if object has been closed, {@code false} other wise.
     * @throws Exception when an exception was thrown during closing.
     */
    public static boolean closeAny(Object object) throws Exception {
        // Closeable is tested first because it extends AutoCloseable; both branches close the same
        // way, and null or any other type returns false.
        if (object instanceof Closeable) {
            ((Closeable) object).close();
            return true;
        }
        if (object instanceof AutoCloseable) {
            ((AutoCloseable) object).close();
            return true;
        }
        return false;
    }

    /**
     * Try to safe close any object if any. Event handler is called when any exception is raised.
     * @param object object to close.
     * @param handler event handler.
     * @return see {@link #closeAny(java.lang.Object) }
     */
    public static boolean closeAny(Object object, Consumer<Exception> handler) {
        try {
            return closeAny(object);
        } catch (Exception cause) {
            if (null != handler) {
                handler.accept(cause);
            } else {
                LOGGER.warn("Exception ignored on #close", cause);
            }
            return false;
        }
    }

    /**
     * Safe flush method. When {@code true} is returned, object has been flushed, other wise nothing happened.
     * @param object Flashable object
     * @return {@code true} if object has been flushed, other wise {@code false}
     * @throws IOException
     */
    public static boolean flush(Flushable object) throws IOException {
        if (null != object) {
            object.flush();
            return true;
        }
        return false;
    }

    /**
     * Safe flush with callback. Listener is called when any exception will be thrown.
     * @param object {@link Flushable} object
     * @param listener callback handler
     * @return {code true} when object has been flushed without failure, in other case return {@code false}
     */
    public static boolean flush(Flushable object, EventListener<? super IOEvent.Failure> listener) {
        try {
            return flush(object);
        } catch (IOException cause) {
            if (null != listener) {
                listener.handleEvent(IOEvent.failure(cause));
            } else {
                LOGGER.warn("Exception ignored on #flush", cause);
            }
            return false;
        }
    }

    /**
     * Try to safe flush {@code object}
     * @see #flush(java.io.Flushable)
     */
    public static boolean flush(Object object) throws Exception {
        // Unlike flush(Flushable), null gives false here because instanceof fails, and
        // non-Flushable objects are ignored.
        if (object instanceof Flushable) {
            ((Flushable) object).flush();
            return true;
        }
        return false;
    }

     /**
     * Try to safe flush {@code object} with callback
     * @see #flush(java.io.Flushable)
     * @see #flush(java.io.Flushable, net.aldadex.assira.events.EventListener) 
     */
    public static boolean flush(Object object, Consumer<Exception> handler) {
        try {
            return flush(object);
        } catch (Exception cause) {
            if (null != handler) {
                handler.accept(cause);
            } else {
                LOGGER.warn("Exception ignored on #flush", cause);
            }
            return false;
        }
    }

    /**
     * Shared closable-like object that is initialized when {@link #get()} is used. 
     * Subsequent calls return object stored in memory.
     * @param <T>
     */
    @SuppressFBWarnings ({"DC_DOUBLECHECK", "IS2_INCONSISTENT_SYNC"})
    static final class SharedHandle<T> implements IOHandle<T> {
        // Runs at most once per handle and only from get(); if it throws, no reference is stored
        // and the next get() tries again.
        private final CheckedSupplier<T, IOException> open;
        private final CheckedConsumer<T, IOException> close;
        // The wrapper is published once and never replaced, so a non-null ref means open already
        // finished, even when it produced a null value.
        private SharedWrapper<T> ref = null;

        SharedHandle(CheckedSupplier<T, IOException> open) {
            // This constructor is for values that are Closeable; any other type fails with
            // ClassCastException when close() runs.
            this.close = (value) -> ((Closeable) value).close();
            this.open = open;
        }

        SharedHandle(CheckedConsumer<T, IOException> close, CheckedSupplier<T, IOException> open) {
            this.close = close;
            this.open = open;
        }

        @Override
        public void close() {
            SharedWrapper<T> temp;
            // The lock is taken only when ref reads null, to recheck it against a get() still in
            // progress.
            if ((temp = ref) == null) {
                synchronized (this) {
                    if ((temp = ref) == null) {
                        return;
                    }
                }
            }
            // Reads ref again instead of temp; a handle that was opened is closed on every call,
            // since ref is never cleared.
            if (null != ref.value) {
                close.$accept(ref.value);
            }
        }

        @Override
        public T get() throws IOException {
            SharedWrapper<T> temp;
            if ((temp = ref) == null) {
                synchronized (this) {
                    if ((temp = ref) == null) {
                        // temp is assigned with ref so the return below uses the same wrapper
                        // without reading the field again.
                        ref = temp = new SharedWrapper<>(open.get());
                    }
                }
            }
            return temp.value;
        }

        @Override
        public boolean opened() {
            SharedWrapper<T> temp;
            if ((temp = ref) == null) {
                synchronized (this) {
                    if ((temp = ref) == null) {
                        return false;
                    }
                }
            }
            // A handle opened to a null value reports false even though open has run and will not
            // run again.
            return null != temp.value;
        }

        private static final class SharedWrapper<T> {
            public final T value;

            public SharedWrapper(T value) {
                this.value = value;
            }

        }

    }

}
