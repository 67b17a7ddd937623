/*
 * Mirrors the byte test for CharStreamer: char arrays accumulate through put, forward marks how
 * many are consumed, and send emits that span with the given type.
 */
package net.aldadex.assira.lexer;

import org.junit.Assert;
import org.junit.Test;

public class CharStreamerTest {

    @Test
    public void allocation() {
        StringBuilder target = new StringBuilder();

        CharStreamer<Object> stream = new CharStreamer<>((type, data) -> {
            target.append(type).append("<").append(new String(data)).append(">");
        });

        stream.put("hello ".toCharArray());
        stream.put("world!".toCharArray());
        stream.forward(8);
        stream.send("a");

        stream.put("somewhere".toCharArray());
        stream.forward(8);
        stream.send("b");

        stream.put("here".toCharArray());
        // available covers the leftover "where" plus "here", nine chars, so after this send
        // nothing remains and forward(3) throws IllegalStateException.
        stream.forward(stream.available());
        stream.send("c");

        Assert.assertThrows(IllegalStateException.class, () -> stream.forward(3));
        Assert.assertEquals("a<hello wo>b<rld!some>c<wherehere>", target.toString());
    }

}
