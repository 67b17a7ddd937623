/*
 * Pins down FormatNumber output. group inserts an apostrophe every three digits from the right.
 * asEngineer reads a printf-like pattern whose last letter picks a scale. M uses steps of 1000
 * with SI prefixes, and E uses the same steps as a power-of-ten exponent. S, B and K use steps of
 * 1024, written as Ki/Mi, as B plus a multiple of three, or as a doubled prefix letter. Flags,
 * width and precision apply to the mantissa. A standard conversion such as f is rejected.
 */
package net.aldadex.assira.text;

import java.util.IllegalFormatConversionException;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class FormatNumberTest {

  @Test
  public void testGroup() {
    NewAssert.assertEquals("3", FormatNumber.group(3));
    NewAssert.assertEquals("12", FormatNumber.group(12));
    NewAssert.assertEquals("127", FormatNumber.group(127));
    // Grouping starts at the right: 1270 splits as 1 and 270. Numbers of three digits or fewer get
    // no separator.
    NewAssert.assertEquals("1'270", FormatNumber.group(1270));
    NewAssert.assertEquals("1'270'000", FormatNumber.group(1270000));
  }

  @Test
  public void testGroup_long() {
    NewAssert.assertEquals("3", FormatNumber.group(3L));
    NewAssert.assertEquals("12", FormatNumber.group(12L));
    NewAssert.assertEquals("127", FormatNumber.group(127L));
    NewAssert.assertEquals("1'270", FormatNumber.group(1270L));
    NewAssert.assertEquals("1'270'000", FormatNumber.group(1270000L));
    // This literal has no L suffix, so it is an int. It fits because it is below 2'147'483'647.
    NewAssert.assertEquals("1'270'000'542", FormatNumber.group(1270000542));
    NewAssert.assertEquals("1'270'000'542'300", FormatNumber.group(1270000542300L));
  }

  @Test
  public void testGroup_negative() {
    // The sign is no digit: it takes no separator after it.
    NewAssert.assertEquals("-123'456", FormatNumber.group(-123456));
    NewAssert.assertEquals("-23'456", FormatNumber.group(-23456L));
  }

  @Test
  public void testAsEngineerM() {
    // M scales the mantissa into the range 1 to below 1000. For example, 1200 / 1000 = 1.20 gives
    // k, 12 stays unscaled with no suffix, and 0.00051 × 1000000 = 510 gives the Greek mu sign
    // U+03BC.
    NewAssert.assertEquals("1.20k", FormatNumber.asEngineer("%.2M", 1200.0));
    NewAssert.assertEquals("12.00", FormatNumber.asEngineer("%.2M", 12.0));
    NewAssert.assertEquals("100.00m", FormatNumber.asEngineer("%.2M", 0.1));
    NewAssert.assertEquals("120.00m", FormatNumber.asEngineer("%.2M", 0.12));
    NewAssert.assertEquals("51.00m", FormatNumber.asEngineer("%.2M", 0.051));
    NewAssert.assertEquals("5.10m", FormatNumber.asEngineer("%.2M", 0.0051));
    NewAssert.assertEquals("510.00\u03bc", FormatNumber.asEngineer("%.2M", 0.00051));

    // Negative values give the same mantissa and prefix as their absolute value, with a leading
    // minus.
    NewAssert.assertEquals("-1.20k", FormatNumber.asEngineer("%.2M", -1200.0));
    NewAssert.assertEquals("-12.00", FormatNumber.asEngineer("%.2M", -12.0));
    NewAssert.assertEquals("-100.00m", FormatNumber.asEngineer("%.2M", -0.1));
    NewAssert.assertEquals("-120.00m", FormatNumber.asEngineer("%.2M", -0.12));
    NewAssert.assertEquals("-51.00m", FormatNumber.asEngineer("%.2M", -0.051));
    NewAssert.assertEquals("-5.10m", FormatNumber.asEngineer("%.2M", -0.0051));
    NewAssert.assertEquals("-510.00\u03bc", FormatNumber.asEngineer("%.2M", -0.00051));

    // A pattern that ends in a standard printf conversion is rejected with
    // IllegalFormatConversionException.
    NewAssert.assertThrows(IllegalFormatConversionException.class, () -> FormatNumber.asEngineer("%.2f", 0.00051));

  }

  @Test
  public void testAsEngineerE() {
    // The exponent is always a multiple of three, matching the M prefixes. For example, 0.00051
    // gives 510.00E-6, and an unscaled value is still written E0.
    NewAssert.assertEquals("1.20E3", FormatNumber.asEngineer("%.2E", 1200.0));
    NewAssert.assertEquals("12.00E0", FormatNumber.asEngineer("%.2E", 12.0));
    NewAssert.assertEquals("100.00E-3", FormatNumber.asEngineer("%.2E", 0.1));
    NewAssert.assertEquals("120.00E-3", FormatNumber.asEngineer("%.2E", 0.12));
    NewAssert.assertEquals("51.00E-3", FormatNumber.asEngineer("%.2E", 0.051));
    NewAssert.assertEquals("5.10E-3", FormatNumber.asEngineer("%.2E", 0.0051));
    NewAssert.assertEquals("510.00E-6", FormatNumber.asEngineer("%.2E", 0.00051));

    NewAssert.assertEquals("-1.20E3", FormatNumber.asEngineer("%.2E", -1200.0));
    NewAssert.assertEquals("-12.00E0", FormatNumber.asEngineer("%.2E", -12.0));
    NewAssert.assertEquals("-100.00E-3", FormatNumber.asEngineer("%.2E", -0.1));
    NewAssert.assertEquals("-120.00E-3", FormatNumber.asEngineer("%.2E", -0.12));
    NewAssert.assertEquals("-51.00E-3", FormatNumber.asEngineer("%.2E", -0.051));
    NewAssert.assertEquals("-5.10E-3", FormatNumber.asEngineer("%.2E", -0.0051));
    NewAssert.assertEquals("-510.00E-6", FormatNumber.asEngineer("%.2E", -0.00051));

    NewAssert.assertThrows(IllegalFormatConversionException.class, () -> FormatNumber.asEngineer("%.2f", 0.00051));

  }

  @Test
  public void testAsEngineerS() {
    // S divides by 1024 per step. For example, 12000 / 1024 = 11.71875 rounds to 11.72Ki, and
    // 13135511.552 / 1048576 ≈ 12.527 gives 12.53Mi.
    NewAssert.assertEquals("12.53Mi", FormatNumber.asEngineer("%.2S", 13135511.552));
    NewAssert.assertEquals("11.72Ki", FormatNumber.asEngineer("%.2S", 12000.0));
    NewAssert.assertEquals("1.17Ki", FormatNumber.asEngineer("%.2S", 1200.0));
    NewAssert.assertEquals("12.00", FormatNumber.asEngineer("%.2S", 12.0));
    // Binary scaling never steps below one, so small values only round. With %.2S, 0.0051 rounds
    // up to 0.01 and 0.00051 shows as 0.00.
    NewAssert.assertEquals("0.10", FormatNumber.asEngineer("%.2S", 0.1));
    NewAssert.assertEquals("0.12", FormatNumber.asEngineer("%.2S", 0.12));
    NewAssert.assertEquals("0.05", FormatNumber.asEngineer("%.2S", 0.051));
    NewAssert.assertEquals("0.01", FormatNumber.asEngineer("%.2S", 0.0051));
    NewAssert.assertEquals("0.00", FormatNumber.asEngineer("%.2S", 0.00051));
  }

  @Test
  public void testAsEngineerB() {
    // B writes the same binary mantissa as S but appends B and three times the number of 1024
    // steps. For example, 75497472 / 1048576 = 72 gives B6, and 13194139533312 / 2^40 = 12 gives
    // B12.
    NewAssert.assertEquals("12.53B6", FormatNumber.asEngineer("%.2B", 13135511.552));
    NewAssert.assertEquals("11.72B3", FormatNumber.asEngineer("%.2B", 12000.0));
    NewAssert.assertEquals("1.17B3", FormatNumber.asEngineer("%.2B", 1200.0));
    NewAssert.assertEquals("12.00B0", FormatNumber.asEngineer("%.2B", 12.0));
    NewAssert.assertEquals("0.01B0", FormatNumber.asEngineer("%.2B", 0.0051));
    NewAssert.assertEquals("0.00B0", FormatNumber.asEngineer("%.2B", 0.00051));

    // Unlike K, B keeps its B0 suffix even when the value is not scaled.
    NewAssert.assertEquals("0B0", FormatNumber.asEngineer("%.0B", 0.00051));
    NewAssert.assertEquals("72B6", FormatNumber.asEngineer("%.0B", 75497472.0));
    NewAssert.assertEquals("12B9", FormatNumber.asEngineer("%.0B", 12884901888.0));
    NewAssert.assertEquals("12B12", FormatNumber.asEngineer("%.0B", 13194139533312.0));
  }

  @Test
  public void testAsEngineerK() {
    // K writes the binary prefix letter twice, such as KK, MM, GG or TT. An unscaled value gets no
    // suffix, so %.0K of 0.00051 is just 0.
    NewAssert.assertEquals("12.53MM", FormatNumber.asEngineer("%.2K", 13135511.552));
    NewAssert.assertEquals("11.72KK", FormatNumber.asEngineer("%.2K", 12000.0));
    NewAssert.assertEquals("1.17KK", FormatNumber.asEngineer("%.2K", 1200.0));
    NewAssert.assertEquals("12.00", FormatNumber.asEngineer("%.2K", 12.0));
    NewAssert.assertEquals("0.01", FormatNumber.asEngineer("%.2K", 0.0051));
    NewAssert.assertEquals("0.00", FormatNumber.asEngineer("%.2K", 0.00051));

    NewAssert.assertEquals("0", FormatNumber.asEngineer("%.0K", 0.00051));
    NewAssert.assertEquals("72MM", FormatNumber.asEngineer("%.0K", 75497472.0));
    NewAssert.assertEquals("12GG", FormatNumber.asEngineer("%.0K", 12884901888.0));
    NewAssert.assertEquals("12TT", FormatNumber.asEngineer("%.0K", 13194139533312.0));
  }

  @Test
  public void testAsEngineerFormat() {
    // Width and zero padding count only the mantissa, not the suffix. For example, %06.2M of 1273
    // pads 1.27 to 001.27 before adding k.
    NewAssert.assertEquals("001.27k", FormatNumber.asEngineer("%06.2M", 1273.0));
    NewAssert.assertEquals("01.273k", FormatNumber.asEngineer("%06.3M", 1273.0));
    // Without a precision, six decimals are used, as with printf. 1.273000 already exceeds width 6
    // so it gets no padding, while width 10 pads it to 001.273000.
    NewAssert.assertEquals("1.273000k", FormatNumber.asEngineer("%06M", 1273.0));
    NewAssert.assertEquals("001.273000k", FormatNumber.asEngineer("%010M", 1273.0));
    NewAssert.assertEquals("1.273000k", FormatNumber.asEngineer("%M", 1273.0));
    NewAssert.assertEquals("1.273000E3", FormatNumber.asEngineer("%E", 1273.0));
    NewAssert.assertEquals("1.500000Ki", FormatNumber.asEngineer("%S", 1536.0));
  }

}
