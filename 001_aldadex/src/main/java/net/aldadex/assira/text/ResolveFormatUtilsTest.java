/*
 * Tests positional formatting, where {n} is replaced by the n-th argument counted from zero. It is
 * used through one-shot static calls, through patterns compiled once with ResolveFormat.compile,
 * and with output appended to an existing StringBuilder. parse goes the other way and extracts
 * numbers from text into an int array.
 */
package net.aldadex.assira.text;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ResolveFormatUtilsTest {

    public ResolveFormatUtilsTest() {
    }

    @Test
    public void testFormat_Array() {
        // {1}, {2} and {3} pick 19, 47 and 33; 17 at index 0 is left unused, and the adjacent
        // {2}{3} give 4733 with no separator.
        final String r1 = ResolveFormatUtils.vformat("Hello {1} world {2}{3}!", 17, 19, 47, 33);
        final String r2 = ResolveFormatUtils.vformat("Hello {1} world {2}{3}!", 17, 19, 47, 33);
        // Indexing is zero-based: {0} is the first argument, 17.
        final String r3 = ResolveFormatUtils.vformat("Hello {0} world!", 17);

        assertEquals("Hello 19 world 4733!", r1);
        assertEquals("Hello 19 world 4733!", r2);
        assertEquals("Hello 17 world!", r3);
    }

    @Test
    public void testFormat_Append() throws IOException {
        StringBuilder r1 = new StringBuilder().append("r1 = ");
        StringBuilder r2 = new StringBuilder().append("r2 = ");
        StringBuilder r3 = new StringBuilder().append("r3 = ");

        // Output goes after the existing prefix "r1 = " rather than replacing it.
        ResolveFormatUtils.vformat(r1, "Hello {1} world {2}{3}!", 17, 19, 47, 33);
        ResolveFormatUtils.vformat(r2, "Hello {1} world {2}{3}!", 17, 19, 47, 33);
        ResolveFormatUtils.vformat(r3, "Hello {0} world!", 17);

        assertEquals("r1 = Hello 19 world 4733!", r1.toString());
        assertEquals("r2 = Hello 19 world 4733!", r2.toString());
        assertEquals("r3 = Hello 17 world!", r3.toString());
    }

    @Test
    public void testCompileFormat_Array() {
        // compile yields a ResolveFormat whose vformat takes only the arguments and gives the same
        // text as the static call.
        final String r2 = ResolveFormat.compile("Hello {1} world {2}{3}!").vformat(17, 19, 47, 33);
        final String r3 = ResolveFormat.compile("Hello {0} world!").vformat(17);

        assertEquals("Hello 19 world 4733!", r2);
        assertEquals("Hello 17 world!", r3);
    }

    @Test
    public void testCompileFormat_Append() throws IOException {
        StringBuilder r2 = new StringBuilder().append("r2 = ");
        StringBuilder r3 = new StringBuilder().append("r3 = ");

        ResolveFormat.compile("Hello {1} world {2}{3}!").vformat(r2, 17, 19, 47, 33);
        ResolveFormat.compile("Hello {0} world!").vformat(r3, 17);

        assertEquals("r2 = Hello 19 world 4733!", r2.toString());
        assertEquals("r3 = Hello 17 world!", r3.toString());
    }

    @Test
    public void testParse() {
        int[] out = new int[2];

        // Each {i,number} field writes its parsed value into out[i], so "7 / 9" gives out[0] = 7
        // and out[1] = 9.
        ResolveFormatUtils.parse("{0,number} / {1,number}", "7 / 9", out);

        assertArrayEquals(new int[]{7, 9}, out);
    }

}
