/*
 * Tests how wildcard name patterns accept and reject classes.
 */
package net.aldadex.assira.reflection.util;

import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;

public class ClassPredicateTest {

    @Test
    public void testWildcards() {
        // LinkedList matches both patterns and is refused, so rejection wins; String matches
        // neither and stays refused as under NONE.
        ClassPredicate lists = ClassPredicate.NONE.accept("java.util.*List").reject("*.Linked*");

        Assert.assertTrue(lists.test(ArrayList.class));
        Assert.assertFalse(lists.test(LinkedList.class));
        Assert.assertFalse(lists.test(String.class));
    }

}
