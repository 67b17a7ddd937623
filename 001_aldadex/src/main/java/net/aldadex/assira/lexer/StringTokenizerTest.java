/*
 * Exercises StringTokenizer as a cursor over a fixed string: skip advances by a count, get
 * consumes the longest run matching a regex or char predicate, peek returns that run without
 * moving, and tail gives what is left. Moving past the end throws IllegalStateException.
 */
package net.aldadex.assira.lexer;

import java.util.regex.Pattern;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Assert;
import org.junit.Test;

public class StringTokenizerTest {

    @Test
    public void predicates() {
        StringTokenizer streamer = new StringTokenizer("hello world");
        streamer.skip(4);
        // After skipping 4 of the 11 chars only 7 remain, so skip(9) throws while skip(7) lands
        // exactly at the end.
        NewAssert.assertThrows(IllegalStateException.class, () -> streamer.skip(9));
        streamer.skip(7);
        // At the end even the no-argument skip throws.
        NewAssert.assertThrows(IllegalStateException.class, () -> streamer.skip());
    }

    @Test
    public void tail() {
        StringTokenizer streamer = new StringTokenizer("hello world");
        streamer.skip(4);
        Assert.assertEquals("o world", streamer.tail());
    }

    @Test
    public void patterns() {
        StringTokenizer streamer = new StringTokenizer("hello 1990 world");

        Assert.assertEquals("hello", streamer.peek(Pattern.compile("[a-z]+")));
        // peek leaves the cursor at 0, and matching is greedy from there: the class with a space
        // takes "hello " and stops at '1'.
        Assert.assertEquals("hello ", streamer.peek(Pattern.compile("[a-z ]+")));
        Assert.assertEquals("hello 1990", streamer.peek(Pattern.compile("[a-z]+ [0-9]+")));

        Assert.assertEquals("hello", streamer.get(Pattern.compile("[a-z]+")));
        Assert.assertEquals(" ", streamer.get(Pattern.compile(" +")));
        Assert.assertEquals("1990", streamer.get(Pattern.compile("[0-9]+")));
        // The regex skip returns how many chars it passed, here the single space before "world".
        Assert.assertEquals(1, streamer.skip(Pattern.compile(" +")));
        Assert.assertEquals("world", streamer.peek(Pattern.compile("[^0-9]+")));
        Assert.assertEquals("world", streamer.get(Pattern.compile("[^0-9]+")));
    }

    @Test
    public void usage() {
        StringTokenizer streamer = new StringTokenizer("hello world  text ");

        Assert.assertEquals("hello", streamer.get(c -> c != ' '));
        Assert.assertEquals(" ", streamer.get(c -> c == ' '));
        // When the next char already fails the predicate, get returns an empty string instead of
        // throwing, and the cursor stays on 'w'.
        Assert.assertEquals("", streamer.get(c -> c == ' '));
        Assert.assertEquals("world", streamer.get(c -> c != ' '));
        Assert.assertEquals("  ", streamer.get(c -> c == ' '));
        Assert.assertEquals('t', streamer.peek());
        Assert.assertEquals("text", streamer.peek(c -> c != ' '));
    }

    @Test
    public void peek() {
        StringTokenizer streamer = new StringTokenizer("hello world!");
        Assert.assertEquals("hello", streamer.peek(c -> c != ' '));
        Assert.assertEquals("hello world", streamer.peek(c -> c != '!'));
        // A predicate that never fails runs to the end of input and returns the whole string.
        Assert.assertEquals("hello world!", streamer.peek(c -> c != '?'));
    }

    @Test
    public void next() {
        // Three tokenizers are needed because get moves the cursor, and each call must start at
        // position 0.
        StringTokenizer streamer1 = new StringTokenizer("hello world!");
        StringTokenizer streamer2 = new StringTokenizer("hello world!");
        StringTokenizer streamer3 = new StringTokenizer("hello world!");

        Assert.assertEquals("hello", streamer1.get(c -> c != ' '));
        Assert.assertEquals("hello world", streamer2.get(c -> c != '!'));
        Assert.assertEquals("hello world!", streamer3.get(c -> c != '?'));

    }

}
