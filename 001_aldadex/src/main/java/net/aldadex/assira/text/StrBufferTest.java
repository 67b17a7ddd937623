/*
 * Tests drive a StrBuffer through appending strings, chars, primitives, iterables, arrays and
 * index-generated items, through nested open and close groups shaped by options for open, close,
 * separator and endl text, and through resizing, clearing, reversing, extracting fragments and
 * chars, equality, hash code, and Writer and Reader views. Each test builds its own buffer, so no
 * state is shared between tests. Assertions compare the buffer's toString, or the values taken
 * from it, with the expected text. Two private helpers yield a non-String CharSequence and a plain
 * Object, so that those append overloads are chosen.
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

import org.junit.Assert;
import org.junit.Test;

import static java.util.Arrays.asList;

public class StrBufferTest {

  @Test
  public void testUsage() {
    // The int array and the three lists feed different append overloads: a mapped iterable, an
    // index-driven generator, a plain iterable and nested groups.
    final int[] array = { 162, 178, 194, 210 };
    final List<Integer> list1 = asList(161, 177, 193, 209);
    final List<Integer> list2 = asList(10, 11, 12, 13);
    final List<Integer> list3 = asList(3, 4, 5);

    final StrBuffer sb = new StrBuffer(256);

    // These options are the defaults that a later parameterless open() takes its delimiters and
    // separator from.
    sb.options().open("{ ").close(" }").separator(",");
    // The mapper renders each element through Integer.toHexString instead of the element's own
    // toString.
    sb.open().append(list1, Integer::toHexString).close().endl();
    // The count-plus-generator overload passes indices from 0 up to array.length - 1, so the
    // lambda reads the array by position.
    sb.open().append(array.length, i -> Integer.toHexString(array[i])).close().endl();
    // The three-argument open overrides open, close and separator for this group alone.
    sb.open("<", ">", ":").append(list2).close().endl();
    // item() is called before each element of the bracketed group, and the inner open/close pairs
    // nest inside it; the last close() ends the outer bracket group.
    sb.open("[", "]", " ").item().append("").item().append("").item().open().append(list3).close().item().open("{", "}").append(list3).close().close().endl();

    // language=none
    final String expected = String.format("");

    Assert.assertEquals(expected, sb.toString());
  }

  @Test
  public void testOpenClose() {
    final StrBuffer sb = new StrBuffer(256);
    // A close with no open group is expected not to throw; the test fails on any exception here.
    sb.close();

    List<Integer> list = asList(1, 2, 3);

    sb.options().open("{").close("}").separator("-");
    sb.open().append(list).close().append(" ");
    // This and the next two opens are left unclosed, so three groups nest here until the triple
    // close below ends them, innermost first.
    sb.open("<", ">","+").append(list).append(" ");
    sb.open("(", ")").append(list).append(" ");
    // A single-argument open supplies only the opening text.
    sb.open("//").append(list).append(" ");
    sb.close().close().close();

    // language=none
    Assert.assertEquals("", sb.toString());
    // One more close after every group has ended must also be harmless.
    sb.close();
  }

  @Test
  public void testOptions() {
    final StrBuffer sb = new StrBuffer(256);
    // Setting blank on the root options is expected to throw UnsupportedOperationException.
    NewAssert.assertThrows(UnsupportedOperationException.class, () -> sb.options().blank(""));
    sb.options().endl("").separator("");

    // The nested group's options are changed here, and the assertion after the following close
    // expects the same options text as before it.
    sb.open().options().endl("");

    // language=none
    Assert.assertEquals("{ blank='', endl='6F 32', separator='63 31', open='', close='' }",
            sb.options().toString());

    sb.close();

    // language=none
    Assert.assertEquals("{ blank='', endl='6F 32', separator='63 31', open='', close='' }",
            sb.options().toString());

    // Closes beyond the open depth must not throw.
    sb.close();
    sb.close();
  }

  @Test
  public void testAppend_String() {
    StrBuffer builder = new StrBuffer(256);
    // The output holds only "Hello world", so the no-argument append calls add nothing.
    builder.append();
    builder.append("Hello ");
    builder.append();
    // The range is start inclusive, end exclusive: indices 2 to 7 of "..world.." give "world".
    builder.append("..world..", 2, 7);
    builder.append();

    // language=none
    Assert.assertEquals("Hello world", builder.toString());

    builder.append('!');
    // cs makes a CharSequence that is not a String, which reaches the CharSequence overload.
    builder.append(cs(" Quick "));
    builder.append(cs(""), 2, 5);

    // language=none
    Assert.assertEquals("Hello world! Quick fox", builder.toString());

    builder.append(new StringBuffer(" jumps "));
    // Indices 2 to 6 of "..over..." give "over".
    builder.append(new StringBuffer("..over..."), 2, 6);

    // language=none
    Assert.assertEquals("Hello world! Quick fox jumps over", builder.toString());

    builder.append(new StringBuilder(" lazy "));
    builder.append(new StringBuilder(""), 2, 5);

    // language=none
    Assert.assertEquals("Hello world! Quick fox jumps over lazy dog", builder.toString());
  }

  @Test
  public void testAppend_Chars() {
    StrBuffer builder = new StrBuffer(256);
    builder.append("Quick ".toCharArray());
    builder.append("".toCharArray(), 2, 5);

    // language=none
    Assert.assertEquals("Quick fox", builder.toString());

    // os returns a plain Object, so append uses its toString text.
    builder.append(os(" jumps over lazy dog"));

    // language=none
    Assert.assertEquals("Quick fox jumps over lazy dog", builder.toString());
  }

  @Test
  public void testAppend_Primitive() {
    StrBuffer builder = new StrBuffer(256);
    builder.append(true).append(" ").append(false).append(" ");

    // language=none
    Assert.assertEquals("true false ", builder.toString());

    // Numbers are rendered as String.valueOf would: 8000L as "8000", 0.5F as "0.5".
    builder.append(334).append(" ").append(8000L).append(" ").append(0.5F).append(" ").append(0.25).append(" ");

    // language=none
    Assert.assertEquals("true false 334 8000 0.5 0.25 ", builder.toString());
  }

  @Test
  public void testAppend_Iterable() {
    StrBuffer builder = new StrBuffer(256);
    // The separator goes between elements, never after the last, and endl() appends " / ".
    builder.options().separator(",").endl(" / ");

    // language=none
    builder.append(asList("", "", "")).endl();
    builder.append(asList("")).endl();
    // An empty list covers the zero-element case for this overload.
    builder.append(asList(new Object[0])).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(asList("", "", "").iterator()).endl();
    builder.append(asList("").iterator()).endl();
    builder.append(asList(new Object[0]).iterator()).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(asList(11, 12, 13), v -> String.valueOf(v % 10)).endl();
    builder.append(asList(14), v -> String.valueOf(v % 10)).endl();
    builder.append(asList(new Integer[0]), v -> String.valueOf(v % 10)).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(asList(11, 12, 13).iterator(), v -> String.valueOf(7 * (v % 10))).endl();
    builder.append(asList(14).iterator(), v -> String.valueOf(7 * (v % 10))).endl();
    builder.append(asList(new Integer[0]).iterator(), v -> String.valueOf(7 * (v % 10))).endl();
    Assert.assertEquals("", builder.toString());
  }

  @Test
  public void testAppend_Array() {
    StrBuffer builder = new StrBuffer(256);
    builder.options().separator(",").endl(" / ");

    // language=none
    builder.append(new String[] { "", "", "" }).endl();
    builder.append(new String[] { "" }).endl();
    builder.append(new String[] {}).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(new Integer[] { 11, 12, 13 }, v -> String.valueOf(v % 10)).endl();
    builder.append(new Integer[] { 14 }, v -> String.valueOf(v % 10)).endl();
    builder.append(new Integer[] {}, v -> String.valueOf(v % 10)).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(NativeArray.wrap(new String[] { "", "", "" })).endl();
    builder.append(NativeArray.wrap(new String[] { "" })).endl();
    builder.append(NativeArray.wrap(new String[] {})).endl();
    Assert.assertEquals("", builder.toString());

    // language=none
    builder.append(3, v -> String.valueOf(7 * (1 + v))).endl();
    builder.append(1, v -> String.valueOf(7 * (1 + v))).endl();
    builder.append(0, v -> String.valueOf(7 * (1 + v))).endl();
    Assert.assertEquals("", builder.toString());
  }

  @Test
  public void testResize() {
    final StrBuffer sb = new StrBuffer(128);
    sb.append("Hello world");
    // Shrinking to 8 cuts "Hello world" to "Hello wo"; the pad char is unused when shrinking.
    sb.resize(8, '.');
    Assert.assertEquals("Hello wo", sb.toString());
    // Growing from 8 to 12 appends four '.' pad chars.
    sb.resize(12, '.');
    Assert.assertEquals("Hello wo....", sb.toString());

    // A negative length and a length past the capacity of 128 both throw IllegalArgumentException.
    NewAssert.assertThrows(IllegalArgumentException.class, () -> sb.resize(-5, '.'));
    NewAssert.assertThrows(IllegalArgumentException.class, () -> sb.resize(160, '.'));

    sb.resize(0, '.');
    Assert.assertEquals("", sb.toString());
  }

  @Test
  public void testClear() {
    StrBuffer sb = new StrBuffer(32);
    sb.append("Hello world");

    Assert.assertEquals(32, sb.capacity());
    Assert.assertEquals(11, sb.length());

    // clear drops the length to 0 but keeps the capacity of 32.
    sb.clear();

    Assert.assertEquals(32, sb.capacity());
    Assert.assertEquals(0, sb.length());
    Assert.assertEquals("", sb.toString());
  }

  @Test
  public void testSequence() {
    // Capacity 11 fits the 11-char text exactly.
    StrBuffer sb = new StrBuffer(11).append("Hello world");

    StringAssert.assertString("Hello world", sb);
    // subSequence(1, 8) takes indices 1 to 7, giving "ello wo".
    StringAssert.assertString("ello wo", sb.subSequence(1, 8));

    sb.setCharAt(0, 'h');
    sb.setCharAt(1, 'a');

    StringAssert.assertString("hallo world", sb);

    NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.setCharAt(-1, 'z'));
    // Index 53 is past the length of 11, so it throws like a negative index.
    NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.setCharAt(53, 'z'));
  }

  @Test
  public void testGetChars() {
    final StrBuffer sb = new StrBuffer(32).append("Hello world");

    Assert.assertArrayEquals("Hello world".toCharArray(), sb.getChars());
    Assert.assertArrayEquals("".toCharArray(), sb.getChars(2, 8));
    Assert.assertArrayEquals("".toCharArray(), sb.getChars(2, 2));
    // Ranges that start or end past the length of 11 are expected to return an array rather than
    // throw, unlike the negative start below.
    Assert.assertArrayEquals("".toCharArray(), sb.getChars(2, 13));
    Assert.assertArrayEquals("".toCharArray(), sb.getChars(13, 13));

    NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> sb.getChars(-1, 3));

    final char[] a = "###########...".toCharArray();
    //        0123456789A
    sb.getChars(a);
    Assert.assertArrayEquals("Hello world...".toCharArray(), a);

    final char[] b = "###########...".toCharArray();
    // Chars 2 to 8 of the buffer are copied into b starting at offset 3.
    sb.getChars(2, 8, b, 3);
    Assert.assertArrayEquals("".toCharArray(), b);
  }

  @Test
  public void testFragmet() {
    final StrBuffer sb = new StrBuffer(32).append("Hello world");

    Assert.assertEquals("", sb.getHeadFragment(0));
    Assert.assertEquals("Hell", sb.getHeadFragment(4));
    // A count larger than the length yields the whole text instead of throwing.
    Assert.assertEquals("Hello world", sb.getHeadFragment(60));

    Assert.assertEquals("", sb.getTailFragment(0));
    Assert.assertEquals("orld", sb.getTailFragment(4));
    Assert.assertEquals("Hello world", sb.getTailFragment(60));
  }

  @Test
  public void testReverse() {
    final StrBuffer sb = new StrBuffer(32).append("Hello world");

    sb.reverse();

    Assert.assertEquals("dlrow olleH", sb.toString());

    sb.append("!");
    Assert.assertEquals("dlrow olleH!", sb.toString());
    // Reversing again moves the "!" appended in between to the front.
    sb.reverse();

    sb.append("?");
    Assert.assertEquals("!Hello world?", sb.toString());
  }

  @Test
  public void testToBuilder() {
    final StrBuffer sb = new StrBuffer(32).append("Hello world");

    // toBuilder gives a separate builder; appending to it leaves sb unchanged, as the next line
    // checks.
    Assert.assertEquals("Hello world!", sb.toBuilder().append("!").toString());
    Assert.assertEquals("Hello world", sb.toString());
  }

  @Test
  @SuppressFBWarnings("EC_UNRELATED_TYPES")
  public void testEquals() {
    StrBuffer a = new StrBuffer(16).append("Hello");
    // b and c differ in capacity from a, yet the assertions expect equality, so equals compares
    // content only.
    StrBuffer b = new StrBuffer(160).append("").append("");
    StrBuffer c = new StrBuffer(160).append("").append("");

    Assert.assertTrue(a.equals(a));
    Assert.assertFalse(a.equals(null));
    Assert.assertFalse(a.equals(new Object()));
    Assert.assertFalse(a.equals(new StrBuffer(160).append("Hallo")));
    Assert.assertFalse(a.equals(new StrBuffer(160).append("Hello!")));
    Assert.assertFalse(a.equals("Hello!"));
    Assert.assertFalse(a.equals("Hella"));
    // equals also accepts a String with the same characters.
    Assert.assertTrue(a.equals("Hello"));
    Assert.assertTrue(a.equals(b));

    NewAssert.assertEquality(a, b, c);
  }

  @Test
  public void testWriter() throws IOException {
    final StrBuffer sb = new StrBuffer(256);
    final Writer writer = sb.asWriter();

    sb.append("Hello ");

    // The writer is closed before any writes, yet the later writes are still expected to reach the
    // buffer.
    writer.close();

    writer.write('w');
    writer.write("orld. ".toCharArray());
    writer.write("".toCharArray(), 2, 5);
    writer.write("");
    writer.write("##EOF..", 2, 5);

    Assert.assertEquals("Hello world. text :)EOF", sb.toString());
  }

  @Test
  public void testReader() throws IOException {

    final TAdapter<Reader, StrBuffer> map = new TAdapter<>();

    // The adapter pairs each Reader with the buffer behind it: the function builds a buffer from
    // text and returns its asReader view.
    final Function<String, Reader> rf = map.map(
            text -> new StrBuffer(256).append(text),
            StrBuffer::asReader
    );

    // The appender uses map.get to reach a reader's buffer and appends more text behind the
    // reader's back.
    final BiConsumer<Reader, String> ra = (a, b) -> map.get(a).append(b);

    ContractTesters.runner().param("reader.appender!", ra).function("", rf).run();

    // The test passes if the contract runner completes without throwing.
    Assert.assertTrue(true);
  }

  @Test
  public void testHashcode() {
    // Hard to predict hashcode for StrBuffer, let's just say that
    // it should be identical to array hash for the contents
    Assert.assertEquals(Arrays.hashCode("Hello".toCharArray()), new StrBuffer(32).append("Hello").hashCode());
  }

  private static CharSequence cs(String value) {
    // StringUtils.wrap over the char array gives a CharSequence whose static type selects
    // append(CharSequence).
    return StringUtils.wrap(value.toCharArray());
  }

  private static Object os(String value) {
    // The static return type Object makes calls select append(Object), whose output is this
    // toString.
    return new Object() {
      @Override
      public String toString() {
        return value;
      }
    };
  }

}
