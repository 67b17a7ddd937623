/*
 * Static helpers over java.io byte streams: bulk copying and comparison, wrappers that report each
 * operation to an EventListener as IOEvents, a fan-out stream, charset bridges that turn a Writer
 * into an OutputStream and a Reader into an InputStream, background pipe threads, and byte windows
 * over an input stream. The nested stream classes are private and reached only through the factory
 * methods here. The charset bridges and the window keep mutable buffers and positions without
 * synchronization, so each instance belongs to one caller at a time. Outside the pipe threads,
 * errors from wrapped streams reach the caller.
 */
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

public final class IOStreams {

    /**
     * Shared singletons with no state: NULL discards everything written and EMPTY reports end of
     * stream at once, so both can be closed and reused freely.
     */
    public static final OutputStream NULL = new NULLStream();
    public static final InputStream EMPTY = new EmptyStream();

    /**
     * Chunk size for both copy loops and for each of the two buffers in equivalent; READER_BUFFER
     * and WRITER_BUFFER are the byte capacities of the charset bridges' buffers.
     */
    private static final int COPY_BUFFER = 4 * 1024;
    private static final int READER_BUFFER = 512;
    private static final int WRITER_BUFFER = 512;
    private static final Logger LOGGER = LoggerUtils.getLogger();

    private IOStreams() {
    }

    /**
     * Drains the stream into memory; available() only sizes the initial array, so a stream
     * reporting 0 is still read fully while the array grows. The input is left open.
     */
    public static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.available());
        copy(input, bos, (Consumer<Long>) null);
        return bos.toByteArray();
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, null);
    }

    public static long copy(InputStream input, OutputStream output, long size) throws IOException {
        return copy(input, output, size, null);
    }

    /**
     * A read returning 0 ends the copy just as -1 does. The callback receives the running total
     * after each chunk, so 10000 bytes give 4096, 8192, 10000. Neither stream is closed or
     * flushed.
     */
    public static long copy(InputStream input, OutputStream output, Consumer<Long> callback) throws IOException {
        final byte[] buffer = new byte[COPY_BUFFER];
        long s = 0L;
        int n;
        while ((n = input.read(buffer)) > 0) {
            s += n;
            output.write(buffer, 0, n);
            if (null != callback) {
                callback.accept(s);
            }
        }

        return s;
    }

    /**
     * Asks each read for no more than is still owed, so nothing past size is consumed from input.
     * Unlike the other callback overload, the callback gets each chunk's length, not a running
     * total: size 10000 gives 4096, 4096, 1808. Early end of input returns the count actually
     * copied; size 0 makes one zero-length read and returns 0.
     */
    public static long copy(final InputStream input, OutputStream output, final long size, Consumer<Long> callback) throws IOException {
        final byte[] buffer = new byte[COPY_BUFFER];

        long remaining = size;

        do {
            int n = buffer.length < remaining ? buffer.length : (int) remaining;
            n = input.read(buffer, 0, n);
            if (n < 0) {
                return size - remaining;
            }

            output.write(buffer, 0, n);

            if (null != callback) {
                callback.accept((long) n);
            }

            remaining -= n;
        } while (remaining != 0);

        return size;
    }

    public static boolean equivalent(InputStream stream1, InputStream stream2) throws IOException {
        return equivalent(stream1, stream2, COPY_BUFFER);
    }

    /**
     * Consumes both streams in bufsize blocks, returning false at the first differing block
     * without reading further, and true only when both end after the same number of equal bytes.
     * Neither stream is closed.
     */
    static boolean equivalent(InputStream stream1, InputStream stream2, final int bufsize) throws IOException {
        final byte[] bleft = new byte[bufsize];
        final byte[] bright = new byte[bufsize];

        while (true) {
            int ileft = fill(stream1, bleft);

            int iright = fill(stream2, bright);

            // Each side is read until its buffer is full or its stream ends, so the counts differ
            // only when the contents do, whatever chunk sizes the streams deliver.
            if (ileft != iright) {
                return false;
            }

            // fill never returns a negative count, so equal counts of 0 mean both streams ended
            // together.
            if (ileft <= 0) {
                return true;
            }

            // Whole buffers are compared even when the last block is short: bytes past the count
            // are leftovers of the previous round, which already matched, or zeros in the first
            // round, so they cannot cause a false mismatch.
            if (!Arrays.equals(bleft, bright)) {
                return false;
            }
        }
    }

    /**
     * Returns the bytes gathered; a result below buffer.length means the stream had no more to
     * give, and 0 means it was already at its end.
     */
    private static int fill(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = stream.read(buffer, total, buffer.length - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Each call on the returned wrapper reports an IOEvent after the wrapped call succeeds, or a
     * failure event before the exception propagates.
     */
    public static InputStream observe(InputStream is, EventListener<? super IOEvent> listener) {
        return new InputObserver(is, listener);
    }

    public static OutputStream observe(OutputStream os, EventListener<? super IOEvent> listener) {
        return new OutputObserver(os, listener);
    }

    /**
     * Writes, flushes and closes reach every given stream in argument order; the varargs array is
     * held as given.
     */
    public static OutputStream join(OutputStream... streams) {
        return new OutputJoiner(streams);
    }

    /**
     * Replaces System.out with a PrintStream, default charset and no autoflush, writing to both
     * the current System.out and ostream, which is returned for the caller to keep. Each call
     * wraps whatever System.out is at that moment, so repeated calls stack further copies, and
     * nothing here restores the earlier stream.
     */
    public static <S extends OutputStream> S tee(S ostream) {
        try {
            System.setOut(new PrintStream(join(System.out, ostream), false, java.nio.charset.Charset.defaultCharset().name()));
            return ostream;
        } catch (UnsupportedEncodingException ex) {
            throw ExceptionUtils.rethrow(ex);
        }

    }

    public static StringOutput tee() {
        return tee(new StringOutput());
    }

    /**
     * Bytes written to the result are decoded with cs and passed to writer; closing the result
     * also closes writer.
     */
    public static OutputStream stream(Writer writer, Charset cs) {
        return new WriterStream(writer, cs);
    }

    /**
     * Picks the Reader bridge by encoding width: charsets whose encoder maximum compares equal to
     * 1 byte per char under CompareUtils.equals with 0.1 as the tolerance argument, and the UTF-32
     * names treated as 4 bytes per char, get ReaderStreamFBP, whose skip can drop whole chars by
     * arithmetic. Every other charset uses the general ReaderStream, which must encode everything
     * it skips.
     */
    public static InputStream stream(Reader reader, Charset cs) {
        CharsetEncoder ce = cs.newEncoder();
        float bpc = ce.maxBytesPerChar();
        if (CompareUtils.equals(bpc, 1, 0.1)) {
            return new ReaderStreamFBP(reader, ce, 1);
        }

        switch (cs.name()) {
            case "UTF-32BE":
            case "UTF-32":
            case "X-UTF-32BE-BOM":
            case "X-UTF-32LE-BOM":
            case "UTF-32LE":
                return new ReaderStreamFBP(reader, ce, 4);
            default:
                return new ReaderStream(reader, ce);
        }
    }
    
    /**
     * Failures are logged through LOGGER and not passed on.
     */
    public static Thread pipe(final InputStream input, final OutputStream output) {
        return pipe(input, output, (Consumer<Exception>) e -> LOGGER.error("Exception ignored in #pipe", e));
    }

    /**
     * Starts and returns a thread that copies until input ends, then closes input and then output.
     * A copy failure goes to handler, and so do close failures through IOUtils.closeAny; nothing
     * is rethrown. Callers needing completion can join the returned thread.
     */
    public static Thread pipe(final InputStream input, final OutputStream output, final Consumer<Exception> handler) {
        Thread thread = new Thread(() -> {
            try {
                IOStreams.copy(input, output);
            } catch (Exception cause) {
                handler.accept(cause);
            } finally {
                IOUtils.closeAny(input, handler);
                IOUtils.closeAny(output, handler);
            }
        });
        thread.start();
        return thread;
    }

    /**
     * A null listener falls back to the logging pipe. Otherwise the listener gets a move event
     * with the running total after each chunk, a flush event once the copy ends normally, a
     * failure event for an IOException from the copy or from either close, and finally close
     * events for input and output, sent even when a close failed.
     */
    public static Thread pipe(final InputStream input, final OutputStream output, final EventListener<? super IOEvent> listener) {
        if (null == listener) {
            return pipe(input, output);
        }
        Thread thread = new Thread(() -> {
            try {
                IOStreams.copy(input, output, p -> listener.handleEvent(IOEvent.move(input, p)));
                listener.handleEvent(IOEvent.flush(output));
            } catch (IOException cause) {
                listener.handleEvent(IOEvent.failure(cause));
            } finally {
                IOUtils.close(input, listener.consumer(IOEvent::failure));
                IOUtils.close(output, listener.consumer(IOEvent::failure));

                listener.handleEvent(IOEvent.close(input));
                listener.handleEvent(IOEvent.close(output));
            }
        });
        thread.start();
        return thread;
    }

    /**
     * A window of the bytes from begin up to but not including end; the begin bytes are skipped
     * before this returns, and closing the window leaves istream open. The full range 0 to
     * Long.MAX_VALUE returns istream itself without any skip.
     */
    public static InputStream substream(InputStream istream, long begin, long end) throws IOException {
        if (0 == begin && end == Long.MAX_VALUE) {
            return istream;
        }
        return new SubInput(istream, begin, end, false);
    }

    /**
     * Same window as substream, except that closing it also closes istream; for the full range
     * istream itself is returned, so closing closes it directly.
     */
    public static InputStream limit(InputStream istream, long begin, long end) throws IOException {
        if (0 == begin && end == Long.MAX_VALUE) {
            return istream;
        }
        return new SubInput(istream, begin, end, true);
    }
    
    /**
     * InputStream.skip may skip fewer bytes than asked, so this repeats until n bytes are gone or
     * a skip returns 0, then throws if short. Example: n 100 with skips of 60 then 40 succeeds;
     * skips of 60 then 0 throw, reporting 60 of 100.
     */
    public static void skip(InputStream istream, long n) throws IOException {
        long skipped = istream.skip(n);
        long step;
        while (skipped < n && (step = istream.skip(n - skipped)) > 0) {
            skipped += step;
        }
        if (skipped != n) {
            throw new IOException("Skipped only " + skipped + " bytes instead of " + n);
        }
    }

    private static final class SubInput extends FilterInputStream {

        /**
         * max is end minus begin, so begin 100 and end 150 give a 50-byte window; pos counts bytes
         * read or skipped since begin, and mark saves pos so reset can rewind the count together
         * with the wrapped stream.
         */
        private final long max;
        private final boolean close;
        private long pos;
        private long mark;

        public SubInput(InputStream in, long begin, long end, boolean close) throws IOException {
            super(in);
            // Moves the wrapped stream to begin before any read, throwing if it ends first.
            IOStreams.skip(in, begin);
            this.max = (end - begin);
            this.close = close;
        }

        @Override
        public void reset() throws IOException {
            super.reset();
            // Rewinding the count in step with the wrapped stream keeps the window's remainder
            // right after reset.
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
            // Clamped both to the window's remainder and to what the wrapped stream reports, and
            // never below 0.
            return Math.max(0, Math.min((int) (max - pos), super.available()));
        }

        @Override
        public long skip(long n) throws IOException {
            if (pos >= max) {
                return 0;
            }
            long r = super.skip(Math.min(n, max - pos));
            pos += r;
            return r;
        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {
            if (pos >= max) {
                return -1;
            }
            // Requests are cut to what is left in the window, so with 10 bytes left a 4096-byte
            // read asks for at most 10.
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
            pos += 1;
            return cr;
        }
    }

    /**
     * Reports read, skip, reset and close after the wrapped call returns, carrying the bytes or
     * count it produced; mark and available pass through without events.
     */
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
                // End of stream is reported as a read of -1 with no bytes.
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
                // Calls the wrapped stream directly, because FilterInputStream.read(byte[]) would
                // dispatch to the three-argument override and report the same read twice.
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
                // The single-byte result is reported as is, 0 to 255 or -1.
                listener.handleEvent(IOEvent.read(in, ret));
                return ret;
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        /**
         * Reports the failure, then throws through ExceptionUtils.rethrow; the IOException return
         * type lets callers write throw rethrow(cause), so the compiler sees each catch end in a
         * throw.
         */
        private IOException rethrow(IOException cause) throws RuntimeException {
            listener.handleEvent(IOEvent.failure(cause));
            throw ExceptionUtils.rethrow(cause);
        }
    }

    /**
     * Reports close, flush and every write after the wrapped call succeeds, mirroring
     * InputObserver.
     */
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
                // Writes straight to out, because FilterOutputStream's array write goes byte by
                // byte through write(int), which would report an event per byte and then this one
                // too.
                out.write(b, off, len);
                listener.handleEvent(IOEvent.write(out, b, off, len));
            } catch (IOException cause) {
                throw rethrow(cause);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            try {
                // Also calls out directly, since FilterOutputStream.write(byte[]) forwards to the
                // three-argument override and would report twice.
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

    /**
     * markSupported can be true because the position never moves, so reset has nothing to restore
     * and cannot fail.
     */
    private static final class EmptyStream extends InputStream {

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void reset() {
        }

        @Override
        public void close() {
        }

        @Override
        public int available() {
            return 0;
        }

        @Override
        public long skip(long n) {
            return 0L;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            return -1;
        }

        @Override
        public int read() {
            return -1;
        }
    }

    /**
     * Every write is discarded; flush is the inherited no-op.
     */
    private static final class NULLStream extends OutputStream {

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
            run(os -> os.write(data));
        }

        @Override
        public void write(byte[] data) throws IOException {
            run(os -> os.write(data));
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            run(os -> os.write(data, offset, length));
        }

        @Override
        public void close() throws IOException {
            run(os -> os.close());
        }

        @Override
        public void flush() throws IOException {
            run(os -> os.flush());
        }

        /**
         * Applies the operation to every stream even after one fails, so one broken stream does
         * not cut off the rest; failures of any Exception type are gathered through
         * IOUtils.addSuppressed and thrown once after the loop.
         */
        private void run(IOHandler handler) throws IOException {
            IOException out = null;
            for (OutputStream stream : streams) {
                try {
                    handler.run(stream);
                } catch (Exception cause) {
                    out = IOUtils.addSuppressed(out, cause);
                }

            }
            if (null != out) {
                throw out;
            }
        }
    }

    /**
     * Collects bytes in buffer and decodes them with cd into writer; the bytes of a sequence split
     * between writes stay in buffer until the rest arrives. buffer is in write mode between calls
     * and is flipped only inside flush and close.
     */
    private static final class WriterStream extends OutputStream {

        private final CharsetDecoder cd;
        private final Writer writer;
        private final ByteBuffer buffer;

        public WriterStream(Writer writer, Charset cs) {
            assert writer != null : "writer is NULL";
            // A fresh decoder reports malformed and unmappable input, so bad bytes surface as
            // exceptions from write, flush or close.
            this.cd = cs.newDecoder();
            this.writer = writer;
            this.buffer = ByteBuffer.allocate(WRITER_BUFFER);
        }

        @Override
        public void write(int b) throws IOException {
            // A full buffer is decoded at once rather than on the next call, so put never runs out
            // of room.
            buffer.put((byte) b);
            if (buffer.remaining() == 0) {
                flush(false);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // A chunk larger than the free space flushes what is buffered first, so byte order is
            // kept, and is then decoded from the caller's array, copied only when an incomplete
            // sequence is still buffered ahead of it.
            if (buffer.remaining() < len) {
                flush(false);
                ByteBuffer src = ByteBuffer.wrap(b, off, len);
                if (buffer.position() > 0) {
                    buffer.flip();
                    src = ByteBuffer.allocate(buffer.remaining() + len).put(buffer).put(b, off, len);
                    src.flip();
                    buffer.clear();
                }
                // whole is false because a large chunk may end mid-sequence, and write then keeps
                // that tail in buffer.
                write(src, false, false);
                return;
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
            // Flips the buffer for reading; the private write compacts it again, keeping any
            // incomplete sequence, so it is ready for new bytes afterwards.
            buffer.flip();
            write(buffer, whole, false);
            // The writer is flushed on every pass, including those forced by a full buffer.
            writer.flush();
        }

        @Override
        public void close() throws IOException {
            // The remaining bytes are decoded as end of input, so an incomplete trailing sequence
            // is malformed; the writer is then flushed and closed.
            buffer.flip();
            write(buffer, true, true);
            writer.flush();
            writer.close();
            super.close();
        }

        private void write(ByteBuffer src, boolean whole, boolean end) throws IOException {
            if (0 == src.remaining()) {
                // leave the flipped buffer writable again
                src.clear();
                return;
            }

            // Room for chars comes from the decoder's average, e.g. 512 bytes at 1.0 chars per
            // byte give 512 chars; when out fills, decode returns overflow and the loop writes and
            // reuses it.
            int n = (int) (src.remaining() * cd.averageCharsPerByte());
            final CharBuffer out = CharBuffer.allocate(n);

            while (true) {
                // A drained source counts as underflow so the whole and end checks below still
                // run.
                CoderResult cr = src.hasRemaining() ? cd.decode(src, out, end) : CoderResult.UNDERFLOW;
                // A caller's flush (whole) takes the input as complete, so an incomplete sequence
                // is malformed there; one split by a full buffer stays buffered.
                if (whole && cr.isUnderflow() && src.hasRemaining()) {
                    cr = CoderResult.malformedForLength(src.remaining());
                }

                // At end of input the decoder is flushed once decoding underflows; the flush may
                // add chars or overflow and loop back.
                if (end && cr.isUnderflow()) {
                    cr = cd.flush(out);
                }

                if (cr.isUnderflow()) {
                    writer.write(out.array(), 0, out.position());
                    // An incomplete sequence at the end stays buffered until more bytes arrive.
                    if (src == buffer) {
                        src.compact();
                    } else {
                        // A wrapped or combined source is not buffer, so its leftover is copied
                        // into buffer, which is empty at this point.
                        buffer.put(src);
                    }
                    return;
                }

                if (cr.isOverflow()) {
                    writer.write(out.array(), 0, out.position());
                    out.clear();
                    continue;
                }

                // Malformed or unmappable input, including the forced malformed result, throws
                // here.
                cr.throwException();
            }

        }

    }

    /**
     * With a fixed number of bytes per char, n chars always stand for n times bytesize bytes, so
     * skip can discard chars without encoding them.
     */
    private static class ReaderStreamFBP extends ReaderStream {

        private final int bytesize;

        public ReaderStreamFBP(Reader reader, CharsetEncoder ce, int bytesize) {
            super(reader, ce);
            this.bytesize = bytesize;
        }

        /**
         * Skips encoded bytes still buffered, then whole chars read but not encoded, then whole
         * chars straight from the reader, then part of the next encoded chunk. Example with
         * bytesize 4, len 11, 2 bytes and 1 char buffered: 2 bytes, 1 char for 6, reader.skip(1)
         * for 10, then 1 byte of the new chunk for 11.
         */
        @Override
        public long skip(long len) throws IOException {
            long ret = 0;
            ret += skip(bytes, Math.min(len - ret, bytes.remaining()));
            if (ret == len) {
                return ret;
            }

            long charc = Math.min((len - ret) / bytesize, chars.remaining());
            ret += skip(chars, charc) * bytesize;
            if (ret == len) {
                return ret;
            }

            ret += reader.skip((len - ret) / bytesize) * bytesize;
            // Reached only with bytes drained, as readnext refills bytes from scratch; at end of
            // input it returns false and the short count stands.
            if (ret == len || !readnext()) {
                return ret;
            }

            ret += skip(bytes, Math.min(len - ret, bytes.remaining()));
            return ret;
        }

        /**
         * Typed as Buffer so one helper moves both the char and the byte buffer; callers keep n
         * within remaining, since a position past the limit throws.
         */
        private long skip(Buffer buffer, long n) {
            buffer.position(buffer.position() + (int) n);
            return n;
        }
    }

    /**
     * Pulls chars from reader into chars and encodes them with ce into bytes, one chunk at a time
     * as bytes are consumed. Both buffers stay in read mode between calls, and eof records that
     * reader returned -1.
     */
    private static class ReaderStream extends InputStream {

        protected final CharBuffer chars;
        protected final ByteBuffer bytes;
        protected final CharsetEncoder ce;
        protected final Reader reader;
        protected boolean eof;

        public ReaderStream(Reader reader, CharsetEncoder ce) {
            assert reader != null : "reader is NULL";
            this.ce = ce;
            this.reader = reader;
            // Capacity in chars follows the encoder's average, e.g. 256 chars for an average of 2
            // bytes per char.
            this.chars = CharBuffer.allocate((int) (READER_BUFFER / ce.averageBytesPerChar()));
            this.bytes = ByteBuffer.allocate(READER_BUFFER);
            // Limit 0 makes both buffers start empty in read mode, so the first read triggers
            // readnext.
            this.chars.limit(0);
            this.bytes.limit(0);
        }

        @Override
        public int read() throws IOException {
            if (!bytes.hasRemaining() && !readnext()) {
                return -1;
            }

            // Masked to 0 to 255 as InputStream requires; a plain cast would turn 0xFF into -1,
            // which reads as end of stream.
            return bytes.get() & 0xFF;
        }

        @Override
        public int read(byte[] target, int off, int len) throws IOException {
            // -1 comes only when nothing is available at the start; otherwise encoding continues
            // chunk by chunk until len bytes are delivered or input ends, so one call can span
            // many reader reads.
            if (!bytes.hasRemaining() && !readnext()) {
                return -1;
            }

            int out = 0;
            do {
                int c = Math.min(len - out, bytes.remaining());
                bytes.get(target, off + out, c);
                out += c;
            } while (out != len && readnext());

            return out;
        }

        @Override
        public long skip(long len) throws IOException {
            // Same draining loop as read, without copying; it returns what it skipped, short when
            // input ends.
            int out = 0;
            do {
                int c = (int) Math.min(len - out, bytes.remaining());
                bytes.position(bytes.position() + c);
                out += c;
            } while (out != len && readnext());

            return out;
        }

        @Override
        public int available() {
            // Counts only bytes already encoded, not chars pending in chars or in the reader.
            return bytes.remaining();
        }

        @Override
        public void close() throws IOException {
            reader.close();
            super.close();
        }

        /**
         * Reads more chars only when none are pending, then encodes a chunk; returns false when no
         * chars remain and the reader has ended or its read gave none. Callers must have drained
         * bytes first, because readbytes clears it.
         */
        protected boolean readnext() throws IOException {
            if (!chars.hasRemaining() && !(eof == false && readchars())) {
                return false;
            }

            readbytes();
            // A chunk ending inside a surrogate pair encodes nothing more until the reader
            // supplies the rest of the pair.
            while (!bytes.hasRemaining() && chars.hasRemaining()) {
                if (!eof) {
                    readchars();
                }
                readbytes();
            }
            return true;
        }

        protected void readbytes() throws IOException {
            bytes.clear();
            // Passing eof as the end-of-input flag lets the encoder hold back a trailing high
            // surrogate until its partner arrives, and treat it as malformed once the reader has
            // ended.
            final CoderResult cr = ce.encode(chars, bytes, eof);
            bytes.flip();

            // newEncoder reports malformed and unmappable input by default, so a char the charset
            // cannot encode ends the read with an exception.
            if (cr.isError()) {
                cr.throwException();
            }
        }

        protected boolean readchars() throws IOException {
            // compact keeps chars not yet encoded at the front before the reader appends more, and
            // the flip returns chars to read mode.
            chars.compact();
            final int count = reader.read(chars);
            chars.flip();

            // Only -1 at the end marks eof, and readnext then stops reading from the reader.
            if (count < 0) {
                eof = true;
            }
            return count > 0;
        }
    }

    /**
     * Lets OutputJoiner's lambdas throw IOException, which the java.util.function types do not
     * allow.
     */
    private interface IOHandler {

        void run(OutputStream stream) throws IOException;
    }

}
