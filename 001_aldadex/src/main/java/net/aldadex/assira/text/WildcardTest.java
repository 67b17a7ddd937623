/*
 * Checks that Wildcard patterns must match the whole input: "*" matches any run including an empty
 * one, "?" exactly one character, and the other characters match literally.
 */
package net.aldadex.assira.text;

import org.junit.Assert;
import org.junit.Test;

public class WildcardTest {

    @Test
    public void testTest() {

        Assert.assertTrue(Wildcard.compile("a*b").test("artb"));
        Assert.assertTrue(Wildcard.compile("a*b").test("ab"));
        // The trailing "c" has no pattern part to match it, so the test fails.
        Assert.assertFalse(Wildcard.compile("a*b").test("abc"));

        Assert.assertTrue(Wildcard.compile("a*b*").test("abc"));
        Assert.assertFalse(Wildcard.compile("a*b*").test("acde"));

        Assert.assertTrue(Wildcard.compile("a?b?").test("aqbc"));
        Assert.assertTrue(Wildcard.compile("a?b?").test("abbd"));
        Assert.assertFalse(Wildcard.compile("a?b?").test("abcd"));

    }

}
