/*
 * Checks four kinds of set: an OpenSet built from a list with duplicates, a CustomSet whose
 * hashing and equality come from a HashFunction, MaskSets made by a MaskFactory from one bit per
 * constant, and a live mapped view from SetUtils.map.
 */
package net.aldadex.assira.collection.sets;

import java.util.Arrays;
import java.util.Set;

import net.aldadex.assira.collection.HashFunction;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

public class SetsTest {

    private enum Perm { READ, WRITE, EXEC }

    @Test
    public void testSets() {
        // The repeated a is stored once, so three inputs give size 2.
        Set<String> open = new OpenSet<>(Arrays.asList("a", "b", "a"));
        assertEquals(2, open.size());
        assertTrue(open.contains("b"));

        // Keys equal ignoring case are one element; the first one put stays.
        Set<String> custom = new CustomSet<>(HashFunction.produce((String s) -> s.toLowerCase().hashCode(), String::equalsIgnoreCase));
        custom.addAll(Arrays.asList("Hello", "HELLO", "world"));
        assertEquals(2, custom.size());
        assertTrue(custom.contains("hello"));

        // Each constant's bit is 1 shifted left by its ordinal: READ 1, WRITE 2, EXEC 4.
        MaskFactory<Perm> perms = new MaskFactory<>(Perm.values(), p -> 1 << p.ordinal());
        MaskSet<Perm> rw = perms.collect(Perm.READ, Perm.WRITE);
        // READ and WRITE give 1 + 2 = 3.
        assertEquals(3, rw.mask());
        assertFalse(rw.contains(Perm.EXEC));
        // The mask 5 is 4 + 1, so it decodes to READ and EXEC, and the MaskSet compares equal to
        // another Set holding those elements.
        assertEquals(new OpenSet<>(Arrays.asList(Perm.READ, Perm.EXEC)), perms.collect(5));

        // The mapped view follows its source.
        Set<Integer> lengths = SetUtils.map(open, String::length);
        open.add("ccc");
        assertTrue(lengths.contains(3));
    }
}
