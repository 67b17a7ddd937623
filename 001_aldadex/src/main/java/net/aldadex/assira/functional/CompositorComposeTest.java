/*
 * Builds an AnyFunction from a two-argument multiplication with Compositor, declaring both
 * parameters as Integer, then calls it with matching, extra and mistyped arguments.
 */
package net.aldadex.assira.functional;

import org.junit.Assert;
import org.junit.Test;

import net.aldadex.assira.functional.Functions.Function2;
import net.aldadex.assira.functional.special.AnyFunction;

public class CompositorComposeTest {

    @Test
    public void testCompose() {
        AnyFunction<Integer> mul = Compositor.<Object, Integer>compose()
                .withParam(Integer.class)
                .withParam(Integer.class)
                .bind((Function2<Integer, Integer, Integer>) (x, y) -> x * y)
                .build();

        Assert.assertEquals(Integer.valueOf(42), mul.call(6, 7));
        // extra arguments are ignored
        Assert.assertEquals(Integer.valueOf(42), mul.call(6, 7, 99));
        // A String given where an Integer parameter is declared makes the call fail with
        // ClassCastException.
        Assert.assertThrows(ClassCastException.class, () -> mul.call("6", 7));
    }
}
