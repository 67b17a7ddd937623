/*
 * Tests the byte-stream helpers of IOStreams: copying with and without progress callbacks,
 * comparing streams, turning a Writer or Reader into a byte stream, observing streams through IO
 * events, joining outputs, teeing System.out, substreams, limits and pipes. Most tests build data
 * from seeded random bytes or fixed Polish text, push it through a helper and compare the result
 * with the input. Small private doubles support them: a charset whose decoder maps each byte to
 * one char, streams that throw once closed, and an observer that turns each IO event into a string
 * so the exact call sequence can be asserted.
 */
package net.aldadex.assira.io;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.events.EventDispatcher;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.EventRouter;
import net.aldadex.assira.functional.checked.CheckedFunction;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.FormatHex;
import net.aldadex.assira.text.IOStrings;
import net.aldadex.assira.text.StringUtils;
import net.aldadex.assira.trace.ExceptionUtils;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

@SuppressWarnings("unused")
public class IOStreamsTest {

    /**
     * Holds non-ASCII letters that take two bytes each in UTF-8, so byte-to-char conversion has to
     * join multi-byte sequences.
     */
    private static final String TEXT = "Pchnąć w tę łódź jeża lub ośm skrzyń fig";

    /**
     * Charset with no encoder and a VDecoder, used by testStreamWriterOverflow to drive the writer
     * bridge through decoder OVERFLOW results.
     */
    private static final Charset EVIL_CHARSET = new Charset("evil", new String[0]) {
        @Override
        public boolean contains(Charset cs) {
            // Only this charset itself counts as contained.
            return cs.equals(this);
        }

        @Override
        public CharsetEncoder newEncoder() {
            // Only decoding is exercised; any call here makes the test fail with
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public CharsetDecoder newDecoder() {
            return new VDecoder(this);
        }
    };

    @Test
    public void testCopy() throws IOException {
        // Sizes sit on and next to multiples of 4096 (4096, 4097, 28672 = 7 × 4096, 28673) so the
        // chunk count checked in assertCopy covers full, partial and one-byte last chunks.
        assertCopy(1);
        assertCopy(7);
        assertCopy(740);
        assertCopy(4096);
        assertCopy(4097);
        assertCopy(4836);
        assertCopy(28672);
        assertCopy(28673);
        assertCopy(29412);
    }

    @Test
    public void testCopy2() throws IOException {
        // The first copy takes bytes 0–15 and the second continues on the same input with bytes
        // 16–29, so the first call must not consume past its 16-byte bound.
        byte[] data = random(32, 777);
        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        IOStreams.copy(bis, bos1, 16);
        IOStreams.copy(bis, bos2, 14);

        assertArrayEquals(ArrayUtils.slice(data, 0, 16), bos1.toByteArray());
        assertArrayEquals(ArrayUtils.slice(data, 16, 30), bos2.toByteArray());
    }

    @Test
    public void testEquivalent() throws IOException {

        // Random.nextBytes fills in order from one seed, so data1 and data2 are equal, data3
        // differs in content, and data4 matches data1 plus one extra trailing byte, which checks
        // that a length difference alone is detected.
        byte[] data1 = random(28705, 777);
        byte[] data2 = random(28705, 777);
        byte[] data3 = random(28705, 778);
        byte[] data4 = random(28706, 777);

        // Equal content in separate arrays must compare equal, not just the same array twice.
        assertTrue(IOStreams.equals(new ByteArrayInputStream(data1), new ByteArrayInputStream(data1)));
        assertTrue(IOStreams.equals(new ByteArrayInputStream(data1), new ByteArrayInputStream(data2)));
        assertFalse(IOStreams.equals(new ByteArrayInputStream(data1), new ByteArrayInputStream(data3)));
        assertFalse(IOStreams.equals(new ByteArrayInputStream(data1), new ByteArrayInputStream(data4)));
    }

    @Test
    public void testEquivalentChunks() throws IOException {
        // The same bytes, returned as "hel" then "lo" by one stream and at once by the other.
        InputStream chunked = new SequenceInputStream(new ByteArrayInputStream("hel".getBytes(Charsets.UTF8)), new ByteArrayInputStream("lo".getBytes(Charsets.UTF8)));
        assertTrue(IOStreams.equivalent(chunked, new ByteArrayInputStream("hello".getBytes(Charsets.UTF8))));
    }

    /**
     * Copies the data twice, plainly and with a progress callback, and expects one callback per
     * 4096-byte chunk; for example size 4097 gives ceil(4097 / 4096) = 2 calls, and the last
     * reported value must equal the total size.
     */
    private static void assertCopy(int size) throws IOException {
        byte[] data = random(size, 777);
        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
        IOStreams.copy(new ByteArrayInputStream(data), bos1);
        assertArrayEquals(data, bos1.toByteArray());
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
        List<Long> info = new ArrayList<>();
        IOStreams.copy(new ByteArrayInputStream(data), bos2, info::add);
        assertEquals((int) Math.ceil(size / 4096.0), info.size());
        assertEquals(size, info.get(info.size() - 1).longValue());
    }

    /**
     * A fixed seed makes equal (size, seed) pairs give identical bytes, which testEquivalent
     * relies on.
     */
    @SuppressFBWarnings
    private static byte[] random(int size, long seed) {
        byte[] ret = new byte[size];
        new Random(seed).nextBytes(ret);
        return ret;
    }

    /**
     * Chars come from 0 to 32766, below the surrogate range starting at 0xD800, so each one is a
     * complete code point that round-trips through UTF-8 and UTF-32. Each call restarts at seed
     * 777, so a shorter result is a prefix of a longer one.
     */
    private static String str(int size) {
        Random rand = new Random(777);
        char[] ret = new char[size];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (char) rand.nextInt(Short.MAX_VALUE);
        }
        return new String(ret);
    }    

    @Test
    public void testStreamWriter() throws IOException {
        // The one-byte value "." goes through write(int) in assertWrite, mixing single-byte and
        // array writes; the 262144-char strings push one very large array through both a
        // variable-width and a fixed four-byte encoding.
        assertWrite(Charsets.UTF8, "Hello world", ". Text", ".");
        assertWrite(Charsets.UTF8, "Hello world", ". Text", ".", "ret", ".", "dot");
        assertWrite(Charsets.UTF8, str(262144));
        assertWrite(Charsets.UTF32, str(262144));
    }

    @Test
    public void testStreamWriterClose() throws IOException {
        StringWriter out = new StringWriter();
        // close is called inside the block and again by try-with-resources, so a second close must
        // not throw, and the first must already have delivered all text to the writer.
        try (OutputStream ostream = IOStreams.stream(out, Charsets.UTF8)) {
            ostream.write(TEXT.getBytes(Charsets.UTF8));
            ostream.close();
            assertEquals(TEXT, out.toString());
        }
    }

    @Test
    public void testStreamWriterOverflow() throws IOException {
        String text = "Quick brown fox jumps over lazy dog";
        StringWriter out = new StringWriter();
        // VDecoder yields one char per byte, and the writer must keep decoding after each OVERFLOW
        // until every byte has become a char.
        try (OutputStream ostream = IOStreams.stream(out, EVIL_CHARSET)) {
            ostream.write(text.getBytes(Charsets.US_ASCII));
        }
        assertEquals(text, out.toString());
    }

    @Test
    public void testStreamWriterParts() throws IOException {
        StringWriter out = new StringWriter();
        try (OutputStream ostream = IOStreams.stream(out, Charsets.UTF8)) {
            // The a1–d1 pieces split the text only between whole chars.
            byte[] a1 = {80, 99, 104, 110, -60, -123, -60, -121, 32, 119, 32, 116, -60, -103, 32};
            byte[] b1 = {-59, -126, -61, -77, 100, -59, -70, 32, 106, 101, -59, -68, 97, 32};
            byte[] c1 = {108, 117, 98, 32, 111, -59, -101, 109, 32, 115, 107, 114, 122};
            byte[] d1 = {121, -59, -124, 32, 102, 105, 103};

            // a2 ends with -59 (0xC5), the lead byte of "ł", whose continuation byte -126 (0x82)
            // opens b2, so the stream must keep a partial sequence between writes.
            byte[] a2 = {80, 99, 104, 110, -60, -123, -60, -121, 32, 119, 32, 116, -60, -103, 32, -59};
            byte[] b2 = {-126, -61, -77, 100, -59, -70, 32, 106, 101, -59, -68};
            byte[] c2 = {97, 32, 108, 117, 98, 32, 111, -59, -101, 109, 32, 115, 107, 114, 122};
            byte[] d2 = {121, -59, -124, 32, 102, 105, 103};

            ostream.write(a1);
            ostream.write(b1);
            ostream.write(c1);
            ostream.write(d1);
            ostream.write(" | ".getBytes(Charsets.UTF8));
            ostream.write(a2);
            ostream.write(b2);
            ostream.flush();
            // b2 ends with the two bytes of "ż" and the following "a" only arrives with c2, so the
            // flushed text stops at "jeż".
            assertEquals("Pchnąć w tę łódź jeża lub ośm skrzyń fig | Pchnąć w tę łódź jeż", out.toString());
            ostream.write(c2);
            ostream.write(d2);
            ostream.flush();

            assertEquals("Pchnąć w tę łódź jeża lub ośm skrzyń fig | Pchnąć w tę łódź jeża lub ośm skrzyń fig", out.toString());
            ostream.write(a2);

            // a2 alone leaves its lead byte 0xC5 without a continuation; the flush reports it as
            // MalformedInputException and the next assertion expects nothing from a2 written yet.
            assertThrows(MalformedInputException.class, () -> ostream.flush());
            assertEquals("Pchnąć w tę łódź jeża lub ośm skrzyń fig | Pchnąć w tę łódź jeża lub ośm skrzyń fig", out.toString());

            ostream.write(" :)".getBytes(Charsets.UTF8));
            ostream.close();
            // Expected text after the failed flush: the dangling lead byte is gone and the rest of
            // a2, "Pchnąć w tę ", arrives together with " :)".
            assertEquals("Pchnąć w tę łódź jeża lub ośm skrzyń fig | Pchnąć w tę łódź jeża lub ośm skrzyń figPchnąć w tę  :)", out.toString());
        }
    }

    @Test
    public void testStreamWriterBoundary() throws IOException {
        // The 512-byte buffer fills in the middle of a two-byte char, which must stay whole.
        String text = "x" + "ą".repeat(300);
        StringWriter out = new StringWriter();
        try (OutputStream ostream = IOStreams.stream(out, Charsets.UTF8)) {
            // Bytes go in one at a time; with the leading "x", the 256th "ą" sits at byte offsets
            // 511 and 512, so a 512-byte buffer ends on its lead byte.
            for (byte b : text.getBytes(Charsets.UTF8)) {
                ostream.write(b);
            }
        }
        assertEquals(text, out.toString());
    }

    /**
     * Expects the joined values; one-byte encodings take write(int) and longer ones write(byte[]).
     * The check runs inside the try before close, so flush alone must deliver every decoded char.
     */
    private void assertWrite(Charset cs, String... values) throws IOException {
        String expected = StringUtils.join(values, "");
        StringWriter out = new StringWriter();

        try (OutputStream ostream = IOStreams.stream(out, cs)) {
            for (String value : values) {
                byte[] bytes = value.getBytes(cs);
                if (bytes.length == 1) {
                    ostream.write(bytes[0]);
                } else {
                    ostream.write(bytes);
                }
            }
            ostream.flush();
            assertEquals(expected, out.toString());
        }

    }

    @Test
    public void testStreamReader() throws IOException {
        // Each case round-trips text through the Reader-to-bytes bridge and decodes it back with
        // the same charset.
        assertRead("Quick brown fox jumps over lazy dog\n", Charsets.US_ASCII);
        assertRead("Pchnąć w tę\nłódź jeża\nlub ośm\nskrzyń fig\n", Charsets.UTF8);
        assertRead(str(262144), Charsets.UTF8);
        assertRead("Quick brown fox jumps over lazy dog\n", Charsets.UTF32);
        assertRead("Pchnąć w tę\nłódź jeża\nlub ośm\nskrzyń fig\n", Charsets.UTF32);
        assertRead(str(262144), Charsets.UTF32);
    }

    @Test
    public void testStreamReaderShortRead() throws IOException {
        // The reader returns "Quick brown " alone first, a short read that is not the end.
        Reader reader = new InputStreamReader(new SequenceInputStream(
                new ByteArrayInputStream("Quick brown ".getBytes(Charsets.UTF8)),
                new ByteArrayInputStream("fox".getBytes(Charsets.UTF8))), Charsets.UTF8);
        try (InputStream istream = IOStreams.stream(reader, Charsets.UTF8)) {
            assertEquals("Quick brown fox", IOStrings.read(istream, Charsets.UTF8));
        }
    }

    @Test
    public void testStreamReaderSkip() throws IOException {
        // The four parts are read by array, then byte by byte, then skipped, then read by array
        // again, so each way of consuming must start exactly where the last one stopped.
        assertSkip(Charsets.UTF8, "Pchnąć", " w tę\nłódź ", "jeża\nlub ośm\nsk", "rzyń fig\n");
        assertSkip(Charsets.UTF32, "Pchnąć", " w tę\nłódź ", "jeża\nlub ośm\nsk", "rzyń fig\n");
        assertSkip(Charsets.UTF8, str(1027), str(312), str(6033), str(49));
        assertSkip(Charsets.UTF32, str(1027), str(312), str(6033), str(49));
        // These cases make skip calls end and start inside a char's encoding rather than on char
        // boundaries.
        assertSkipByteBoundaries(Charsets.UTF8, str(311), str(670), str(679), str(301), str(20));
        assertSkipByteBoundaries(Charsets.UTF32, str(311), str(670), str(679), str(301), str(20));
    }

    private void assertSkip(Charset cs, String a, String b, String c, String d) throws IOException {
        Reader reader = new StringReader(a + b + c + d);
        try (InputStream istream = IOStreams.stream(reader, cs)) {
            assertRead(istream, a, cs);
            assertReadBytes(istream, b, cs);
            assertSkip(istream, c, cs);
            assertRead(istream, d, cs);
        }
    }

    private void assertSkipByteBoundaries(Charset cs, String a, String b, String c, String d, String e) throws IOException {
        // cskip runs 3 bytes past the end of c and dskip stops 3 short of the end of d; together
        // they cover exactly c + d bytes, so e still starts where the next read begins. In UTF-32
        // a 3-byte offset always lands inside a four-byte char.
        int cskip = c.getBytes(cs).length + 3;
        int dskip = d.getBytes(cs).length - 3;
        Reader reader = new StringReader(a + b + c + d + e);
        try (InputStream istream = IOStreams.stream(reader, cs)) {
            assertRead(istream, a, cs);
            assertReadBytes(istream, b, cs);
            assertEquals(cskip, istream.skip(cskip));
            assertEquals(dskip, istream.skip(dskip));
            assertRead(istream, e, cs);
        }
    }

    /**
     * skip must return the full requested count; a short skip fails the assertion.
     */
    private void assertSkip(InputStream istream, String text, Charset cs) throws IOException {
        byte[] bytes = text.getBytes(cs);
        assertEquals(bytes.length, istream.skip(bytes.length));
    }

    /**
     * One read call must fill the whole buffer; a short read fails the assertion.
     */
    private void assertRead(InputStream istream, String text, Charset cs) throws IOException {
        byte[] bytes = text.getBytes(cs);
        byte[] content = new byte[bytes.length];
        assertEquals(content.length, istream.read(content));
        assertArrayEquals(bytes, content);
    }

    /**
     * Reads through the single-byte read() so the bridge's per-byte path is checked against the
     * same encoded bytes.
     */
    private void assertReadBytes(InputStream istream, String text, Charset cs) throws IOException {
        byte[] bytes = text.getBytes(cs);
        byte[] content = new byte[bytes.length];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) istream.read();
        }
        assertArrayEquals(bytes, content);
    }

    private void assertRead(String text, Charset cs) throws IOException {
        Reader reader = new StringReader(text);
        try (InputStream istream = IOStreams.stream(reader, cs)) {
            assertEquals(text, IOStrings.read(istream, cs));
        }
    }

    @Test
    public void testInputObserver() throws IOException {
        // Bytes 11–18 show up in the events as hex 0B–12.
        InputStream input = new CIStream(new byte[]{11, 12, 13, 14, 15, 16, 17, 18});
        StreamObserver observer = new StreamObserver();

        InputStream istream = IOStreams.observe(input, observer.listener);
        assertEquals(11, istream.read());
        byte[] data = new byte[3];
        assertEquals(3, istream.read(data));
        assertArrayEquals(new byte[]{12, 13, 14}, data);
        // ByteArrayInputStream's mark starts at 0 and is never moved here, so reset goes back to
        // byte 11.
        istream.reset();
        byte[] data2 = new byte[]{7, 7, 7, 7, 7, 7};
        // The three bytes land at offsets 2–4 and leave the other 7s alone.
        assertEquals(3, istream.read(data2, 2, 3));
        assertArrayEquals(new byte[]{7, 7, 11, 12, 13, 7}, data2);
        assertEquals(2, istream.skip(2));
        assertEquals(16, istream.read());
        // Only 17 and 18 remain after reading 16, so skip(7) returns 2.
        assertEquals(2, istream.skip(7));
        // End of stream is still logged, as a read event with no bytes.
        assertEquals(-1, istream.read(new byte[3]));
        assertEquals(-1, istream.read(new byte[3], 1, 1));
        istream.close();
        // CIStream throws once closed, including on a second close, and each of these six calls is
        // expected to be logged as a failure event.
        assertThrows(IOException.class, () -> istream.read(new byte[3]));
        assertThrows(IOException.class, () -> istream.read(new byte[3], 1, 1));
        assertThrows(IOException.class, () -> istream.read());
        assertThrows(IOException.class, () -> istream.skip(3));
        assertThrows(IOException.class, () -> istream.reset());
        assertThrows(IOException.class, () -> istream.close());

        List<String> exp = Arrays.asList(
                "CIStream [read] 0B",
                "CIStream [read] 0C 0D 0E",
                "CIStream [reset]",
                "CIStream [read] 0B 0C 0D",
                "CIStream [skip] 2",
                "CIStream [read] 10",
                "CIStream [skip] 2",
                "CIStream [read] ",
                "CIStream [read] ",
                "CIStream [close]",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException"
        );
        assertEquals(exp, observer.events);
    }

    @Test
    public void testOutputObserver() throws IOException {
        // COStream.close does not flush itself, so the flush event listed just before close is
        // expected to come from the observing wrapper's close.
        COStream output = new COStream();
        StreamObserver observer = new StreamObserver();
        OutputStream ostream = IOStreams.observe(output, observer.listener);

        ostream.write(13);
        ostream.write(new byte[]{14, 15, 16, 17});
        ostream.flush();
        // Only the two bytes at offsets 3–4 (18 and 19, hex 12 13) are logged.
        ostream.write(new byte[]{7, 7, 7, 18, 19, 7, 7, 7}, 3, 2);
        ostream.close();
        assertThrows(IOException.class, () -> ostream.write(19));
        assertThrows(IOException.class, () -> ostream.write(new byte[]{8, 8}, 1, 1));
        assertThrows(IOException.class, () -> ostream.write(new byte[]{88}));
        assertThrows(IOException.class, () -> ostream.flush());

        List<String> exp = Arrays.asList(
                "COStream [write] 0D",
                "COStream [write] 0E 0F 10 11",
                "COStream [flush]",
                "COStream [write] 12 13",
                "COStream [flush]",
                "COStream [close]",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException",
                "[failure] IOException"
        );

        assertEquals(exp, observer.events);
    }

    @Test
    public void testNULL() throws IOException {
        // NULL discards everything; the test passes only if none of these calls throws, including
        // writes after close and the offset range 7..17 that lies outside the three-byte array.
        OutputStream ostream = IOStreams.NULL;

        ostream.close();
        ostream.close(); // second close as no-op

        ostream.write(3);
        ostream.write(new byte[]{1, 5, 7});
        ostream.write(new byte[]{1, 5, 7}, 7, 10);
        ostream.write(new byte[]{1, 5, 7}, 1, 1);

        ostream.flush();
        assertTrue(true);
    }

    @Test
    public void testJoin() throws IOException {
        COStream out1 = new COStream();
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        StringOutput out3 = new StringOutput();
        StreamObserver observer = new StreamObserver();
        COStream out4data = new COStream();
        OutputStream out4 = IOStreams.observe(out4data, observer.listener);

        // out4 is observed, so its events show exactly what join forwards to each target: every
        // call passes through with the same byte range.
        OutputStream ostream = IOStreams.join(out1, out2, out3, out4);

        ostream.write(18);
        ostream.write(19);
        ostream.write(new byte[]{20, 21, 22, 23});
        // Bytes 24, 25, 32 and 33 at offsets 1–4 are logged as hex 18 19 20 21.
        ostream.write(new byte[]{7, 24, 25, 32, 33, 7, 7, 7}, 1, 4);
        ostream.flush();
        ostream.write(new byte[]{34, 35, 36, 37});
        ostream.close();

        // Only the two COStream targets (out1 and out4's inner stream) throw after close;
        // ByteArrayOutputStream and StringOutput accept the write.
        List<String> exp1 = Arrays.asList(
                "TEST: CLOSED",
                "TEST: CLOSED"
        );
        List<String> exp2 = Arrays.asList(
                "COStream [write] 12",
                "COStream [write] 13",
                "COStream [write] 14 15 16 17",
                "COStream [write] 18 19 20 21",
                "COStream [flush]",
                "COStream [write] 22 23 24 25",
                "COStream [flush]",
                "COStream [close]",
                "[failure] IOException"
        );

        // The thrown exception must carry exactly those two messages, in target order, as
        // suppressed exceptions.
        assertThrows(matchMessages(exp1), () -> ostream.write(new byte[]{34, 35, 36, 37}));
        assertEquals(exp2, observer.events);
    }

    @Test
    @SuppressFBWarnings("VA_FORMAT_STRING_USES_NEWLINE")
    public void testTee() throws UnsupportedEncodingException {
        PrintStream prev = System.out;
        PrintStream ps = new PrintStream(new ByteArrayOutputStream(), true, "UTF-8");

        System.setOut(ps);
        // tee is called after System.out is replaced, and the expected text shows it captures what
        // is then printed.
        StringOutput so = IOStreams.tee();
        System.out.printf("Hello world\n");
        System.out.printf("EOF\n");
        System.out.flush();

        // System.out is restored before asserting, so a failed assertion does not leave the test's
        // stream installed.
        System.setOut(prev);

        assertEquals("Hello world\nEOF\n", so.toString("UTF-8"));
    }

    @Test
    public void testSubStream() throws IOException {
        // All four blocks read from this one buffered stream.
        InputStream istream = new BufferedInputStream(new FileInputStream("src/test/resources/text/substream.txt"));

        // substream(s, 5, 12) yields 12 − 5 = 7 bytes, as available() reports.
        try (InputStream ss = IOStreams.substream(istream, 5, 12)) {
            assertEquals(7, ss.available());
            assertRead(" porro ", new byte[10], buffer -> ss.read(buffer));
        }

        try (InputStream ss = IOStreams.substream(istream, 4, 12)) {
            assertRead("qu", new byte[10], buffer -> ss.read(buffer, 0, 2));
            assertRead("am est", new byte[10], buffer -> ss.read(buffer, 0, 30));
            assertEquals(-1, ss.read(new byte[10]));
            assertEquals(-1, ss.read(new byte[10], 2, 4));
            // The range is used up, so further reads return -1 and skip returns 0.
            assertEquals(0, ss.skip(10));
        }

        try (InputStream ss = IOStreams.substream(istream, 0, 20)) {
            assertRead(" qui", new byte[4], buffer -> ss.read(buffer));
            assertEquals(5, ss.skip(5));
            assertRead("rem ", new byte[4], buffer -> ss.read(buffer));
        }

        // limit(s, 1, 20) yields 19 bytes: 9 read, 9 read again after reset, then 1 + 8 skipped +
        // 1, after which read returns -1. mark and reset work inside that range.
        try (InputStream ss = IOStreams.limit(istream, 1, 20)) {
            ss.mark(30);
            assertRead("psum quia", new byte[20], buffer -> ss.read(buffer, 0, 9));
            ss.reset();
            assertRead("psum quia", new byte[20], buffer -> ss.read(buffer, 0, 9));
            assertEquals(32, ss.read());
            assertEquals(8, ss.skip(8));
            assertEquals(116, ss.read());
            assertEquals(-1, ss.read());
        }

        // The closed stream's error is expected here, so closing a block's stream above has closed
        // the shared BufferedInputStream too.
        assertThrows(e -> "java.io.IOException: Stream closed".equals(e.toString()), () -> IOStreams.substream(istream, 0, 20));

        istream.close();
    }

    @Test
    public void testSubStreamShortSkip() throws IOException {
        // After one read the buffered stream holds only three bytes, so its first skip is short.
        InputStream istream = new BufferedInputStream(new ByteArrayInputStream("0123456789".getBytes(Charsets.UTF8)), 4);
        // After this read the 4-byte buffer holds "123".
        assertEquals('0', istream.read());
        try (InputStream ss = IOStreams.substream(istream, 5, 8)) {
            // From "1", skipping 5 passes "12345", so "678" comes back only if the short skip of 3
            // is followed by another skip of 2.
            assertRead("678", new byte[3], buffer -> ss.read(buffer));
        }
    }

    @Test
    public void testPipe() throws Exception {
        StringInput istream = new StringInput("hello world", Charsets.UTF8);
        StringOutput ostream = new StringOutput();
        // join waits for the transfer to end before the output is checked.
        IOStreams.pipe(istream, ostream).join();
        assertEquals("hello world", ostream.toString());
    }

    @Test
    public void testPipeListener() throws Exception {
        StringInput istream = new StringInput("hello world", Charsets.UTF8);
        StringOutput ostream = new StringOutput();
        List<IOEvent> events = Collections.synchronizedList(new ArrayList<>()); 
        IOStreams.pipe(istream, ostream, (EventListener<IOEvent>) event -> events.add(event)).join();
        assertEquals("hello world", ostream.toString());
        // Only requires more than two events; the exact count is not pinned.
        assertTrue(events.size() > 2);
        
    }

    /**
     * The text is ASCII, so its char count is the expected byte count returned by the read.
     */
    private void assertRead(String text, byte[] buffer, CheckedFunction<byte[], Integer, IOException> value) throws IOException {
        int exp = text.length();
        int ret = value.apply(buffer);
        assertEquals(exp, ret);
        assertEquals(text, new String(buffer, 0, exp, Charsets.US_ASCII));
    }

    /**
     * Matches when the suppressed exceptions' messages equal exp in order.
     */
    private Predicate<Throwable> matchMessages(List<String> exp) {
        return cause -> Arrays.stream(cause.getSuppressed()).map(Throwable::getMessage).collect(Collectors.toList()).equals(exp);
    }

    /**
     * Writes one char per byte but reports 0.5 average chars per byte to CharsetDecoder, so output
     * buffers sized from that average fill early and the loop returns OVERFLOW.
     */
    private static class VDecoder extends CharsetDecoder {

        public VDecoder(Charset cs) {
            super(cs, 0.5f, 1.0f);
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.hasRemaining()) {
                // Checked before each put so the decoder never overruns the output buffer; the
                // caller gets OVERFLOW and calls again once there is room.
                if (out.remaining() < 1) {
                    return CoderResult.OVERFLOW;
                }
                // A byte is cast straight to char; ASCII input keeps its values.
                out.put((char) in.get());
            }
            return CoderResult.UNDERFLOW;
        }
    }

    /**
     * ByteArrayInputStream whose every call, close included, throws IOException once closed, so
     * each use after close is reported to the observer as a failure.
     */
    private static class CIStream extends ByteArrayInputStream {

        private boolean closed = false;

        public CIStream(byte[] buf) {
            super(buf);
        }

        @Override
        public void close() throws IOException {
            check();
            closed = true;
            super.close();
        }

        @Override
        public int read(byte[] data) throws IOException {
            check();
            return super.read(data);
        }

        @Override
        public void reset() {
            check();
            super.reset();
        }

        @Override
        public int read(byte[] b, int off, int len) {
            check();
            return super.read(b, off, len);
        }

        @Override
        public int read() {
            check();
            return super.read();
        }

        @Override
        public long skip(long n) {
            check();
            return super.skip(n);
        }

        private void check() {
            if (closed) {
                ExceptionUtils.rethrow(new IOException("Hello"));
            }
        }

        @Override
        public String toString() {
            // Gives the source label that starts each expected event string.
            return "CIStream";
        }
    }

    /**
     * ByteArrayOutputStream that throws after close with the message "TEST: CLOSED", the message
     * testJoin expects among the suppressed exceptions.
     */
    private static class COStream extends ByteArrayOutputStream {

        private boolean closed = false;

        @Override
        public void close() throws IOException {
            check();
            closed = true;
            super.close();
        }

        @Override
        public void reset() {
            check();
            super.reset();
        }

        @Override
        public void write(byte[] b, int off, int len) {
            check();
            super.write(b, off, len);
        }

        @Override
        public void write(int b) {
            check();
            super.write(b);
        }

        @Override
        public void flush() throws IOException {
            check();
            super.flush();
        }

        private void check() {
            if (closed) {
                ExceptionUtils.rethrow(new IOException("TEST: CLOSED"));
            }
        }

        @Override
        public String toString() {
            return "COStream";
        }
    }

    /**
     * Records each event from its router as a string: the stream's toString, the event kind, then
     * space-separated hex bytes or a skip count. An empty read gives a trailing space, as in
     * "CIStream [read] ".
     */
    private static class StreamObserver {

        public final EventRouter listener = EventDispatcher.newInstance();
        public final List<String> events = new ArrayList<>();

        public StreamObserver() {
            listener.addEventListener(IOEvent.Reset.class, event -> events.add(event.source() + " [reset]"));
            listener.addEventListener(IOEvent.Flush.class, event -> events.add(event.source() + " [flush]"));
            listener.addEventListener(IOEvent.Read.class, event -> events.add(event.source() + " [read] " + FormatHex.format(BufferAdapter.toArray(event.data()))));
            listener.addEventListener(IOEvent.Write.class, event -> events.add(event.source() + " [write] " + FormatHex.format(BufferAdapter.toArray(event.data()))));
            listener.addEventListener(IOEvent.Close.class, event -> events.add(event.source() + " [close]"));
            listener.addEventListener(IOEvent.Skip.class, event -> events.add(event.source() + " [skip] " + event.count()));
            // Failures are logged by exception class only, without source or message.
            listener.addEventListener(IOEvent.Failure.class, event -> events.add("[failure] " + event.cause().getClass().getSimpleName()));
        }

        /**
         * Prints each recorded event on its own line to System.out.
         */
        public void dump() {
            events.stream().forEach(s -> System.out.printf(" - %s%n", s));
        }
    }
}
