/*
 * Exercises ResolveFormat, which compiles a pattern of placeholders such as "{x}" or
 * "{value1,number,currency}" and then fills them from an object's fields or a positional argument
 * list, or parses text back into an array or object. Most tests read fields from the shared RFItem
 * fixture and compare formatted text per locale ("PL", "en-US" or the default). Parse tests supply
 * a typed array or holder object, and the values found in the text are stored there. The class
 * setup switches the JVM default time zone to UTC before building the fixture, and class teardown
 * restores the old zone. Date expectations therefore hold only in that order.
 */
package net.aldadex.assira.text;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.ResolveException;
import net.aldadex.assira.system.RuntimeUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResolveFormatTest {

  /**
   * Holds the JVM default zone from before init changed it, so shutdown can put it back for
   * whatever else runs in the same JVM.
   */
  private static TimeZone timezone;
  /**
   * Shared fixture read by nearly every format test; it has no setters and no test mutates it, so
   * one instance serves the whole class.
   */
  private static RFItem ITEM;

  @BeforeClass
  public static void init() {
    // Capture the zone before changing it, otherwise the saved value would already be UTC.
    timezone = TimeZone.getDefault();
    // Makes the "UTC" suffixes in the Date toString and time-zone expectations deterministic
    // whatever the host zone is.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    // Must follow the zone switch: RFItem builds date1 with GregorianCalendar, which uses the
    // default zone, so 13:25:10 is taken as UTC wall-clock time.
    ITEM = new RFItem();
  }

  @AfterClass
  public static void shutdown() {
    TimeZone.setDefault(timezone);
  }
  @Test 
  public void testSerialization() throws IOException {

    // Three named placeholders resolved against the public fields x, y and z of the A argument.
    final ResolveFormat a = ResolveFormat.compile("{x} {y} {z}");
    // Round trip through serialization; the asserts below require a distinct instance that is
    // still equal and still usable.
    final ResolveFormat b = SerializationUtils.copy(a);
    
    NewAssert.assertNotSame(a, b);
    NewAssert.assertEquals(a, b);
    // Proves the compiled state survived the copy, not just the pattern string: A(5, 6, 7) fills
    // "{x} {y} {z}" to "5 6 7".
    NewAssert.assertEquals("5 6 7", b.format(new A(5, 6, 7)));    
  }  

  @Test
  public void testSerialization_Handlebars() throws IOException {

    // The copy must keep the dialect, so "{1}" stays literal text.
    final ResolveFormat a = ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0}} {1}");
    // vformat takes arguments positionally, so "{{0}}" reads the first argument, 5.
    NewAssert.assertEquals("5 {1}", SerializationUtils.copy(a).vformat(5));
  }

  @Test
  public void testBasics() throws IOException {

    // No locale argument, so the compiled format takes ResolveLocale.getDefault(), as asserted
    // below.
    final ResolveFormat a = ResolveFormat.compile("{x} {y} {z}");
    final ResolveFormat b = ResolveFormat.compile("en-US", "{x} {y} {z}");

    // pattern() returns the source text unchanged, with or without a locale.
    NewAssert.assertEquals("{x} {y} {z}", a.pattern());
    NewAssert.assertEquals("{x} {y} {z}", b.pattern());

    NewAssert.assertEquals(ResolveLocale.getDefault(), a.locale());
    NewAssert.assertEquals(ResolveLocale.getInstance("en-US"), b.locale());
  }

  @Test
  public void testEquals() {

    // Equality depends on both locale and pattern: a and b match in both; c, d and e differ in
    // pattern, locale, or both.
    final ResolveFormat a = ResolveFormat.compile("PL", "{x} {y} {z}");
    final ResolveFormat b = ResolveFormat.compile("PL", "{x} {y} {z}");
    final ResolveFormat c = ResolveFormat.compile("PL", "{x} {y} {r}");
    final ResolveFormat d = ResolveFormat.compile("en-US", "{x} {y} {z}");
    final ResolveFormat e = ResolveFormat.compile("en-US", "{x} {y} {r}");
    final String f = "Hello";

    // The symmetric asserts check a.equals(x) and x.equals(a) both ways, including against null
    // and an unrelated String.
    NewAssert.assertSymNotEquals(a, null);
    NewAssert.assertSymNotEquals(a, c);
    NewAssert.assertSymNotEquals(a, d);
    NewAssert.assertSymNotEquals(a, e);
    NewAssert.assertSymNotEquals(a, f);

    NewAssert.assertSymEquals(a, a);
    NewAssert.assertSymEquals(a, b);
  }

  @Test
  public void testFormat_Unknown() throws UnsupportedEncodingException {

    // Output is only printed, so this test fails only if compiling or formatting throws.
    System.out.printf("%s%n", ResolveFormat.compile("{value1} {bivalue}").format(ITEM));
  }

  @Test
  public void testFormat_Number() throws UnsupportedEncodingException {

    // Without a style the float field prints with its own string form, 2.1415, not through a
    // locale number format.
    NewAssert.assertEquals("2.1415", ResolveFormat.compile("{value1}").format(ITEM));
    // Plain number style keeps at most three fraction digits: 2.1415F gives 2,141 with the Polish
    // decimal comma.
    NewAssert.assertEquals("2,141", ResolveFormat.compile("PL", "{value1,number}").format(ITEM));
    NewAssert.assertEquals("2", ResolveFormat.compile("PL", "{value1,number,integer}").format(ITEM));
    NewAssert.assertEquals(" 2,14", ResolveFormat.compile("PL", "{value1,number,currency}").format(ITEM));
    NewAssert.assertEquals("-150,50", ResolveFormat.compile("PL", "{value2,number,currency}").format(ITEM));
    // Percent multiplies by 100 and rounds to a whole number: 2.1415 becomes 214%.
    NewAssert.assertEquals("214%", ResolveFormat.compile("PL", "{value1,number,percent}").format(ITEM));
    NewAssert.assertEquals("2.141", ResolveFormat.compile("en-US", "{value1,number}").format(ITEM));
    NewAssert.assertEquals("2", ResolveFormat.compile("en-US", "{value1,number,integer}").format(ITEM));
    NewAssert.assertEquals(" 2.14", ResolveFormat.compile("en-US", "{value1,number,currency}").format(ITEM));
    NewAssert.assertEquals("-150.50", ResolveFormat.compile("en-US", "{value2,number,currency}").format(ITEM));
    // A positional argument takes the same styles as a field; the int 5 is shown with the two
    // currency fraction digits as 5.00.
    NewAssert.assertEquals(" 5.00", ResolveFormat.compile("en-US", "{0,number,currency}").vformat(5));
    NewAssert.assertEquals("214%", ResolveFormat.compile("en-US", "{value1,number,percent}").format(ITEM));
    // The java style groups digits with underscores like a Java numeric literal, the c++ style
    // with apostrophes; -150456.5 gives -150_456.5 and -150'456.5.
    NewAssert.assertEquals("-150_456.5", ResolveFormat.compile("{fvalue,number,java}").format(ITEM));
    NewAssert.assertEquals("-150'456.5", ResolveFormat.compile("{fvalue,number,c++}").format(ITEM));
  }

  @Test
  public void testParse_Errors() {

    // Three slots, one per positional placeholder; both failing parses below are expected to throw
    // IllegalArgumentException.
    final Integer out[] = new Integer[3];
    final ResolveFormat rf = ResolveFormat.compile("{0,number} / {1,number,java} / {2,number,java}");
    // "12z" is rejected because the first placeholder is a plain number and the trailing letter is
    // not allowed before the " / " literal.
    NewAssert.assertThrows(IllegalArgumentException.class, () -> rf.parse("12z / 33 / 55_100", out));
    // The literal " / " between the first two fields is missing, so the text no longer lines up
    // with the pattern.
    NewAssert.assertThrows(IllegalArgumentException.class, () -> rf.parse("12 33 / 55_100", out));
    rf.parse("12 / 33 / 55_100", out);
    // In the default locale "12,4" still parses without throwing; only that is checked, no stored
    // value is asserted.
    rf.parse("12,4 / 33 / 55_100", out);
  }

  @Test
  public void testParse_Number() {

    final Integer out[] = new Integer[3];
    // The array's element type picks the stored type: Integer slots get 12, 33 and 55100, and the
    // java style accepts "55_100" with its underscore.
    ResolveFormat.compile("{0,number} / {1,number,java} / {2,number,java}").parse("12 / 33 / 55_100", out);
    NewAssert.assertArrayEquals(new Integer[]{12, 33, 55100}, out);

    final Double out2[] = new Double[3];
    // Double slots with the Polish locale: "14,3" is read with the decimal comma as 14.3, and the
    // whole numbers come back as 35.0 and 55.0.
    ResolveFormat.compile("PL", "{0,number} / {1,number,java} / {2,number,java}").parse("14,3 / 35 / 55", out2);
    NewAssert.assertArrayEquals(new Double[]{14.3D, 35.0D, 55.0D}, out2);

    final Double out3[] = new Double[3];
    // Percent style divides by 100 when parsing, so "35%" is stored as 0.35.
    ResolveFormat.compile("en-US", "{0,number} / {1,number,percent} / {2,number,java}")
            .parse("14.3 / 35% / 55", out3);
    NewAssert.assertArrayEquals(new Double[]{14.3D, 0.35D, 55.0D}, out3);
  }

  @Test
  public void testHandlebars() {

    // The Handlebars dialect wraps expressions in double or triple braces and separates format
    // parts with '/' instead of ','.
    final Integer output[] = new Integer[3];
    final ResolveFormat parser
            = ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0/number}} / {{1/number/java}} / {{{2/number/java}}}!");
    // Same fields as the parser plus "{other : value}"; in this dialect single braces are plain
    // text and are emitted unchanged.
    final ResolveFormat formatter
            = ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0/number}} / {{1/number/java}} / {{{2/number/java}}} {other : value}!");

    // Parsing fills the Integer slots as in the default dialect; the java style again removes the
    // underscore from "55_100".
    parser.parse("12 / 33 / 55_100!", output);
    NewAssert.assertArrayEquals(new Integer[]{12, 33, 55100}, output);

    final Integer[] input = {17, 42, 81};
    // format with an Integer array resolves "{{0}}", "{{1}}" and "{{{2}}}" by index: 17, 42 and
    // 81.
    NewAssert.assertEquals("17 / 42 / 81 {other : value}!", formatter.format(input));

    // Opening two braces and closing three is rejected at compile time; the message quotes the
    // offending expression with its delimiters.
    NewAssert.assertThrows((Throwable c) -> {
      return c.getMessage().equals("Unbalanced expression delimiters: \"{{1/number/java}}}\"");
    }, () -> ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0/number}} / {{1/number/java}}} / {{{2/number/java}}}!")
    );
    NewAssert.assertThrows((Throwable c) -> {
      return c.getMessage().equals("Unbalanced expression delimiters: \"{{1/number/java}}}\"");
    }, () -> ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0/number}} / {{1/number/java}}} / {{{2/number/java}}}!")
    );
    // The mirror case, three braces opened and two closed, fails with the same message text,
    // naming that expression.
    NewAssert.assertThrows((Throwable c) -> {
      return c.getMessage().equals("Unbalanced expression delimiters: \"{{{1/number/java}}\"");
    }, () -> ResolveFormat.compile(ResolveDialect.HANDLEBARS, "{{0/number}} / {{{1/number/java}} / {{{2/number/java}}}!")
    );
  }

  @Test
  public void testFormat_Date() {

    // With no style a Date prints with its own toString, which shows UTC because init changed the
    // default zone.
    NewAssert.assertEquals("Sun Jun 15 13:25:10 UTC 2014", ResolveFormat.compile("{date1}").format(ITEM));

    // Localized date text for Polish differs by Java version, so each branch holds the expected
    // output for that runtime.
    if (RuntimeUtils.getJavaVersion() < 11) {
      NewAssert.assertEquals("2014-06-15", ResolveFormat.compile("PL", "{date1,date}").format(ITEM));
      NewAssert.assertEquals("14-06-15", ResolveFormat.compile("PL", "{date1,date,short}").format(ITEM));
      NewAssert.assertEquals("2014-06-15", ResolveFormat.compile("PL", "{date1,date,medium}").format(ITEM));
    } else {
      NewAssert.assertEquals("15 cze 2014", ResolveFormat.compile("PL", "{date1,date}").format(ITEM));
      NewAssert.assertEquals("15.06.2014", ResolveFormat.compile("PL", "{date1,date,short}").format(ITEM));
      NewAssert.assertEquals("15 cze 2014", ResolveFormat.compile("PL", "{date1,date,medium}").format(ITEM));
    }
    NewAssert.assertEquals("15 czerwca 2014", ResolveFormat.compile("PL", "{date1,date,long}").format(ITEM));
    NewAssert.assertEquals("niedziela, 15 czerwca 2014", ResolveFormat.compile("PL", "{date1,date,full}").format(ITEM));
    // iso, gnu, trace and local are fixed layouts that do not change with the locale; the en-US
    // lines below expect the same strings.
    NewAssert.assertEquals("2014-06-15T13:25Z", ResolveFormat.compile("PL", "{date1,date,iso}").format(ITEM));
    // The gnu layout runs year, month, day, hour and minute together without separators:
    // 2014-06-15 13:25 becomes 201406151325.
    NewAssert.assertEquals("201406151325", ResolveFormat.compile("PL", "{date1,date,gnu}").format(ITEM));
    // trace adds milliseconds; date1 has none, so they print as .000.
    NewAssert.assertEquals("2014-06-15 13:25:10.000", ResolveFormat.compile("PL", "{date1,date,trace}").format(ITEM));
    NewAssert.assertEquals("2014-06-15 13:25:10", ResolveFormat.compile("PL", "{date1,date,local}").format(ITEM));

    // en-US medium is also the default date style, so "{date1,date}" and "{date1,date,medium}"
    // expect the same text.
    NewAssert.assertEquals("Jun 15, 2014", ResolveFormat.compile("en-US", "{date1,date}").format(ITEM));
    NewAssert.assertEquals("6/15/14", ResolveFormat.compile("en-US", "{date1,date,short}").format(ITEM));
    NewAssert.assertEquals("Jun 15, 2014", ResolveFormat.compile("en-US", "{date1,date,medium}").format(ITEM));
    NewAssert.assertEquals("June 15, 2014", ResolveFormat.compile("en-US", "{date1,date,long}").format(ITEM));
    NewAssert.assertEquals("Sunday, June 15, 2014", ResolveFormat.compile("en-US", "{date1,date,full}").format(ITEM));
    NewAssert.assertEquals("2014-06-15T13:25Z", ResolveFormat.compile("en-US", "{date1,date,iso}").format(ITEM));
    NewAssert.assertEquals("201406151325", ResolveFormat.compile("en-US", "{date1,date,gnu}").format(ITEM));
    NewAssert.assertEquals("2014-06-15 13:25:10.000", ResolveFormat.compile("en-US", "{date1,date,trace}").format(ITEM));
    NewAssert.assertEquals("2014-06-15 13:25:10", ResolveFormat.compile("en-US", "{date1,date,local}").format(ITEM));
  }

  @Test
  public void testParse_Date() {

    // Five slots for five date styles; the Java 11 branch uses the "pl-PL" locale with the newer
    // Polish short and medium layouts.
    final Date out1[] = new Date[5];
    if (RuntimeUtils.getJavaVersion() < 11) {
      ResolveFormat.compile("PL", "{0,date} / {1,date,short} / {2,date,medium} / {3,date,long} / {4,date,full}")
        .parse("2014-06-11 / 14-06-12 / 2014-06-13 / 14 czerwca 2014 / niedziela, 15 czerwca 2014", out1);
    } else {
      ResolveFormat.compile("pl-PL", "{0,date} / {1,date,short} / {2,date,medium} / {3,date,long} / {4,date,full}")
        .parse("11 cze 2014 / 12.06.2014 / 13 cze 2014 / 14 czerwca 2014 / niedziela, 15 czerwca 2014", out1);
    }
    // Styles without a time part parse to midnight UTC of each day.
    NewAssert.assertEquals("[Wed Jun 11 00:00:00 UTC 2014, Thu Jun 12 00:00:00 UTC 2014, Fri Jun 13 00:00:00 UTC 2014, Sat Jun 14 00:00:00 UTC 2014, Sun Jun 15 00:00:00 UTC 2014]", Arrays.toString(out1));

    final Date out2[] = new Date[4];
    // Fixed layouts carry time of day, which survives the parse, for example "2014-06-13
    // 14:25:10.000" becomes 14:25:10 UTC.
    ResolveFormat.compile("PL", "{0,date,iso} / {1,date,gnu} / {2,date,trace} / {3,date,local}")
      .parse("2014-06-11T11:25Z / 201406121325 / 2014-06-13 14:25:10.000 / 2014-06-14 18:25:10", out2);
    NewAssert.assertEquals("[Wed Jun 11 11:25:00 UTC 2014, Thu Jun 12 13:25:00 UTC 2014, Fri Jun 13 14:25:10 UTC 2014, Sat Jun 14 18:25:10 UTC 2014]", Arrays.toString(out2));

    final Date out3[] = new Date[5];
    // Here '|' separates the fields; unlike the Polish test the literal is freely chosen and only
    // has to match the text.
    ResolveFormat.compile("en-US", "{0,date} | {1,date,short} | {2,date,medium} | {3,date,long} | {4,date,full}")
      .parse("Jun 11, 2014 | 6/12/14 | Jun 13, 2014 | June 14, 2014 | Sunday, June 15, 2014", out3);
    NewAssert.assertEquals("[Wed Jun 11 00:00:00 UTC 2014, Thu Jun 12 00:00:00 UTC 2014, Fri Jun 13 00:00:00 UTC 2014, Sat Jun 14 00:00:00 UTC 2014, Sun Jun 15 00:00:00 UTC 2014]", Arrays.toString(out3));
  }

  @Test
  public void testFormat_Instant() {

    // An Instant without a style prints in ISO-8601 form and keeps the 777 ms that date2 adds on
    // top of date1.
    NewAssert.assertEquals("2014-06-15T13:25:10.777Z", ResolveFormat.compile("{date2}").format(ITEM));

    if (RuntimeUtils.getJavaVersion() < 11) {
      NewAssert.assertEquals("2014-06-15", ResolveFormat.compile("PL", "{date2,date}").format(ITEM));
      NewAssert.assertEquals("14-06-15", ResolveFormat.compile("PL", "{date2,date,short}").format(ITEM));
      NewAssert.assertEquals("2014-06-15", ResolveFormat.compile("PL", "{date2,date,medium}").format(ITEM));
    } else {
      NewAssert.assertEquals("15 cze 2014", ResolveFormat.compile("pl-PL", "{date2,date}").format(ITEM));
      NewAssert.assertEquals("15.06.2014", ResolveFormat.compile("PL", "{date2,date,short}").format(ITEM));
      NewAssert.assertEquals("15 cze 2014", ResolveFormat.compile("PL", "{date2,date,medium}").format(ITEM));
    }

    NewAssert.assertEquals("15 czerwca 2014", ResolveFormat.compile("PL", "{date2,date,long}").format(ITEM));
    NewAssert.assertEquals("niedziela, 15 czerwca 2014", ResolveFormat.compile("PL", "{date2,date,full}").format(ITEM));
    NewAssert.assertEquals("2014-06-15T13:25Z", ResolveFormat.compile("PL", "{date2,date,iso}").format(ITEM));
    NewAssert.assertEquals("201406151325", ResolveFormat.compile("PL", "{date2,date,gnu}").format(ITEM));
    // trace keeps the Instant's milliseconds, .777, where the Date field showed .000.
    NewAssert.assertEquals("2014-06-15 13:25:10.777", ResolveFormat.compile("PL", "{date2,date,trace}").format(ITEM));
    // local drops the milliseconds, so date1 and date2 give the same text.
    NewAssert.assertEquals("2014-06-15 13:25:10", ResolveFormat.compile("PL", "{date2,date,local}").format(ITEM));

    NewAssert.assertEquals("Jun 15, 2014", ResolveFormat.compile("en-US", "{date2,date}").format(ITEM));
    NewAssert.assertEquals("6/15/14", ResolveFormat.compile("en-US", "{date2,date,short}").format(ITEM));
    NewAssert.assertEquals("Jun 15, 2014", ResolveFormat.compile("en-US", "{date2,date,medium}").format(ITEM));
    NewAssert.assertEquals("June 15, 2014", ResolveFormat.compile("en-US", "{date2,date,long}").format(ITEM));
    NewAssert.assertEquals("Sunday, June 15, 2014", ResolveFormat.compile("en-US", "{date2,date,full}").format(ITEM));
    NewAssert.assertEquals("2014-06-15T13:25Z", ResolveFormat.compile("en-US", "{date2,date,iso}").format(ITEM));
    NewAssert.assertEquals("201406151325", ResolveFormat.compile("en-US", "{date2,date,gnu}").format(ITEM));
    NewAssert.assertEquals("2014-06-15 13:25:10.777", ResolveFormat.compile("en-US", "{date2,date,trace}").format(ITEM));
    NewAssert.assertEquals("2014-06-15 13:25:10", ResolveFormat.compile("en-US", "{date2,date,local}").format(ITEM));
  }

  @Test
  public void testFormat_Time() {

    // Polish times use a 24-hour clock; en-US below shows the same instant as 1:25:10 PM.
    NewAssert.assertEquals("13:25:10", ResolveFormat.compile("PL", "{date1,time}").format(ITEM));
    NewAssert.assertEquals("13:25", ResolveFormat.compile("PL", "{date1,time,short}").format(ITEM));
    NewAssert.assertEquals("13:25:10", ResolveFormat.compile("PL", "{date1,time,medium}").format(ITEM));
    NewAssert.assertEquals("13:25:10 UTC", ResolveFormat.compile("PL", "{date1,time,long}").format(ITEM));
    // The full time style names the zone, and that name differs by Java version.
    if (RuntimeUtils.getJavaVersion() < 11) {
      NewAssert.assertEquals("13:25:10 UTC", ResolveFormat.compile("PL", "{date1,time,full}").format(ITEM));
    } else {
      NewAssert.assertEquals("13:25:10 uniwersalny czas koordynowany", ResolveFormat.compile("PL", "{date1,time,full}").format(ITEM));
    }

    // Fixed time layouts ignore the locale: iso appends Z, gnu writes HHmmss as 132510, trace adds
    // milliseconds.
    NewAssert.assertEquals("13:25:10Z", ResolveFormat.compile("PL", "{date1,time,iso}").format(ITEM));
    NewAssert.assertEquals("132510", ResolveFormat.compile("PL", "{date1,time,gnu}").format(ITEM));
    NewAssert.assertEquals("13:25:10.000", ResolveFormat.compile("PL", "{date1,time,trace}").format(ITEM));
    NewAssert.assertEquals("13:25:10", ResolveFormat.compile("PL", "{date1,time,local}").format(ITEM));

    NewAssert.assertEquals("1:25:10 PM", ResolveFormat.compile("en-US", "{date1,time}").format(ITEM));
    NewAssert.assertEquals("1:25 PM", ResolveFormat.compile("en-US", "{date1,time,short}").format(ITEM));
    NewAssert.assertEquals("1:25:10 PM", ResolveFormat.compile("en-US", "{date1,time,medium}").format(ITEM));
    NewAssert.assertEquals("1:25:10 PM UTC", ResolveFormat.compile("en-US", "{date1,time,long}").format(ITEM));
    if (RuntimeUtils.getJavaVersion() < 11) {
      NewAssert.assertEquals("1:25:10 PM UTC", ResolveFormat.compile("US", "{date1,time,full}").format(ITEM));
    } else {
      NewAssert.assertEquals("1:25:10 PM Coordinated Universal Time", ResolveFormat.compile("en-US", "{date1,time,full}").format(ITEM));
    }

    NewAssert.assertEquals("13:25:10Z", ResolveFormat.compile("en-US", "{date1,time,iso}").format(ITEM));
    NewAssert.assertEquals("132510", ResolveFormat.compile("en-US", "{date1,time,gnu}").format(ITEM));
    NewAssert.assertEquals("13:25:10.000", ResolveFormat.compile("en-US", "{date1,time,trace}").format(ITEM));
    NewAssert.assertEquals("13:25:10", ResolveFormat.compile("en-US", "{date1,time,local}").format(ITEM));
  }

  @Test
  public void testFormat_HexArray() {

    // With no sub-style the hex format matches the array style: a bracketed length followed by the
    // elements in braces.
    NewAssert.assertEquals("hex = [4]{7A,0x31,0x45,0xAC}", ResolveFormat.compile("hex = {data1,hex}").format(ITEM));
    NewAssert.assertEquals("hex = [4]{7A,0x31,0x45,0xAC}", ResolveFormat.compile("hex = {data1,hex,array}").format(ITEM));
    // The stream style writes each byte as two hex digits separated by spaces, with no length or
    // braces.
    NewAssert.assertEquals("hex = 7A 31 45 AC", ResolveFormat.compile("hex = {data1,hex,stream}").format(ITEM));
  }

  @Test
  @SuppressFBWarnings
  public void testParse_HexArray() {

    // Parse target with a byte[] field named value; the placeholder name selects the field.
    final BData out1 = new BData();
    // The array form lists the count and the elements as 0x-prefixed hex: 0x10, 0x3C and 0x3A
    // become 16, 60 and 58.
    ResolveFormat.compile("array = {value,hex,array}x").parse("array = [3]{0x10,0x3C,0x3A}x", out1);
    NewAssert.assertArrayEquals(new byte[]{16, 60, 58}, out1.value);

    final BData out2 = new BData();
    // The stream form stops where the trailing literal "B" starts, so "3AB" gives the last byte
    // 0x3A and then the 'B' literal.
    ResolveFormat.compile("array = {value,hex,stream}B").parse("array = 10 3C 3AB", out2);
    NewAssert.assertArrayEquals(new byte[]{16, 60, 58}, out2.value);
  }

  @Test
  public void testParse_Generic() {

    final String out[] = new String[3];
    // With no style each slot gets the raw text between the literals; "23" stays a String because
    // the array is String[].
    ResolveFormat.compile("{0} / {1} / last = {2}.").parse("hello / world / last = 23.", out);
    NewAssert.assertArrayEquals(new String[]{"hello", "world", "23"}, out);
  }

  @Test
  public void testFormat_Metric_Int() {

    // Metric divides by powers of 1000 and appends the SI prefix: -154270 / 1000 = -154.27, giving
    // -154.27k.
    NewAssert.assertEquals("-154.27k", ResolveFormat.compile("{ivalue,metric}").format(ITEM));
    NewAssert.assertEquals("-154.27k", ResolveFormat.compile("{ivalue,metric/si}").format(ITEM));
    // The /e variant writes the power of ten as E3 where the SI variant writes k.
    NewAssert.assertEquals("-154.27E3", ResolveFormat.compile("{ivalue,metric/e}").format(ITEM));
    // A trailing DecimalFormat pattern fixes the digits: #.000 pads -154.27 to -154.270.
    NewAssert.assertEquals("-154.270k", ResolveFormat.compile("{ivalue,metric,#.000}").format(ITEM));
    NewAssert.assertEquals("-154.270k", ResolveFormat.compile("{ivalue,metric/si,#.000}").format(ITEM));
    NewAssert.assertEquals("-154.270E3", ResolveFormat.compile("{ivalue,metric/e,#.000}").format(ITEM));
  }

  @Test
  public void testFormat_Metric_Float() {

    // -150456.5 / 1000 = -150.4565, shown as -150.457k by default and as -150.46k with #.00.
    NewAssert.assertEquals("-150.457k", ResolveFormat.compile("{fvalue,metric}").format(ITEM));
    NewAssert.assertEquals("-150.457k", ResolveFormat.compile("{fvalue,metric/si}").format(ITEM));
    NewAssert.assertEquals("-150.457E3", ResolveFormat.compile("{fvalue,metric/e}").format(ITEM));
    NewAssert.assertEquals("-150.46k", ResolveFormat.compile("{fvalue,metric,#.00}").format(ITEM));
    NewAssert.assertEquals("-150.46k", ResolveFormat.compile("{fvalue,metric/si,#.00}").format(ITEM));
    NewAssert.assertEquals("-150.46E3", ResolveFormat.compile("{fvalue,metric/e,#.00}").format(ITEM));
  }

  @Test
  public void testFormat_Metric_BigInteger() {

    // bdvalue is a BigDecimal despite this test's name: -1542.5 / 1000 = -1.5425, shown as
    // -1.542k.
    NewAssert.assertEquals("-1.542k", ResolveFormat.compile("{bdvalue,metric}").format(ITEM));
    NewAssert.assertEquals("-1.542k", ResolveFormat.compile("{bdvalue,metric/si}").format(ITEM));
    NewAssert.assertEquals("-1.542E3", ResolveFormat.compile("{bdvalue,metric/e}").format(ITEM));
    NewAssert.assertEquals("-1.5k", ResolveFormat.compile("{bdvalue,metric,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5k", ResolveFormat.compile("{bdvalue,metric/si,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5E3", ResolveFormat.compile("{bdvalue,metric/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Metric_BigInteger_128() {

    // A 25-digit BigInteger is scaled past the range of long: -1542 followed by 21 zeros is -1.542
    // times 10^24, prefix Y or E24.
    NewAssert.assertEquals("-1.542Y", ResolveFormat.compile("{value128,metric}").format(ITEM));
    NewAssert.assertEquals("-1.542Y", ResolveFormat.compile("{value128,metric/si}").format(ITEM));
    NewAssert.assertEquals("-1.542E24", ResolveFormat.compile("{value128,metric/e}").format(ITEM));
    NewAssert.assertEquals("-1.5Y", ResolveFormat.compile("{value128,metric,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5Y", ResolveFormat.compile("{value128,metric/si,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5E24", ResolveFormat.compile("{value128,metric/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Metric_BigDecimal() {

    // bivalue is the BigInteger -154200; the default output keeps one fraction digit, -154.2k, and
    // #.000 pads it to -154.200k.
    NewAssert.assertEquals("-154.2k", ResolveFormat.compile("{bivalue,metric}").format(ITEM));
    NewAssert.assertEquals("-154.2k", ResolveFormat.compile("{bivalue,metric/si}").format(ITEM));
    NewAssert.assertEquals("-154.2E3", ResolveFormat.compile("{bivalue,metric/e}").format(ITEM));
    NewAssert.assertEquals("-154.200k", ResolveFormat.compile("{bivalue,metric,#.000}").format(ITEM));
    NewAssert.assertEquals("-154.200k", ResolveFormat.compile("{bivalue,metric/si,#.000}").format(ITEM));
    NewAssert.assertEquals("-154.200E3", ResolveFormat.compile("{bivalue,metric/e,#.000}").format(ITEM));
  }

  @Test
  @SuppressFBWarnings
  public void testParse_MetricSI() {

    // One holder is reused; each parse writes only the field its placeholder names and leaves the
    // others as they were.
    final NumData out = new NumData();
    // The SI suffix multiplies the number: 12k gives 12000, and text without a suffix is taken as
    // is.
    ResolveFormat.compile("{iv,metric/si}!").parse("12k!", out);
    NewAssert.assertEquals(12000L, out.iv);
    ResolveFormat.compile("{iv,metric/si}!").parse("12!", out);
    NewAssert.assertEquals(12L, out.iv);
    // 12.5M is 12.5 × 1,000,000 = 1.25E7, compared within 0.1 to allow for double rounding.
    ResolveFormat.compile("{dv,metric/si}!").parse("12.5M!", out);
    NewAssert.assertEquals(1.25E7D, out.dv, 0.1D);
    ResolveFormat.compile("{dv,metric/si}!").parse("12.5372!", out);
    NewAssert.assertEquals(12.5372D, out.dv, 1.0E-5D);
    // BigDecimal and BigInteger are compared with compareTo, so scale differences such as 125000
    // versus 1.25E5 do not count.
    ResolveFormat.compile("{bd,metric/si}!").parse("125k!", out);
    NewAssert.assertTrue(0 == new BigDecimal("125000").compareTo(out.bd));
    ResolveFormat.compile("{bd,metric/si}!").parse("12.5372!", out);
    NewAssert.assertTrue(0 == new BigDecimal("12.5372").compareTo(out.bd));
    ResolveFormat.compile("{bi,metric/si}!").parse("127k!", out);
    NewAssert.assertTrue(0 == new BigInteger("127000").compareTo(out.bi));
    ResolveFormat.compile("{bi,metric/si}!").parse("19!", out);
    NewAssert.assertTrue(0 == new BigInteger("19").compareTo(out.bi));
  }

  @Test
  public void testParse_MetricBinaryIEC() {

    final NumData out = new NumData();
    // IEC suffixes use powers of 1024: 12Ki = 12 × 1024 = 12288.
    ResolveFormat.compile("{iv,binary/iec}!").parse("12Ki!", out);
    NewAssert.assertEquals(12288L, out.iv);
    ResolveFormat.compile("{iv,binary/iec}!").parse("12!", out);
    NewAssert.assertEquals(12L, out.iv);
    // 12.5Mi = 12.5 × 1024 × 1024 = 13107200, or 1.31072E7.
    ResolveFormat.compile("{dv,binary/iec}!").parse("12.5Mi!", out);
    NewAssert.assertEquals(1.31072E7D, out.dv, 0.1D);
    ResolveFormat.compile("{dv,binary/iec}!").parse("12.5372!", out);
    NewAssert.assertEquals(12.5372D, out.dv, 1.0E-5D);
    // 125Ki = 125 × 1024 = 128000, exact in BigDecimal.
    ResolveFormat.compile("{bd,binary/iec}!").parse("125Ki!", out);
    NewAssert.assertTrue(0 == new BigDecimal("128000").compareTo(out.bd));
    ResolveFormat.compile("{bd,binary/iec}!").parse("12.5372!", out);
    NewAssert.assertTrue(0 == new BigDecimal("12.5372").compareTo(out.bd));
    // 127Ki = 127 × 1024 = 130048 in BigInteger.
    ResolveFormat.compile("{bi,binary/iec}!").parse("127Ki!", out);
    NewAssert.assertTrue(0 == new BigInteger("130048").compareTo(out.bi));
    ResolveFormat.compile("{bi,binary/iec}!").parse("19!", out);
    NewAssert.assertTrue(0 == new BigInteger("19").compareTo(out.bi));
  }

  @Test
  public void testFormat_Binary_Int() {

    // Binary divides by powers of 1024: -154270 / 1024 = -150.654..., shown as -150.654Ki; the
    // knuth and /e variants write KK and B3 for that same step.
    NewAssert.assertEquals("-150.654Ki", ResolveFormat.compile("{ivalue,binary}").format(ITEM));
    NewAssert.assertEquals("-150.654Ki", ResolveFormat.compile("{ivalue,binary/iec}").format(ITEM));
    NewAssert.assertEquals("-150.654KK", ResolveFormat.compile("{ivalue,binary/knuth}").format(ITEM));
    NewAssert.assertEquals("-150.654B3", ResolveFormat.compile("{ivalue,binary/e}").format(ITEM));

    // #.0 rounds the same quotient to one digit, -150.7.
    NewAssert.assertEquals("-150.7Ki", ResolveFormat.compile("{ivalue,binary,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.7Ki", ResolveFormat.compile("{ivalue,binary/iec,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.7KK", ResolveFormat.compile("{ivalue,binary/knuth,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.7B3", ResolveFormat.compile("{ivalue,binary/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Binary_Float() {

    // -150456.5 / 1024 = -146.93..., with two fraction digits by default.
    NewAssert.assertEquals("-146.93Ki", ResolveFormat.compile("{fvalue,binary}").format(ITEM));
    NewAssert.assertEquals("-146.93Ki", ResolveFormat.compile("{fvalue,binary/iec}").format(ITEM));
    NewAssert.assertEquals("-146.93KK", ResolveFormat.compile("{fvalue,binary/knuth}").format(ITEM));
    NewAssert.assertEquals("-146.93B3", ResolveFormat.compile("{fvalue,binary/e}").format(ITEM));

    NewAssert.assertEquals("-146.9Ki", ResolveFormat.compile("{fvalue,binary,#.0}").format(ITEM));
    NewAssert.assertEquals("-146.9Ki", ResolveFormat.compile("{fvalue,binary/iec,#.0}").format(ITEM));
    NewAssert.assertEquals("-146.9KK", ResolveFormat.compile("{fvalue,binary/knuth,#.0}").format(ITEM));
    NewAssert.assertEquals("-146.9B3", ResolveFormat.compile("{fvalue,binary/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Binary_BigDecimal() {

    // -1542.5 / 1024 = -1.506..., so the BigDecimal field stays below one Ki step at -1.506Ki.
    NewAssert.assertEquals("-1.506Ki", ResolveFormat.compile("{bdvalue,binary}").format(ITEM));
    NewAssert.assertEquals("-1.506Ki", ResolveFormat.compile("{bdvalue,binary/iec}").format(ITEM));
    NewAssert.assertEquals("-1.506KK", ResolveFormat.compile("{bdvalue,binary/knuth}").format(ITEM));
    NewAssert.assertEquals("-1.506B3", ResolveFormat.compile("{bdvalue,binary/e}").format(ITEM));

    NewAssert.assertEquals("-1.5Ki", ResolveFormat.compile("{bdvalue,binary,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5Ki", ResolveFormat.compile("{bdvalue,binary/iec,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5KK", ResolveFormat.compile("{bdvalue,binary/knuth,#.0}").format(ITEM));
    NewAssert.assertEquals("-1.5B3", ResolveFormat.compile("{bdvalue,binary/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Binary_BigInteger() {

    // -154200 / 1024 = -150.586..., shown as -150.586Ki.
    NewAssert.assertEquals("-150.586Ki", ResolveFormat.compile("{bivalue,binary}").format(ITEM));
    NewAssert.assertEquals("-150.586Ki", ResolveFormat.compile("{bivalue,binary/iec}").format(ITEM));
    NewAssert.assertEquals("-150.586KK", ResolveFormat.compile("{bivalue,binary/knuth}").format(ITEM));
    NewAssert.assertEquals("-150.586B3", ResolveFormat.compile("{bivalue,binary/e}").format(ITEM));

    NewAssert.assertEquals("-150.6Ki", ResolveFormat.compile("{bivalue,binary,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.6Ki", ResolveFormat.compile("{bivalue,binary/iec,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.6KK", ResolveFormat.compile("{bivalue,binary/knuth,#.0}").format(ITEM));
    NewAssert.assertEquals("-150.6B3", ResolveFormat.compile("{bivalue,binary/e,#.0}").format(ITEM));
  }

  @Test
  public void testFormat_Pattern_Matcher() {

    final String source = "AH-ello";
    // (.)(.)-(.+) on "AH-ello" captures group 1 = "A", group 2 = "H" and group 3 = "ello".
    final Matcher hit = Pattern.compile("(.)(.)-(.+)").matcher(source);
    NewAssert.assertTrue(hit.find());

    // Passing a Matcher makes positional placeholders read capture groups, so "{2}{3}" joins "H"
    // and "ello" into "Hello".
    final String ret = ResolveFormatUtils.format("Hello {1} world {2}{3}!", hit);
    NewAssert.assertEquals("Hello A world Hello!", ret);
  }

  @Test
  public void testFormat_Pattern_Complex() {

    final String source = "XY-point";
    final Matcher hit = Pattern.compile("(.)(.)-(.+)").matcher(source);
    NewAssert.assertTrue(hit.find());

    // items holds "Hello", 77, the Matcher and a nested Wrapper holding "world" and '?', so paths
    // can reach into both.
    final Wrapper wrapper = new Wrapper("Hello", 77, hit, new Wrapper("world", '?'));

    // Bracket paths index step by step: [2][3] is group 3 of the Matcher, "point", and
    // [3].items[0] reads the nested Wrapper's field.
    final String r1 = ResolveFormatUtils.format("{[0]} {[1]} {[2][3]} {[3].items[0]} {[3].items[1]}", wrapper.items);
    NewAssert.assertEquals("Hello 77 point world ?", r1);

    // Dotted numeric paths also index, and one step further into a String picks a character: 2.3.4
    // is "point" at index 4, 't'.
    final String r2 = ResolveFormatUtils.format("{0} {1} {2.3.4} {3.items.0} {3.items.1}", wrapper.items);
    NewAssert.assertEquals("Hello 77 t world ?", r2);
  }

  @Test
  public void testFormat_Choice() {

    // Choice limits: "-1#" covers values below 1 once nothing else fits, "1#" covers 1 up to but
    // not including 2, and "2<" covers values above 2.
    final ResolveFormat rf = ResolveFormat.compile("PL", "value = {0,number} {1,choice,-1#negative|0#zero|1#one|2#two|2<positive}");
    // -3 is below the first limit and still maps to "negative", because the lowest choice also
    // takes values under its limit.
    NewAssert.assertEquals("value = -3 negative", rf.vformat(-3, -3));
    NewAssert.assertEquals("value = -1 negative", rf.vformat(-1, -1));
    NewAssert.assertEquals("value = 0 zero", rf.vformat(0, 0));
    // 1.5 falls between limits 1 and 2, so "one"; the Polish number style prints the first
    // argument as 1,5.
    NewAssert.assertEquals("value = 1,5 one", rf.vformat(1.5, 1.5D));
    NewAssert.assertEquals("value = 3 positive", rf.vformat(3.0D, 3.0D));

    final Double out1[] = new Double[2];
    // Parsing a choice stores the limit of the matched label: "negative" becomes -1.0, and "one"
    // below becomes 1.0.
    rf.parse("value = 3 negative", out1);
    NewAssert.assertEquals("[3.0, -1.0]", Arrays.toString(out1));

    final Double out2[] = new Double[2];
    rf.parse("value = 77 one", out2);
    NewAssert.assertEquals("[77.0, 1.0]", Arrays.toString(out2));

    // "four" matches none of the labels, so parsing throws ResolveException instead of storing a
    // value.
    NewAssert.assertThrows(ResolveException.class, () -> rf.parse("value = 77 four", out2));
  }

  @Test
  public void testFormat_printf() {

    // The format style passes its argument to printf-style conversion: %5s right-aligns, %-5s
    // left-aligns, %6.6s cuts to six characters.
    final ResolveFormat rf = ResolveFormat.compile("'{x,format,%5s}'/'{y,format,%-5s}'/'{z,format,%6.6s}'");
    // 781234567 under %6.6s keeps the first six characters, 781234.
    NewAssert.assertEquals("'   17'/'25   '/'781234'", rf.format(new A(17, 25, 781_234_567)));
  }

  @Test
  public void testFormat_text() {

    final A value1 = new A(17, 25, 781_234_567);
    final List<String> value2 = Arrays.asList("hE", "woR");

    // The text style mirrors those printf widths without the % syntax: 5, -5 and 6.6.
    final ResolveFormat rf1 = ResolveFormat.compile("'{x,text,5}'/'{y,text,-5}'/'{z,text,6.6}'");
    // Index placeholders against a List read its elements by position; the letters u and s change
    // the case of the text.
    final ResolveFormat rf2 = ResolveFormat.compile("'{0,text,5u}'/'{1,text,-5s}'");

    NewAssert.assertEquals("'   17'/'25   '/'781234'", rf1.format(value1));
    // "hE" becomes "   HE" (upper case, width 5, right-aligned), and "woR" becomes "wor  " (lower
    // case, left-aligned).
    NewAssert.assertEquals("'   HE'/'wor  '", rf2.format(value2));

    // ResolveFormatUtils.vformat applies the same text rules in one call without keeping a
    // compiled format.
    NewAssert.assertEquals("  HEL", ResolveFormatUtils.vformat("{0,text,5u}", "Hel"));
    NewAssert.assertEquals("hel  ", ResolveFormatUtils.vformat("{0,text,-5s}", "Hel"));
  }

  /**
   * Holds a public Object array so path placeholders can step through items by index.
   */
  private static final class Wrapper {

    public Object[] items;

    public Wrapper(Object... items) {
      this.items = items;
    }

  }

  /**
   * Parse target whose byte[] field is filled by the hex tests through the placeholder name
   * "value".
   */
  private static final class BData {

    public byte[] value;
  }

  /**
   * Parse target for the metric and binary tests; each test names one of these fields, and the
   * stored type follows the field type.
   */
  private static final class NumData {

    public BigDecimal bd;
    public BigInteger bi;
    public AtomicInteger ai;
    public double dv;
    public long iv;
  }

  /**
   * Format fixture: each field feeds one family of tests, and the expected strings depend on these
   * exact values.
   */
  private static class RFItem {

    public float value1 = 2.1415F;
    public double value2 = -150.5D;
    /**
     * Month 5 is June because Calendar months count from zero; built in the default zone, which
     * init has set to UTC.
     */
    public Date date1 = new GregorianCalendar(2014, 5, 15, 13, 25, 10).getTime();
    /**
     * Same instant as date1 plus 777 ms, so its trace output differs from date1 only in the
     * milliseconds.
     */
    public Instant date2 = date1.toInstant().plusMillis(777);
    public byte[] data1 = {(byte) 0x7A, (byte) 0x31, (byte) 0x45, (byte) 0xAC};
    /**
     * Negative values test the sign handling in metric, binary and grouped number styles.
     */
    public double fvalue = -150_456.5D;
    public int ivalue = -154_270;
    public BigInteger bivalue = BigInteger.valueOf(-154_200L);
    public BigDecimal bdvalue = BigDecimal.valueOf(-1_542.5D);
    /**
     * Exceeds the range of long, so metric scaling has to work on BigInteger directly.
     */
    public BigInteger value128 = new BigInteger("-1542000000000000000000000");
  }

  /**
   * Simple value holder for the x, y and z placeholders; equals and hashCode use all three fields.
   */
  private static class A {

    public int x;
    public int y;
    public int z;

    public A() {
      this(0, 0, 0);
    }

    public A(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }

    @Override
    public int hashCode() {
      // Combines x, y and z, the same fields equals compares, so equal instances get equal hashes.
      return HashUtils.hashValues(5, 37, x, y, z);
    }

    @Override
    public boolean equals(Object object) {
      // instanceof is false for null, so null gives false without an explicit check.
      if (!(object instanceof A)) {
        return false;
      }
      final A other = (A) object;
      return this.x == other.x && this.y == other.y && this.z == other.z;
    }

    @Override
    public String toString() {
      return "A{" + "x=" + x + ", y=" + y + ", z=" + z + '}';
    }

  }
}
