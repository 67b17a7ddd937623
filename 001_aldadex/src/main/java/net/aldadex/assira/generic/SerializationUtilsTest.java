/*
 * Round-trips objects through SerializationUtils.copy: a plain list, an object whose writeReplace
 * puts in a proxy holding its constructor arguments, a proxy around a supplier, and a proxy whose
 * arguments fit no constructor.
 */
package net.aldadex.assira.generic;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class SerializationUtilsTest {

    /**
     * Serialized as its constructor arguments, the way the library's writeReplace methods do it.
     */
    private static final class Rebuilt implements Serializable {

        /**
         * text is transient, so it comes back only because the proxy rebuilds the object through
         * its constructor; default serialization would leave it null.
         */
        private final transient String text;
        private final int count;

        private Rebuilt(String text, int count) {
            this.text = text;
            this.count = count;
        }

        private Object writeReplace() {
            // The arguments text and count go in the order of the constructor's parameters.
            return SerializationUtils.proxy(this, text, count);
        }
    }

    /**
     * Has no constructor for the arguments it is written with.
     */
    private static final class Broken implements Serializable {

        /**
         * The proxy carries a String, but Broken has only its implicit no-argument constructor, so
         * no constructor fits.
         */
        private Object writeReplace() {
            return SerializationUtils.proxy(this, "none");
        }
    }

    @Test
    public void testCopy() throws IOException {
        List<String> value = new ArrayList<>(List.of("a", "b"));
        List<String> copy = SerializationUtils.copy(value);

        Assert.assertNotSame(value, copy);
        Assert.assertEquals(value, copy);
    }

    @Test
    public void testProxy() throws IOException {
        Rebuilt copy = SerializationUtils.copy(new Rebuilt("text", 7));
        Assert.assertEquals("text", copy.text);
        Assert.assertEquals(7, copy.count);

        // A proxy made from a supplier reads back as the supplier's result, made, not as the proxy
        // itself.
        Object built = SerializationUtils.copy(SerializationUtils.proxy(() -> "made"));
        Assert.assertEquals("made", built);

        // The unfit constructor arguments show up while reading, as InvalidObjectException.
        Assert.assertThrows(InvalidObjectException.class, () -> SerializationUtils.copy(new Broken()));
    }
}
