/*
 * Round-trip tests for IOStrings: text is read from readers, byte streams and temp files, or
 * written to writers, byte streams and files, then compared with the original string, its expected
 * lines or its bytes in the same charset. The Polish letters in TEXT and in the line samples make
 * a wrong charset visible, since their bytes differ between UTF-8 and the Windows, DOS and ISO
 * code pages. The line tests check that a trailing newline adds no empty last element, and the
 * write tests read their output back through the matching read methods.
 */
package net.aldadex.assira.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class IOStringsTest {

    /**
     * Holds letters outside ASCII, so decoding with the wrong charset changes the string instead
     * of passing by accident.
     */
    private static final String TEXT = "źrebię skacze po łące patrząc na słońce";

    @Test
    public void testFromReader() throws IOException {

        final String inp1 = "Hello world";
        final String out1 = IOStrings.read(new StringReader(inp1));

        assertEquals(inp1, out1);

        // 10247 repeatable chars from random, so a long input must also pass through the reader
        // path unchanged.
        final String inp2 = random(10247);
        final String out2 = IOStrings.read(new StringReader(inp2));

        assertEquals(inp2, out2);
    }

    @Test
    public void testFromStream() throws IOException {

        final ByteArrayInputStream istream1 = new ByteArrayInputStream(
                (TEXT).getBytes(Charsets.UTF8));
        final ByteArrayInputStream istream2 = new ByteArrayInputStream(
                (TEXT).getBytes(Charsets.PL_WINDOWS));

        // UTF-8 bytes decoded as the Windows code page give different text, which proves read uses
        // the charset it is given.
        assertNotEquals(TEXT, IOStrings.read(istream1, Charsets.PL_WINDOWS));

        // The previous read consumed the stream; reset moves a ByteArrayInputStream back to its
        // start, because its mark is zero when none was set.
        istream1.reset();

        assertEquals(TEXT, IOStrings.read(istream1, Charsets.UTF8));
        assertNotEquals(TEXT, IOStrings.read(istream2, Charsets.UTF8));

        istream2.reset();

        assertEquals(TEXT, IOStrings.read(istream2, Charsets.PL_WINDOWS));
    }

    @Test
    public void testLinesFromReader() throws IOException {
        String c1 = "1\n2\n3\n4\n5";
        // c2 differs only by a trailing newline; both must give exactly five lines, so a final
        // terminator must not produce an empty sixth element.
        String c2 = "1\n2\n3\n4\n5\n";
        List<String> expected = asList("1", "2", "3", "4", "5");

        assertEquals(expected, IOStrings.readLines(new StringReader(c1)));
        assertEquals(expected, IOStrings.readLines(new StringReader(c2)));
    }

    @Test
    public void testLinesFromStream_UTF8() throws IOException {
        ByteArrayInputStream s1 = new ByteArrayInputStream(("słońce\nźrebię\nłąka\ndom").getBytes(Charsets.UTF8));
        ByteArrayInputStream s2 = new ByteArrayInputStream(("słońce\nźrebię\nłąka\ndom\n").getBytes(Charsets.UTF8));
        List<String> expected = asList("słońce", "źrebię", "łąka", "dom");

        assertEquals(expected, IOStrings.readLines(s1, Charsets.UTF8));
        assertEquals(expected, IOStrings.readLines(s2, Charsets.UTF8));
    }

    @Test
    public void testLinesFromStream_CS() throws IOException {
        // The bytes are in the DOS code page, so readLines must decode with the charset passed in
        // to recover the Polish letters.
        ByteArrayInputStream s1 = new ByteArrayInputStream(("słońce\nźrebię\nłąka\ndom").getBytes(Charsets.PL_DOS));
        ByteArrayInputStream s2 = new ByteArrayInputStream(("słońce\nźrebię\nłąka\ndom\n").getBytes(Charsets.PL_DOS));
        List<String> expected = asList("słońce", "źrebię", "łąka", "dom");

        assertEquals(expected, IOStrings.readLines(s1, Charsets.PL_DOS));
        assertEquals(expected, IOStrings.readLines(s2, Charsets.PL_DOS));
    }

    @Test
    public void testLinesFromFile_CS() throws IOException {
        File file1 = File.createTempFile("StringIO.LFF1", ".txt");
        // createTempFile adds a unique part to the prefix, so reusing the same prefix still gives
        // a separate file.
        File file2 = File.createTempFile("StringIO.LFF1", ".txt");

        IOStrings.write(file1, "słońce\nźrebię\nłąka\ndom", Charsets.PL_DOS);
        IOStrings.write(file2, "słońce\nźrebię\nłąka\ndom\n", Charsets.PL_DOS);

        List<String> expected = asList("słońce", "źrebię", "łąka", "dom");

        assertEquals(expected, IOStrings.readLines(file1, Charsets.PL_DOS));
        assertEquals(expected, IOStrings.readLines(file2, Charsets.PL_DOS));
    }

    @Test
    public void testToWriter() throws IOException {
        final StringWriter writer = new StringWriter();
        IOStrings.write(writer, TEXT);

        assertEquals(TEXT, writer.toString());
    }

    @Test
    public void testToStream() throws IOException {
        final ByteArrayOutputStream ostream1 = new ByteArrayOutputStream();
        IOStrings.write(ostream1, TEXT, Charsets.PL_DOS);

        // The written bytes must match String.getBytes in the same charset, byte for byte.
        assertArrayEquals(ostream1.toByteArray(), TEXT.getBytes(Charsets.PL_DOS));

        final ByteArrayOutputStream ostream2 = new ByteArrayOutputStream();
        IOStrings.write(ostream2, TEXT, Charsets.PL_ISO);

        assertArrayEquals(ostream2.toByteArray(), TEXT.getBytes(Charsets.PL_ISO));
    }

    @Test
    public void testToFile() throws IOException {
        final File file1 = File.createTempFile("StringIOF1", ".txt");
        IOStrings.write(file1, TEXT, Charsets.PL_DOS);

        // Reading the DOS-encoded file as ISO must not match; with the next line, this shows the
        // file holds charset-specific bytes.
        assertNotEquals(TEXT, IOStrings.read(file1, Charsets.PL_ISO));
        assertEquals(TEXT, IOStrings.read(file1, Charsets.PL_DOS));

        final File file2 = File.createTempFile("StringIOF1", ".txt");

        IOStrings.write(file2, TEXT, Charsets.PL_ISO);

        assertNotEquals(TEXT, IOStrings.read(file2, Charsets.PL_DOS));
        assertEquals(TEXT, IOStrings.read(file2, Charsets.PL_ISO));
    }

    @Test
    public void testLinesToFile() throws Exception {
        final File file1 = File.createTempFile("StringIOF2", ".txt");
        List<String> expected = asList("1", "2", "3", "4", "5");

        // writeLines takes the charset before the lines, while write takes it last.
        IOStrings.writeLines(file1, Charsets.UTF8, expected);
        assertEquals(expected, IOStrings.readLines(file1, Charsets.UTF8));
    }

    @Test
    public void testLinesToWriter() throws Exception {
        final StringWriter writer = new StringWriter();
        List<String> expected = asList("1", "2", "3", "4", "5");

        IOStrings.writeLines(writer, expected);
        // The written text is parsed back, so whatever separator writeLines uses must be one that
        // readLines splits on.
        assertEquals(expected, IOStrings.readLines(new StringReader(writer.toString())));
    }

    @Test
    public void testLinesToStream() throws Exception {
        final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        List<String> expected = asList("1", "2", "3", "4", "5");

        IOStrings.writeLines(ostream, Charsets.UTF8, expected);
        assertEquals(expected, IOStrings.readLines(new ByteArrayInputStream(ostream.toByteArray()), Charsets.UTF8));
    }

    private String random(int size) {
        // The fixed seed 777 makes the same string on every run; each char is 32 plus a value
        // below 64, so codes range from 32, the space, to 95.
        Random rand = new Random(777);
        char[] c = new char[size];
        for (int i = 0; i < size; i++) {
            c[i] = (char)(32 + rand.nextInt(64));
        }
        return new String(c);
    }
  
}
