package net.aldadex.assira.io;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class DataBufferLimitTest {

    @Test
    public void testReadPastWritten() throws IOException {
        // Fewer bytes than the first allocation: reads must still stop at the written end.
        DataBuffer db = new DataBuffer();
        db.writeInt(7);
        db.writeInt(-42);
        db.seek(0);

        assertEquals(7, db.readInt());
        assertEquals(-42, db.readInt());
        // Only 8 bytes were written, so a third int runs past the end.
        assertThrows(EOFException.class, db::readInt);
    }

    @Test
    public void testReadLongLine() throws IOException {
        // Longer than one 80-character decoding pass, with and without a line break after it.
        String line = "0123456789".repeat(20);
        DataBuffer db = new DataBuffer();
        // Each line is 200 characters, which is two and a half 80-character passes; the second has
        // no line break.
        db.write((line + "\n" + line).getBytes(StandardCharsets.UTF_8));
        db.seek(0);

        assertEquals(line, db.readLine());
        assertEquals(line, db.readLine());
        // Once the data is used up, the result is null rather than an empty line.
        assertNull(db.readLine());
    }

    @Test
    public void testReadCrLfAtPassEnd() throws IOException {
        // The '\r' is the 80th character of the first decoding pass, and its '\n' comes after.
        String line = "y".repeat(79);
        DataBuffer db = new DataBuffer();
        db.write((line + "\r\nnext\r\nlast").getBytes(StandardCharsets.UTF_8));
        db.seek(0);

        assertEquals(line, db.readLine());
        // "\r\n" is one break, so no empty line comes between the two.
        assertEquals("next", db.readLine());
        assertEquals("last", db.readLine());
    }
}
