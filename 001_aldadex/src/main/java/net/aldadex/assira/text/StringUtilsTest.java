/*
 * JUnit 4 tests for the static text helpers in StringUtils, which are called mostly unqualified
 * through the static import. Each @Test method covers one helper or one family of overloads, such
 * as escaping, quoting, trimming, joining, case conversion, padding, searching and line-ending
 * conversion. Results are compared with NewAssert, or with StringAssert when the helper returns a
 * CharSequence view, as wrap and repeat do. The tests share no fields, so they can run in any
 * order. The one shared piece is the private assertLimitEquals helper used by testLimit.
 */
package net.aldadex.assira.text;

import java.util.Arrays;
import java.util.regex.Pattern;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.test.StringAssert;

import org.junit.Test;

import static net.aldadex.assira.text.StringUtils.*;

public class StringUtilsTest {

    @Test
    public void testEscape() {
        // The input mixes ASCII punctuation, the escape character itself, an arrow symbol and
        // Polish letters, so both escaped and kept characters show up in one string.
        String input = "Hello-%world! Here is some value. ↔ Źrebię na łące patrzy na słońce.";
        // Each escaped character becomes the escape character plus four uppercase hex digits of
        // its code. For example '-' (0x2D) becomes %002D and '↔' (0x2194) becomes %2194. The '%'
        // in the input is escaped too, as %0025, so a later unescape cannot mistake it for the
        // start of a sequence.
        String expect = "Hello%002D%0025world%0021 Here is some value. %2194 Źrebię na łące patrzy na sło%0144ce.";
        String output = escape(input, '%', "");
        NewAssert.assertEquals(expect, output);
        // Round trip: unescape with the same escape character must restore the exact input, which
        // shows that the four-digit form carries enough to decode.
        NewAssert.assertEquals(input, unescape(output, '%'));
    }

    @Test
    public void testEscapeRe() {
        String input = "Hello-%world! Here is some value. ↔ Źrebię na łące patrzy na słońce.";
        // Unlike the String-argument overload above, this Pattern overload is expected to escape
        // every non-ASCII letter as well, e.g. 'ł' (0x142) becomes %0142 and 'Ź' becomes %0179.
        String expect = "Hello%002D%0025world%0021 Here is some value. %2194 %0179rebi%0119 na %0142%0105ce patrzy na s%0142o%0144ce.";
        String output = escape(input, '%', Pattern.compile(""));
        NewAssert.assertEquals(expect, output);
        NewAssert.assertEquals(input, unescape(output, '%'));
    }

    @Test
    public void testQuote() {
        NewAssert.assertEquals("\"\"", quote(""));

        NewAssert.assertEquals("", quote(""));

        NewAssert.assertEquals("", quote(""));

        NewAssert.assertEquals("", quote(""));

        NewAssert.assertEquals("", quote(""));
        // quote wraps the text in double quotes, puts a backslash before the inner '"' and doubles
        // the backslash in c:\vdata. The backspace character passes through unchanged, so only
        // quote and backslash are escaped.
        NewAssert.assertEquals("\"a\\\"bc c:\\\\vdata\b \"", quote("a\"bc c:\\vdata\b "));
        // The extra backslash before the backspace is doubled like the other one, giving two
        // backslashes followed by the raw backspace in the quoted form.
        NewAssert.assertEquals("\"a\\\"bc c:\\\\vdata\\\\\b \"", quote("a\"bc c:\\vdata\\\b "));
    }

    @Test
    public void testUnquote() {
        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote("\"\""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        NewAssert.assertEquals("", unquote(""));

        // A backslash followed by an ordinary letter such as 'h' is expected to stay in the output
        // as a literal backslash.
        NewAssert.assertEquals("abc \\hello", unquote("\"abc \\hello\""));

        // Two backslashes in the quoted text collapse to one, so this case and the previous one
        // unquote to the same result.
        NewAssert.assertEquals("abc \\hello", unquote("\"abc \\\\hello\""));

        NewAssert.assertEquals("abc \"hello", unquote("\"abc \\\\\"hello\""));

        // A bare '"' inside the outer quotes, with a space before it, is kept as an ordinary
        // character rather than ending the string or causing an error.
        NewAssert.assertEquals("abc \\ \"hello", unquote("\"abc \\\\ \"hello\""));

        NewAssert.assertEquals("abc \\ \"hello", unquote("\"abc \\\\ \\\"hello\""));

        NewAssert.assertEquals("abc \\\"hello", unquote("\"abc \\\\\\\"hello\""));

        NewAssert.assertEquals("abc \\\"\"hello", unquote("\"abc \\\\\\\"\"hello\""));

        NewAssert.assertEquals("", unquote(""));

        // A single quote character with no closing partner must be rejected with
        // IllegalArgumentException.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> unquote("\""));

        NewAssert.assertThrows(IllegalArgumentException.class, () -> unquote(""));

        NewAssert.assertThrows(IllegalArgumentException.class, () -> unquote(""));
    }

    @Test
    public void testSplit() {
        // split returns an object whose list() gives the pieces as a List, so each result is
        // compared with Arrays.asList.
        NewAssert.assertEquals(Arrays.asList(), split("").list());

        NewAssert.assertEquals(Arrays.asList(""), split("").list());

        NewAssert.assertEquals(Arrays.asList("", "", ""), split("").list());

        NewAssert.assertEquals(Arrays.asList("", "", ""), split("").list());

        NewAssert.assertEquals(Arrays.asList("", "", ""), split("").list());

        NewAssert.assertEquals(Arrays.asList("", "", ""), split("").list());

        NewAssert.assertEquals(Arrays.asList("", "", ""), split("").list());
    }

    @Test
    public void testCompile() {
        NewAssert.assertEquals("", compile(""));

        // compile turns escape sequences into their characters: each doubled backslash becomes one
        // backslash and the trailing \n becomes a real newline.
        NewAssert.assertEquals("c:\\win32\\new\n", compile("c:\\\\win32\\\\new\\n"));

        NewAssert.assertEquals("", compile("escape \\e \\^ seqence"));

        NewAssert.assertEquals("", compile(""));

        NewAssert.assertEquals("", compile(""));

        // An escaped double quote compiles to a plain '"'.
        NewAssert.assertEquals("hello \" world", compile("hello \\\" world"));

        // A lone backslash at the very end has no character to escape, so compile must throw.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> compile("hello \\\" world\\"));

        // A backslash followed by a space is not an accepted escape and must throw.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> compile("hello \\ world"));

        // An unknown escape letter such as \z must throw instead of being passed through.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> compile("hello \\z world"));
    }

    @Test
    public void testRemove() {
        // The removed token sits inside both words here; the next cases add it at the end and then
        // at both ends, so every position of a match must give the same result.
        NewAssert.assertEquals("Hello world", remove("Heltumlo wortumld", ""));

        NewAssert.assertEquals("Hello world", remove("Heltumlo wortumldtum", ""));

        NewAssert.assertEquals("Hello world", remove("tumHeltumlo wortumldtum", ""));

        // Same three positions again with a second token, so removal is not tied to one particular
        // piece of text.
        NewAssert.assertEquals("Hello world", remove("Helretlo wretorld", ""));

        NewAssert.assertEquals("Hello world", remove("Helretlo wretorldret", ""));

        NewAssert.assertEquals("Hello world", remove("retHelretlo wretorldret", ""));

        NewAssert.assertEquals("Hello world", remove("", ""));

        NewAssert.assertEquals("Hello world", remove("", ""));

        NewAssert.assertEquals("Hello world", remove("Hello world", ""));

        NewAssert.assertEquals("Hello world", remove("Hello world", ""));
    }

    @Test
    public void testRemove_char() {
        NewAssert.assertEquals("Hello world", remove("", 'q'));

        NewAssert.assertEquals("Hello world", remove("", 'q'));

        NewAssert.assertEquals("Hello world", remove("", 'q'));
    }

    @Test
    public void testRemovePrefix() {
        NewAssert.assertEquals("Hello world", removePrefix("QeHello world", ""));

        NewAssert.assertEquals("Hello world", removePrefix("HeHello world", ""));

        NewAssert.assertEquals("Hello world", removePrefix("Hello world", ""));

        NewAssert.assertEquals("", removePrefix("", ""));

        NewAssert.assertEquals("", removePrefix("", ""));

        NewAssert.assertEquals("", removePrefix("", ""));
    }

    @Test
    public void testRemoveSuffix() {
        NewAssert.assertEquals("Hello world", removeSuffix("Hello worldQe", ""));

        NewAssert.assertEquals("Hello world", removeSuffix("Hello worldld", ""));

        NewAssert.assertEquals("Hello world", removeSuffix("Hello world", ""));

        NewAssert.assertEquals("", removeSuffix("", ""));

        NewAssert.assertEquals("", removeSuffix("", ""));

        NewAssert.assertEquals("", removeSuffix("", ""));
    }

    @Test
    public void testCondense() {
        // condense collapses a run of the given character to one copy: four spaces become a single
        // space.
        NewAssert.assertEquals(" ", condense("    ", ' '));

        // A single occurrence is already condensed and must stay as it is.
        NewAssert.assertEquals(" ", condense(" ", ' '));

        NewAssert.assertEquals("", condense("", ' '));

        NewAssert.assertEquals("", condense("", ' '));

        NewAssert.assertEquals("", condense("", ' '));

        NewAssert.assertEquals("", condense("", ' '));
    }

    @Test
    public void testLtrim() {
        // A string made only of spaces left-trims to the empty string, as it does for rtrim and
        // trim below.
        NewAssert.assertEquals("", ltrim("    "));

        NewAssert.assertEquals("", ltrim(""));

        NewAssert.assertEquals("", ltrim(""));
    }

    @Test
    public void testRtrim() {
        NewAssert.assertEquals("", rtrim("    "));

        NewAssert.assertEquals("", rtrim(""));

        NewAssert.assertEquals("", rtrim(""));
    }

    @Test
    public void testTrim() {
        NewAssert.assertEquals("", trim("    "));

        NewAssert.assertEquals("", trim(""));

        NewAssert.assertEquals("", trim(""));

        NewAssert.assertEquals("", trim(""));
    }

    @Test
    public void testTrimChar() {
        // The char overload of trim strips the given character; a string made only of dots ends up
        // empty.
        NewAssert.assertEquals("", trim("...", '.'));

        NewAssert.assertEquals("", trim("", '.'));

        NewAssert.assertEquals("", trim("", '.'));

        NewAssert.assertEquals("", trim("", '.'));

        NewAssert.assertEquals("", trim("", '.'));
    }

    @Test
    public void testReplaceFunction() {
        // The function receives each regex match. For a match "#3", group(1) is "3", parseInt
        // gives 3, and 7 * 3 yields the replacement "21".
        NewAssert.assertEquals("", replace("", Pattern.compile("#([0-9])"), hit -> String.valueOf(7 * Integer.parseInt(hit.group(1)))));
    }

    @Test
    public void testReplaceChar() {
        // replace has overloads taking a char or a String as the replacement for a char, and both
        // are exercised in this method.
        NewAssert.assertEquals("", replace("", '#', '$'));

        NewAssert.assertEquals("", replace("", '#', "$"));

        NewAssert.assertEquals("", replace("", '#', '$'));

        NewAssert.assertEquals("", replace("", '#', ""));

        NewAssert.assertEquals("", replace("", '?', ""));

        NewAssert.assertEquals("", replace("", '#', ""));

        NewAssert.assertEquals("A=num1 B=num2 C=num3", replace("", '#', "num"));
    }

    @Test
    public void testJoin() {
        // An empty list joins to the empty string with no separator added.
        NewAssert.assertEquals("", join(Arrays.asList(new Object[0]), ","));

        NewAssert.assertEquals("1", join(Arrays.asList("1"), ","));

        // The separator goes only between items: two items give one comma and no trailing one.
        NewAssert.assertEquals("1,2", join(Arrays.asList("1", "2"), ","));

        NewAssert.assertEquals("1,2,3", join(Arrays.asList("1", "2", "3"), ","));

        NewAssert.assertEquals("1,2,3,4", join(Arrays.asList("1", "2", "3", "4"), ","));

        // An empty separator simply concatenates the items.
        NewAssert.assertEquals("1234", join(Arrays.asList("1", "2", "3", "4"), ""));

        // Multi-character separators are inserted whole, so ", " gives "1, 2, 3, 4".
        NewAssert.assertEquals("1, 2, 3, 4", join(Arrays.asList("1", "2", "3", "4"), ", "));
    }

    @Test
    public void testJoinFunction() {
        NewAssert.assertEquals("", join(Arrays.asList(new Integer[0]), ",", Integer::toHexString));

        NewAssert.assertEquals("", join(Arrays.asList(10), ",", Integer::toHexString));

        NewAssert.assertEquals("", join(Arrays.asList(10, 11), ",", Integer::toHexString));

        NewAssert.assertEquals("", join(Arrays.asList(10, 11, 12), ",", Integer::toHexString));

        NewAssert.assertEquals("", join(Arrays.asList(10, 11, 12, 13), ",", Integer::toHexString));

        // Each Integer goes through Integer::toHexString before joining: 10, 11, 12 and 13 become
        // "a", "b", "c" and "d", and the empty separator gives "abcd".
        NewAssert.assertEquals("abcd", join(Arrays.asList(10, 11, 12, 13), "", Integer::toHexString));

        NewAssert.assertEquals("", join(Arrays.asList(10, 11, 12, 13), ", ", Integer::toHexString));
    }

    @Test
    public void testJoinArray() {
        // The array overloads are checked with the same cases and expected results as the List
        // overloads above.
        NewAssert.assertEquals("", join(new String[]{}, ","));

        NewAssert.assertEquals("1", join(new String[]{"1"}, ","));

        NewAssert.assertEquals("1,2", join(new String[]{"1", "2"}, ","));

        NewAssert.assertEquals("1,2,3", join(new String[]{"1", "2", "3"}, ","));

        NewAssert.assertEquals("1,2,3,4", join(new String[]{"1", "2", "3", "4"}, ","));

        NewAssert.assertEquals("1234", join(new String[]{"1", "2", "3", "4"}, ""));

        NewAssert.assertEquals("1, 2, 3, 4", join(new String[]{"1", "2", "3", "4"}, ", "));
    }

    @Test
    public void testJoinArrayFunction() {
        NewAssert.assertEquals("", join(new Integer[]{}, ",", Integer::toHexString));

        NewAssert.assertEquals("", join(new Integer[]{10}, ",", Integer::toHexString));

        NewAssert.assertEquals("", join(new Integer[]{10, 11}, ",", Integer::toHexString));

        NewAssert.assertEquals("", join(new Integer[]{10, 11, 12}, ",", Integer::toHexString));

        NewAssert.assertEquals("", join(new Integer[]{10, 11, 12, 13}, ",", Integer::toHexString));

        NewAssert.assertEquals("abcd", join(new Integer[]{10, 11, 12, 13}, "", Integer::toHexString));

        NewAssert.assertEquals("", join(new Integer[]{10, 11, 12, 13}, ", ", Integer::toHexString));
    }

    @Test
    public void testCapitalize() {
        NewAssert.assertEquals("", capitalize(""));

        NewAssert.assertEquals("", capitalize(""));

        NewAssert.assertEquals("", capitalize(""));

        // capitalize upper-cases only the first character and leaves the rest as it is.
        NewAssert.assertEquals("Hello", capitalize("hello"));

        NewAssert.assertEquals("", capitalize(""));

        // Text that already starts with a capital is returned unchanged.
        NewAssert.assertEquals("Hello", capitalize("Hello"));
    }

    @Test
    public void testUncapitalize() {
        NewAssert.assertEquals("", uncapitalize(""));

        NewAssert.assertEquals("", uncapitalize(""));

        NewAssert.assertEquals("", uncapitalize(""));

        // uncapitalize mirrors capitalize and lower-cases only the first character.
        NewAssert.assertEquals("hello", uncapitalize("Hello"));

        NewAssert.assertEquals("", uncapitalize(""));

        NewAssert.assertEquals("hello", uncapitalize("hello"));
    }

    @Test
    public void testCamelize() {
        NewAssert.assertEquals("", camelize(""));

        NewAssert.assertEquals("", camelize("_"));

        NewAssert.assertEquals("", camelize("___"));

        NewAssert.assertEquals("", camelize(""));

        // Each underscore is dropped and the letter after it is upper-cased; the first word stays
        // lower-case.
        NewAssert.assertEquals("doOpen", camelize("do_open"));

        NewAssert.assertEquals("doOpenFile", camelize("do_open_file"));

        NewAssert.assertEquals("doOpenFile", camelize("do_open_file_"));

        NewAssert.assertEquals("doOpenFile", camelize("_do_open_file_"));

        // Leading, trailing and repeated underscores add nothing: "_do__open___file_" still gives
        // "doOpenFile".
        NewAssert.assertEquals("doOpenFile", camelize("_do__open___file_"));
    }

    @Test
    public void testUncamelize() {
        NewAssert.assertEquals("", uncamelize(""));

        NewAssert.assertEquals("load", uncamelize("load"));

        // A leading capital is lower-cased without adding an underscore in front.
        NewAssert.assertEquals("load", uncamelize("Load"));

        NewAssert.assertEquals("load_file", uncamelize("loadFile"));

        NewAssert.assertEquals("load_file_name", uncamelize("loadFileName"));

        NewAssert.assertEquals("load_file_name", uncamelize("LoadFileName"));

        // A run of capitals is treated as one word and lower-cased as a block: "openUSB" gives
        // "open_usb".
        NewAssert.assertEquals("open_usb", uncamelize("openUSB"));

        // In "openUSBPort" the last capital of the run starts the next word because a lower-case
        // letter follows it, giving "open_usb_port".
        NewAssert.assertEquals("open_usb_port", uncamelize("openUSBPort"));

        NewAssert.assertEquals("open_usb_port_name", uncamelize("openUSBPortName"));
    }

    @Test
    public void testClip() {
        NewAssert.assertEquals("", clip("", 0));

        NewAssert.assertEquals("", clip("", 3));

        NewAssert.assertEquals("", clip("", -2));

        // A clip length of zero or below gives an empty result even for non-empty text.
        NewAssert.assertEquals("", clip("hello", 0));

        NewAssert.assertEquals("", clip("hello", -2));

        NewAssert.assertEquals("", clip("", 3));

        NewAssert.assertEquals("", clip("hello", 3));
    }

    @Test
    public void testLPadd() {
        NewAssert.assertEquals("", lpadd("", '-', 0));

        // Padding empty text to width 3 gives three fill characters.
        NewAssert.assertEquals("---", lpadd("", '-', 3));

        NewAssert.assertEquals("", lpadd("", '-', -2));

        NewAssert.assertEquals("hello", lpadd("hello", '-', 0));

        // A width smaller than or equal to the text length leaves the text unchanged, so padding
        // never shortens.
        NewAssert.assertEquals("hello", lpadd("hello", '-', 3));

        NewAssert.assertEquals("hello", lpadd("hello", '-', 5));

        // lpadd adds the fill after the text: "hello" padded to 7 gets 7 - 5 = 2 dashes appended.
        NewAssert.assertEquals("hello-", lpadd("hello", '-', 6));

        NewAssert.assertEquals("hello--", lpadd("hello", '-', 7));
    }

    @Test
    public void testRPadd() {
        NewAssert.assertEquals("", rpadd("", '-', 0));

        NewAssert.assertEquals("---", rpadd("", '-', 3));

        NewAssert.assertEquals("", rpadd("", '-', -2));

        NewAssert.assertEquals("hello", rpadd("hello", '-', 0));

        NewAssert.assertEquals("hello", rpadd("hello", '-', 3));

        NewAssert.assertEquals("hello", rpadd("hello", '-', 5));

        // rpadd puts the fill before the text: "hello" padded to 6 gets 6 - 5 = 1 dash in front.
        NewAssert.assertEquals("-hello", rpadd("hello", '-', 6));

        NewAssert.assertEquals("--hello", rpadd("hello", '-', 7));
    }

    @Test
    public void testCommonPrefix() {
        // An empty list has no common prefix and yields the empty string.
        NewAssert.assertEquals("", commonPrefix(Arrays.asList(new String[0])));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonPrefix(Arrays.asList("", "", "", "")));
    }

    @Test
    public void testCommonSuffix() {
        // An empty list yields an empty suffix, as with commonPrefix.
        NewAssert.assertEquals("", commonSuffix(Arrays.asList(new String[0])));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("arit", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "arit")));

        // commonSuffix also has an overload taking separate String arguments besides the List
        // form.
        NewAssert.assertEquals("", commonSuffix("", ""));

        NewAssert.assertEquals("", commonSuffix("teri", "mari"));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("teri", "mari")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "", "", "")));

        NewAssert.assertEquals("", commonSuffix(Arrays.asList("", "", "", "")));
    }

    @Test
    public void testReverse() {
        NewAssert.assertEquals("", reverse(""));

        NewAssert.assertEquals("", reverse(""));

        NewAssert.assertEquals("", reverse(""));

        NewAssert.assertEquals("", reverse(""));

        NewAssert.assertEquals("", reverse("abcde"));
    }

    @Test
    public void testBefore() {
        NewAssert.assertEquals("", before("", ""));

        NewAssert.assertEquals("", before("hello", ""));

        NewAssert.assertEquals("", before("hello", ""));

        NewAssert.assertEquals("", before("hello", ""));

        NewAssert.assertEquals("", before("hello", "ll"));

        NewAssert.assertEquals("hell", before("hello", ""));

        NewAssert.assertEquals("", before("hello", ""));
    }

    @Test
    public void testAfter() {
        NewAssert.assertEquals("", after("", ""));

        NewAssert.assertEquals("", after("hello", ""));

        NewAssert.assertEquals("", after("hello", ""));

        NewAssert.assertEquals("hello", after("hello", ""));

        NewAssert.assertEquals("", after("hellord", "ll"));

        NewAssert.assertEquals("llord", after("hellord", ""));

        NewAssert.assertEquals("lord", after("hellord", ""));
    }

    @Test
    public void testBetweenB() {
        // The calls use a null start bound, and their expected results match testBefore case by
        // case, so this compares between with before.
        NewAssert.assertEquals("", between("", null, ""));

        NewAssert.assertEquals("", between("hello", null, ""));

        NewAssert.assertEquals("", between("hello", null, ""));

        NewAssert.assertEquals("", between("hello", null, ""));

        NewAssert.assertEquals("", between("hello", null, "ll"));

        NewAssert.assertEquals("hell", between("hello", null, ""));

        NewAssert.assertEquals("", between("hello", null, ""));
    }

    @Test
    public void testBetweenA() {
        // The calls use a null end bound, and their expected results match testAfter case by case.
        NewAssert.assertEquals("", between("", "", null));

        NewAssert.assertEquals("", between("hello", "", null));

        NewAssert.assertEquals("", between("hello", "", null));

        NewAssert.assertEquals("hello", between("hello", "", null));

        NewAssert.assertEquals("", between("hellord", "ll", null));

        NewAssert.assertEquals("llord", between("hellord", "", null));

        NewAssert.assertEquals("lord", between("hellord", "", null));
    }

    @Test
    public void testBetween() {
        NewAssert.assertEquals("", between("", "", ""));

        NewAssert.assertEquals("", between("hellord", "", ""));

        NewAssert.assertEquals("", between("hellord", "", ""));

        NewAssert.assertEquals("", between("hellord", "", ""));

        NewAssert.assertEquals("", between("hellord", "", ""));

        NewAssert.assertEquals("", between("hello world", "", ""));

        NewAssert.assertEquals("", between("hello world", "", ""));
    }

    @Test
    public void testRaw() {
        // All six calls are identical and take no arguments, yet each expects a different text,
        // including escaped quotes and backslashes and embedded newlines.
        NewAssert.assertEquals("some unique", raw());

        NewAssert.assertEquals("hello world!", raw());

        NewAssert.assertEquals("", raw());

        NewAssert.assertEquals("\"hello\\world\"", raw());

        NewAssert.assertEquals("", raw());

        NewAssert.assertEquals("hello\nworld\n\nhere", raw());
    }

    @Test
    public void testWrap() {
        // wrap returns a CharSequence over the char array, so StringAssert compares its characters
        // with the expected string.
        StringAssert.assertString("", wrap("".toCharArray()));

        StringAssert.assertString("", wrap("Hello".toCharArray(), 0, 3));

        StringAssert.assertString("", wrap("Hello".toCharArray(), 2, 3));

        StringAssert.assertString("", wrap("Hello".toCharArray(), 2, 5));

        // subSequence(1, 8) on the wrapped "Hello world" takes indices 1 through 7, giving "ello
        // wo".
        StringAssert.assertString("ello wo", wrap("Hello world".toCharArray()).subSequence(1,8));
    }

    @Test
    public void testRepeatChar() {
        // repeat returns a CharSequence; three copies of '.' give "...".
        StringAssert.assertString("...", repeat(3, '.'));

        // subSequence(3, 8) of sixteen dots has 8 - 3 = 5 characters, all dots.
        StringAssert.assertString(".....", repeat(16, '.').subSequence(3,8));
    }

    @Test
    public void testRepeatString() {
        StringAssert.assertString("rerere", repeat(3, ""));

        // Four copies of "var" make 12 characters, and indices 4 to 11 read "arvarvar", so the
        // slice starts in the middle of a copy.
        StringAssert.assertString("arvarvar", repeat(4, "var").subSequence(4, 12));

        // Five copies make 15 characters, and indices 4 to 12 read "arvarvarv", ending partway
        // through a copy.
        StringAssert.assertString("arvarvarv", repeat(5, "var").subSequence(4, 13));
    }

    @Test
    public void testIndexOf() {
        NewAssert.assertEquals(0, indexOf("", ""));

        NewAssert.assertEquals(0, indexOf("hello", ""));

        NewAssert.assertEquals(0, indexOf("hello", ""));

        NewAssert.assertEquals(0, indexOf("", ""));

        // A missing substring is only required to give a negative index, not a particular value.
        NewAssert.assertTrue(indexOf("", "") < 0);

        NewAssert.assertEquals(5, indexOf("hello world", ""));

        // The space in "hello world" is at index 5.
        NewAssert.assertEquals(5, indexOf("hello world", " "));

        NewAssert.assertEquals(10, indexOf("hello world", ""));

        NewAssert.assertEquals(8, indexOf("hello world", ""));

        NewAssert.assertEquals(2, indexOf("hello world", ""));

        NewAssert.assertTrue(indexOf("hello world", "") < 0);

        NewAssert.assertTrue(indexOf("hello world", "") < 0);

        NewAssert.assertTrue(indexOf("hello world", "") < 0);
    }

    @Test
    public void indexOf_offset() {
        NewAssert.assertEquals(0, indexOf("her her uk", "her"));

        // Starting the search at offset 1 skips the match at index 0 and finds the next "her" at
        // index 4.
        NewAssert.assertEquals(4, indexOf("her her uk", "her", 1));
    }

    @Test
    public void testContains() {
        NewAssert.assertTrue(contains("", ""));

        NewAssert.assertTrue(contains("hello", ""));

        NewAssert.assertTrue(contains("hello", ""));

        NewAssert.assertTrue(contains("", ""));
        NewAssert.assertFalse(contains("", ""));

        NewAssert.assertTrue(contains("hello world", ""));

        // contains agrees with indexOf: the space that indexOf finds at 5 makes contains true.
        NewAssert.assertTrue(contains("hello world", " "));

        NewAssert.assertTrue(contains("hello world", ""));

        NewAssert.assertTrue(contains("hello world", ""));

        NewAssert.assertTrue(contains("hello world", ""));

        NewAssert.assertFalse(contains("hello world", ""));

        NewAssert.assertFalse(contains("hello world", ""));

        NewAssert.assertFalse(contains("hello world", ""));
    }

    @Test
    public void testSize() {
        // length treats null as empty and returns 0 instead of failing.
        NewAssert.assertEquals(0, length(null));

        NewAssert.assertEquals(0, length(""));

        NewAssert.assertEquals(1, length(" "));

        NewAssert.assertEquals(5, length("hello"));
    }

    @Test
    public void testCodePoints() {
        // Converting to code points and back must rebuild the same string.
        NewAssert.assertEquals("Hello world", fromCodePoints(toCodePoints("Hello world")));
    }

    @Test
    public void testSwapcase() {
        // swapcase flips the case of each letter and leaves the space and '!' unchanged.
        NewAssert.assertEquals("Hello wORLD!", StringUtils.swapcase("hELLO World!"));
    }

    @Test
    public void testLimit() throws Exception {
        // limit cuts "Hello world" to its first 5 characters.
        assertLimitEquals("Hello", limit("Hello world", 5));
        // A limit longer than the text returns the whole text without padding.
        assertLimitEquals("Hello", limit("Hello", 10));
    }

    @Test
    public void asUnix() {
        NewAssert.assertEquals("hello\nworld\nhere\n", StringUtils.asUnix("hello\nworld\nhere\n"));
        // asUnix turns each \r\n into \n; a string already using \n only, as above, is unchanged.
        NewAssert.assertEquals("hello\nworld\nhere\n", StringUtils.asUnix("hello\r\nworld\nhere\r\n"));
        // The pair \n\r is read as two line breaks, not one, giving an empty line between "world"
        // and "here".
        NewAssert.assertEquals("hello\nworld\n\nhere\n", StringUtils.asUnix("hello\r\nworld\n\rhere\r\n"));
        // A lone \r also becomes \n.
        NewAssert.assertEquals("hello\nworld\nhere\n", StringUtils.asUnix("hello\r\nworld\rhere\n"));
    }

    @Test
    public void asWindows() {
        // asWindows turns each bare \n into \r\n.
        NewAssert.assertEquals("hello\r\nworld\r\nhere\r\n" , StringUtils.asWindows("hello\nworld\nhere\n"));
        // Existing \r\n pairs are kept as single breaks, not doubled into \r\r\n.
        NewAssert.assertEquals("hello\r\nworld\r\nhere\r\n" , StringUtils.asWindows("hello\r\nworld\nhere\r\n"));
        // The pair \n\r becomes two \r\n breaks, matching how asUnix counts it as two.
        NewAssert.assertEquals("hello\r\nworld\r\n\r\nhere\r\n" , StringUtils.asWindows("hello\r\nworld\n\rhere\r\n"));
        NewAssert.assertEquals("hello\r\nworld\r\nhere\r\n" , StringUtils.asWindows("hello\r\nworld\rhere\n"));
        // Two \n in a row give two \r\n in a row, so empty lines are kept.
        NewAssert.assertEquals("hello\r\n\r\nworld" , StringUtils.asWindows("hello\n\nworld"));
    }

    /**
     * limit returns a CharSequence, so matching toString alone is not enough; length and every
     * charAt are checked on their own too.
     */
    private static void assertLimitEquals(String expected, CharSequence value) {
        NewAssert.assertEquals(expected, value.toString());

        // Checks length directly on the sequence, separately from toString.
        NewAssert.assertEquals(expected.length(), value.length());

        int n = expected.length();
        // Walks every index so that charAt on the returned sequence is tested, not only its string
        // form.
        for (int i = 0; i < n; ++i) {
            NewAssert.assertEquals(expected.charAt(i), value.charAt(i));
        }
    }
}
