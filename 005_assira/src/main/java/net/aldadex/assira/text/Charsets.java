/*
 * Holds shared Charset constants: the standard Unicode and Latin encodings, plus the Polish DOS,
 * ISO, Windows and Mazovia code pages.
 */
package net.aldadex.assira.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class Charsets {

    public static final Charset US_ASCII = StandardCharsets.US_ASCII;
    public static final Charset ISO88591 = StandardCharsets.ISO_8859_1;
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset UTF16BE = StandardCharsets.UTF_16BE;
    public static final Charset UTF16LE = StandardCharsets.UTF_16LE;
    public static final Charset UTF16 = StandardCharsets.UTF_16;
    /**
     * UTF-32, IBM852, ISO-8859-2 and windows-1250 are looked up by name when the class
     * initializes. If the runtime lacks one, Charset.forName throws UnsupportedCharsetException
     * and the class fails to initialize.
     */
    public static final Charset UTF32 = Charset.forName("UTF-32");

    public static final Charset PL_DOS = Charset.forName("IBM852");
    public static final Charset PL_ISO = Charset.forName("ISO-8859-2");
    public static final Charset PL_WINDOWS = Charset.forName("windows-1250");
    public static final Charset MAZOVIA = MazoviaCharset.CHARSET;

}
