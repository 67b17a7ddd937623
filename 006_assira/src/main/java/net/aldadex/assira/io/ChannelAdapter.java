/*
 * Presents byte arrays, char arrays and char sequences as SeekableByteChannel objects over their
 * contents, and passes a ByteBuffer on to BufferAdapter. Each channel keeps its own int position
 * and limit over the source, starting at 0 and the full length. A char source is seen as two bytes
 * per char, ordered by the byte order of whichever ByteBuffer is being filled or drained. A null
 * source reference marks a channel closed, and the shared assertIsOpen check turns that into
 * ClosedChannelException on the next call. The char-sequence channel is read-only.
 */
package net.aldadex.assira.io;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;

public final class ChannelAdapter {

    private ChannelAdapter() {
        // nop
    }

    /**
     * The channel reads and writes the caller's array itself; nothing is copied.
     */
    public static SeekableByteChannel wrap(byte[] input) {
        return new AChannel(input);
    }

    public static SeekableByteChannel wrap(ByteBuffer input) {
        return BufferAdapter.asChannel(input);
    }

    /**
     * Writes through the channel change the caller's chars.
     */
    public static SeekableByteChannel wrap(char[] input) {
        return new CAChannel(input);
    }

    /**
     * Read-only view; write always throws.
     */
    public static SeekableByteChannel wrap(CharSequence input) {
        return new CSChannel(input);
    }

    /**
     * Closed state is a null source reference, shared by all three channels.
     */
    private static void assertIsOpen(Object object) throws IOException {
        if (null == object) {
            throw new ClosedChannelException();
        }
    }

    /**
     * Byte view of a char array, where char k covers bytes 2k and 2k+1.
     */
    private static class CAChannel implements SeekableByteChannel {

        private char[] chars;
        private int position;
        private int limit;

        public CAChannel(char[] chars) {
            this.chars = chars;
            this.position = 0;
            // Byte length, e.g. 3 chars give limit 6.
            this.limit = chars.length * Character.BYTES;
        }

        @Override
        public boolean isOpen() {
            return chars != null;
        }

        @Override
        public void close() throws IOException {
            // Closing twice throws ClosedChannelException because the open check runs first.
            assertIsOpen(chars);
            chars = null;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            assertIsOpen(chars);

            if (position >= limit) {
                return -1;
            }

            // Bytes are copied in three steps so that an odd start or end can split a char: a lone
            // second byte, then whole chars via putChar in dst's order, then a lone first byte.
            // Example with limit 6, position 1 and room 4: max is 5, byte 1 comes from char 0,
            // char 1 gives bytes 2 and 3, byte 4 is the first byte of char 2, and 4 is returned.
            final int max = Math.min(limit, position + dst.remaining());
            final int ret = max - position;

            // dst has no room, so 0 is returned, not the end marker.
            if (0 == ret) {
                return ret;
            }

            // The index passed to char1 is odd, so it takes the second byte of char position/2 in
            // dst's order.
            if (1 == position % 2) {
                dst.put(this.char1(position, dst.order()));
                ++position;
            }

            for (int i = position / 2, n = max / 2; i < n; ++i) {
                dst.putChar(chars[i]);
            }

            // An odd max means byte max-1 opens char max/2, so char0 is given max to fetch that
            // char's first byte.
            if (1 == max % 2) {
                dst.put(this.char0(max, dst.order()));
            }

            position = max;

            return ret;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            assertIsOpen(chars);

            // Writes never extend the array; at or past the limit they fail with EOFException.
            if (position >= limit) {
                throw new EOFException();
            }

            final int ret = Math.min(src.remaining(), limit - position);
            final int max = position + ret;

            if (0 == ret) {
                return ret;
            }

            // Same split as read, but each half-char update keeps the other byte of the existing
            // char.
            if (1 == position % 2) {
                this.char1s(position, src.order(), src.get());
                ++position;
            }

            for (int i = position / 2, n = max / 2; i < n; ++i) {
                chars[i] = src.getChar();
            }

            if (1 == max % 2) {
                this.char0s(max, src.order(), src.get());
            }

            position = max;

            return ret;
        }

        @Override
        public long position() throws IOException {
            assertIsOpen(chars);
            return position;
        }

        @Override
        public SeekableByteChannel position(long newPosition) throws IOException {
            assertIsOpen(chars);
            assert newPosition == (int) newPosition;
            // Not clamped: a position at or beyond the limit makes read return -1 and write throw
            // EOFException.
            position = (int) newPosition;
            return this;
        }

        @Override
        public long size() throws IOException {
            assertIsOpen(chars);
            return limit;
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {
            assertIsOpen(chars);
            assert size == (int) size;

            // Truncate only shrinks the readable range; the array keeps its length and contents.
            if (size > limit) {
                return this;
            }

            limit = (int) size;

            if (position > limit) {
                position = limit;
            }

            return this;
        }

        /**
         * Replaces the first byte of the char in stream order and keeps the other byte. That is
         * the low byte for non-big-endian orders and the high byte for big-endian.
         */
        private void char0s(int index, ByteOrder order, byte value) {
            if (order != ByteOrder.BIG_ENDIAN) {
                chars[index / 2] = (char) ((chars[index / 2] & 0xFF00) | (value & 0xFF));
            } else {
                chars[index / 2] = (char) ((chars[index / 2] & 0x00FF) | ((value & 0xFF) << 8));
            }
        }

        /**
         * Mirror of char0s, for the second byte of a char.
         */
        private void char1s(int index, ByteOrder order, byte value) {
            if (order == ByteOrder.BIG_ENDIAN) {
                chars[index / 2] = (char) ((chars[index / 2] & 0xFF00) | (value & 0xFF));
            } else {
                chars[index / 2] = (char) ((chars[index / 2] & 0x00FF) | ((value & 0xFF) << 8));
            }
        }

        /**
         * Narrowing to byte keeps the low 8 bits, so the first byte is the low byte for
         * non-big-endian orders and the high byte for big-endian.
         */
        private byte char0(int index, ByteOrder order) {
            return (byte) (order != ByteOrder.BIG_ENDIAN ? chars[index / 2] : (chars[index / 2] >> 8));
        }

        private byte char1(int index, ByteOrder order) {
            return (byte) (order == ByteOrder.BIG_ENDIAN ? chars[index / 2] : (chars[index / 2] >> 8));
        }
    }

    /**
     * Read-only byte view over any CharSequence, with the same two-bytes-per-char layout and
     * split-char handling as CAChannel.
     */
    private static class CSChannel implements SeekableByteChannel {

        private CharSequence chars;
        private int position;
        private int limit;

        public CSChannel(CharSequence chars) {
            this.chars = chars;
            this.position = 0;
            this.limit = chars.length() * Character.BYTES;
        }

        @Override
        public boolean isOpen() {
            return chars != null;
        }

        @Override
        public void close() throws IOException {
            assertIsOpen(chars);
            chars = null;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            assertIsOpen(chars);

            if (position >= limit) {
                return -1;
            }

            final int max = Math.min(limit, position + dst.remaining());
            final int ret = max - position;

            if (0 == ret) {
                return ret;
            }

            if (1 == position % 2) {
                dst.put(this.char1(position, dst.order()));
                ++position;
            }

            for (int i = position / 2, n = max / 2; i < n; ++i) {
                dst.putChar(chars.charAt(i));
            }

            if (1 == max % 2) {
                dst.put(this.char0(max, dst.order()));
            }

            position = max;

            return ret;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            // Fails whether or not the channel is open, with an unchecked exception.
            throw new ReadOnlyBufferException();
        }

        @Override
        public long position() throws IOException {
            assertIsOpen(chars);
            return position;
        }

        @Override
        public SeekableByteChannel position(long newPosition) throws IOException {
            assertIsOpen(chars);
            assert newPosition == (int) newPosition;
            position = (int) newPosition;
            return this;
        }

        @Override
        public long size() throws IOException {
            assertIsOpen(chars);
            return limit;
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {
            assertIsOpen(chars);
            assert size == (int) size;

            if (size > limit) {
                return this;
            }

            limit = (int) size;

            if (position > limit) {
                position = limit;
            }

            return this;
        }

        /**
         * Fetches the char once and picks its first byte in the given order; char1 below picks the
         * second.
         */
        private byte char0(int index, ByteOrder order) {
            char c = chars.charAt(index / 2);
            return (byte) (order != ByteOrder.BIG_ENDIAN ? c : (c >> 8));
        }

        private byte char1(int index, ByteOrder order) {
            char c = chars.charAt(index / 2);
            return (byte) (order == ByteOrder.BIG_ENDIAN ? c : (c >> 8));
        }
    }

    /**
     * Plain byte view of an array, bounded by its own position and limit.
     */
    private static class AChannel implements SeekableByteChannel {

        private byte[] array;
        private int position;
        private int limit;

        public AChannel(byte[] array) {
            this.array = array;
            this.position = 0;
            this.limit = array.length;
        }

        @Override
        public boolean isOpen() {
            return array != null;
        }

        @Override
        public void close() throws IOException {
            assertIsOpen(array);
            array = null;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            assertIsOpen(array);

            if (position >= limit) {
                return -1;
            }

            final int max = Math.min(limit, position + dst.remaining());
            final int ret = max - position;

            // When dst is full, ret is 0 and the zero-length put moves nothing.
            dst.put(array, position, ret);

            position += ret;

            return ret;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            assertIsOpen(array);

            if (position >= limit) {
                throw new EOFException();
            }

            // Partial writes fill up to the limit and leave the rest in src, e.g. 10 bytes into 4
            // free returns 4.
            final int ret = Math.min(src.remaining(), limit - position);

            src.get(array, position, ret);

            position += ret;

            return ret;
        }

        @Override
        public long position() throws IOException {
            assertIsOpen(array);
            return position;
        }

        @Override
        public SeekableByteChannel position(long newPosition) throws IOException {
            assertIsOpen(array);
            assert newPosition == (int) newPosition;
            position = (int) newPosition;
            return this;
        }

        @Override
        public long size() throws IOException {
            assertIsOpen(array);
            return limit;
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {
            assertIsOpen(array);
            assert size == (int) size;

            // Shrinks only the logical size. Bytes past the new limit stay in the array but can no
            // longer be read.
            if (size > limit) {
                return this;
            }

            limit = (int) size;

            if (position > limit) {
                position = limit;
            }

            return this;
        }
    }

}
