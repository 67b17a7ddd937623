/*
 * Checks only that every Charsets constant, from US_ASCII and ISO88591 through the UTF variants to
 * the PL_ and MAZOVIA ones, holds a non-null value once the class has loaded.
 */
package net.aldadex.assira.text;

import org.junit.Assert;
import org.junit.Test;

public class CharsetsTest {

  @Test
  public void testConstants() {
    Assert.assertNotNull(Charsets.ISO88591);
    Assert.assertNotNull(Charsets.MAZOVIA);
    Assert.assertNotNull(Charsets.PL_DOS);
    Assert.assertNotNull(Charsets.PL_ISO);
    Assert.assertNotNull(Charsets.PL_WINDOWS);
    Assert.assertNotNull(Charsets.US_ASCII);
    Assert.assertNotNull(Charsets.UTF16);
    Assert.assertNotNull(Charsets.UTF16BE);
    Assert.assertNotNull(Charsets.UTF16LE);
    Assert.assertNotNull(Charsets.UTF8);
  }

}
