/*
 * Checks SimpleStreamer, a cursor over a string, through count, regex and per-character predicate
 * calls. The next and skip calls advance the position, while peek and tail read ahead without
 * moving it. Running past the end of input throws IllegalStateException.
 */
package net.aldadex.assira.lexer;

import java.util.regex.Pattern;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test {@linkplain SimpleStreamer utility}
 */
public class SimpleStreamerTest {

    @Test
    public void predicates() {
        SimpleStreamer streamer = new SimpleStreamer("hello world");

        streamer.skip(4);

        // Only 7 characters remain after skipping 4, so skip(9) must throw; the following skip(7)
        // then succeeds, which shows the failed call did not move the position.
        NewAssert.assertThrows(IllegalStateException.class, () -> streamer.skip(9));

        streamer.skip(7);

        // At end of input even the no-argument skip throws.
        NewAssert.assertThrows(IllegalStateException.class, streamer::skip);
    }

    @Test
    public void tail() {
        SimpleStreamer streamer = new SimpleStreamer("hello world");

        streamer.skip(4);

        Assert.assertEquals("o world", streamer.tail());
    }

    @Test
    public void patterns() {
        SimpleStreamer streamer = new SimpleStreamer("hello 1990 world");

        Assert.assertEquals("hello", streamer.peek(Pattern.compile("[a-z]+")));
        // Each peek matches from the same unmoved start, so the pattern alone decides the length:
        // the trailing space is included here only because the class allows it.
        Assert.assertEquals("hello ", streamer.peek(Pattern.compile("[a-z ]+")));
        Assert.assertEquals("hello 1990", streamer.peek(Pattern.compile("[a-z]+ [0-9]+")));

        Assert.assertEquals("hello", streamer.next(Pattern.compile("[a-z]+")));
        Assert.assertEquals(" ", streamer.next(Pattern.compile(" +")));
        Assert.assertEquals("1990", streamer.next(Pattern.compile("[0-9]+")));
        // Pattern skip returns the number of characters consumed, one space here.
        Assert.assertEquals(1, streamer.skip(Pattern.compile(" +")));
        Assert.assertEquals("world", streamer.peek(Pattern.compile("[^0-9]+")));
        Assert.assertEquals("world", streamer.next(Pattern.compile("[^0-9]+")));
    }

    @Test
    public void usage() {
        SimpleStreamer streamer = new SimpleStreamer("hello world  text ");

        Assert.assertEquals("hello", streamer.next((c) -> c != ' '));
        Assert.assertEquals(" ", streamer.next((c) -> c == ' '));
        // A predicate that fails on the first character ('w') yields an empty string rather than
        // throwing, and consumes nothing.
        Assert.assertEquals("", streamer.next((c) -> c == ' '));
        Assert.assertEquals("world", streamer.next((c) -> c != ' '));
        Assert.assertEquals("  ", streamer.next((c) -> c == ' '));
        // The long cast selects the numeric assertEquals overload, comparing the next character's
        // code without consuming it.
        Assert.assertEquals((long) 't', streamer.peek());
        Assert.assertEquals("text", streamer.peek((c) -> c != ' '));
    }

    @Test
    public void peek() {
        SimpleStreamer streamer = new SimpleStreamer("hello world!");

        Assert.assertEquals("hello", streamer.peek((c) -> c != ' '));
        Assert.assertEquals("hello world", streamer.peek((c) -> c != '!'));
        // A predicate that never fails runs to the end of input and returns the whole string.
        Assert.assertEquals("hello world!", streamer.peek((c) -> c != '?'));
    }

    @Test
    public void next() {
        SimpleStreamer streamer1 = new SimpleStreamer("hello world!");
        SimpleStreamer streamer2 = new SimpleStreamer("hello world!");
        SimpleStreamer streamer3 = new SimpleStreamer("hello world!");

        Assert.assertEquals("hello", streamer1.next((c) -> c != ' '));
        Assert.assertEquals("hello world", streamer2.next((c) -> c != '!'));
        Assert.assertEquals("hello world!", streamer3.next((c) -> c != '?'));
    }

}
