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
        assertEquals(Arrays.asList("a", "bb", "dd"), tree.find().lt("length", 3).sort().list());
        assertEquals(Arrays.asList("bb", "ccc", "dd"), tree.find().in("length", 2, 4).sort().list());
    }
}
