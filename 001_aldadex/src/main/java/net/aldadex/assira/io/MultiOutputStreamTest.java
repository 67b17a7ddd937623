/*
 * Checks that MultiOutputStream copies each write to every stream it was given. When one stream
 * throws, the others still get the byte, and the failure comes back wrapped in a MultiException.
 */
package net.aldadex.assira.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.aldadex.assira.trace.MultiException;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class MultiOutputStreamTest {

    @Test
    public void testWrite() throws IOException {
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        OutputStream full = new OutputStream() {
            @Override
            public void write(int data) throws IOException {
                throw new IOException("full");
            }
        };

        // The empty braces create an anonymous subclass of MultiOutputStream.
        try (OutputStream os = new MultiOutputStream(a, b) { }) {
            os.write("hello".getBytes());
        }
        assertEquals("hello", a.toString());
        assertEquals("hello", b.toString());

        // The failing stream does not keep the others from getting the byte.
        MultiException e = assertThrows(MultiException.class, () -> new MultiOutputStream(full, a) { }.write('!'));
        // The IOException thrown by the full stream sits two causes deep inside the
        // MultiException.
        assertEquals("full", e.getCause().getCause().getMessage());
        assertEquals("hello!", a.toString());
    }
}
