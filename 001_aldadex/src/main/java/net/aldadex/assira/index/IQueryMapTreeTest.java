/*
 * Tests IQueryMapTree lookups over strings keyed by computed index functions. The eq, lt and in
 * filters run against a length index. The tests also check a "first" index added after the values
 * were put, and how lt treats values whose key function returns null.
 */
package net.aldadex.assira.index;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IQueryMapTreeTest {

    @Test
    public void findByIndex() {
        IQueryMapTree<String> tree = new IQueryMapTree<>();
        tree.index("length", String::length);
        tree.putAll(Arrays.asList("ccc", "a", "bb", "dd", "eeee"));

        assertEquals(Arrays.asList("bb", "dd"), tree.find().eq("length", 2).sort().list());
        // lt is strict: lengths 1 and 2 match, while "ccc" with length 3 does not.
        assertEquals(Arrays.asList("a", "bb", "dd"), tree.find().lt("length", 3).sort().list());
        // The range takes its lower end and leaves out its upper end, so lengths 2 and 3 match and
        // "eeee" with length 4 does not.
        assertEquals(Arrays.asList("bb", "ccc", "dd"), tree.find().in("length", 2, 4).sort().list());
    }

    @Test
    public void functionIndexesOnly() {
        IQueryMapTree<String> tree = new IQueryMapTree<>();
        tree.index("length", String::length);
        tree.putAll(Arrays.asList("a", "bb", "ccc", "dd"));
        tree.index("first", s -> s.charAt(0));

        // The "first" index, added after putAll, already answers for the values put before it.
        assertEquals(Arrays.asList("bb"), tree.find().eq("first", 'b').list());
        tree.updateAll();
        assertEquals(Arrays.asList("bb", "dd"), tree.find().eq("length", 2).sort().list());
    }

    @Test
    public void ltAdmitsNullKeysOnlyWhenNullable() {
        IQueryMapTree<String> tree = new IQueryMapTree<>();
        tree.index("num", s -> s.length() > 1 ? Integer.valueOf(s.substring(1)) : null);
        tree.putAll(Arrays.asList("n340", "v5", "o700", "y"));

        // With false, "y", whose key is null, is left out; with true it is admitted. In both cases
        // 700 is above 520 and drops out.
        assertEquals(Arrays.asList("n340", "v5"), tree.find().lt("num", false, 520).sort().list());
        assertEquals(Arrays.asList("n340", "v5", "y"), tree.find().lt("num", true, 520).sort().list());
    }
}
