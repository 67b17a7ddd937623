/*
 * Checks that ByteStreamer keeps bytes from put buffered until forward moves past them, and that
 * send hands exactly those bytes, tagged with its type, to the callback.
 */
package net.aldadex.assira.lexer;

import org.junit.Assert;
import org.junit.Test;

public class ByteStreamerTest {

    @Test
    public void allocation() {
        StringBuilder target = new StringBuilder();

        ByteStreamer<Object> stream = new ByteStreamer<>((type, data) -> {
            target.append(type).append("<").append(new String(data)).append(">");
        });

        stream.put("hello ".getBytes());
        stream.put("world!".getBytes());
        stream.forward(8);
        stream.send("a");

        stream.put("somewhere".getBytes());
        // After the first send the four bytes "rld!" remain, so with nine new bytes the eight
        // forwarded ones are "rld!some" and "where" stays behind.
        stream.forward(8);
        stream.send("b");

        stream.put("here".getBytes());
        stream.forward(stream.available());
        stream.send("c");

        // All nine remaining bytes were forwarded and sent, so forwarding three more must throw.
        Assert.assertThrows(IllegalStateException.class, () -> stream.forward(3));
        Assert.assertEquals("a<hello wo>b<rld!some>c<wherehere>", target.toString());
    }

}
