/*
 * Exercises StrBuilder, a growable character buffer that also tracks a stack of open groups, each
 * with its own open, close and separator strings plus blank and endl options. Each test builds a
 * fresh StrBuilder, drives it through appends, grouping, capacity changes or Writer/Reader views,
 * then checks toString, length or capacity against a fixed expectation. Groups must be closed in
 * reverse order of opening, and closing with no group open throws IllegalStateException. The cs
 * and os helpers supply a non-String CharSequence and an object known only through its toString.
 */
package net.aldadex.assira.text;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.ContractTesters;
import net.aldadex.test.StringAssert;
import net.aldadex.test.data.TAdapter;

import org.junit.Test;

public class StrBuilderTest {

    @Test
    public void testUsage() {
        int[] data = new int[]{0xa2, 0xb2, 0xc2, 0xd2};
        List<Integer> list1 = Arrays.asList(0xa1, 0xb1, 0xc1, 0xd1);
        List<Integer> list2 = Arrays.asList(10, 11, 12, 13);
        List<Integer> list3 = Arrays.asList(3, 4, 5);

        StrBuilder sb = new StrBuilder();
        // Root defaults that later no-argument open() calls pick up: "{ " before the group, " }"
        // after it, "," between items.
        sb.options().open("{ ").close(" }").separator(",");
        // The mapping overload converts each element before joining, so 0xa1 becomes "a1" and the
        // group renders as "{ a1,b1,c1,d1 }".
        sb.open().append(list1, Integer::toHexString).close().endl();
        // The count overload calls the function with indexes 0 to count-1, here 0..3, so it reads
        // data by position.
        sb.open().append(data.length, i -> Integer.toHexString(data[i])).close().endl();
        // Explicit brackets and separator apply to this group only, so list2 renders as
        // "<10:11:12:13>".
        sb.open("<", ">", ":").append(list2).close().endl();
        // item() puts the separator before every item but the first, giving "Q P". The nested
        // no-argument open() copies the enclosing "[", "]", " " rather than the root "{ ", " }",
        // ",". open("{", "}") keeps the inherited " " separator, so it yields "{3 4 5}".
        sb.open("[", "]", " ").item().append("Q").item().append("P").item().open().append(list3).close().item().open("{", "}").append(list3).close().close().endl();

        String expected = String.format("{ a1,b1,c1,d1 }%n"
                + "{ a2,b2,c2,d2 }%n"
                + "<10:11:12:13>%n"
                + "[Q P [3 4 5] {3 4 5}]%n");

        NewAssert.assertEquals(expected, sb.toString());
    }

    @Test
    public void testOpenClose() {

        StrBuilder sb = new StrBuilder();

        // A fresh builder has no open group, so close() has nothing to pop.
        NewAssert.assertThrows(IllegalStateException.class, sb::close);

        List<Integer> list = Arrays.asList(1, 2, 3);

        sb.options().open("{").close("}").separator("-");
        sb.open().append(list).close().append(" ");
        // This group and the next two are left open and closed together below, innermost first.
        sb.open("<", ">", "+").append(list).append(" ");
        sb.open("(", ")").append(list).append(" ");
        // A one-argument open sets only the opening text. The close ")" and the separator "+" are
        // inherited from the enclosing groups, which is why the three closes emit "))>".
        sb.open("//").append(list).append(" ");
        sb.close().close().close();

        NewAssert.assertEquals("{1-2-3} <1+2+3 (1+2+3 //1+2+3 ))>", sb.toString());

        // All three groups opened above are closed by now, so another close fails again.
        NewAssert.assertThrows(IllegalStateException.class, sb::close);

    }

    @Test
    public void testOptions() {

        StrBuilder sb = new StrBuilder();

        // Setting options at the root level. The two open() calls below push levels that override
        // some of them.
        sb.options().blank("b1").endl("o1").separator("c1");
        sb.open().options().blank("b2").endl("o2");
        sb.open().options().blank("b3");

        // Each option resolves from the innermost level that set it: blank from the third level,
        // endl from the second, separator from the root.
        NewAssert.assertEquals("{ blank='62 33', endl='6F 32', separator='63 31', open='', close='' }", sb.options().toString());
        sb.close();
        // Closing pops one level, so blank falls back to the second level's value while endl is
        // unchanged.
        NewAssert.assertEquals("{ blank='62 32', endl='6F 32', separator='63 31', open='', close='' }", sb.options().toString());
        sb.close();
        NewAssert.assertEquals("{ blank='62 31', endl='6F 31', separator='63 31', open='', close='' }", sb.options().toString());

        NewAssert.assertThrows(IllegalStateException.class, sb::close);

        sb.options().blank("b1").endl("o1").separator("c1");
        sb.open().options().blank("b2").endl("o2");
        sb.open().options().blank("b3");
        // After clear() the expectations show the innermost level's options still in force, yet no
        // group is left to close.
        sb.clear();

        NewAssert.assertEquals("{ blank='62 33', endl='6F 32', separator='63 31', open='', close='' }", sb.options().toString());

        NewAssert.assertThrows(IllegalStateException.class, sb::close);

    }

    @Test
    public void testAppend_String() {
        StrBuilder builder = new StrBuilder();
        // A null argument appends this blank string instead of failing.
        builder.options().blank("-");
        builder.append("Hello ");
        builder.append((String) null);
        // For String, CharSequence, StringBuffer and StringBuilder the range is start inclusive,
        // end exclusive: 2..7 of "..world.." is "world".
        builder.append("..world..", 2, 7);
        // A null source with a range also writes just the blank string, so the range is never
        // checked against it.
        builder.append((String) null, 1, 5);
        NewAssert.assertEquals("Hello -world-", builder.toString());

        builder.append('!');
        // cs gives a CharSequence that is not a String, so the CharSequence overload is the one
        // exercised.
        builder.append(cs(" Quick "));
        builder.append((CharSequence) null);
        builder.append(cs("..fox.."), 2, 5);
        builder.append((CharSequence) null, 1, 5);
        NewAssert.assertEquals("Hello -world-! Quick -fox-", builder.toString());

        builder.append(new StringBuffer(" jumps "));
        builder.append((StringBuffer) null);
        // Range 2..6 of "..over..." selects "over".
        builder.append(new StringBuffer("..over..."), 2, 6);
        builder.append((StringBuffer) null, 1, 5);
        NewAssert.assertEquals("Hello -world-! Quick -fox- jumps -over-", builder.toString());

        builder.append(new StringBuilder(" lazy "));
        builder.append((StringBuilder) null);
        builder.append(new StringBuilder("..dog..."), 2, 5);
        builder.append((StringBuilder) null, 1, 5);
        NewAssert.assertEquals("Hello -world-! Quick -fox- jumps -over- lazy -dog-", builder.toString());

    }

    @Test
    public void testAppend_Chars() {
        StrBuilder builder = new StrBuilder();
        builder.options().blank("-");
        builder.append("Quick ".toCharArray());
        builder.append((char[]) null);
        // The char[] range also runs from start to end, so 2..5 is "fox".
        builder.append("..fox..".toCharArray(), 2, 5);
        builder.append((char[]) null, 1, 5);
        NewAssert.assertEquals("Quick -fox-", builder.toString());

        builder.append(os(" jumps over lazy dog"));
        // Objects append their toString text, and a null Object appends the blank string "-".
        builder.append((Object) null);
        NewAssert.assertEquals("Quick -fox- jumps over lazy dog-", builder.toString());
    }

    @Test
    public void testAppend_Primitive() {
        StrBuilder builder = new StrBuilder();

        builder.append(true).append(" ").append(false).append(" ");
        NewAssert.assertEquals("true false ", builder.toString());

        // Values print like String.valueOf: 8000l gives "8000" and 0.5f gives "0.5".
        builder.append(334).append(" ").append(8000l).append(" ").append(0.5f).append(" ").append(0.25d).append(" ");
        NewAssert.assertEquals("true false 334 8000 0.5 0.25 ", builder.toString());
    }

    @Test
    public void testAppend_Iterable() {
        StrBuilder builder = new StrBuilder();
        // The separator goes only between elements, endl writes " / ", and blank is set to show
        // that empty collections append nothing.
        builder.options().separator(",").blank("-").endl(" / ");
        builder.append(Arrays.asList("a", "b", "c")).endl();
        builder.append(Arrays.asList("d")).endl();
        // An empty list appends nothing, so only the endl text appears, producing the double space
        // in " /  / ".
        builder.append(Arrays.asList()).endl();

        NewAssert.assertEquals("a,b,c / d /  / ", builder.toString());

        // Iterators join exactly like Iterables.
        builder.append(Arrays.asList("A", "B", "C").iterator()).endl();
        builder.append(Arrays.asList("D").iterator()).endl();
        builder.append(Arrays.asList().iterator()).endl();

        NewAssert.assertEquals("a,b,c / d /  / A,B,C / D /  / ", builder.toString());

        // The mapper runs per element: 11 % 10 is 1, so the line is "1,2,3".
        builder.append(Arrays.asList(11, 12, 13), v -> String.valueOf(v % 10)).endl();
        builder.append(Arrays.asList(14), v -> String.valueOf(v % 10)).endl();
        builder.append(Arrays.<Integer>asList(), v -> String.valueOf(v % 10)).endl();

        NewAssert.assertEquals("a,b,c / d /  / A,B,C / D /  / 1,2,3 / 4 /  / ", builder.toString());

        // Worked value: 12 % 10 * 7 is 14.
        builder.append(Arrays.asList(11, 12, 13).iterator(), v -> String.valueOf(v % 10 * 7)).endl();
        builder.append(Arrays.asList(14).iterator(), v -> String.valueOf(v % 10 * 7)).endl();
        builder.append(Arrays.<Integer>asList().iterator(), v -> String.valueOf(v % 10 * 7)).endl();

        NewAssert.assertEquals("a,b,c / d /  / A,B,C / D /  / 1,2,3 / 4 /  / 7,14,21 / 28 /  / ", builder.toString());
    }

    @Test
    public void testAppend_Array() {
        StrBuilder builder = new StrBuilder();
        builder.options().separator(",").blank("-").endl(" / ");
        builder.append(new String[]{"a", "b", "c"}).endl();
        builder.append(new String[]{"d"}).endl();
        builder.append(new String[]{}).endl();

        NewAssert.assertEquals("a,b,c / d /  / ", builder.toString());

        builder.append(new Integer[]{11, 12, 13}, v -> String.valueOf(v % 10)).endl();
        builder.append(new Integer[]{14}, v -> String.valueOf(v % 10)).endl();
        builder.append(new Integer[]{}, v -> String.valueOf(v % 10)).endl();

        NewAssert.assertEquals("a,b,c / d /  / 1,2,3 / 4 /  / ", builder.toString());

        // A NativeArray-wrapped array joins like a plain array.
        builder.append(NativeArray.wrap(new String[]{"A", "B", "C"})).endl();
        builder.append(NativeArray.wrap(new String[]{"D"})).endl();
        builder.append(NativeArray.wrap(new String[]{})).endl();

        NewAssert.assertEquals("a,b,c / d /  / 1,2,3 / 4 /  / A,B,C / D /  / ", builder.toString());

        // The count overload passes indexes 0..count-1: count 3 gives (1+0)*7, (1+1)*7, (1+2)*7,
        // that is "7,14,21". Count 1 gives "7" and count 0 gives nothing.
        builder.append(3, v -> String.valueOf((1 + v) * 7)).endl();
        builder.append(1, v -> String.valueOf((1 + v) * 7)).endl();
        builder.append(0, v -> String.valueOf((1 + v) * 7)).endl();

        NewAssert.assertEquals("a,b,c / d /  / 1,2,3 / 4 /  / A,B,C / D /  / 7,14,21 / 7 /  / ", builder.toString());
    }

    @Test
    public void testReserve() {
        StrBuilder sb = new StrBuilder(128);
        sb.append("Hello world");

        NewAssert.assertEquals(128L, sb.capacity());
        NewAssert.assertEquals(11L, sb.length());

        // A request below the current capacity leaves it unchanged.
        sb.reserve(64);
        NewAssert.assertEquals(128L, sb.capacity());

        // Growth takes the larger of double the capacity and the request: 128*2 = 256 covers 160.
        sb.reserve(160);
        NewAssert.assertEquals(256L, sb.capacity());

        // Doubling 256 gives 512, which is below 513, so the exact request wins.
        sb.reserve(513);
        NewAssert.assertEquals(513L, sb.capacity());
    }

    @Test
    public void testTrim() {
        StrBuilder sb = new StrBuilder(128);
        sb.append("Hello world");

        NewAssert.assertEquals(128L, sb.capacity());
        NewAssert.assertEquals(11L, sb.length());

        // Shrinking to 64 is allowed because the 11 stored characters still fit.
        sb.trim(64);
        NewAssert.assertEquals(64L, sb.capacity());

        // With no argument, trim cuts capacity down to the current length.
        sb.trim();
        NewAssert.assertEquals(11L, sb.capacity());

        sb.reserve(128);
        NewAssert.assertEquals(128L, sb.capacity());

        // A target below the length is clamped, so capacity stays at 11 and no characters are
        // lost.
        sb.trim(8);
        NewAssert.assertEquals(11L, sb.capacity());
    }

    @Test
    public void testResize() {
        StrBuilder sb = new StrBuilder(128);

        sb.append("Hello world");
        // A shorter size truncates the content. A longer one pads with the fill character.
        sb.resize(8, '.');
        NewAssert.assertEquals("Hello wo", sb.toString());

        sb.resize(12, '.');
        NewAssert.assertEquals("Hello wo....", sb.toString());

        // Negative sizes are rejected outright rather than treated as zero.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> sb.resize(-5, '.'));

        sb.resize(0, '.');
        NewAssert.assertEquals("", sb.toString());
    }

    @Test
    public void testClear() {
        StrBuilder sb = new StrBuilder(8);
        sb.append("Hello world");

        // Appending 11 characters to capacity 8 doubles it to 16.
        NewAssert.assertEquals(16L, sb.capacity());
        NewAssert.assertEquals(11L, sb.length());

        // clear() resets the length but keeps the allocated capacity.
        sb.clear();
        NewAssert.assertEquals(16L, sb.capacity());
        NewAssert.assertEquals(0l, sb.length());
        NewAssert.assertEquals("", sb.toString());
    }

    @Test
    public void testSequence() {
        StrBuilder sb = new StrBuilder().append("Hello world");

        StringAssert.assertString("Hello world", sb);
        // subSequence uses an exclusive end: 1..8 yields "ello wo".
        StringAssert.assertString("ello wo", sb.subSequence(1, 8));

        sb.setCharAt(0, 'h');
        sb.setCharAt(1, 'a');

        StringAssert.assertString("hallo world", sb);

        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.setCharAt(-1, 'z'));
        // Index 53 is past the length of 11 and is rejected, as is the negative index.
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.setCharAt(53, 'z'));
    }

    @Test
    public void testGetChars() {
        StrBuilder sb = new StrBuilder(32).append("Hello world");

        NewAssert.assertArrayEquals("Hello world".toCharArray(), sb.getChars());
        NewAssert.assertArrayEquals("llo wo".toCharArray(), sb.getChars(2, 8));
        // An empty range returns an empty array rather than throwing.
        NewAssert.assertArrayEquals("".toCharArray(), sb.getChars(2, 2));

        // An end of 13 passes the length of 11, and a start of 13 fails even when the range is
        // empty.
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.getChars(2, 13));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.getChars(13, 13));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.getChars(-1, 3));

        char[] a_cs;

        a_cs = "###########...".toCharArray();
        // Only the first 11 slots of the target are written; the trailing "..." is left untouched.
        sb.getChars(a_cs);
        NewAssert.assertArrayEquals("Hello world...".toCharArray(), a_cs);

        a_cs = "###########...".toCharArray();
        // Copies source chars 2..8 ("llo wo") into the target starting at offset 3.
        sb.getChars(2, 8, a_cs, 3);
        NewAssert.assertArrayEquals("###llo wo##...".toCharArray(), a_cs);
    }

    @Test
    public void testFragmet() {
        StrBuilder sb = new StrBuilder(32).append("Hello world");

        NewAssert.assertEquals("", sb.getHeadFragment(0));
        NewAssert.assertEquals("Hell", sb.getHeadFragment(4));
        // Both fragment methods clamp the requested count to the length, so 60 returns the whole
        // text.
        NewAssert.assertEquals("Hello world", sb.getHeadFragment(60));

        NewAssert.assertEquals("", sb.getTailFragment(0));
        NewAssert.assertEquals("orld", sb.getTailFragment(4));
        NewAssert.assertEquals("Hello world", sb.getTailFragment(60));
    }

    @Test
    public void testReverse() {
        StrBuilder sb = new StrBuilder(32).append("Hello world");
        sb.reverse();

        NewAssert.assertEquals("dlrow olleH", sb.toString());

        // Reversal happens in place, so later appends still go to the end.
        sb.append("!");
        NewAssert.assertEquals("dlrow olleH!", sb.toString());

        sb.reverse();
        sb.append("?");
        NewAssert.assertEquals("!Hello world?", sb.toString());
    }

    @Test
    public void testToBuilder() {
        StrBuilder sb = new StrBuilder(32).append("Hello world");

        // toBuilder returns a separate builder; appending to it leaves sb unchanged.
        NewAssert.assertEquals("Hello world!", sb.toBuilder().append("!").toString());
        NewAssert.assertEquals("Hello world", sb.toString());
    }

    /**
     * Suppressed because the test deliberately calls equals with Object and String arguments.
     */
    @SuppressFBWarnings(value = "EC_UNRELATED_TYPES")
    @Test
    public void testEquals() {
        StrBuilder a = new StrBuilder(16).append("Hello");
        StrBuilder b = new StrBuilder(160).append("He").append("llo");
        StrBuilder c = new StrBuilder(160).append("He").append("ll!");

        NewAssert.assertTrue(a.equals(a));
        NewAssert.assertFalse(a.equals(null));
        NewAssert.assertFalse(a.equals(new Object()));
        NewAssert.assertFalse(a.equals(new StrBuilder(160).append("Hallo")));
        NewAssert.assertFalse(a.equals(new StrBuilder(160).append("Hello!")));
        NewAssert.assertFalse(a.equals("Hello!"));
        NewAssert.assertFalse(a.equals("Hella"));
        // Equality is by content only and extends to a String holding the same characters.
        // Capacity plays no part, as the a and b comparison shows.
        NewAssert.assertTrue(a.equals("Hello"));
        NewAssert.assertTrue(a.equals(b));

        NewAssert.assertEquality(a, b, c);
    }

    @Test
    public void testWriter() throws IOException {
        StrBuilder sb = new StrBuilder();

        Writer writer = sb.asWriter();
        sb.append("Hello ");
        // The writer is closed before any write, yet the writes below still reach sb.
        writer.close();

        writer.write('w');
        writer.write("orld. ".toCharArray());
        // Unlike append, the writer's range is offset 2 and length 3, giving "tex".
        writer.write("##tex..".toCharArray(), 2, 3);
        writer.write("t :)");
        // The String overload also takes offset 2 and length 3, so "##EOF.." contributes "EOF".
        writer.write("##EOF..", 2, 3);

        NewAssert.assertEquals("Hello world. text :)EOF", sb.toString());
    }

    @Test
    public void testReader() throws IOException {

        TAdapter<Reader, StrBuilder> map = new TAdapter<>();

        // The adapter pairs each reader with the StrBuilder it was made from, so map.get can later
        // recover the builder behind a reader.
        Function<String, Reader> rf = map.map(
                s -> (new StrBuilder().append(s)),
                stb -> stb.asReader()
        );

        // Appends to the builder behind a reader, letting the contract runner add text after the
        // reader exists.
        BiConsumer<Reader, String> ra = (r, s) -> map.get(r).append(s);

        ContractTesters.runner()
                .param("reader.appender!", ra)
                .function("", rf)
                .run();

        NewAssert.assertTrue(true);
    }

    @Test
    public void testPrint() {
        StrBuilder sb = new StrBuilder();

        sb.append("nums = ");
        // printf formats straight into the buffer: 0x0a with "%02x" becomes "0a".
        sb.printf("%02x/%02x", 0x23, 0x0a);
        sb.append(" ");

        sb.printf("vars = %04x", 0x79);
        sb.append(" ");

        sb.open("{", "}", " ");
        for (int i = 81; i < 85; i++) {
            // Each item() adds the " " separator before all but the first entry, so 81..84 in
            // "%03x" give "051 052 053 054".
            sb.item().printf("%03x", i);
        }
        sb.close();

        NewAssert.assertEquals("nums = 23/0a vars = 0079 {051 052 053 054}", sb.toString());
    }

    @Test
    public void testReplaceInsert() {
        StrBuilder sb = new StrBuilder();

        sb.append("heRUworld?___:)");

        // Replaces chars 2..3 ("RU") with "llo ", so the text grows by two to "hello world?___:)".
        sb.replace(2, 4, "llo ");
        // In the new text, indexes 11..15 hold "?___:" and are replaced, leaving the trailing ")".
        sb.replace(11, 16, "! ;");

        NewAssert.assertEquals("hello world! ;)", sb.toString());

        sb.insert(6, "[7]");
        // Index 18 equals the current length of "hello [7]world! ;)", so this insert lands at the
        // very end.
        sb.insert(18, " [9]");
        sb.append(" end.");

        NewAssert.assertEquals("hello [7]world! ;) [9] end.", sb.toString());
    }

    @Test
    public void testReplaceInsert_chars() {
        StrBuilder sb = new StrBuilder();

        sb.append("heRUworld?___:)");

        // The char[] overloads must match the String results above exactly.
        sb.replace(2, 4, "llo ".toCharArray());
        sb.replace(11, 16, "! ;".toCharArray());

        NewAssert.assertEquals("hello world! ;)", sb.toString());

        sb.insert(6, "[7]".toCharArray());
        sb.insert(18, " [9]".toCharArray());
        sb.append(" end.".toCharArray());

        NewAssert.assertEquals("hello [7]world! ;) [9] end.", sb.toString());
    }

    @Test
    public void testHashcode() {
        // The hash is that of the content array alone, so capacity does not affect it.
        NewAssert.assertEquals(
                Arrays.hashCode("Hello".toCharArray()),
                new StrBuilder(32).append("Hello").hashCode()
        );
    }

    private static CharSequence cs(String s) {
        // Returns a CharSequence that is not a String, so tests reach the CharSequence overloads.
        return StringUtils.wrap(s.toCharArray());
    }

    private static Object os(String s) {
        // An anonymous object whose only text is its toString, used to test generic Object
        // appends.
        return new Object() {
            @Override
            public String toString() {
                return s;
            }
        };
    }

}
