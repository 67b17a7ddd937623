/*
 * Keeps a growable byte array that is written and read through the DataOutput and DataInput
 * methods, in ByteBuffer's default big-endian order. The array holder and a ByteBuffer view over
 * the same bytes are kept in step. Writes first call reserve, which raises the view's limit or
 * swaps in a larger array, so the limit marks the end of written data. Reads check against that
 * limit with checkEOF before taking bytes. Reads and writes share one position, so written data is
 * read back after seek(0).
 */
package net.aldadex.assira.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;
import net.aldadex.assira.text.Charsets;

public class DataBuffer implements DataInput, DataOutput {

    /**
     * Holds the backing byte[]; buffer views these same bytes, and reserve replaces both together
     * when it grows.
     */
    NativeArray array;
    ByteBuffer buffer;

    public DataBuffer() {
        byte[] data = new byte[16];
        this.array = NativeArray.wrap(data);
        // Nothing is written yet, so the readable limit starts at 0.
        this.buffer = ByteBuffer.wrap(data, 0, 0);
    }

    /**
     * Wraps the backing array from 0 to the current position without copying, so later writes can
     * change what the result shows; after a seek back, bytes past the position are left out.
     */
    public ByteBuffer data() {
        return ByteBuffer.wrap((byte[]) this.array.$array(), 0, this.buffer.position());
    }

    /**
     * Copies bytes 0 up to the current position: after writing 10 bytes and calling seek(4), the
     * result holds 4 bytes.
     */
    public byte[] bytes() {
        int n = this.buffer.position();

        return ArrayUtils.copy((byte[]) this.array.$array(), 0, new byte[n], 0, n);
    }

    public DataBuffer seek(int position) throws IOException {
        try {
            // ByteBuffer.position rejects a value below 0 or above the limit with
            // IllegalArgumentException, which is rethrown as an IOException.
            if (position != this.buffer.position(position).position()) {
                throw new IOException("EOF ?");
            }

            return this;
        } catch (IllegalArgumentException cause) {
            throw new IOException(cause);
        }
    }

    public int seek() {
        return this.buffer.position();
    }

    // byte[]
    @Override
    public void readFully(byte[] b) throws IOException {
        this.readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        this.checkEOF(len);
        this.buffer.get(b, off, len);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // reserve raises the limit first, so the skip may pass the end of written data and makes
        // room as if n bytes had been written; the method returns n.
        reserve(n);
        this.seek(seek() + n);
        return n;
    }

    // containers
    @Override
    public boolean readBoolean() throws IOException {
        this.checkEOF(1);
        return this.buffer.get() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        this.checkEOF(1);
        return this.buffer.get();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        this.checkEOF(1);
        return (this.buffer.get() & 0xFF);
    }

    @Override
    public short readShort() throws IOException {
        this.checkEOF(2);
        return this.buffer.getShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        this.checkEOF(2);
        return (this.buffer.getShort() & 0xFFFF);
    }

    @Override
    public char readChar() throws IOException {
        this.checkEOF(2);
        return this.buffer.getChar();
    }

    @Override
    public int readInt() throws IOException {
        this.checkEOF(4);
        return this.buffer.getInt();
    }

    @Override
    public long readLong() throws IOException {
        this.checkEOF(8);
        return this.buffer.getLong();
    }

    @Override
    public float readFloat() throws IOException {
        this.checkEOF(4);
        return this.buffer.getFloat();
    }

    @Override
    public double readDouble() throws IOException {
        this.checkEOF(8);
        return this.buffer.getDouble();
    }

    public String readLine(Charset cs) throws IOException {
        if (this.buffer.remaining() <= 0) {
            return null;
        }

        CharsetDecoder cd = cs.newDecoder();
        SBuffer out = new SBuffer();

        CharBuffer cb;
        CoderResult cr;

        do {
            out.reserve();
            cb = out.cbuf();

            int p = this.buffer.position();
            cr = cd.decode(this.buffer, cb, true);
            if (cr.isError()) {
                cr.throwException();
            }

            // Overflow means the char window filled while input remains, so a '\r' in the last
            // slot waits for the next pass to see whether '\n' follows.
            int end = out.endl(cr.isOverflow());
            if (end >= 0) {
                // line break found
                this.buffer.position(p);
                cd.decode(this.buffer, out.cbuf(end - out.position), true);
                return out.toString();
            }
            // The next pass appends after what this one decoded.
            out.position = cb.position();
        } while (!cr.isUnderflow());

        // The input ran out with no break, so the whole decoded remainder becomes the line.
        out.end = out.position;
        return out.toString();
    }

    @Override
    public String readLine() throws IOException {
        return this.readLine(Charsets.UTF8);
    }

    @Override
    public String readUTF() throws IOException {
        // The two-byte length prefix is checked before it is read, and readFully then checks the
        // body length.
        this.checkEOF(2);

        int size = this.readUnsignedShort();
        byte[] bytes = new byte[size];
        this.readFully(bytes);
        return new String(bytes, Charsets.UTF8);
    }

    // arrays
    public void readChars(char[] data) throws IOException {
        // The whole range is checked first, so a short input throws EOFException before any char
        // is stored.
        this.checkEOF(2 * data.length);

        for (int i = 0; i < data.length; i++) {
            data[i] = this.buffer.getChar();
        }
    }

    public void readBuffer(ByteBuffer target) throws IOException {
        int n = target.remaining();
        this.checkEOF(n);

        // put(ByteBuffer) moves every remaining byte of its source, so the limit is narrowed to n
        // bytes for the transfer and restored afterwards.
        int p = this.buffer.limit();
        this.buffer.limit(this.buffer.position() + n);
        target.put(this.buffer);
        this.buffer.limit(p);
    }

    // write byte[]
    @Override
    public void write(int b) {
        this.writeByte(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        this.reserve(len);
        this.buffer.put(b, off, len);
    }

    @Override
    public void write(byte[] b) {
        this.write(b, 0, b.length);
    }

    // write containers
    @Override
    public void writeBoolean(boolean v) {
        this.reserve(1);
        this.buffer.put(v ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(int v) {
        this.reserve(1);
        this.buffer.put((byte) v);
    }

    @Override
    public void writeShort(int v) {
        this.reserve(2);
        this.buffer.putShort((short) v);
    }

    @Override
    public void writeChar(int v) {
        this.reserve(2);
        this.buffer.putChar((char) v);
    }

    @Override
    public void writeInt(int v) {
        this.reserve(4);
        this.buffer.putInt(v);
    }

    @Override
    public void writeLong(long v) {
        this.reserve(8);
        this.buffer.putLong(v);
    }

    @Override
    public void writeFloat(float v) {
        this.reserve(4);
        this.buffer.putFloat(v);
    }

    @Override
    public void writeDouble(double v) {
        this.reserve(8);
        this.buffer.putDouble(v);
    }

    @Override
    public void writeBytes(String s) {
        int len = s.length();
        // Only the low eight bits of each char are kept; reserving the whole length first means
        // each single-byte write finds room.
        this.reserve(len);

        for (int i = 0; i < len; i++) {
            this.write((byte) s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) {
        int len = s.length();
        this.reserve(2 * len);

        for (int i = 0; i < len; i++) {
            this.buffer.putChar(s.charAt(i));
        }
    }

    @Override
    public void writeUTF(String str) throws IOException {
        byte[] data = str.getBytes(Charsets.UTF8);

        int size = data.length;

        // The length prefix is an unsigned short, so at most 65535 encoded bytes fit; one reserve
        // then covers both prefix and body for the raw puts.
        if (size > 65535) {
            throw new UTFDataFormatException("encoded string too long: " + size + " bytes");
        }

        this.reserve(2 + size);
        this.buffer.putShort((short) size);
        this.buffer.put(data);
    }

    // write arrays
    public void writeBuffer(ByteBuffer data) {
        this.reserve(data.remaining());
        this.buffer.put(data);
    }

    /**
     * Makes buffer.remaining() at least size at the current position, either by raising the limit
     * inside the current array or by growing it. For a 16-byte array at position 10 with limit 10,
     * reserve(4) sets the limit to 14, while reserve(8) asks grow for size 16 + 8 and gives the
     * new view position 10 and limit 18.
     */
    private void reserve(int size) {
        if (this.buffer.remaining() >= size) {
            return;
        }

        int rem = this.buffer.capacity() - this.buffer.position();
        if (rem >= size) {
            this.buffer.limit(this.buffer.position() + size);
            return;
        }

        array = NativeArrayAllocator.grow(array, array.size() + size);

        ByteBuffer newbuf = ByteBuffer.wrap((byte[]) array.$array());
        newbuf.position(this.buffer.position());
        newbuf.limit(this.buffer.position() + size);
        this.buffer = newbuf;
    }

    /**
     * On a shortfall the position moves to the limit before EOFException is thrown, so the unread
     * rest counts as consumed.
     */
    private void checkEOF(int size) throws EOFException {
        if (this.buffer.remaining() < size) {
            this.buffer.position(this.buffer.limit());
            throw new EOFException();
        }
    }

    /**
     * Collects the decoded chars for readLine: position counts the chars decoded so far, and end,
     * set by endl or at end of input, is where the returned line stops.
     */
    private static class SBuffer {

        char[] chars = new char[80];

        int position = 0;
        int end = -1;

        CharBuffer cbuf() {
            return CharBuffer.wrap(chars, position, chars.length - position);
        }

        CharBuffer cbuf(int size) {
            return CharBuffer.wrap(chars, position, size);
        }

        void reserve() {
            chars = ArrayAllocator.ensureCapacity(chars, position + 80);
        }

        boolean peek(int index, char c) {
            return index < chars.length && chars[index] == c;
        }

        /**
         * Records in end the index of the break, and returns the number of characters up to and
         * including it. For "\r\n" that count includes both characters. A '\r' in the last slot
         * while more input remains is left to the next pass, which scans again from it.
         */
        int endl(boolean more) {
            // Starts one slot back so that a '\r' deferred by the previous pass is scanned again
            // together with what follows it.
            for (int i = Math.max(position - 1, 0); i < chars.length; i++) {
                char c = chars[i];

                if (c == '\n') {
                    end = i;
                    return i + 1;
                }

                if (c == '\r' && !(more && i + 1 == chars.length)) {
                    end = i;
                    return peek(i + 1, '\n') ? i + 2 : i + 1;
                }
            }

            return -1;
        }

        @Override
        public String toString() {
            return new String(chars, 0, end);
        }
    }

}
