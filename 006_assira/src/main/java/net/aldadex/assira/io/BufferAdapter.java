/*
 * Exposes the remaining content of a ByteBuffer or CharBuffer through stream, reader, writer and
 * SeekableByteChannel views, each a private nested class that reads or writes the caller's buffer
 * directly and moves its position. Each view keeps the buffer in a field and on close hands it to
 * IOUtils.close, then swaps in an empty sentinel so later reads find nothing left or, for the
 * channel, report closed. Overflow and read-only failures from the buffer are mostly rethrown as
 * IOException. The setlimit and setposition helpers return the old value, so a caller can narrow a
 * buffer for one transfer and restore it afterwards.
 */
package net.aldadex.assira.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.util.function.Consumer;

import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.math.MathUtils;

/**
 * adapter class used to convert {@link ByteBuffer ByteBuffer} and {@link CharBuffer CharBuffer}
 * to a more general input/output objects e.g. to {@link SeekableByteChannel SeekableByteChannel} or {@link InputStream InputStream}
 *
 */
public final class BufferAdapter {

    /**
     * Shared closed-state sentinel with capacity 0. BChannel tests identity against it, and the
     * byte views swap it in on close so reads see no bytes remaining.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.wrap(new byte[0]);

    /**
     * Static utility holder; never instantiated.
     */
    private BufferAdapter() {
        // nop
    }

    // byte methods
    
    public static SeekableByteChannel asChannel(ByteBuffer buffer) {
        // The channel works on the caller's buffer itself, so channel reads, writes and seeks move
        // that buffer's position, and truncate lowers its limit.
        return new BChannel(buffer);
    }
    
    public static ObjectInputStream asObjectInput(ByteBuffer buffer) throws IOException {
        // The ObjectInputStream constructor reads the serialization header at once, so the buffer
        // must already hold it at its position or construction fails with an IOException.
        return new ObjectInputStream(asInputStream(buffer)); 
    }
    
    public static ObjectOutputStream asObjectOutput(ByteBuffer buffer) throws IOException {
        // The ObjectOutputStream constructor writes the serialization header right away, so the
        // buffer needs room for it from its current position.
        return new ObjectOutputStream(asOutputStream(buffer)); 
    }

    public static InputStream asInputStream(ByteBuffer buffer) {
        return new BIStream(buffer);
    }

    public static OutputStream asOutputStream(ByteBuffer buffer) {
        return new BOStream(buffer);
    }
    
    public static Reader asReader(ByteBuffer buffer, Charset charset) {
        // Charset.decode consumes all remaining bytes at once and leaves the byte buffer at its
        // limit. The reader then works on the decoded copy, so later changes to the bytes are not
        // seen.
        return asReader(charset.decode(buffer));
    }

    public static Writer asWriter(ByteBuffer buffer, Charset charset) {
        // Unlike the reader, this view encodes on each write call, straight into the buffer.
        return new BWriter(buffer, charset);
    }
    
    // char methods
    
    public static Reader asReader(CharBuffer buffer) {
        return new CReader(buffer);
    }
    
    public static Writer asWriter(CharBuffer buffer) {
        return new CWriter(buffer);
    }
        
    // conversion methods
    
    public static byte[] toArray(ByteBuffer buffer) {
        // Copies position..limit with no net movement: get advances the position by n and the
        // saved value puts it back. Example: position 3 and limit 10 give a 7-byte array, with the
        // position back at 3.
        int n = buffer.remaining();  
        int p = buffer.position();  
        final byte[] array = new byte[n];
        buffer.get(array);
        buffer.position(p);
        return array;
    }
    
    /**
     * Same copy-and-restore as the byte version, for chars.
     */
    public static char[] toArray(CharBuffer buffer) {
        int n = buffer.remaining();  
        int p = buffer.position();  
        final char[] array = new char[n];
        buffer.get(array);
        buffer.position(p);
        return array;
    }

    // helper methods
    
    private static int setlimit(ByteBuffer buffer, int value) throws IOException {
        // Returns the old limit so a caller can narrow the buffer around one bulk transfer and put
        // it back afterwards. A limit that does not stick is reported as IOException.
        int prv = buffer.limit();
        if (value != buffer.limit(value).limit()) {
            throw new IOException("ByteBuffer#limit failed");
        }
        return prv;
    }
    
    private static int setposition(ByteBuffer buffer, int value) throws IOException {
        // Returns the previous position. A value that does not stick becomes an IOException
        // instead of a silent misplacement.
        int prv = buffer.position();
        if (value != buffer.position(value).position()) {
            throw new IOException("ByteBuffer#position failed");
        }
        return prv;
    }
    
    private static int setposition(CharBuffer buffer, int value) throws IOException {
        // CharBuffer twin of the byte helper, used by CReader.skip.
        int prv = buffer.position();
        if (value != buffer.position(value).position()) {
            throw new IOException("CharBuffer#position failed");
        }
        return prv;
    }
    
    /**
     * Channel whose position, size and readable/writable range are the wrapped buffer's position
     * and limit.
     */
    private static class BChannel implements SeekableByteChannel {

        private ByteBuffer buffer;

        public BChannel(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public boolean isOpen() {
            // Open means the field is not the shared sentinel, compared by identity, so a channel
            // built directly on EMPTY reports closed from the start.
            return buffer != EMPTY;
        }

        private void assertIsOpen() throws IOException {
            if (!isOpen()) {
                throw new ClosedChannelException();
            }
        }

        @Override
        public void close() throws IOException {
            try {
                // The finally swaps in EMPTY even if closing throws, so the channel reads as
                // closed either way.
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                buffer = EMPTY;
            }
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            assertIsOpen();

            // The end marker -1 is returned only when the buffer has nothing left. A full dst with
            // bytes still left gives 0 from the count below.
            if (this.buffer.remaining() == 0) {
                return -1;
            }
            
            int count = Math.min(this.buffer.remaining(), dst.remaining());

            // ByteBuffer.put(ByteBuffer) throws when the source has more remaining than the target
            // can take. The source limit is therefore lowered to exactly count bytes for the copy,
            // then restored. Example: with 10 bytes left and dst room 4, the limit is set to
            // position+4, 4 bytes move, 4 is returned and 6 remain.
            int prv = setlimit(this.buffer, this.buffer.position() + count);
            dst.put(this.buffer);
            setlimit(this.buffer, prv);
            return count;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            assertIsOpen();

            try {
                int brem = this.buffer.remaining();

                // A full buffer is an error here, not a 0-byte write, so callers looping until src
                // is drained stop with EOFException.
                if (brem == 0) {
                    throw new EOFException();
                }

                int srem = src.remaining();

                // Partial write: with 8 source bytes and 5 free, the src limit is cut to
                // position+5 and those 5 bytes move. The src limit is then restored with 3 bytes
                // still pending, and 5 is returned.
                if (srem > brem) {
                    // limit source to the space left in the buffer
                    int prv = setlimit(src, src.position() + brem);
                    this.buffer.put(src);
                    setlimit(src, prv);
                    return brem;
                }

                this.buffer.put(src);
                
                return srem; 
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }

        @Override
        public long position() throws IOException {
            assertIsOpen();
            return buffer.position();
        }

        @Override
        public SeekableByteChannel position(long newPosition) throws IOException {
            assertIsOpen();

            // ByteBuffer positions are ints; the cast is checked only when assertions are enabled.
            assert newPosition == (int) newPosition;

            // Seeking past the end clamps to the limit rather than failing, so a later read
            // returns -1 and a write throws EOFException.
            if (newPosition < buffer.limit()) {
                setposition(buffer, (int) newPosition);
            } else {
                setposition(buffer, buffer.limit());
            }

            return this;
        }

        @Override
        public long size() throws IOException {
            assertIsOpen();
            // Size is the limit, not the capacity, so it shrinks after truncate.
            return buffer.limit();
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {
            assertIsOpen();

            assert size == (int) size;

            // Only shrinks; a larger size is ignored. ByteBuffer.limit also pulls a position
            // beyond the new limit back to it.
            if (size < buffer.limit()) {
                setlimit(buffer, (int) size);
            }
            return this;
        }

    }

    /**
     * Read-only stream over the buffer's remaining bytes, consuming them as it goes.
     */
    private static class BIStream extends InputStream {

        private ByteBuffer buffer;

        public BIStream(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public void close() throws IOException {
            try {
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                this.buffer = EMPTY;
            }
        }

        @Override
        public int read() throws IOException {

            if (0 == this.buffer.remaining()) {
                return -1;
            }

            // Masking returns the byte as 0..255, so a 0xFF byte is not confused with the -1 end
            // marker.
            return this.buffer.get() & 0xff;
        }
        
        @Override
        public int read(byte[] target, int offset, int len) throws IOException {
            // Reads at most what remains, e.g. a request for 100 with 30 left copies 30. With
            // nothing left it returns -1.
            len = Math.min(len, this.buffer.remaining());
            if (len == 0) {
                return -1;
            }
            this.buffer.get(target, offset, len);
            return len;
        }    
        
        @Override
        public int available() throws IOException {
            // Exact, since every remaining byte is already in memory.
            return this.buffer.remaining();
        }
        
        @Override
        public long skip(long count) throws IOException {
            assert count == (int) count;
            // MathUtils.clip is given bounds 0 and remaining. A result of zero or less returns 0
            // without moving the position.
            count = MathUtils.clip(count, 0L, this.buffer.remaining());
            if (count <= 0) {
                return 0;
            }
            setposition(this.buffer, this.buffer.position() + (int) count);
            return count;
        }
    }
    
    /**
     * Writes go straight into the buffer at its position, so flush has nothing to push.
     */
    private static class BOStream extends OutputStream {

        private ByteBuffer buffer;

        public BOStream(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public void close() throws IOException {
            try {
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                this.buffer = EMPTY;
            }
        }
        @Override
        public void flush() throws IOException {
           // nop
        }

        @Override
        public void write(int b) throws IOException {
            try {
                // Overflow and read-only failures surface as IOException to fit the OutputStream
                // contract.
                this.buffer.put((byte)b);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }

        @Override
        public void write(byte[] bytes, int offset, int len) throws IOException {
            try {
                // A bulk put that does not fit transfers nothing before throwing, so the buffer is
                // unchanged on failure.
                this.buffer.put(bytes, offset, len);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }
    }

    /**
     * Reader over a CharBuffer's remaining chars. Like BIStream, reading advances the wrapped
     * buffer.
     */
    private static class CReader extends Reader {
        
        /**
         * Own char sentinel, shadowing the byte one, so a closed reader sees no chars remaining.
         */
        private static final CharBuffer EMPTY = CharBuffer.wrap(new char[0]);

        private CharBuffer buffer;

        public CReader(CharBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public void close() throws IOException {
            try {
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                this.buffer = EMPTY;
            }
        }

        @Override
        public int read() throws IOException {

            if (0 == this.buffer.remaining()) {
                return -1;
            }

            // The char is widened to its unsigned value 0..65535, so it is never -1.
            return this.buffer.get();
        }

        @Override
        public int read(char[] target, int offset, int len) throws IOException {
            // Same bounded copy as BIStream: the minimum of the request and what remains, or -1
            // when that is zero.
            len = Math.min(len, this.buffer.remaining());
            if (len == 0) {
                return -1;
            }
            this.buffer.get(target, offset, len);
            return len;
        }

        @Override
        public long skip(long count) throws IOException {
            assert count == (int) count;
            count = MathUtils.clip(count, 0L, this.buffer.remaining());
            if (count <= 0) {
                return 0;
            }
            setposition(this.buffer, this.buffer.position() + (int) count);
            return count;
        }

        @Override
        public boolean ready() throws IOException {
            // Ready only while chars remain; with none left, a read would return -1 at once.
            return buffer.remaining() > 0;
        }
    }
    
    /**
     * Writer that puts chars straight into a CharBuffer at its position.
     */
    private static class CWriter extends Writer {

        /**
         * Zero-capacity sentinel installed on close, so any later write overflows and is reported
         * as IOException.
         */
        private static final CharBuffer EMPTY = CharBuffer.allocate(0);

        private CharBuffer buffer;

        public CWriter(CharBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public void flush() throws IOException {
            // nop!
        }

        @Override
        public void close() throws IOException {
            try {
                flush();
                // Flush is a no-op here. The buffer is then handed to IOUtils.close, and EMPTY
                // replaces it even on failure.
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                this.buffer = EMPTY;
            }
        }

        @Override
        public Writer append(char c) throws IOException {
            try {
                this.buffer.put(c);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
            return this;
        }

        @Override
        public Writer append(CharSequence value) throws IOException {
            // Writer.append defines a null sequence as the text "null", and ValueUtils.or is
            // passed that text as the alternative. The whole result is then appended.
            CharSequence svalue = ValueUtils.or(value, "null");
            return this.append(svalue, 0, svalue.length());
        }

        @Override
        public Writer append(CharSequence value, int start, int end) throws IOException {
            CharSequence svalue = ValueUtils.or(value, "null");
            try {
                // Chars are put one at a time, so on overflow the chars before the failing index
                // stay in the buffer.
                for (int i = start; i < end; i++) {
                    this.buffer.put(svalue.charAt(i));
                }
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
            return this;
        }
        
        @Override
        public void write(int c) throws IOException {
            // Writer.write(int) keeps only the low 16 bits, which the char cast does.
            this.append((char) c);
        }
        
        @Override
        public void write(char[] target) throws IOException {
            // Delegates so every array write shares the overflow handling below.
            this.write(target, 0, target.length);
        }

        @Override
        public void write(char[] target, int offset, int len) throws IOException {
            try {
                this.buffer.put(target, offset, len);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }

        @Override
        public void write(String value) throws IOException {
            try {
                // CharBuffer.put(String) checks for room first, so an overflow leaves the buffer
                // unchanged.
                this.buffer.put(value);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }

        @Override
        public void write(String value, int offset, int len) throws IOException {
            try {
                // CharBuffer.put(String, start, end) takes an end index, hence offset+len: offset
                // 2 and len 3 put chars 2 to 4.
                this.buffer.put(value, offset, offset+len);
            } catch (BufferOverflowException | ReadOnlyBufferException cause) {
                throw new IOException(cause);
            }
        }
    }

    /**
     * Writer that encodes chars into a ByteBuffer with a fixed charset. Writer routes its other
     * write methods to the array form below.
     */
    private static class BWriter extends Writer {

        private ByteBuffer buffer;
        private final Charset charset;
        
        public BWriter(ByteBuffer buffer, Charset charset) {
            this.buffer = buffer;
            this.charset = charset;
        }

        @Override
        public void close() throws IOException {
            try {
                flush();
                IOUtils.close(this.buffer, (Consumer<Exception>) IOUtils::rethrow);
            } finally {
                this.buffer = EMPTY;
            }
        }

        @Override
        public void flush() throws IOException {
            // nop!
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            // Each call encodes its slice into a fresh byte buffer and copies that into the
            // target. The target position therefore advances by the encoded length, which can
            // differ from len, e.g. 3 chars become more than 3 bytes in a multi-byte charset.
            this.buffer.put(charset.encode(CharBuffer.wrap(cbuf, off, len)));
        }
    }
}
