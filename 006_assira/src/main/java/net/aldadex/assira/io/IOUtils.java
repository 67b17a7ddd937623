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
 * Narzedzia do zamykania, odswiezania i wyjatkow we/wy.
 */
public final class IOUtils {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private IOUtils() {
    }

    /**
     * Rzutuj wyjatek na wyjatek we/wy.
     *
     * @param cause wyjatek do rzutowania
     * @return wyjatek we/wy
     */
    public static IOException wrap(Throwable cause) {
        // IOExceptions pass through unchanged; anything else is wrapped with the original as its
        // cause.
        return cause instanceof IOException ? (IOException) cause : new IOException(cause);
    }

    /**
     * Rzuc wyjatek we/wy jako wyjatek wykonawczy
     *
     * @param cause wyjatek we/wy
     * @return wyjatek czasu wykonania
     */
    public static RuntimeException rethrow(Throwable cause) {
        // ExceptionUtils.rethrow is expected to throw; the return type lets callers write throw
        // rethrow(cause).
        return ExceptionUtils.rethrow(wrap(cause));
    }

    /**
     * Bezpieczne zamkniecie obiektu
     *
     * @param object obiekt do zamkniecia
     * @return TRUE if done otherwise FALSE
     * @throws IOException throws if close failed
     */
    public static boolean close(Closeable object) throws IOException {
        if (null != object) {
            object.close();
            return true;
        }

        return false;
    }

    /**
     * Bezpieczne zamkniecie obiektu
     *
     * @param object obiekt do zamkniecia
     * @param listener listener
     * @return TRUE if done otherwise FALSE
     */
    public static boolean close(Closeable object, EventListener<? super IOEvent.Failure> listener) {
        try {
            // A null object gives false without calling the listener.
            return IOUtils.close(object);
        } catch (IOException cause) {
            if (null != listener) {
                listener.handleEvent(IOEvent.failure(cause));
            } else {
                // With no listener the failure is only logged and false is returned.
                LOGGER.warn("Exception ignored on #close", cause);
            }

            return false;
        }
    }

    /**
     * Bezpieczne zamkniecie obiektu
     *
     * @param object obiekt do zamkniecia
     * @return TRUE if done otherwise FALSE
     * @throws Exception throws if close failed
     */
    public static boolean close(Object object) throws Exception {
        // Closeable is checked first; any other AutoCloseable is closed through the wider
        // interface, and other objects including null give false.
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
     * Bezpieczne zamkniecie obiektu
     *
     * @param object obiekt do zamkniecia
     * @param handler exception handler
     * @return TRUE if done otherwise FALSE
     */
    public static boolean close(Object object, Consumer<Exception> handler) {
        try {
            // Close failures go to the handler, or are logged when it is null; this method never
            // throws.
            return IOUtils.close(object);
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
     * Closes any object, as {@link #close(Object)} does.
     */
    public static boolean closeAny(Object object) throws Exception {
        return close(object);
    }

    /**
     * Closes any object, as {@link #close(Object, Consumer)} does.
     */
    public static boolean closeAny(Object object, Consumer<Exception> handler) {
        return close(object, handler);
    }

    /**
     * Bezpieczne odswiezenie obiektu
     *
     * @param object obiekt do odswiezenia
     * @return TRUE if done otherwise FALSE
     * @throws IOException IO error
     */
    public static boolean flush(Flushable object) throws IOException {
        if (null != object) {
            object.flush();
            return true;
        }

        return false;
    }

    /**
     * Bezpieczne odswiezenie wyjscia
     *
     * @param object obiekt do odswiezenia
     * @param listener listener
     * @return TRUE if done otherwise FALSE
     */
    public static boolean flush(Flushable object, EventListener<? super IOEvent.Failure> listener) {
        try {
            // A null object gives false; a flush failure goes to the listener, or is logged when
            // it is null.
            return IOUtils.flush(object);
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
     * Bezpieczne odswiezenie bufra
     *
     * @param object obiekt do odswiezenia
     * @return TRUE if done otherwise FALSE
     * @throws Exception throws if flush failed
     */
    public static boolean flush(Object object) throws Exception {
        // Objects that are not Flushable, including null, are left alone and give false.
        if (object instanceof Flushable) {
            ((Flushable) object).flush();
            return true;
        }

        return false;
    }

    /**
     * Bezpieczne flush obiektu
     *
     * @param object obiekt do flush
     * @param handler exception handler
     * @return TRUE if done otherwise FALSE
     */
    public static boolean flush(Object object, Consumer<Exception> handler) {
        try {
            // This method never throws; flush failures go to the handler or the log.
            return IOUtils.flush(object);
        } catch (Exception cause) {
            if (null != handler) {
                handler.accept(cause);
            } else {
                LOGGER.warn("Exception ignored on #flush", cause);
            }

            return false;
        }
    }

    @SuppressFBWarnings({"DC_DOUBLECHECK", "IS2_INCONSISTENT_SYNC"})
    /* package */ static final class SharedHandle<T> implements IOHandle<T> {

        private final CheckedSupplier<T, IOException> open;
        private final CheckedConsumer<T, IOException> close;
        private SharedWrapper<T> ref = null;

        /* package */ SharedHandle(CheckedSupplier<T, IOException> open) {
            // With no close given, the value is cast to Closeable when closed, so a T that is not
            // Closeable fails at close time.
            this.close = t -> ((Closeable) t).close();
            this.open = open;
        }

        /* package */ SharedHandle(CheckedConsumer<T, IOException> close, CheckedSupplier<T, IOException> open) {
            this.close = close;
            this.open = open;
        }

        @Override
        public void close() {
            SharedWrapper<T> temp = ref;

            // Double-checked read: the lock is taken only while nothing has been opened yet.
            if (temp == null) {
                synchronized (this) {
                    temp = ref;
                    if (temp == null) {
                        return;
                    }
                }
            }

            // The value stays stored after closing, so later get calls return the closed value and
            // close can run again.
            if (null != ref.value) {
                close.$accept(ref.value);
            }
        }

        @Override
        public T get() throws IOException {
            SharedWrapper<T> temp = ref;

            if (temp == null) {
                synchronized (this) {
                    temp = ref;
                    if (temp == null) {
                        // Only one thread runs open, and only while ref is null; if open throws,
                        // ref stays null and the next get tries again.
                        ref = temp = new SharedWrapper<>(open.get());
                    }
                }
            }

            return temp.value;
        }

        @Override
        public boolean opened() {
            SharedWrapper<T> temp = ref;

            if (temp == null) {
                synchronized (this) {
                    temp = ref;
                    if (temp == null) {
                        return false;
                    }
                }
            }

            // Reports false both when nothing was opened and when open returned null.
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
