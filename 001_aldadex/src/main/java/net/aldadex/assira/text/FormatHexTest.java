/*
 * Tests the hex helpers in both directions. A char is written as four uppercase digits and read
 * back from an offset. A byte array is written as two-digit pairs split by single spaces and
 * parsed back regardless of letter case.
 */
package net.aldadex.assira.text;

import org.junit.Assert;
import org.junit.Test;

public class FormatHexTest {

  @Test
  public void appendChar() {
    StringBuilder target = new StringBuilder();

    target.append("x");
    // 12967 is 0x32A7. Short values keep their leading zeros, so 2730 prints as 0AAA and 126
    // prints as 007E.
    FormatHex.appendChar(target, (char) 12967);

    target.append(" x");
    FormatHex.appendChar(target, (char) 37838);

    target.append(" x");
    FormatHex.appendChar(target, (char) 2730);

    target.append(" x");
    FormatHex.appendChar(target, (char) 126);

    Assert.assertEquals("x32A7 x93CE x0AAA x007E", target.toString());
  }

  @Test
  public void parseChar() {
    String input = "x32A7 x93CE x0AAA x007E";

    // Each offset skips one 'x' and the space before it, so the digits begin at 1, 7, 13 and 19.
    Assert.assertEquals(12967, FormatHex.parseChar(input, 1));
    Assert.assertEquals(37838, FormatHex.parseChar(input, 7));
    Assert.assertEquals(2730, FormatHex.parseChar(input, 13));
    Assert.assertEquals(126, FormatHex.parseChar(input, 19));
  }

  @Test
  public void testFormatBuilder() {
    // This overload appends after the existing H: prefix. Byte 0x97 is negative as a signed byte
    // but still prints as 97.
    Assert.assertEquals("H:34 97 32 71",
                        FormatHex.format(new StringBuilder("H:"),
                                         new byte[]{ 0x34, (byte) 0x97, 0x32, 0x71 })
                                 .toString()
           );
  }

  @Test
  public void testFormat() {
    Assert.assertEquals("34 97 32 71",
                        FormatHex.format(new byte[]{ 0x34, (byte) 0x97, 0x32, 0x71 })
           );
  }

  @Test
  public void testParse() {
    // Both 9A and a9 parse, so letter case does not matter. The casts are needed for bytes above
    // 0x7F.
    Assert.assertArrayEquals(
      new byte[]{ 0x34, (byte) 0x97, 0x32, 0x71, (byte) 0x9a, (byte) 0xa9 },
      FormatHex.parse("34 97 32 71 9A a9")
    );
  }

}
