/*
 * Renders templates in which each "{expr}" is replaced by the string form of what a Resolver
 * compiled from expr returns for the single argument, while other text is copied as is. The
 * constructor parses the pattern once into tokens, and formatting walks them in order. Equality
 * and hashing depend on the pattern string alone. Serialization writes only the pattern through a
 * proxy whose readResolve recompiles it.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.math.HashHelper;
import net.aldadex.assira.reflection.Resolver;

public class ResolveFormatter implements Serializable {

    private static final long serialVersionUID = 0;
    /**
     * The reluctant match stops at the first '}', so "{a}{b}" yields expressions "a" and "b".
     */
    private static final Pattern RE = Pattern.compile("\\{(.+?)\\}");

    private final String pattern;
    private final Token[] tokens;

    private ResolveFormatter(String pattern) {
        this.pattern = pattern;

        List<Token> list = new ArrayList<>();

        Matcher hit = RE.matcher(pattern);
        int last = 0;
        while (hit.find()) {
            // Adjacent placeholders leave no empty literal token between them.
            if (hit.start() - last > 0) {
                list.add(new SToken(pattern.substring(last, hit.start())));
            }
            // Each expression is compiled once here; format calls only evaluate it.
            list.add(new RToken(hit.group(1)));
            last = hit.end();
        }

        if (last < pattern.length()) {
            list.add(new SToken(pattern.substring(last)));
        }

        tokens = list.toArray(new Token[list.size()]);
    }

    public static ResolveFormatter compile(String pattern) {
        return new ResolveFormatter(pattern);
    }

    /**
     * The static helpers compile the pattern anew on every call.
     */
    public static Appendable formatTo(Appendable dst, String pattern, Object arg) throws IOException {
        return compile(pattern).formatTo(dst, arg);
    }

    public static String format(String pattern, Object arg) {
        return compile(pattern).format(arg);
    }

    public Appendable formatTo(Appendable dst, Object arg) throws IOException {
        for (Token t : tokens) {
            t.append(dst, arg);
        }
        return dst;
    }

    public String format(Object arg) {
        try {
            return formatTo(new StringBuilder(), arg).toString();
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
    }

    public String pattern() {
        return pattern;
    }

    @Override
    public int hashCode() {
        return HashHelper.hashValues(7, 19, pattern);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ResolveFormatter)) {
            return false;
        }
        ResolveFormatter other = (ResolveFormatter) object;
        return ValueUtils.isEqual(pattern, other.pattern);
    }

    /**
     * Only the pattern travels through serialization; tokens and resolvers are rebuilt from it.
     */
    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private interface Token {

        void append(Appendable dst, Object arg) throws IOException;

    }

    private static final class RToken implements Token {

        private final Resolver resolver;

        public RToken(String expression) {
            this.resolver = Resolver.compile(expression);
        }

        @Override
        public void append(Appendable dst, Object arg) throws IOException {
            // String.valueOf makes a null result print as "null".
            dst.append(String.valueOf(resolver.get(arg)));
        }

    }

    private static final class SToken implements Token {

        private final String value;

        public SToken(String value) {
            this.value = value;
        }

        @Override
        public void append(Appendable dst, Object arg) throws IOException {
            dst.append(value);
        }

    }

    private static class SerializationProxy implements Serializable {

        String pattern;

        public SerializationProxy(ResolveFormatter source) {
            pattern = source.pattern;
        }

        /**
         * Goes through the private constructor so the deserialized object gets freshly parsed
         * tokens.
         */
        private Object readResolve() {
            return new ResolveFormatter(pattern);
        }
    }
}
