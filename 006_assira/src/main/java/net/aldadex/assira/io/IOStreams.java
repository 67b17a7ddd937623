package net.aldadex.assira.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;
import java.util.function.Consumer;

import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * (+1) Kolejna agregacja funkcjonalnosci
 */
public final class IOStreams {

    /**
     * <p>NULL Stream.</p>
     *
     * Stream, ktory ignoruje wszystko, co do niego wpadnie. W przeciwienstwie do
     * {@link java.io.OutputStream#nullOutputStream() OutputStream.nullOutputStream},
     * ktore blokuje {@link java.io.OutputStream#close() close()}
     */
    public static final OutputStream NULL  = new NULLStream();

    /**
     * <p>Empty Stream.</p>
     *
     * Stream, ktory zawsze zwraca {@literal -1} lub {@literal 0} gdy operacja wymaga
     * odczytania wartosci.
     */
    public static final InputStream EMPTY = new EmptyStream();

    private static final int COPY_BUFFER = 4096;
    private static final int READER_BUFFER = 512;
    private static final int WRITER_BUFFER = 512;
    private static final Logger LOGGER = LoggerUtils.getLogger();

    private IOStreams() {
    }

    /**
     * Read stream as byte data.
     *
     * @param input input stream
     * @return stream data
     * @throws IOException signal any I/O error.
     */
    public static byte[] read(InputStream input) throws IOException {
        var bos = new ByteArrayOutputStream(input.available());
        copy(input, bos, (Consumer<Long>) null);
        return bos.toByteArray();
    }

    /**
     * Copy stream.
     *
     * @param input IN stream
     * @param output OUT stream
     * @return size of data
     * @throws IOException signal any I/O error.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, (Consumer<Long>) null);
    }

    /**
     * Copy data.
     *
     * @param input input stream
     * @param output output stream
     * @param size size of data
     * @return data
     * @throws IOException signal any I/O error.
     */
    public static long copy(InputStream input, OutputStream output,
            long size) throws IOException {
        return copy(input, output, size, (Consumer<Long>) null);
    }

    /**
     * Copy stream.
     *
     * @param input IN stream
     * @param output OUT stream
     * @param callback callback event
     * @return size of data
     * @throws IOException signal any I/O error.
     */
    public static long copy(InputStream input, OutputStream output,
            Consumer<Long> callback) throws IOException {
        byte[] buffer = new byte[COPY_BUFFER];
        int n;
        long s = 0;
        // Stops on the first read that returns zero or less, so a stream that returns 0 without
        // being at its end also ends the copy early; the return value counts only bytes written.
        while ((n = input.read(buffer)) > 0) {
            s += n;
            output.write(buffer, 0, n);
            if (null != callback) {
                // The callback receives the running total, not the chunk size; after reads of 4096
                // and 100 bytes it sees 4096, then 4196.
                callback.accept(s);
            }
        }

        return s;
    }

    /**
     * Copy stream.
     *
     * @param input IN stream
     * @param output OUT stream
     * @param size data size
     * @param callback callback event
     * @return size of data
     * @throws IOException signal any I/O error.
     */
    public static long copy(InputStream input, OutputStream output,
            final long size, Consumer<Long> callback) throws IOException {

        byte[] buffer = new byte[COPY_BUFFER];
        int n;
        long remaining = size;

        do {
            // Each read asks for at most the bytes still wanted, so no byte past size is consumed;
            // with size 5000 the reads ask for 4096, then 904.
            n = buffer.length < remaining ? buffer.length : (int) remaining;
            n = input.read(buffer, 0, n);
            if (n < 0) {
                break;
            }

            output.write(buffer, 0, n);
            if (null != callback) {
                // Unlike the unsized copy, this callback gets the chunk length of each read, not
                // the running total.
                callback.accept((long) n);
            }

            remaining -= n;
        } while (remaining != 0);

        // Returns the bytes actually copied, which is less than size when the input ends first.
        return size - remaining;
    }

    /**
     * Compare two streams
     *
     * @param stream1 first stream
     * @param stream2 second stream
     * @return TRUE if stream are equivalent
     * @throws IOException IO error
     */
    public static boolean equivalent(InputStream stream1, InputStream stream2) throws IOException {
        return equivalent(stream1, stream2, COPY_BUFFER);
    }

    /**
     * Compare two streams, as {@link #equivalent(InputStream, InputStream)}.
     */
    public static boolean equals(InputStream stream1, InputStream stream2) throws IOException {
        return equivalent(stream1, stream2);
    }

    static boolean equivalent(InputStream stream1, InputStream stream2, int bufsize) throws IOException {
        byte[] bleft = new byte[bufsize];
        byte[] bright = new byte[bufsize];

        do {
            // readNBytes fills the whole buffer unless the stream ends, so the bytes are compared
            // however each stream splits them into reads.
            int ileft = stream1.readNBytes(bleft, 0, bufsize);
            int iright = stream2.readNBytes(bright, 0, bufsize);

            if (ileft != iright) {
                return false;
            }

            // Both reads returned zero, so both streams are finished together.
            if (ileft <= 0) {
                break;
            }

            // The whole buffers are compared, including stale bytes past the count read in this
            // round; both arrays hold the same earlier data only while every previous round
            // matched.
            if (!Arrays.equals(bleft, bright)) {
                return false;
            }
        } while (true);

        return true;
    }

    /**
     * Obserwowany strumien wejscia.
     *
     * @param is strumien wejscia
     * @param listener listener
     * @return obserwowany strumien
     */
    public static InputStream observe(InputStream is, EventListener<? super IOEvent> listener) {
        return new InputObserver(is, listener);
    }

    /**
     * Obserwowany strumien wyjscia.
     *
     * @param os strumien wyjscia
     * @param listener listener
     * @return obserwowany strumien
     */
    public static OutputStream observe(OutputStream os, EventListener<? super IOEvent> listener) {
        return new OutputObserver(os, listener);
    }

    /**
     * Agregacja strumieni wyjsciowych.
     *
     * Strumien wyjsciowy, ktory powiela wszystkie metody list strumieni.
     *
     * @param streams multiple streams
     * @return aggergated stream
     */
    public static OutputStream join(OutputStream... streams) {
        return new OutputJoiner(streams);
    }

    /**
     * Rekursywne procesowanie standardowego wyjscia.
     *
     * Wszystko, co jest wyslane do {@code System.out} jest przekazywane do
     * wskazanego strumienia wyjsciowego.
     *
     * @param <S> stream
     * @param ostream strumien wyjsciowy
     * @return strumien zwrotny
     */
    public static <S extends OutputStream> S tee(S ostream) {
        try {
            // Replaces System.out globally, wrapping the current System.out together with the
            // given stream; each call nests one more level around the previous replacement.
            System.setOut(
                    new PrintStream(
                            join(
                                    System.out,
                                    ostream
                            ),
                            false,
                            Charset.defaultCharset().name()
                    )
            );
        } catch (UnsupportedEncodingException cause) {
            // The encoding name comes from the platform default charset, so this branch only turns
            // a checked exception into an unchecked one.
            throw ExceptionUtils.rethrow(cause);
        }

        return ostream;
    }

    /**
     * Rekursywne procesowanie standardowego wyjscia.
     *
     * Wszystko, co jest wyslane do {@code System.out} jest przekazywane do
     * nowego strumienia {@link StringOutput}, ktory jest nastepnie zwracany
     *
     * @return zwrotny strumien
     */
    public static StringOutput tee() {
        return tee(new StringOutput());
    }

    /**
     * Strumien wyjscia na podstawie Writer'a.
     *
     * @param writer writer
     * @param cs charset
     * @return output stream
     */
    public static OutputStream stream(Writer writer, Charset cs) {
        return new WriterStream(writer, cs);

    }

    /**
     * Strumien wejscia na podstawie Reader'a.
     *
     * @param reader reader
     * @param cs charset
     * @return input stream
     */
    public static InputStream stream(Reader reader, Charset cs) {
        var ce = cs.newEncoder();
        var bpc = ce.maxBytesPerChar();
        // Charsets with one byte per char get the fixed-width reader stream, which can skip
        // without encoding.
        if (CompareUtils.equals(bpc, 1, 0.1)) {
            return new ReaderStreamFBP(reader, ce, 1);
        }

        switch (cs.name()) {
            // The UTF-32 family always takes four bytes per char, so skip can turn a byte count
            // into a char count.
            case "UTF-32":
            case "UTF-32BE":
            case "UTF-32LE":
            case "X-UTF-32BE-BOM":
            case "X-UTF-32LE-BOM":
                return new ReaderStreamFBP(reader, ce, 4);

            default:
                // Variable-width charsets use the base stream, whose skip encodes and discards the
                // bytes.
                return new ReaderStream(reader, ce);
        }
    }

    /**
     * Przerzucenie danych ze strumienia wejsciowego na strumien wyjsciowy w
     * watku rownorzednym
     *
     * @param input strumien wejsciowy
     * @param output strumien wyjsciowy
     * @return uruchomiony watek
     */
    public static Thread pipe(InputStream input, OutputStream output) {
        return pipe(input, output, (Consumer<Exception>) e -> LOGGER.error("Exception ignored in #pipe", e));
    }

    /**
     * Przerzucenie danych ze strumienia wejsciowego na strumien wyjsciowy w
     * watku rownorzednym
     *
     * @param input strumien wejsciowy
     * @param output strumien wyjsciowy
     * @param handler obsluga wyjatkow
     * @return uruchomiony watek
     */
    public static Thread pipe(InputStream input, OutputStream output, Consumer<Exception> handler) {
        Thread thread = new Thread(() -> {
            try {
                copy(input, output);
            } catch (Exception cause) {
                handler.accept(cause);
            } finally {
                // Both streams are closed whether or not the copy failed; close errors go to the
                // same handler as copy errors.
                IOUtils.close(input, handler);
                IOUtils.close(output, handler);
            }
        });

        thread.start();

        return thread;
    }

    /**
     * Przerzucenie danych ze strumienia wejsciowego na strumien wyjsciowy w
     * watku rownorzednym
     *
     * @param input strumien wejsciowy
     * @param output strumien wyjsciowy
     * @param listener listener
     * @return uruchomiony watek
     */
    public static Thread pipe(InputStream input, OutputStream output, EventListener<? super IOEvent> listener) {
        if (null == listener) {
            return pipe(input, output);
        }

        Thread thread = new Thread(() -> {
            try {
                // The listener gets the running total after each chunk, because this is the
                // unsized copy.
                copy(input, output, p -> listener.handleEvent(IOEvent.move(input, p)));
                listener.handleEvent(IOEvent.flush(output));
            } catch (IOException cause) {
                listener.handleEvent(IOEvent.failure(cause));
            } finally {
                // Close failures go to the listener as failure events; the close events below are
                // still sent even then.
                IOUtils.close(input, listener);
                IOUtils.close(output, listener);

                listener.handleEvent(IOEvent.close(input));
                listener.handleEvent(IOEvent.close(output));
            }
        });

        thread.start();

        return thread;
    }

    /**
     * Skip stream.
     *
     * @param istream input stream
     * @param begin skip data
     * @param end end skipping data
     * @return sub-stream
     * @throws IOException IO error
     */
    public static InputStream substream(InputStream istream, long begin, long end) throws IOException {

        // The full range returns the stream itself, so nothing is skipped or wrapped.
        if (0 == begin && end == Long.MAX_VALUE) {
            return istream;
        }

        // The false flag keeps the wrapper from closing the underlying stream; limit passes true
        // instead.
        return new SubInput(istream, begin, end, false);
    }

    /**
     * Get sub-stream.
     *
     * @param istream input stream
     * @param begin start data pos
     * @param end end data pos
     * @return sub-stream
     * @throws IOException IO error
     */
    public static InputStream limit(InputStream istream, long begin, long end) throws IOException {

        if (0 == begin && end == Long.MAX_VALUE) {
            return istream;
        }

        return new SubInput(istream, begin, end, true);
    }

    /**
     * skip n bytes from stream
     *
     * @param istream stream to skip
     * @param n to skip
     * @throws IOException IO error
     */
    public static void skip(InputStream istream, long n) throws IOException {
        var skipped = istream.skip(n);
        // Skip is repeated until n bytes are passed; a zero skip is checked with one read, so
        // only the end of the stream is treated as an error.
        while (skipped < n) {
            var s = istream.skip(n - skipped);
            if (s <= 0) {
                if (istream.read() < 0) {
                    break;
                }
                s = 1;
            }
            skipped += s;
        }
        if (skipped != n) {
            throw new IOException("Skipped only " + skipped + " bytes instead of " + n);
        }
    }

    private interface IOHandler {

        /**
         * Perform operation to single stream
         *
         * @param os output stream
         */
        void run(OutputStream os) throws IOException;
    }

    /**
     * Exposes bytes from begin up to end of the wrapped stream; pos counts bytes consumed since
     * begin, and max is end minus begin.
     */
    private static final class SubInput extends FilterInputStream {

        private final boolean close;
        private final long max;
        private long pos;
        private long mark;

        public SubInput(InputStream in, long begin, long end, boolean close) throws IOException {
            super(in);

            // Skipping happens once in the constructor, so bytes before begin are consumed at
            // construction and an IOException is thrown here when they cannot be skipped.
            IOStreams.skip(in, begin);
            this.max = end - begin;
            this.close = close;
        }

        @Override
        public void reset() throws IOException {
            super.reset();
            // The position is restored along with the underlying stream so the limit stays in step
            // with the data.
            pos = mark;
        }

        @Override
        public void mark(int readlimit) {
            super.mark(readlimit);
            mark = pos;
        }

        @Override
        public void close() throws IOException {
            if (close) {
                super.close();
            }

        }

        @Override
        public int available() throws IOException {
            // The int cast of max minus pos can overflow for very large ranges; the outer max
            // keeps the result at zero or above.
            return Math.max(0, Math.min((int) (max - pos), super.available()));
        }

        @Override
        @SuppressWarnings("PMD.AvoidReassigningParameters")
        public long skip(long n) throws IOException {
            if (pos >= max) {
                return 0;
            }

            long r = super.skip(Math.min(n, max - pos));
            pos += r;
            return r;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {

            if (pos >= max) {
                return -1;
            }

            // The request is cut to the bytes left in the range, so reads never go past end.
            int br = super.read(b, off, (int) Math.min(len, max - pos));
            if (-1 != br) {
                pos += br;
            }

            return br;
        }

        @Override
        public int read() throws IOException {
            if (pos >= max) {
                return -1;
            }

            int cr = super.read();
            // The position advances even when the underlying stream returns -1.
            pos += 1;
            return cr;
        }
    }

    private static final class InputObserver extends FilterInputStream {

        private final EventListener<? super IOEvent> listener;

        public InputObserver(InputStream in, EventListener<? super IOEvent> listener) {
            super(in);
            this.listener = listener;
        }

        @Override
        public void reset() throws IOException {
            try {
                super.reset();
                // Each event is sent only after the delegated call succeeds; on failure the
                // listener sees a failure event instead.
                listener.handleEvent(IOEvent.reset(in));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
                listener.handleEvent(IOEvent.close(in));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public long skip(long n) throws IOException {
            try {
                long ret = super.skip(n);
                listener.handleEvent(IOEvent.skip(in, ret));
                return ret;
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                int ret = super.read(b, off, len);
                if (-1 == ret) {
                    listener.handleEvent(IOEvent.read(in, -1));
                } else {
                    listener.handleEvent(IOEvent.read(in, b, off, ret));
                }
                return ret;
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public int read(byte[] b) throws IOException {
            try {
                // bezposrednio do strumienia, aby zdarzenie nie zostalo zgloszone dwukrotnie
                int ret = in.read(b);
                if (-1 == ret) {
                    listener.handleEvent(IOEvent.read(in, -1));
                } else {
                    listener.handleEvent(IOEvent.read(in, b, 0, ret));
                }
                return ret;
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public int read() throws IOException {
            try {
                int ret = super.read();
                listener.handleEvent(IOEvent.read(in, ret));
                return ret;
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        /**
         * Declared to return IOException so callers can write throw rethrow(...); the method
         * itself always throws.
         */
        private IOException rethrow(IOException cause) throws RuntimeException {
            listener.handleEvent(IOEvent.failure(cause));
            throw ExceptionUtils.rethrow(cause);
        }
    }

    private static final class OutputObserver extends FilterOutputStream {

        private final EventListener<? super IOEvent> listener;

        public OutputObserver(OutputStream out, EventListener<? super IOEvent> listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
                listener.handleEvent(IOEvent.close(out));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                super.flush();
                listener.handleEvent(IOEvent.flush(out));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                // Writes go straight to out rather than through FilterOutputStream, which would
                // write byte by byte and send events through write(int).
                out.write(b, off, len);
                listener.handleEvent(IOEvent.write(out, b, off, len));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            try {
                out.write(b);
                listener.handleEvent(IOEvent.write(out, b));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void write(int b) throws IOException {
            try {
                out.write(b);
                listener.handleEvent(IOEvent.write(out, b));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        private IOException rethrow(IOException cause) throws RuntimeException {
            listener.handleEvent(IOEvent.failure(cause));
            throw ExceptionUtils.rethrow(cause);
        }
    }

    private static final class EmptyStream extends InputStream {

        public EmptyStream() {
        }

        /**
         * Mark and reset are reported as supported and do nothing, as the stream has no position
         * to restore.
         */
        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void reset() throws IOException {
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public int available() throws IOException {
            return 0;
        }

        @Override
        public long skip(long n) throws IOException {
            return 0;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return -1;
        }

        @Override
        public int read() throws IOException {
            return -1;
        }
    }

    private static final class NULLStream extends OutputStream {

        public NULLStream() {
        }

        @Override
        public void close() {
        }

        @Override
        public void write(int data) {
        }

        @Override
        public void write(byte[] data, int offset, int length) {
        }
    }

    private static class OutputJoiner extends OutputStream {

        private final OutputStream[] streams;

        public OutputJoiner(OutputStream... streams) {
            this.streams = streams;
        }

        @Override
        public void write(int data) throws IOException {
            run((OutputStream os) -> os.write(data));
        }

        @Override
        public void write(byte[] data) throws IOException {
            run((OutputStream os) -> os.write(data));
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            run((OutputStream os) -> os.write(data, offset, length));
        }

        @Override
        public void close() throws IOException {
            run((OutputStream os) -> os.close());
        }

        @Override
        public void flush() throws IOException {
            run((OutputStream os) -> os.flush());
        }

        /**
         * Every stream is tried even after one fails; all errors are gathered as suppressed
         * exceptions of one IOException thrown at the end.
         */
        private void run(IOHandler handler) throws IOException {
            IOException out = null;

            for (var stream : streams) {
                try {
                    handler.run(stream);
                } catch (IOException | RuntimeException cause) {
                    out = add(out, cause);
                } catch (Exception cause) {
                    out = add(out, cause);
                }
            }

            if (null != out) {
                throw out;
            }
        }

        private IOException add(IOException out, Exception cause) {
            if (null == out) {
                out = new IOException("Exception caused by one or more internal stream. Check suppressed exceptions.");
            }
            out.addSuppressed(cause);
            return out;
        }
    }

    private static final class WriterStream extends OutputStream {

        private final CharsetDecoder cd;
        private final Writer writer;
        private final ByteBuffer buffer;

        public WriterStream(Writer writer, Charset cs) {
            assert writer != null : "writer is NULL";
            this.cd = cs.newDecoder();
            this.writer = writer;
            this.buffer = ByteBuffer.allocate(WRITER_BUFFER);
        }

        @Override
        public void write(int b) throws IOException {
            // Bytes are buffered until the buffer is full or flushed, then decoded together so a
            // multi-byte char split across writes stays whole.
            buffer.put((byte) b);

            if (buffer.remaining() == 0) {
                flush(false);
            }
        }

        @Override
        @SuppressWarnings("PMD.AvoidReassigningParameters")
        public void write(byte[] b, int off, int len) throws IOException {

            // Input that does not fit is moved into the buffer in parts, each part decoded before
            // the next, so a char split between parts stays whole.
            while (buffer.remaining() < len) {
                int c = buffer.remaining();
                buffer.put(b, off, c);
                off += c;
                len -= c;
                flush(false);
            }

            buffer.put(b, off, len);

            if (buffer.remaining() == 0) {
                flush(false);
            }
        }

        @Override
        public void flush() throws IOException {
            flush(true);
        }

        private void flush(boolean whole) throws IOException {
            // The buffer is switched to read mode here; write(ByteBuffer, boolean, boolean) compacts
            // it again, keeping the bytes of an incomplete char, for further writes.
            buffer.flip();
            write(buffer, whole, false);
            writer.flush();
        }

        @Override
        public void close() throws IOException {
            buffer.flip();
            write(buffer, true, true);
            writer.flush();
            writer.close();
            super.close();
        }

        private void write(ByteBuffer src, boolean whole, boolean end) throws IOException {

            if (0 == src.remaining()) {
                src.clear();
                return;
            }

            // The first char buffer is sized from the decoder's estimate; overflow writes out what
            // was decoded and reuses the same buffer.
            int n = (int) (src.remaining() * cd.averageCharsPerByte());
            CharBuffer out = CharBuffer.allocate(n);

            while (true) {
                // The decoder is told the input is complete only on close, so a char split by a
                // full buffer is carried over; on a caller's flush (whole) it is malformed input.
                CoderResult cr = src.hasRemaining()
                        ? cd.decode(src, out, end)
                        : CoderResult.UNDERFLOW;
                if (whole && cr.isUnderflow() && src.hasRemaining()) {
                    cr = CoderResult.malformedForLength(src.remaining());
                }

                // Only on close is the decoder flushed, writing any final chars it still holds.
                if (end && cr.isUnderflow()) {
                    cr = cd.flush(out);
                }

                if (cr.isUnderflow()) {
                    writer.write(out.array(), 0, out.position());
                    // Compacting keeps the bytes of an incomplete char for the next write; after
                    // underflow with end of input none should remain.
                    src.compact();
                    break;
                } else if (cr.isOverflow()) {
                    writer.write(out.array(), 0, out.position());
                    out.clear();
                } else {
                    // Malformed or unmappable input throws here.
                    cr.throwException();
                }
            }
        }
    }

    private static class ReaderStream extends InputStream {

        protected final CharsetEncoder ce;
        protected final Reader reader;
        protected final CharBuffer chars;
        protected final ByteBuffer bytes;
        protected boolean eof;

        public ReaderStream(Reader reader, CharsetEncoder ce) {

            assert reader != null : "reader is NULL";
            this.ce = ce;
            this.reader = reader;
            // The char buffer is sized so that its encoded bytes fit the byte buffer on average;
            // with 512 bytes and 2 bytes per char it holds 256 chars.
            this.chars = CharBuffer.allocate((int) (READER_BUFFER / ce.averageBytesPerChar()));
            this.bytes = ByteBuffer.allocate(READER_BUFFER);
            // Both buffers start empty in read mode, so the first read fills them.
            this.chars.limit(0);
            this.bytes.limit(0);
        }

        @Override
        public int read() throws IOException {
            if (!bytes.hasRemaining()) {
                if (!readnext()) {
                    return -1;
                }
            }

            return bytes.get() & 0xFF;
        }

        @Override
        @SuppressWarnings("PMD.AvoidReassigningParameters")
        public int read(byte[] target, int off, int len) throws IOException {
            if (!bytes.hasRemaining()) {
                if (!readnext()) {
                    return -1;
                }
            }

            int out = 0;

            do {
                int c = Math.min(len - out, bytes.remaining());
                bytes.get(target, off + out, c);
                // Keeps copying until len bytes are given or the reader is used up, so one call
                // can span several refills.
                out += c;
            } while (out != len && readnext());

            return out;
        }

        @Override
        @SuppressWarnings("PMD.AvoidReassigningParameters")
        public long skip(long len) throws IOException {
            // Counts in int, so a skip request larger than int range cannot be reached in full.
            int out = 0;

            do {
                int c = (int) Math.min(len - out, bytes.remaining());
                bytes.position(bytes.position() + c);
                out += c;
            } while (out != len && readnext());

            return out;
        }

        @Override
        public int available() throws IOException {
            return bytes.remaining();
        }

        @Override
        public void close() throws IOException {
            reader.close();
            super.close();
        }

        protected boolean readnext() throws IOException {
            if (!chars.hasRemaining()) {
                // After the end flag is set no more reads go to the reader; the chars already
                // buffered are still encoded.
                if (eof || !readchars()) {
                    return false;
                }
            }

            readbytes();

            // A char the encoder left unconsumed (half of a surrogate pair) needs the next chars
            // from the reader before any bytes come out.
            while (!bytes.hasRemaining() && !eof) {
                readchars();
                readbytes();
            }

            return bytes.hasRemaining();
        }

        protected void readbytes() throws IOException {
            bytes.clear();
            // The end flag tells the encoder the input is complete once the reader reported its
            // end.
            CoderResult cr = ce.encode(chars, bytes, eof);
            bytes.flip();

            if (cr.isError()) {
                cr.throwException();
            }
        }

        protected boolean readchars() throws IOException {
            // Chars the encoder left unconsumed are kept ahead of the new ones.
            chars.compact();
            int count = reader.read(chars);
            chars.flip();

            // Only the reader's end marker is taken as end of input; a short read is not.
            if (count < 0) {
                eof = true;
            }

            return count > 0;
        }
    }

    private static class ReaderStreamFBP extends ReaderStream {

        private final int bytesize;

        public ReaderStreamFBP(Reader reader, CharsetEncoder ce, int bytesize) {
            super(reader, ce);

            this.bytesize = bytesize;
        }

        @SuppressWarnings("PMD.AvoidReassigningParameters")
        @Override
        public long skip(long len) throws IOException {
            long ret = 0;

            // Pozostale dane
            ret += skip(bytes, Math.min(len - ret, bytes.remaining()));
            if (ret == len) {
                return ret;
            }

            // Pominiecie ogolnej zaleglosci ze znakow
            long charc = Math.min((len - ret) / bytesize, chars.remaining());
            // With a fixed width every char is exactly bytesize bytes, so chars are skipped
            // without encoding; a remainder below one char is left for the byte step below.
            ret += skip(chars, charc) * bytesize;
            if (ret == len) {
                return ret;
            }

            // Czy istnieje jeszcze dane do obrobienia w reader'ze
            ret += reader.skip((len - ret) / bytesize) * bytesize;
            if (ret == len || !readnext()) {
                return ret;
            }

            // Pominac dane z bufora
            ret += skip(bytes, Math.min(len - ret, bytes.remaining()));

            return ret;
        }

        private long skip(Buffer buffer, long n) {
            // The int cast is fine because n never exceeds the buffer's remaining count.
            buffer.position(buffer.position() + (int) n);
            return n;
        }

    }
}
