/*
 * Renders a compiled token sequence by applying each token in order to the output with the same
 * argument array. format sizes its StringBuilder from the summed token estimates. The
 * StringBuilder overload turns IOException into AssertionError, since appending to a StringBuilder
 * does not throw it.
 */
package net.aldadex.assira.text;

import java.io.IOException;

public class PrintPattern {

    private final PrintPatternFactory.Token[] tokens;

    PrintPattern(PrintPatternFactory.Token[] tokens) {
        this.tokens = tokens;
    }

    public Appendable formatTo(Appendable arg, Object... args) throws IOException {
        for (PrintPatternFactory.Token t : tokens) {
            t.apply(arg, args);
        }
        return arg;
    }

    public StringBuilder formatTo(StringBuilder arg, Object... args) {
        try {
            for (PrintPatternFactory.Token t : tokens) {
                t.apply(arg, args);
            }
            return arg;
        } catch (IOException cause) {
            throw new AssertionError(cause);
        }
    }

    public StringBuffer formatTo(StringBuffer arg, Object... args) throws IOException {
        try {
            for (PrintPatternFactory.Token t : tokens) {
                t.apply(arg, args);
            }
            return arg;
        } catch (IOException cause) {
            throw new AssertionError(cause);
        }
    }

    public String format(Object... args) {
        // The estimate sum can be negative, which would make the StringBuilder constructor throw,
        // so it is clamped at zero.
        return formatTo(new StringBuilder(Math.max(0, estimate(args))), args).toString();
    }

    public int estimate(Object[] args) {
        int size = 0;
        for (PrintPatternFactory.Token t : tokens) {
            size += t.estimate(args);
        }
        return size;
    }

}
