/*
 * Feeds a ListBuilder a single value, a varargs group, an array, a List and a CQuery in turn, then
 * compares the result of list() with the expected list.
 */
package net.aldadex.assira.collection.lists;

import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.query.CQuery;

import org.junit.Assert;
import org.junit.Test;

public class ListBuilderTest {

    @Test
    public void basic() {
        List<String> list = new ListBuilder()
            .value("")
            .values("", "", "")
            .values("".split(" "))
            .values(Arrays.asList("", "", "", ""))
            .values(CQuery.from().values("", "", ""))
            .list();

        Assert.assertEquals(Arrays.asList("".split(" ")), list);
    }
}
