/*
 * Compiles a pattern with placeholders into a reusable format that can write text and also read
 * values back. The constructor splits the pattern with the dialect's regex into literal FString
 * pieces and tokens obtained from the locale, keeps the tokens in a second array in order, and
 * builds a scanning regex by escaping the pattern and swapping each placeholder for its token's
 * regex. format appends each piece to an Appendable in turn; parse matches a whole input against
 * the scanning regex and gives each captured group to its token. Serialization writes only locale
 * name, pattern and dialect, and compiles again on read.
 */
package net.aldadex.assira.text;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.reflection.ResolveException;

@SuppressFBWarnings("SE_BAD_FIELD")
public class ResolveFormat implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Escapes regex metacharacters in literal text; braces are not in the set, so dialect
     * delimiters survive and are found later by escaped().
     */
    private static final Pattern REGEX_SPECIAL = Pattern.compile("([\\\\*+\\[\\]()$.?^|])");

    /**
     * Internal configuration - Localization source.
     */
    private final ResolveLocale locale;

    /**
     * Internal configuration - Token pattern.
     */
    private final ResolveDialect dialect;

    /**
     * Internal configuration - Original pattern. Used for serialization.
     */
    private final String pattern;

    /**
     * Internal configuration - Format istructions. Generated based on pattern
     * string.
     */
    private final Token[] tokens;

    /**
     * Internal configuration - Variable parsing tree in original order.
     */
    private final Token[] parsers;

    /**
     * Internal cache - Parsing regular expression.
     */
    private final Pattern scanre;

    ResolveFormat(ResolveLocale locale, ResolveDialect dialect, String pattern) {

        this.locale = locale;
        this.dialect = dialect;
        this.pattern = pattern;

        final var itokens = new ArrayList<Token>();
        final var iparsers = new ArrayList<Token>();

        // Example with DEFAULT and "Hi {name}!": tokens become FString("Hi "), the name token and
        // FString("!"), while parsers holds only the name token.
        final var hit = dialect.pattern().matcher(pattern);
        var last = 0;
        while (hit.find()) {
            // Only HANDLEBARS can fail here, as DEFAULT and SHELL use exactly one brace on each
            // side; "{{x}}}" matches with two opening and three closing braces and is rejected.
            if (hit.group(1).length() != hit.group(5).length()) {
                throw new IllegalArgumentException("Unbalanced expression delimiters: \"" + hit.group(0) + '"');
            }

            // Skips the empty literal between adjacent placeholders such as "{a}{b}".
            if (hit.start() - last > 0) {
                final var text = pattern.substring(last, hit.start());
                itokens.add(new FString(text));
            }

            // Groups 3 and 4 are null when the optional parts are absent, since Matcher.group
            // returns null for a group that took no part in the match.
            final var token = locale.get(dialect.strategy(), hit.group(2), hit.group(3), hit.group(4));
            itokens.add(token);
            iparsers.add(token);
            last = hit.end();
        }

        if (last < pattern.length()) {
            final var text = pattern.substring(last);
            itokens.add(new FString(text));
        }

        this.tokens = itokens.toArray(new Token[0]);
        this.parsers = iparsers.toArray(new Token[0]);

        // A one-element array gives the lambda a counter it can change; the n-th replacement call
        // takes the regex of parsers[n].
        final var index = new int[] { 0 };
        // For example "Total: $5 (net)" becomes "Total: \$5 \(net\)", so literal text matches
        // itself.
        var p = REGEX_SPECIAL.matcher(pattern).replaceAll("\\\\$1");
        var p2 = StringUtils.replace(p, dialect.escaped(), h -> parsers[index[0]++].regex());

        if (dialect != ResolveDialect.DEFAULT) {
            p2 = p2.replaceAll("([{}])", "\\\\$1");
        }

        this.scanre = Pattern.compile(p2);
    }

    public static ResolveFormat compile(String pattern) {
        return ResolveLocale.getDefault().compile(pattern);
    }

    public static ResolveFormat compile(String locale, String pattern) {
        return ResolveLocale.getInstance(locale).compile(pattern);
    }

    public static ResolveFormat compile(ResolveDialect dialect, String pattern) {
        return ResolveLocale.getDefault().compile(dialect, pattern);
    }

    public static ResolveFormat compile(ResolveDialect dialect, String locale, String pattern) {
        return ResolveLocale.getInstance(locale).compile(dialect, pattern);
    }

    public String pattern() {
        return pattern;
    }

    public ResolveLocale locale() {
        return locale;
    }

    public ResolveDialect dialect() {
        return dialect;
    }

    /**
     * The checked IOException of the Appendable overload is rethrown as an AssertionError.
     */
    public String format(Object context) {
        try {
            return format(new StrBuilder(), context).toString();
        } catch (IOException cause) {
            throw new AssertionError("unreachable code", cause);
        }
    }

    /**
     * The argument array itself becomes the context handed to every token.
     */
    public String vformat(Object... arguments) {
        return format(arguments);
    }

    public String nformat(String... arguments) {
        return format(args2map(arguments));
    }

    public <T extends Appendable> T format(T output, Object context) throws IOException {
        for (var token : tokens) {
            token.append(output, context);
        }
        return output;
    }

    public <T extends Appendable> T vformat(T output, Object... arguments) throws IOException {
        return format(output, arguments);
    }

    public <T extends Appendable> T nformat(T output, String... arguments) throws IOException {
        return format(output, args2map(arguments));
    }

    /**
     * Each argument is split at its first '=' with any spaces around it, so "a = b=c" maps a to
     * "b=c"; an argument without '=' raises ArrayIndexOutOfBoundsException, and a repeated key
     * makes Collectors.toMap throw IllegalStateException.
     */
    private static Map<String, String> args2map(String[] arguments) {
        return Arrays.stream(arguments)
                .map(arg -> arg.split("\\s*=\\s*", 2))
                .collect(Collectors.toMap(v -> v[0], v -> v[1]));
    }

    public void parse(String input, Object context) {
        final var hit = scanre.matcher(input);

        // matches() requires the whole input to fit the regex, not just a part of it.
        if (!hit.matches()) {
            throw new IllegalArgumentException("Expression does not match pattern: \""
                    + pattern + "\" expression: \""
                    + input + "\"nregex: "
                    + scanre.pattern());
        }

        // Capture group i goes to the i-th parser, so the scanning regex's groups must line up
        // one-to-one with parsers in order; a ParseException from any token is wrapped in
        // ResolveException and leaves later tokens unparsed.
        try {
            int i = 0;
            for (var p : parsers) {
                p.parse(hit.group(++i), context);
            }
        } catch (ParseException cause) {
            throw new ResolveException(cause);
        }
    }

    private Object writeReplace() {
        // Only the locale name, pattern and dialect are written, so the format is compiled again
        // on read with the same dialect.
        return new SResolveFormat(locale.name(), pattern, dialect);
    }

    /**
     * Hash and equality use locale and pattern only.
     */
    @Override
    public int hashCode() {
        return HashUtils.hashPair(locale, pattern);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        var other = (ResolveFormat) obj;

        return CompareUtils.equals(locale, other.locale)
                && CompareUtils.equals(pattern, other.pattern);
    }

    /**
     * Serialized form; its dialect field holds the locale name and syntax holds the
     * ResolveDialect.
     */
    private static class SResolveFormat implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String dialect;
        private final String pattern;
        private final ResolveDialect syntax;

        public SResolveFormat(String dialect, String pattern) {
            this(dialect, pattern, null);
        }

        public SResolveFormat(String dialect, String pattern, ResolveDialect syntax) {
            this.dialect = dialect;
            this.pattern = pattern;
            this.syntax = syntax;
        }

        private Object readResolve() {
            // Calls compile with the first value as a locale name, matching what writeReplace
            // stores; data written without a dialect is compiled with the default one.
            return syntax == null ? compile(dialect, pattern) : compile(syntax, dialect, pattern);
        }
    }

    /**
     * One piece of a compiled format; regex() and parse() are only called on placeholder tokens
     * held in parsers.
     */
    interface Token {

        public String regex();

        public void append(Appendable target, Object context) throws IOException;

        public void parse(String source, Object context) throws ParseException;
    }

    private static final class FString implements Token {

        private final String value;

        public FString(String value) {
            this.value = value;
        }

        @Override
        public void append(Appendable target, Object context) throws IOException {
            target.append(value);
        }

        /**
         * FString is only added to tokens, never to parsers, and regex() and parse() are only
         * called through parsers, so these throws are not reached.
         */
        @Override
        public String regex() {
            throw new UnsupportedOperationException("Unreachable code.");
        }

        @Override
        public void parse(String source, Object context) {
            throw new UnsupportedOperationException("Unreachable code.");
        }
    }

}
