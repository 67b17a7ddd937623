package net.aldadex.assira.generic;

import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OptionalReferenceTest {

    @Test
    public void testEqualsSet() {
        // Equal to any set with the same elements, both ways, as the Set contract asks.
        assertEquals(Set.of(1), OptionalReference.of(1));
        assertEquals(OptionalReference.of(1), Set.of(1));
        assertEquals(OptionalReference.empty(), Set.of());
    }
}
