/*
 * Checks IntListGenerator.parse on comma-separated inclusive ranges, where a descending range such
 * as 10-8 yields 10, 9, 8. It also checks a limit of 5 that cuts 1-14 down to 1 through 4, and
 * names that resolve to their zero-based position in a list, so f, e and a give 5, 4 and 0 while
 * plain numbers stay as written.
 */
package net.aldadex.assira.collection.lists;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class IntListGeneratorTest {

    @Test
    public void parseInt() {

        Assert.assertEquals(
                IntList.of(1, 2, 3, 4, 8, 9, 10),
                IntListGenerator.parse("1-4,8-10")
        );

        Assert.assertEquals(
                IntList.of(1, 2, 3, 4, 10, 9, 8),
                IntListGenerator.parse("1-4,10-8")
        );
    }

    @Test
    public void parseRangeLimit() {

        Assert.assertEquals(
                IntList.of(1, 2, 3, 4),
                IntListGenerator.parse(5, "1-14")
        );
    }

    @Test
    public void parseNames() {

        final List<String> names = Arrays.asList("a", "b", "c", "d", "e", "f");

        Assert.assertEquals(
                IntList.of(1, 2, 5, 4, 0, 3),
                IntListGenerator.parse(names, "1-2,f,e,a,3")
        );
    }
}
