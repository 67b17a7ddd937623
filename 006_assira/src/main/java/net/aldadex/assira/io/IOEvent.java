/*
 * Describes stream operations and I/O failures as events, each kind held in a small type whose
 * fields are set once at construction. Since the constructors are protected, the static factories
 * are the public way to build them. The factories turn the int and array forms of stream calls
 * into ByteBuffer views, and an end-of-stream read is shown as a Read with empty data.
 */
package net.aldadex.assira.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import net.aldadex.assira.events.Event;
import net.aldadex.assira.events.Events;

public interface IOEvent extends Event {

    static Flush flush(OutputStream source) {
        return new Flush(source);
    }

    static Reset reset(InputStream source) {
        return new Reset(source);
    }

    // input

    static Read read(InputStream source, int data) {
        // -1 is the end-of-stream result of InputStream.read(), so it becomes a Read with no data;
        // any other value is stored as one byte, keeping its low eight bits.
        if (data == -1) {
            return new Read(source);
        } else {
            return new Read(source, new byte[]{(byte) data}, 0, 1);
        }
    }

    /**
     * The array is wrapped, not copied, so the event reflects later changes made to it.
     */
    static Read read(InputStream source, byte[] data, int offset, int length) {
        return new Read(source, data, offset, length);
    }

    static Read read(InputStream source, byte[] data) {
        return new Read(source, data, 0, data.length);
    }

    // output

    static Write write(OutputStream source, int data) {
        // Only the low eight bits of data are kept, matching OutputStream.write(int).
        return new Write(source, new byte[]{(byte) data}, 0, 1);
    }

    static Write write(OutputStream source, byte[] data, int offset, int length) {
        return new Write(source, data, offset, length);
    }

    static Write write(OutputStream source, byte[] data) {
        return new Write(source, data, 0, data.length);
    }

    static Close close(Closeable source) {
        return new Close(source);
    }

    static Skip skip(InputStream source, long count) {
        return new Skip(source, count);
    }

    static Move move(InputStream source, long position) {
        return new Move(source, position);
    }

    static Failure failure(IOException cause) {
        return new Failure(cause);
    }

    class Reset implements IOEvent {

        private final InputStream source;

        protected Reset(InputStream source) {
            this.source = source;
        }

        public InputStream source() {
            return source;
        }
    }

    class Flush implements IOEvent {

        private final OutputStream source;

        protected Flush(OutputStream source) {
            this.source = source;
        }

        public OutputStream source() {
            return source;
        }
    }

    class Read implements IOEvent {

        /**
         * Zero-length buffer shared by every end-of-stream Read.
         */
        private static final ByteBuffer NONE = ByteBuffer.wrap(new byte[0]);

        private final InputStream source;
        private final ByteBuffer data;

        protected Read(InputStream source) {
            this.source = source;
            this.data = NONE;
        }

        /**
         * The view spans offset to offset + length, and data() returns this same view, so its
         * position and limit are shared by everyone who reads it.
         */
        protected Read(InputStream source, byte[] data, int offset, int length) {
            this.source = source;
            this.data = ByteBuffer.wrap(data, offset, length);
        }

        public InputStream source() {
            return source;
        }

        public ByteBuffer data() {
            return data;
        }
    }

    class Write implements IOEvent {

        private final OutputStream source;
        private final ByteBuffer data;

        protected Write(OutputStream source, byte[] data, int offset, int length) {
            this.source = source;
            this.data = ByteBuffer.wrap(data, offset, length);
        }

        public OutputStream source() {
            return source;
        }

        public ByteBuffer data() {
            return data;
        }
    }

    class Close implements IOEvent {

        private final Closeable source;

        protected Close(Closeable source) {
            this.source = source;
        }

        public Closeable source() {
            return source;
        }
    }

    class Skip implements IOEvent {

        private final InputStream source;
        private final long count;

        protected Skip(InputStream source, long count) {
            this.source = source;
            this.count = count;
        }

        public InputStream source() {
            return source;
        }

        public long count() {
            return count;
        }
    }

    class Move implements IOEvent {

        private final InputStream source;
        private final long position;

        protected Move(InputStream source, long position) {
            this.source = source;
            this.position = position;
        }

        public InputStream source() {
            return source;
        }

        public long position() {
            return position;
        }
    }

    class Failure extends Events.Failure implements IOEvent {

        protected Failure(Throwable cause) {
            super(cause);
        }

        /**
         * Narrows the cause to IOException; failure(IOException) creates only events whose cause
         * is of that type.
         */
        @Override
        public IOException cause() {
            return (IOException) super.cause();
        }
    }

}
