/*
 * Checks byte channels that a caller-supplied factory builds over an initial byte array:
 * sequential and positioned reads and writes, truncation, closing and end-of-data results. Reads
 * go through assertRead or assertRead_LE, which demand that each call fills its buffer exactly.
 * Writes go through assertWrite or assertWrite_LE, which demand that each call consumes the whole
 * buffer. After writing, the injected os function yields the channel's full underlying bytes,
 * which are compared with an expected image. The little-endian contracts expect the channel to
 * swap each byte pair that starts at an even stream offset.
 */
package net.aldadex.test.contracts.io;

import static net.aldadex.assira.junit.NewAssert.assertArrayEquals;
import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.function.Function;

import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;

public class ChannelTester {

    /**
     * The write contracts call this mid-sequence and then keep reading and writing, so they rely
     * on it leaving the channel's position unchanged.
     */
    @TestResource(name = "channel.bytes!")
    private Function<ByteChannel, byte[]> os;

    @TestContract
    public void basicRead(Function<byte[], ByteChannel> factory) throws IOException {
        // The value at index i is 10 + i, which makes expected bytes easy to map to positions.
        var byte24 = new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};

        var channel = factory.apply(byte24);

        assertTrue(channel.isOpen());

        // Chunk sizes 4, 4, 3, 3, 3, 5, 0, 1, 1 sum to 24, so the last one-byte read ends exactly
        // at the end of the data.
        assertRead(new byte[]{10, 11, 12, 13}, channel);
        assertRead(new byte[]{14, 15, 16, 17}, channel);
        assertRead(new byte[]{18, 19, 20}, channel);
        assertRead(new byte[]{21, 22, 23}, channel);
        assertRead(new byte[]{24, 25, 26}, channel);
        assertRead(new byte[]{27, 28, 29, 30, 31}, channel);
        // Before the end, a zero-length buffer must read 0 bytes, not -1.
        assertRead(new byte[]{}, channel);
        assertRead(new byte[]{32}, channel);
        assertRead(new byte[]{33}, channel);
        // Once the end is reached, read must return -1 even for an empty buffer.
        assertEquals(-1, channel.read(ByteBuffer.allocate(5)));
        assertEquals(-1, channel.read(ByteBuffer.allocate(0)));

        channel.close();
        assertFalse(channel.isOpen());
    }

    @TestContract
    public void basicReadRandom(Function<byte[], SeekableByteChannel> factory) throws IOException {
        var byte24 = new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};

        var channel = factory.apply(byte24);
        assertEquals(24, channel.size());

        assertRead(new byte[]{10, 11, 12, 13}, channel);
        assertRead(new byte[]{14, 15, 16, 17}, channel);
        // After eight bytes the position is 8; skipping 3 lands on index 11, value 21.
        channel.position(channel.position() + 3);
        assertRead(new byte[]{21, 22, 23}, channel);
        // The position goes from 14 to 17, value 27, and the five-byte read stops at index 21.
        channel.position(channel.position() + 3);
        assertRead(new byte[]{27, 28, 29, 30, 31}, channel);
        assertRead(new byte[]{}, channel);
        assertRead(new byte[]{32}, channel);
        assertRead(new byte[]{33}, channel);
        assertEquals(-1, channel.read(ByteBuffer.allocate(5)));
        assertEquals(-1, channel.read(ByteBuffer.allocate(0)));
        assertEquals(24, channel.size());

        // Going back to 1 re-reads from value 11, so the position must be able to move backwards.
        channel.position(1);
        assertRead(new byte[]{11, 12, 13}, channel);
        assertRead(new byte[]{14, 15, 16, 17}, channel);
        assertEquals(24, channel.size());

        channel.close();
    }

    @TestContract
    public void basicReadRandomTruncate(Function<byte[], SeekableByteChannel> factory) throws IOException {
        var byte24 = new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};

        var channel = factory.apply(byte24);
        assertEquals(24, channel.size());
        // Cutting to 16 keeps values 10 to 25; a later truncate to a larger size must not grow the
        // channel again.
        channel.truncate(16);
        channel.truncate(20); // will no effects
        assertEquals(16, channel.size());

        assertRead(new byte[]{10, 11, 12, 13}, channel);
        assertRead(new byte[]{14, 15, 16, 17}, channel);
        channel.position(channel.position() + 3);
        assertRead(new byte[]{21, 22, 23}, channel);
        // The position becomes 17, past the size of 16, so reads must report the end with -1
        // rather than fail.
        channel.position(channel.position() + 3);
        assertEquals(-1, channel.read(ByteBuffer.allocate(5)));
        assertEquals(-1, channel.read(ByteBuffer.allocate(0)));
        assertEquals(16, channel.size());

        channel.position(1);
        assertRead(new byte[]{11, 12, 13}, channel);
        assertRead(new byte[]{14, 15, 16, 17}, channel);
        assertEquals(8, channel.position());
        assertEquals(16, channel.size());

        // Truncating below the current position of 8 must pull the position down to the new size
        // of 4.
        channel.truncate(4);
        assertEquals(4, channel.position());
        assertEquals(4, channel.size());

        channel.close();

        // After close, a read must throw ClosedChannelException, not return -1.
        assertThrows(ClosedChannelException.class, () -> channel.read(ByteBuffer.allocate(4)));
    }

    @TestContract
    public void basicRead_LE(Function<byte[], ByteChannel> factory) throws IOException {
        var byte24 = new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};

        var channel = factory.apply(byte24);

        // With a little-endian buffer each pair at an even offset arrives swapped, so 10, 11 reads
        // as 11, 10.
        assertRead_LE(new byte[]{11, 10, 13, 12}, channel);
        assertRead_LE(new byte[]{15, 14, 17, 16}, channel);
        // A read may end inside a pair: this one takes swapped 18, 19, then 21 from swapped 20,
        // 21, leaving 20 to open the next read.
        assertRead_LE(new byte[]{19, 18, 21}, channel);
        assertRead_LE(new byte[]{20, 23, 22}, channel);
        assertRead_LE(new byte[]{25, 24, 27}, channel);
        assertRead_LE(new byte[]{26, 29, 28, 31, 30}, channel);
        assertRead_LE(new byte[]{}, channel);
        // Index 23 is the second byte of the last pair, so 33 comes before 32.
        assertRead_LE(new byte[]{33}, channel);
        assertRead_LE(new byte[]{32}, channel);
        assertEquals(-1, channel.read(ByteBuffer.allocate(5)));
        assertEquals(-1, channel.read(ByteBuffer.allocate(0)));

        channel.close();
    }


    @TestContract
    public void basicWrite(Function<byte[], ByteChannel> factory) throws IOException {
        var channel = factory.apply(new byte[32]);

        assertTrue(channel.isOpen());

        // Chunk sizes sum to 24, leaving the last 8 of the 32 bytes zero.
        assertWrite(channel, new byte[]{10, 11, 12, 13});
        assertWrite(channel, new byte[]{14, 15, 16, 17});
        assertWrite(channel, new byte[]{18, 19, 20});
        assertWrite(channel, new byte[]{21, 22, 23});
        assertWrite(channel, new byte[]{24, 25, 26});
        assertWrite(channel, new byte[]{27, 28, 29, 30, 31});
        assertWrite(channel, new byte[]{});
        assertWrite(channel, new byte[]{32, 33});

        assertArrayEquals(new byte[] {
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
                26, 27, 28, 29, 30, 31, 32, 33, 0, 0, 0, 0, 0, 0, 0, 0
        }, os.apply(channel));

        // Reading the zeros at 24 to 26 moves the shared position to 27, so the next write lands
        // at 27 to 29.
        assertRead(new byte[]{0, 0, 0}, channel);
        assertEquals(3, channel.write(ByteBuffer.wrap(new byte[]{41, 42, 43})));

        assertArrayEquals(new byte[] {
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
                26, 27, 28, 29, 30, 31, 32, 33, 0, 0, 0, 41, 42, 43, 0, 0
        }, os.apply(channel));

        channel.close();
        assertFalse(channel.isOpen());
    }

    @TestContract
    public void basicWrite_LE(Function<byte[], ByteChannel> factory) throws IOException {
        var channel = factory.apply(new byte[32]);

        assertTrue(channel.isOpen());

        // Written pairs at even offsets must be stored swapped, so 10, 11 becomes 11, 10 in the
        // image.
        assertWrite_LE(channel, new byte[]{10, 11, 12, 13});
        assertWrite_LE(channel, new byte[]{14, 15, 16, 17});
        assertWrite_LE(channel, new byte[]{18, 19, 20});
        assertWrite_LE(channel, new byte[]{21, 22, 23});
        assertWrite_LE(channel, new byte[]{24, 25, 26});
        assertWrite_LE(channel, new byte[]{27, 28, 29, 30, 31});
        assertWrite_LE(channel, new byte[]{});
        assertWrite_LE(channel, new byte[]{32, 33});

        assertArrayEquals(new byte[] {
                11, 10, 13, 12, 15, 14, 17, 16, 19, 18, 21, 20, 23, 22, 25, 24,
                27, 26, 29, 28, 31, 30, 33, 32, 0, 0, 0, 0, 0, 0, 0, 0
        }, os.apply(channel));

        assertRead(new byte[]{0, 0, 0}, channel);
        // The position is 27, the second half of the pair 26 and 27, so 41 lands at 26; 42 and 43
        // fill the next pair swapped at 29 and 28, and byte 27 stays 0.
        assertWrite_LE(channel, new byte[]{41, 42, 43});

        assertArrayEquals(new byte[] {
                11, 10, 13, 12, 15, 14, 17, 16, 19, 18, 21, 20, 23, 22, 25, 24,
                27, 26, 29, 28, 31, 30, 33, 32, 0, 0, 41, 0, 43, 42, 0, 0
        }, os.apply(channel));

        channel.close();
        assertFalse(channel.isOpen());
    }

    @TestContract
    public void basicWriteRandom(Function<byte[], SeekableByteChannel> factory) throws IOException {
        var channel = factory.apply(new byte[16]);

        assertTrue(channel.isOpen());

        // writing, position is moved
        assertEquals(3, channel.write(ByteBuffer.wrap(new byte[]{11, 12, 13})));
        assertEquals(2, channel.write(ByteBuffer.wrap(new byte[]{14, 15})));

        assertArrayEquals(new byte[] {
                11, 12, 13, 14, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, os.apply(channel));

        // Indices 5 to 7 are still zero; the read leaves the position at 8 for the next write.
        assertRead(new byte[]{0, 0, 0}, channel);
        assertEquals(3, channel.write(ByteBuffer.wrap(new byte[]{21, 22, 23})));

        assertArrayEquals(new byte[] {
                11, 12, 13, 14, 15, 0, 0, 0, 21, 22, 23, 0, 0, 0, 0, 0
        }, os.apply(channel));

        // After reading 3 bytes from 3 the position is 6, so the four-byte write covers 6 to 9,
        // replacing 21 and 22 while 23 at index 10 survives.
        channel.position(3);
        assertRead(new byte[]{14, 15, 0}, channel);
        assertEquals(4, channel.write(ByteBuffer.wrap(new byte[]{31, 32, 33, 34})));

        assertArrayEquals(new byte[] {
                11, 12, 13, 14, 15, 0, 31, 32, 33, 34, 23, 0, 0, 0, 0, 0
        }, os.apply(channel));

        channel.position(8);
        assertRead(new byte[]{33, 34, 23, 0}, channel);
        // Reading must not change the underlying bytes.
        assertArrayEquals(new byte[] {
                11, 12, 13, 14, 15, 0, 31, 32, 33, 34, 23, 0, 0, 0, 0, 0
        }, os.apply(channel));

        channel.close();
        assertFalse(channel.isOpen());
    }

    @TestContract
    public void basicWriteTruncateEOF(Function<byte[], SeekableByteChannel> factory) throws IOException {
        var channel = factory.apply(new byte[16]);

        // truncate returns the channel, so the size can be read in the same expression; a size
        // above 16 leaves it unchanged.
        assertEquals(16, channel.truncate(32).size());
        assertEquals(12, channel.truncate(12).size());
        assertEquals(12, channel.truncate(48).size()); // will no effects

        // s is 8, four bytes before the size of 12.
        var s = channel.size() - 4;
        channel.position(s);

        // Writes never grow the channel: of six bytes offered only the four that fit before the
        // size are written and counted.
        assertEquals(4, channel.write(ByteBuffer.wrap(new byte[]{6, 7, 8, 9, 31, 32})));
        // With the position at the end and bytes still remaining, a write must throw EOFException
        // instead of returning 0.
        assertThrows(EOFException.class, () -> channel.write(ByteBuffer.wrap(new byte[]{31, 32})));

        // position(long) returns the channel, so the seek and the read of the new position chain;
        // going back 4 from 12 must give s.
        assertEquals(s, channel.position(channel.position() - 4).position());
        assertEquals(channel.size(), channel.position(channel.size()).position());
        channel.position(channel.position() - 4);

        var buffer1 = ByteBuffer.allocate(5);
        var buffer2 = ByteBuffer.allocate(5);

        // Only four bytes remain from 8, so the five-byte buffer gets a short read and its last
        // byte stays 0.
        assertEquals(4, channel.read(buffer1));
        assertArrayEquals(new byte[]{6, 7, 8, 9, 0}, buffer1.array());

        assertEquals(-1, channel.read(buffer2));
        // The image still spans the original 16 bytes although the size is 12; indices 12 to 15
        // keep their zeros.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 8, 9, 0, 0, 0, 0}, os.apply(channel));
    }

    @TestContract
    public void basicWriteTruncate(Function<byte[], SeekableByteChannel> factory) throws IOException {
        var channel = factory.apply(new byte[16]);

        assertEquals(16, channel.truncate(32).size());
        assertEquals(12, channel.truncate(12).size());
        assertEquals(12, channel.truncate(48).size()); // will no effects

        var s = channel.size() - 4;
        channel.position(s);

        // As in the EOF contract, the write stops at the size, storing 6, 7, 8 and 9 at 8 to 11.
        assertEquals(4, channel.write(ByteBuffer.wrap(new byte[]{6, 7, 8, 9, 31, 32})));
        assertThrows(EOFException.class, () -> channel.write(ByteBuffer.wrap(new byte[]{31, 32})));

        assertEquals(s, channel.position(channel.position() - 4).position());
        assertEquals(channel.size(), channel.position(channel.size()).position());
        channel.position(channel.position() - 4);

        var buffer1 = ByteBuffer.allocate(5);
        var buffer2 = ByteBuffer.allocate(5);

        assertEquals(4, channel.read(buffer1));
        assertArrayEquals(new byte[]{6, 7, 8, 9, 0}, buffer1.array());

        assertEquals(-1, channel.read(buffer2));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 8, 9, 0, 0, 0, 0}, os.apply(channel));
    }

    /**
     * The buffer is sized exactly to expected, so a short read fails the count check, and an empty
     * array requires a 0 return before the end. Big-endian is set explicitly because the
     * little-endian contracts expect buffer order to change which bytes arrive.
     */
    private static void assertRead(byte[] expected, ByteChannel channel) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(expected.length).order(ByteOrder.BIG_ENDIAN);
        assertEquals(expected.length, channel.read(buffer));
        assertArrayEquals(expected, buffer.array());
    }

    private static void assertRead_LE(byte[] expected, ByteChannel channel) throws IOException {
        var buffer = ByteBuffer.allocate(expected.length).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(expected.length, channel.read(buffer));
        assertArrayEquals(expected, buffer.array());
    }

    /**
     * Wrapping the whole array leaves every byte remaining, so the channel must take all of them
     * in one call, and must return 0 for an empty array.
     */
    private static void assertWrite(ByteChannel channel, byte[] values) throws IOException {
        assertEquals(values.length, channel.write(ByteBuffer.wrap(values).order(ByteOrder.BIG_ENDIAN)));
    }

    private static void assertWrite_LE(ByteChannel channel, byte[] values) throws IOException {
        assertEquals(values.length, channel.write(ByteBuffer.wrap(values).order(ByteOrder.LITTLE_ENDIAN)));
    }
}
