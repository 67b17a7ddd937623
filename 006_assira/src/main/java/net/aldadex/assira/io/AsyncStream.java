/*
 * Wraps streams so that each stream operation is reported to a listener as an IOEvent.
 * InputListener and OutputListener delegate each call to the wrapped stream and then emit a
 * matching event; if the call fails, they emit a Failure event and rethrow. On the output side,
 * create returns an OutputDriver that turns each call into an IORequest for an EventRouter, and an
 * OutputDevice then performs the request on the OutputListener. Write failures therefore reach
 * callers as Failure events, not as exceptions. The input-side create overloads return the
 * InputListener itself, so reads run directly inside the caller's call.
 */
package net.aldadex.assira.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventReactor;
import net.aldadex.assira.events.EventRouter;
import net.aldadex.assira.events.ReflectEventListener;
import net.aldadex.assira.trace.AdvLogger;
import net.aldadex.assira.trace.LoggerUtils;

public final class AsyncStream {

    private AsyncStream() {

    }

    public static OutputStream create(OutputStream ostream, String logger) {
        return create(ostream, LoggerUtils.getLogger(logger));
    }

    /**
     * Builds an OutputListener over ostream whose handler logs only the cause of each Failure
     * event; success events are ignored.
     */
    public static OutputStream create(OutputStream ostream, AdvLogger logger) {
        return create(ostream, new OutputListener(ostream) {
            @Override
            public void handleEvent(IOEvent event) {
                if (event instanceof IOEvent.Failure) {
                    logger.error(((IOEvent.Failure) event).cause());
                }
            }
        });
    }

    /**
     * Adapts any IOEvent listener into an OutputListener over ostream by forwarding each event
     * unchanged.
     */
    public static OutputStream create(OutputStream ostream, final EventListener<? super IOEvent> listener) {
        return create(new OutputListener(ostream) {
            @Override
            public void handleEvent(IOEvent event) {
                listener.handleEvent(event);
            }
        });
    }

    public static OutputStream create(OutputListener listener) {
        // Each call creates its own router with one OutputDevice registered for IORequest, so
        // requests from the returned stream reach only this listener.
        final EventRouter router = EventReactor.newInstance("OutputStreamer", Integer.MAX_VALUE, (long) Integer.MAX_VALUE);

        router.addEventListener(IORequest.class, new OutputDevice(listener));

        // The driver never touches the underlying stream itself. Each write, flush or close
        // becomes a request handed to the router, and the OutputDevice does the real work when the
        // request is delivered.
        return new OutputDriver() {
            @Override
            public void handleEvent(IORequest event) {
                router.handleEvent(event);
            }
        };
    }


    public static InputStream create(InputStream ostream, String logger) {
        return create(ostream, LoggerUtils.getLogger(logger));
    }

    /**
     * Logs the cause of Failure events only; read, skip, mark, reset and close events are ignored.
     */
    public static InputStream create(InputStream ostream, AdvLogger logger) {
        return create(ostream, new InputListener(ostream) {
            @Override
            public void handleEvent(IOEvent event) {
                if (event instanceof IOEvent.Failure) {
                    logger.error(((IOEvent.Failure) event).cause());
                }
            }
        });
    }

    /**
     * Unlike the output variant, no router is involved: the returned InputListener reads straight
     * from the stream and calls the listener inside each read.
     */
    public static InputStream create(InputStream ostream, final EventListener<? super IOEvent> listener) {
        return new InputListener(ostream) {
            @Override
            public void handleEvent(IOEvent event) {
                listener.handleEvent(event);
            }
        };
    }
    
    /**
     * Decorates an InputStream by delegating first and reporting afterwards, so an event is
     * emitted only for calls that returned. A failing call emits a Failure event before the same
     * IOException is rethrown.
     */
    public static abstract class InputListener extends InputStream implements EventListener<IOEvent> {

        private final InputStream istream;

        public InputListener(InputStream istream) {
            this.istream = istream;
        }

        @Override
        public abstract void handleEvent(IOEvent event);

        @Override
        public int read() throws IOException {
            try {
                // At end of stream, data is -1, and that value is still reported in the Read
                // event.
                int data = this.istream.read();
                this.handleEvent(IOEvent.read(data));
                return data;
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public int read(byte[] array) throws IOException {
            try {
                // At end of stream, delta is -1 and is reported as is; otherwise the event covers
                // delta bytes starting at index 0.
                int delta = this.istream.read(array);
                this.handleEvent(IOEvent.read(array, 0, delta));
                return delta;
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public int read(byte[] array, int offset, int length) throws IOException {
            try {
                int delta = this.istream.read(array, offset, length);
                // The event carries offset and the count actually read, not the requested length.
                // For example, asking for 10 bytes at offset 4 and receiving 3 reports bytes 4 to
                // 6.
                this.handleEvent(IOEvent.read(array, offset, delta));
                return delta;
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public long skip(long n) throws IOException {
            try {
                long delta = this.istream.skip(n);
                // Reports the number of bytes actually skipped, which can be less than n.
                this.handleEvent(IOEvent.skip(delta));
                return delta;
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public int available() throws IOException {
            try {
                // Success emits no event; only a failure is reported.
                return this.istream.available();
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public void close() throws IOException {
            try {
                this.istream.close();
                // The Close event is sent only after the wrapped stream closed without error.
                this.handleEvent(IOEvent.close());
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public synchronized void mark(int readlimit) {
            // mark declares no IOException, so there is no failure path; the event follows the
            // delegate call.
            this.istream.mark(readlimit);
            this.handleEvent(IOEvent.mark(readlimit));
        }

        @Override
        public synchronized void reset() throws IOException {
            try {
                this.istream.reset();
                this.handleEvent(IOEvent.reset());
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public boolean markSupported() {
            return this.istream.markSupported();
        }
    }

    /**
     * Executes IORequest events against an InputListener. Read results are not returned to the
     * requester, so the bytes are visible only through the Read events the listener emits.
     */
    public static class InputDevice extends ReflectEventListener<IORequest> {

        private final InputListener device;

        public InputDevice(InputListener device) {
            this.device = device;
        }

        @Meta.EventHandler
        void onEvent(IORequest.ReadByte event) {
            try {
                this.device.read();
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.ReadByteArray event) {
            try {
                // A fresh buffer of event.count() bytes is allocated for each request and
                // discarded afterwards.
                final byte[] target = new byte[event.count()];
                this.device.read(target);
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.Skip event) {
            try {
                this.device.skip(event.delta());
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.Close event) {
            try {
                this.device.close();
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.Mark event) {
            this.device.mark(event.limit());
        }

        @Meta.EventHandler
        void onEvent(IORequest.Reset event) {
            try {
                this.device.reset();
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        /**
         * A Failure event routed to this device is passed to the listener unchanged.
         */
        @Meta.EventHandler
        void onEvent(IOEvent.Failure event) {
            this.device.handleEvent(event);
        }
    }


    /**
     * Decorates an OutputStream the same way InputListener does: it delegates, then emits a Write,
     * Flush or Close event, or emits Failure and rethrows.
     */
    public static abstract class OutputListener extends OutputStream implements EventListener<IOEvent> {

        private final OutputStream ostream;

        public OutputListener(OutputStream ostream) {
            this.ostream = ostream;
        }

        @Override
        public abstract void handleEvent(IOEvent event);

        @Override
        public void write(int value) throws IOException {
            try {
                this.ostream.write(value);
                // The event carries the int exactly as passed, although OutputStream writes only
                // its low-order eight bits.
                this.handleEvent(IOEvent.write(value));
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public void write(byte[] array) throws IOException {
            try {
                this.ostream.write(array);
                this.handleEvent(IOEvent.write(array));
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public void write(byte[] array, int offset, int length) throws IOException {
            try {
                this.ostream.write(array, offset, length);
                // Reports offset and length as requested, since a successful write consumes them
                // all.
                this.handleEvent(IOEvent.write(array, offset, length));
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                this.ostream.flush();
                this.handleEvent(IOEvent.flush());
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }

        @Override
        public void close() throws IOException {
            try {
                this.ostream.close();
                this.handleEvent(IOEvent.close());
            } catch (IOException cause) {
                this.handleEvent(IOEvent.failure(cause));
                throw cause;
            }
        }
    }

    /**
     * These methods leave IOException out of their signatures because they only build requests;
     * write errors surface later as Failure events.
     */
    public static abstract class OutputDriver extends OutputStream implements EventListener<IORequest> {

        @Override
        public abstract void handleEvent(IORequest event);

        @Override
        public void write(int value) {
            this.handleEvent(IORequest.write(value));
        }

        @Override
        public void write(byte[] array) {
            this.handleEvent(IORequest.write(array));
        }

        @Override
        public void write(byte[] array, int offset, int length) {
            this.handleEvent(IORequest.write(array, offset, length));
        }

        @Override
        public void flush() {
            this.handleEvent(IORequest.flush());
        }

        @Override
        public void close() {
            // Only sends a Close request; the underlying stream is closed when the OutputDevice
            // handles it.
            this.handleEvent(IORequest.close());
        }
    }

    public static class OutputDevice extends ReflectEventListener<IORequest> {

        private final OutputListener device;

        public OutputDevice(OutputListener ostream) {
            this.device = ostream;
        }

        @Meta.EventHandler
        void onEvent(IORequest.WriteByte event) {
            try {
                this.device.write(event.data());
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.WriteByteArray event) {
            try {
                this.device.write(event.data());
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.Flush event) {
            try {
                this.device.flush();
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IORequest.Close event) {
            try {
                this.device.close();
            } catch (IOException cause) {
                this.device.handleEvent(IOEvent.failure(cause));
            }
        }

        @Meta.EventHandler
        void onEvent(IOEvent.Failure event) {
            this.device.handleEvent(event);
        }
    }
}
