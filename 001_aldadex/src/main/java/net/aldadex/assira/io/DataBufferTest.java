/*
 * Exercises DataBuffer as an in-memory store that is written, repositioned with seek or skipBytes,
 * and read back through the same object. Writes advance a shared position, so each test writes
 * first and calls seek(0) before reading, and reads then consume the content in the order it was
 * written. testWriteTypes builds DATA from a fixed sequence of typed writes, and testReadTypes
 * reads DATA back with the matching typed reads in the same order, so the two tests must change
 * together.
 */
package net.aldadex.assira.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;
import static net.aldadex.assira.text.Charsets.US_ASCII;
import static net.aldadex.assira.text.Charsets.UTF8;

public class DataBufferTest {

    /**
     * Expected buffer content after the exact write sequence in testWriteTypes, and also the input
     * that testReadTypes replays; adding, removing or reordering a write there means rebuilding
     * this table.
     */
    private static final byte[] DATA = {
        (byte) 0x2C, (byte) 0x68, (byte) 0x65, (byte) 0x6C,
        (byte) 0x6C, (byte) 0x6F, (byte) 0x01, (byte) 0x00,
        (byte) 0xF4, (byte) 0x23, (byte) 0x45, (byte) 0xF7,
        (byte) 0x01, (byte) 0x00, (byte) 0x51, (byte) 0x33,
        (byte) 0x44, (byte) 0x55, (byte) 0xAA, (byte) 0x10,
        (byte) 0x20, (byte) 0x30, (byte) 0x40, (byte) 0x11,
        (byte) 0x12, (byte) 0x13, (byte) 0x14, (byte) 0x40,
        (byte) 0x48, (byte) 0xF5, (byte) 0xC3, (byte) 0x40,
        (byte) 0x05, (byte) 0xBC, (byte) 0x01, (byte) 0xA3,
        (byte) 0x6E, (byte) 0x2E, (byte) 0xB2, (byte) 0x11,
        (byte) 0x12, (byte) 0x13, (byte) 0x14, (byte) 0x77,
        (byte) 0x6F, (byte) 0x72, (byte) 0x6C, (byte) 0x64,
        (byte) 0x01, (byte) 0x7A, (byte) 0x00, (byte) 0x72,
        (byte) 0x00, (byte) 0x65, (byte) 0x00, (byte) 0x62,
        (byte) 0x00, (byte) 0x69, (byte) 0x01, (byte) 0x19,
        (byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x6E,
        (byte) 0x00, (byte) 0x61, (byte) 0x00, (byte) 0x20,
        (byte) 0x01, (byte) 0x42, (byte) 0x01, (byte) 0x05,
        (byte) 0x00, (byte) 0x63, (byte) 0x00, (byte) 0x65,
        (byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x1B,
        (byte) 0x70, (byte) 0x61, (byte) 0x74, (byte) 0x72,
        (byte) 0x7A, (byte) 0x79, (byte) 0x20, (byte) 0x6E,
        (byte) 0x61, (byte) 0x20, (byte) 0x73, (byte) 0xC5,
        (byte) 0x82, (byte) 0x6F, (byte) 0xC5, (byte) 0x84,
        (byte) 0x63, (byte) 0x65, (byte) 0x20, (byte) 0x67,
        (byte) 0x6F, (byte) 0x72, (byte) 0xC4, (byte) 0x85,
        (byte) 0x63, (byte) 0x65, (byte) 0x2E, (byte) 0x42};

    @Test
    public void testWrite() throws IOException {
        String text = "Quick brown\nfox jumps\nover lazy\ndog\n";

        DataBuffer db1 = new DataBuffer();
        db1.write(text.getBytes(US_ASCII));
        db1.write(text.getBytes(US_ASCII));
        db1.write(text.getBytes(US_ASCII));

        byte[] exp = (text + text + text).getBytes(US_ASCII);
        byte[] buf = new byte[exp.length];

        // After three 36-byte writes the position sits at byte 108, so the buffer is rewound
        // before readFully reads from the current position.
        db1.seek(0);
        db1.readFully(buf);

        assertArrayEquals(exp, buf);
    }

    @Test
    public void testReadLine() throws IOException {
        DataBuffer db1 = new DataBuffer();
        db1.write("Quick brown\nfox jumps\nover lazy\ndog\n".getBytes(US_ASCII));

        db1.seek(0);
        assertEquals("Quick brown", db1.readLine());
        assertEquals("fox jumps", db1.readLine());
        assertEquals("over lazy", db1.readLine());
        assertEquals("dog", db1.readLine());
        // A trailing newline yields no extra empty line: once "dog" is read the content is used up
        // and readLine returns null.
        assertEquals(null, db1.readLine());

        DataBuffer db2 = new DataBuffer();
        db2.write("Quick brown\nfox jumps\nover lazy\ndog".getBytes(US_ASCII));

        db2.seek(0);
        assertEquals("Quick brown", db2.readLine());
        assertEquals("fox jumps", db2.readLine());
        assertEquals("over lazy", db2.readLine());
        // The last line has no terminator yet still comes back whole before null.
        assertEquals("dog", db2.readLine());
        assertEquals(null, db2.readLine());

        DataBuffer db3 = new DataBuffer();
        // Mixes every terminator form: a lone "\r", "\r\n" counted as one terminator, and "\n\r"
        // counted as two, which is why "over lazy" is followed by an empty line; the final "!"
        // simply ends at the end of data.
        db3.write("Quick brown\rfox jumps\r\nover lazy\n\rdog\r!".getBytes(US_ASCII));

        db3.seek(0);
        assertEquals("Quick brown", db3.readLine());
        assertEquals("fox jumps", db3.readLine());
        assertEquals("over lazy", db3.readLine());
        assertEquals("", db3.readLine());
        assertEquals("dog", db3.readLine());
        assertEquals("!", db3.readLine());
        assertEquals(null, db3.readLine());
    }

    @Test
    public void testReadLineCS() throws IOException {
        DataBuffer db1 = new DataBuffer();
        db1.write("Pchnąć w tę\nłódź jeża\nlub ośm\nskrzyń fig\n".getBytes(UTF8));

        db1.seek(0);
        // Same line splitting as testReadLine, but the bytes are decoded with the given charset,
        // so multi-byte UTF-8 characters must come back intact.
        assertEquals("Pchnąć w tę", db1.readLine(UTF8));
        assertEquals("łódź jeża", db1.readLine(UTF8));
        assertEquals("lub ośm", db1.readLine(UTF8));
        assertEquals("skrzyń fig", db1.readLine(UTF8));
        assertEquals(null, db1.readLine(UTF8));

        DataBuffer db2 = new DataBuffer();
        db2.write("Pchnąć w tę\nłódź jeża\nlub ośm\nskrzyń fig".getBytes(UTF8));

        db2.seek(0);
        assertEquals("Pchnąć w tę", db2.readLine(UTF8));
        assertEquals("łódź jeża", db2.readLine(UTF8));
        assertEquals("lub ośm", db2.readLine(UTF8));
        assertEquals("skrzyń fig", db2.readLine(UTF8));
        assertEquals(null, db2.readLine(UTF8));

        DataBuffer db3 = new DataBuffer();
        db3.write("Pchnąć w tę\rłódź jeża\r\nlub ośm\n\rskrzyń fig\r!".getBytes(UTF8));

        db3.seek(0);
        assertEquals("Pchnąć w tę", db3.readLine(UTF8));
        assertEquals("łódź jeża", db3.readLine(UTF8));
        assertEquals("lub ośm", db3.readLine(UTF8));
        assertEquals("", db3.readLine(UTF8));
        assertEquals("skrzyń fig", db3.readLine(UTF8));
        assertEquals("!", db3.readLine(UTF8));
        assertEquals(null, db3.readLine(UTF8));
    }

    @Test
    public void testWriteTypes() throws IOException {

        DataBuffer dbo = new DataBuffer();
        dbo.write((byte) 0x2c);
        dbo.write("hello".getBytes(US_ASCII));
        dbo.writeBoolean(true);
        dbo.writeBoolean(false);
        dbo.writeByte(0xf4);
        dbo.writeShort(0x2345);
        dbo.writeShort(0xf701);
        dbo.writeChar('Q');
        dbo.writeInt(0x334455AA);
        dbo.writeLong(0x1020304011121314L);
        dbo.writeFloat(3.14F);
        dbo.writeDouble(2.7168);
        dbo.writeBuffer(ByteBuffer.wrap(new byte[]{0x11, 0x12, 0x13, 0x14}));
        dbo.writeBytes("world");
        dbo.writeChars("źrebię na łące ");
        dbo.writeUTF("patrzy na słońce gorące.");
        // 67000 chars is more than the 65535 a writeUTF length field can describe, so the call
        // must fail; since the next assertion expects exactly DATA, the failed call must also add
        // no bytes.
        assertThrows(UTFDataFormatException.class, () -> dbo.writeUTF(new String(new char[67000])));
        dbo.writeByte('B');
        // bytes() returns the content up to the current position (see testSeek), which here is the
        // end of everything written.
        assertArrayEquals(DATA, dbo.bytes());

        // data() gives the same content as a ByteBuffer at array offset 0 with its limit at the
        // written length; get advances only that buffer, as the fresh data() call on the last line
        // still yields all of DATA.
        ByteBuffer out = dbo.data();
        assertEquals(DATA.length, out.limit());
        assertEquals(0, out.arrayOffset());
        byte[] content = new byte[DATA.length];
        out.get(content);
        assertArrayEquals(DATA, content);
        assertArrayEquals(DATA, BufferAdapter.toArray(dbo.data()));
    }

    @Test
    public void testReadTypes() throws IOException {
        DataBuffer dbi = new DataBuffer();
        dbi.write(DATA);

        dbi.seek(0);
        assertEquals(0x2c, dbi.readByte());

        byte[] helloBytes = new byte[5];
        dbi.readFully(helloBytes);
        assertEquals("hello", new String(helloBytes, US_ASCII));

        assertEquals(true, dbi.readBoolean());
        assertEquals(false, dbi.readBoolean());

        // 0xf4 was written with writeByte; readUnsignedByte returns it as the positive int 244,
        // where readByte would give a negative value.
        assertEquals(0xf4, dbi.readUnsignedByte());

        assertEquals(0x2345, dbi.readShort());
        assertEquals(0xf701, dbi.readUnsignedShort());

        assertEquals('Q', dbi.readChar());

        assertEquals(0x334455AA, dbi.readInt());
        assertEquals(0x1020304011121314L, dbi.readLong());

        assertEquals(3.14F, dbi.readFloat(), 0.00001F);
        assertEquals(2.7168F, dbi.readDouble(), 0.00001D);

        ByteBuffer b = ByteBuffer.allocate(4);
        // Consumes the four bytes written by writeBuffer; their values are not compared here, and
        // the call moves the position on to the "world" bytes.
        dbi.readBuffer(b);

        byte[] worldBytes = new byte[5];
        dbi.readFully(worldBytes);
        assertEquals("world", new String(worldBytes, US_ASCII));

        char[] exp3 = "źrebię na łące ".toCharArray();
        char[] chars = new char[exp3.length];
        dbi.readChars(chars);
        assertArrayEquals(exp3, chars);

        assertEquals("patrzy na słońce gorące.", dbi.readUTF());

        assertEquals((byte) 'B', dbi.readByte());

        // 'B' was the last byte, so nothing remains and both multi-byte reads must fail with
        // EOFException.
        assertThrows(EOFException.class, () -> dbi.readLong());
        assertThrows(EOFException.class, () -> dbi.readInt());
    }

    @Test
    public void testSeek() throws IOException {
        DataBuffer dbo = new DataBuffer();
        dbo.writeBytes("hello world");

        // After seek(3), bytes() holds only the first three bytes written, which shows it returns
        // content up to the position rather than everything written.
        dbo.seek(3);
        assertArrayEquals(new byte[]{0x68, 0x65, 0x6c}, dbo.bytes());
        // Both negative positions and positions past the 11-byte content are rejected.
        assertThrows(IOException.class, () -> dbo.seek(-2));
        assertThrows(IOException.class, () -> dbo.seek(100));

        dbo.seek(4);
        assertEquals((byte) 'o', dbo.readByte());
        // Trace: reading 'o' at 4 leaves the position at 5, skipping 3 reaches 8 ('r'), and that
        // read moves it to 9.
        assertEquals(3, dbo.skipBytes(3));
        assertEquals((byte) 'r', dbo.readByte());
        // 9 - 20 would go below zero, so that skip is refused; a backward skip of 3 from 9 is
        // allowed, returns -3 and lands on 'w' at 6.
        assertThrows(IOException.class, () -> dbo.skipBytes(-20));
        assertEquals(-3, dbo.skipBytes(-3));
        assertEquals((byte) 'w', dbo.readByte());
        // Only 4 bytes remain after position 7, yet the full 120 is reported; unlike seek(100),
        // skipping past the end is not an error.
        assertEquals(120, dbo.skipBytes(120));
    }

}
