/*
 * Checks StringTraits predicates against fixed inputs, including null. Only null and "" count as
 * empty, while whitespace-only text, tabs included, counts as blank. isNumber accepts only
 * non-empty runs of digits, so blank text and "995w" are rejected.
 */
package net.aldadex.assira.text;

import org.junit.Assert;
import org.junit.Test;

public class StringTraitsTest {

    @Test
    public void testIsEmpty() {
        Assert.assertTrue(StringTraits.isEmpty(""));
        Assert.assertTrue(StringTraits.isEmpty((String) null));

        Assert.assertFalse(StringTraits.isEmpty(" "));
        Assert.assertFalse(StringTraits.isEmpty("."));
        Assert.assertFalse(StringTraits.isEmpty(".."));
    }

    @Test
    public void testIsBlank() {
        Assert.assertTrue(StringTraits.isBlank(""));
        Assert.assertTrue(StringTraits.isBlank((String) null));
        Assert.assertTrue(StringTraits.isBlank(" "));
        Assert.assertTrue(StringTraits.isBlank("    \t "));

        Assert.assertFalse(StringTraits.isBlank("."));
        Assert.assertFalse(StringTraits.isBlank(".."));
        // Any non-whitespace character makes the text non-blank, even surrounded by spaces.
        Assert.assertFalse(StringTraits.isBlank(" . . "));
    }

    @Test
    public void testIsNumber() {
        Assert.assertFalse(StringTraits.isNumber(null));
        Assert.assertFalse(StringTraits.isNumber(""));
        Assert.assertFalse(StringTraits.isNumber("  "));
        Assert.assertFalse(StringTraits.isNumber("qw"));
        Assert.assertFalse(StringTraits.isNumber("995w"));

        Assert.assertTrue(StringTraits.isNumber("9"));
        Assert.assertTrue(StringTraits.isNumber("875"));

    }
}
