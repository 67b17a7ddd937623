/*
 * Checks that the mazovia charset is found through Charset.forName by its name and by an alias,
 * and that it encodes Polish text to single bytes and decodes it back unchanged.
 */
package net.aldadex.assira.text;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;

public class MazoviaCharsetTest {

    @Test
    public void testConstruct() {
        assertNotNull(Charset.forName("mazovia"));
        assertNotNull(Charset.forName("CP896"));
        // An unknown name must fail with UnsupportedCharsetException rather than return null.
        assertThrows(UnsupportedCharsetException.class, () -> Charset.forName("mazovia.unknown.cs"));
    }
    
    @Test
    public void testEncode() {
        final String text = "Źrebię na łące biega gdy świeci słońce.";

        final ByteBuffer buf = Charset.forName("mazovia").encode(text);
        final String str = Charset.forName("mazovia").decode(buf).toString();

        // One byte per char: ASCII keeps its code, while Polish letters map above 0x7F, e.g. 'ł'
        // to 92 and 'ę' to 91.
        assertEquals("A0 72 65 62 69 91 20 6E 61 20 92 86 63 65 20 62 69 65 67 61 20 67 64 79 20 9E 77 69 65 63 69 20 73 92 6F A4 63 65 2E", FormatHex.format(buf.array()));
        assertEquals(text, str);
    }

    @Test
    public void testUnmappable() {
        // A char above 0xFF has no byte, so it is replaced by '?' rather than cut to its low byte.
        assertEquals("78 3F 79", FormatHex.format(Charset.forName("mazovia").encode("x\u0100y").array()));
    }

}
