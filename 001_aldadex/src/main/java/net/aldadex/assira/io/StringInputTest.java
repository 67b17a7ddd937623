/*
 * Checks that StringInput encodes a string in a chosen charset and reports that charset. The
 * charset can be given as a Charset, as a charset name, or left out, in which case UTF-8 is used.
 * Reading the bytes back with the reported charset must reproduce the text, and decoding them as
 * PL_DOS must not. An unknown charset name fails at construction.
 */
package net.aldadex.assira.io;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.IOStrings;

import org.junit.Test;

public class StringInputTest {

    /**
     * The text contains Polish letters outside ASCII, so decoding it with the wrong charset
     * visibly changes it.
     */
    private static final String TEXT = "Pchnąć w tę łódź jeża lub ośm skrzyń fig";

    @Test
    public void testUTF8() throws IOException {

        StringInput si1 = new StringInput(TEXT, Charsets.UTF8);

        NewAssert.assertEquals(TEXT, IOStrings.read(si1, si1.charset()));
        // A mismatched decoding must differ, which proves the bytes really depend on the chosen
        // charset.
        NewAssert.assertNotEquals(TEXT, IOStrings.read(si1, Charsets.PL_DOS));
        NewAssert.assertEquals(Charsets.UTF8, si1.charset());

        StringInput si2 = new StringInput(TEXT, Charsets.UTF8.name());

        NewAssert.assertEquals(TEXT, IOStrings.read(si2, si2.charset()));
        NewAssert.assertNotEquals(TEXT, IOStrings.read(si2, Charsets.PL_DOS));
        NewAssert.assertEquals(Charsets.UTF8, si2.charset());

        // With no charset argument the constructor falls back to UTF-8, as the assertion below
        // requires.
        StringInput si3 = new StringInput(TEXT);

        NewAssert.assertEquals(TEXT, IOStrings.read(si3, si3.charset()));
        NewAssert.assertNotEquals(TEXT, IOStrings.read(si3, Charsets.PL_DOS));
        NewAssert.assertEquals(Charsets.UTF8, si3.charset());

        // An unknown charset name is rejected with UnsupportedCharsetException when the object is
        // built, not when it is read.
        NewAssert.assertThrows(UnsupportedCharsetException.class, () -> new StringInput(TEXT, "unknown-cs"));
    }

    @Test
    public void testPL() throws IOException {

        // With PL_WINDOWS the round trip still succeeds, while decoding as PL_DOS, a different
        // Polish code page, must alter the text.
        StringInput si1 = new StringInput(TEXT, Charsets.PL_WINDOWS);

        NewAssert.assertEquals(TEXT, IOStrings.read(si1, si1.charset()));
        NewAssert.assertNotEquals(TEXT, IOStrings.read(si1, Charsets.PL_DOS));
        NewAssert.assertEquals(Charsets.PL_WINDOWS, si1.charset());

        StringInput si2 = new StringInput(TEXT, Charsets.PL_WINDOWS.name());

        NewAssert.assertEquals(TEXT, IOStrings.read(si2, si2.charset()));
        NewAssert.assertNotEquals(TEXT, IOStrings.read(si2, Charsets.PL_DOS));
        NewAssert.assertEquals(Charsets.PL_WINDOWS, si2.charset());

        NewAssert.assertThrows(UnsupportedCharsetException.class, () -> new StringInput(TEXT, "unknown-cs"));
    }
}
