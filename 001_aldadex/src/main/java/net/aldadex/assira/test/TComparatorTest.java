/*
 * Uses TComparator as the ordering of a TreeMap, over a TMap that generates keys K0 to K7 with
 * values V0 to V7. With no setup, the comparator keeps all eight keys in order. After hash buckets
 * and an order are set, keys that compare equal collapse, and only four entries remain.
 */
package net.aldadex.assira.test;

import java.util.TreeMap;

import net.aldadex.test.data.TComparator;
import net.aldadex.test.data.TMap;

import org.junit.Assert;
import org.junit.Test;

public class TComparatorTest {
  /**
   * Entry i has key K<i> and value V<i>. The check that n is zero runs only when Java assertions
   * are enabled.
   */
  private static final TMap<String, String> SSMAP = new TMap<String, String>() {
    @Override
    protected String key(int index, int n) {
      assert n == 0;
      return "K" + index;
    }

    @Override
    protected String value(int index, int n) {
      assert n == 0;
      return "V" + index;
    }

    @Override
    protected int cmp(String a, String b) {
      // Plain string order. Single-digit suffixes sort numerically here, but K10 would sort before
      // K2.
      return a.compareTo(b);
    }

    @Override
    protected int hash(String key) {
      return key.hashCode();
    }

  };

  @Test
  public void testF1() {

    final TComparator<String> cmp = new TComparator<>(SSMAP.range(8));

    final TreeMap<String, String> map = new TreeMap<>(cmp);

    SSMAP.range(8).into(map);

    Assert.assertEquals(8, map.size());
    Assert.assertEquals("{K0=V0, K1=V1, K2=V2, K3=V3, K4=V4, K5=V5, K6=V6, K7=V7}", map.toString());
  }

  @Test
  public void testF2() {

    final TComparator<String> cmp = new TComparator<>(SSMAP.range(8));
    // The two hash values split the eight items into halves: items 0 to 3 get 1 and items 4 to 7
    // get 2, as asserted below.
    cmp.hash(new int[] { 1, 2 }).order(7, 6, 5, 4);

    Assert.assertEquals(1, cmp.hashCode(SSMAP.item(0).key()));
    Assert.assertEquals(1, cmp.hashCode(SSMAP.item(1).key()));
    Assert.assertEquals(1, cmp.hashCode(SSMAP.item(2).key()));
    Assert.assertEquals(1, cmp.hashCode(SSMAP.item(3).key()));

    Assert.assertEquals(2, cmp.hashCode(SSMAP.item(4).key()));
    Assert.assertEquals(2, cmp.hashCode(SSMAP.item(5).key()));
    Assert.assertEquals(2, cmp.hashCode(SSMAP.item(6).key()));
    Assert.assertEquals(2, cmp.hashCode(SSMAP.item(7).key()));

    Assert.assertArrayEquals(new int[] { 1, 1, 1, 1, 2, 2, 2, 2 }, cmp.hashCodes(SSMAP.range(8)));

    final TreeMap<String, String> map = new TreeMap<>(cmp);

    SSMAP.range(8).into(map);

    // TreeMap treats keys that its comparator calls equal as one key, so eight puts leave four
    // entries.
    Assert.assertEquals(4, map.size());
    Assert.assertEquals("[V7, V5, V3, V1]", map.values().toString());
  }

}
