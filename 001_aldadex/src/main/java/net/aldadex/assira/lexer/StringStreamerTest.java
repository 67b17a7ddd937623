/*
 * Drives StringStreamer as a small splitter: split reads a string one char at a time and emits a
 * piece at each '&' outside angle brackets, and testSplit checks flat and nested inputs.
 */
package net.aldadex.assira.lexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class StringStreamerTest {

    @Test
    public void testSplit() {
        Assert.assertEquals(Arrays.asList("hello"), split("hello"));
        Assert.assertEquals(Arrays.asList("hello", "world"), split("hello&world"));
        Assert.assertEquals(Arrays.asList("hello", "world", "here"), split("hello&world&here"));
        Assert.assertEquals(Arrays.asList("hello<component>"), split("hello<component>"));
        Assert.assertEquals(Arrays.asList("hello<component<nest>>"), split("hello<component<nest>>"));
        Assert.assertEquals(Arrays.asList("hello<n>", "world"), split("hello<n>&world"));
        Assert.assertEquals(Arrays.asList("hello", "world<data>", "here"), split("hello&world<data>&here"));
        Assert.assertEquals(
                Arrays.asList("hello", "world<data<list>>", "here"),
                split("hello&world<data<list>>&here")
        );
        Assert.assertEquals(
                Arrays.asList("hello", "world<data<list>>", "here", "last"),
                split("hello&world<data<list>>&here&last")
        );
        Assert.assertEquals(
                Arrays.asList("hello", "world<data<list>>", "here", "last<array>"),
                split("hello&world<data<list>>&here&last<array>")
        );
    }

    public List<String> split(String name) {
        List<String> list = new ArrayList<>();
        // The callback ignores the Void type and appends each sent text to list, so pieces arrive
        // in input order.
        StringStreamer<Void> is = new StringStreamer<>((i, s) -> list.add(s));
        is.put(name);
        // level is open '<' minus closed '>', so an '&' splits only when every bracket seen so far
        // is closed; a lone '>' pushes it below zero and no later '&' splits.
        int level = 0;
        while (!is.end()) {
            char c = is.get();
            if ('<' == c) {
                level++;
            }
            if ('>' == c) {
                level--;
            }
            if ('&' == c && level == 0) {
                // The expected lists show the '&' itself is left out of each emitted piece.
                is.send(null, 0, 1);
            }
        }
        // Emits what follows the last '&', or the whole input when there is none, as with "hello".
        is.send(null);
        return list;
    }
}
