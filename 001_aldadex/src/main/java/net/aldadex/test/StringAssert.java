/*
 * Checks a CharSequence implementation against an expected String: equal contents via toString,
 * contentEquals and a per-character comparison, plus out-of-range charAt and subSequence calls
 * that must throw.
 */
package net.aldadex.test;

import net.aldadex.assira.junit.NewAssert;

public final class StringAssert {

    private StringAssert() {}
    
    public static void assertString(String expected, CharSequence value) {
        NewAssert.assertEquals(expected, value.toString());
        NewAssert.assertTrue(expected.contentEquals(value));
        cmp(expected, value);
        
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> value.charAt(-1));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> value.charAt(value.length()));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> value.charAt(value.length() + 1));
        
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> value.subSequence(1, value.length() + 2));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> value.subSequence(-1, 2));
        // A reversed range must raise IllegalArgumentException specifically, not an index error.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> value.subSequence(2, 1));
    }
    
    private static void cmp(CharSequence expected, CharSequence value) {
        String message = "'" + expected + "' != '" + value + "'";
        // Lengths are compared first, so a shorter value fails here rather than with an index
        // error inside the loop; e.g. 'ab' against 'ac' fails with "At [1] 'ab' != 'ac'".
        NewAssert.assertEquals(message, expected.length(), value.length());
        
        int n = expected.length();
        for (int i = 0; i < n; i++) {
            NewAssert.assertEquals("At [" + i + "] " + message, expected.charAt(i), value.charAt(i));
        }
    }
}
