/*
 * Checks that HashLookup keeps an int count per key: put sets it, inc adds one, and an absent key
 * reads as 0 until defaultReturnValue changes that.
 */
package net.aldadex.assira.collection.lookups;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;

public class HashLookupTest {

    @Test
    public void testCount() {
        HashLookup<String> lookup = new HashLookup<>();
        lookup.put("a", 3);
        lookup.inc("a");
        assertEquals(4, lookup.getInt("a"));
        assertEquals(0, lookup.getInt("z"));

        lookup.defaultReturnValue(-1);
        assertEquals(-1, lookup.getInt("z"));
    }
}
