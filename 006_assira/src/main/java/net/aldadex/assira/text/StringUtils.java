/*
 * Static helpers that transform strings: escaping and quoting in both directions, space-separated
 * tokenizing that respects quotes, turning backslash escapes into characters, trimming, padding,
 * case conversion, and finding shared prefixes, suffixes and indents. Substring search everywhere
 * goes through one Knuth-Morris-Pratt indexOf, which remove, before, after, between and raw all
 * build on. compile is the only method with moving parts: a CharStreamer scans the input, and its
 * callback appends each flushed chunk to a builder that the loop shares. The nested CharSequence
 * classes are views over a char, a repeated string, an array or another sequence, and they share
 * the checkIndex and checkRange guards.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.special.CharPredicate;
import net.aldadex.assira.lexer.CharStreamer;
import net.aldadex.assira.math.MathUtils;
import net.aldadex.assira.reflection.util.ReflectUtils;
import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.assira.trace.TraceUtils;

/**
 * Utility class for string manipulation
 */
@SuppressWarnings("squid:S1192")
public final class StringUtils {

    /**
     * Platform line separator, taken from the %n conversion of String.format.
     */
    public static final String ENDL = String.format("%n");
    /**
     * Captures one regex metacharacter in group 1, so escapeRE can put a backslash before each
     * match.
     */
    private static final Pattern REGEX_SPECIAL = Pattern.compile("([\\\\*+\\[\\](){}\\$.?\\^|])");

    private StringUtils() {

    }

    /**
     * Escape selected characters of a string
     *
     * @param value input string
     * @param quote quote symbol
     * @param chars subset of symbols to escape
     * @return escape string
     */
    public static String escape(String value, char quote, String chars) {
        // Turns the listed characters into a predicate and uses the predicate-based escape; the
        // Pattern overload does the same with a regex.
        return escape(value, quote, CharPredicate.of(chars));
    }

    /**
     * Escape selected characters of a string
     *
     * @param value input string
     * @param quote quote symbol
     * @param chars subset of symbols to escape
     * @return escape string
     */
    public static String escape(String value, char quote, Pattern chars) {
        return escape(value, quote, CharPredicate.of(chars));
    }

    /**
     * Escape selected characters of a string
     *
     * @param value input string
     * @param quote quote symbol
     * @param chars subset of symbols to escape
     * @return escape string
     */
    public static String escape(String value, char quote, CharPredicate chars) {
        // Each selected character and each occurrence of the quote itself is written as the quote
        // followed by FormatHex.appendChar output. Escaping the quote too means unescape can treat
        // every quote it meets as the start of an escape.
        StrBuilder sb = new StrBuilder(value.length());
        for (int i = 0, n = value.length(); i < n; i++) {
            char c = value.charAt(i);
            if (chars.test(c) || (c == quote)) {
                sb.append(quote);
                FormatHex.appendChar(sb, c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Unescape string escaped with the given quote symbol
     *
     * @param value input string
     * @param quote quote symbol
     * @return unescape string
     */
    public static String unescape(String value, char quote) {
        StrBuilder sb = new StrBuilder(value.length());
        for (int i = 0, n = value.length(); i < n; i++) {
            char c = value.charAt(i);
            if (c == quote) {
                // Reads the encoded char that follows the quote; adding 4 plus the loop's own i++
                // moves past the quote and four more characters, so this expects every escape
                // written by escape to take exactly four characters after the quote.
                sb.append(FormatHex.parseChar(value, i + 1));
                i += 4;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Quote the string with "
     *
     * \ and " characters will be escaped
     *
     * @param value input string
     * @return quoted string
     */
    public static String quote(String value) {
        // Null and empty input both give a pair of quotes with nothing between them.
        if ((null == value) || value.isEmpty()) {
            return "\"\"";
        }

        // Slot 0 is kept for the opening quote, which is written after the loop.
        int offset = 1;
        // The exact output length comes from quoteCount: the length plus 2, plus one for each
        // backslash or quote. For a"b that is 3 + 2 + 1 = 6, giving "a\"b".
        int size = quoteCount(value);
        char[] result = new char[size];

        for (int i = 0, n = value.length(); i < n; i++) {
            char c = value.charAt(i);
            if ((c == '\\') || (c == '"')) {
                result[offset++] = '\\';
            }
            result[offset++] = c;
        }

        result[0] = '"';
        result[size - 1] = '"';

        return new String(result);
    }

    /**
     * Must count the same characters that quote escapes, or the array would be too short or end
     * with unused slots.
     */
    private static int quoteCount(String value) {
        if (null == value) {
            return 0;
        }

        int size = value.length() + 2;
        for (int i = 0, n = value.length(); i < n; i++) {
            char c = value.charAt(i);
            if ((c == '\\') || (c == '"')) {
                size++;
            }
        }
        return size;
    }

    /**
     * Unquote the string with "
     *
     * \ and " characters will be unescaped
     *
     * @param value input string
     * @return unquoted string
     */
    public static String unquote(String value) {
        // A non-null result ends the work here: "" for null or empty input, or the value unchanged
        // when neither end is quoted. Null means both ends are quoted and the inner text must be
        // unescaped.
        String test = unquoteCheck(value);
        if (null != test) {
            return test;
        }

        // Holds at most the inner text between the two quotes; the two passes only shrink it, and
        // each returns the new used length.
        char[] result = new char[value.length() - 2];
        return new String(result, 0, removeQuotes(result, removeSlashes(result, value)));
    }

    private static String unquoteCheck(String value) {
        if ((null == value) || value.isEmpty()) {
            return "";
        }
        // A lone quote would pass the both-ends test below, because its first and last char are
        // the same quote, so it is rejected here.
        if ("\"".equals(value)) {
            throw new IllegalArgumentException("string quotes must be opened and closed but only single quote found.");
        }

        boolean as = (value.charAt(0) == '"');
        boolean at = (value.charAt(value.length() - 1) == '"');

        if (at != as) {
            throw new IllegalArgumentException("string quotes must be opened and closed.");
        }

        // Opening and closing quotes must match: a quote at only one end throws.
        return !at ? value : null;
    }

    /**
     * Copies the inner text (indexes 1 to length-2) and folds each escaped backslash pair into one
     * backslash, so a backslash that escapes a quote stays in place for removeQuotes to handle.
     */
    private static int removeSlashes(char[] buffer, String source) {
        int position = 0;
        boolean skip = false;
        for (int i = 1, length = source.length() - 1; i < length; i++) {
            char recent = source.charAt(i);
            // The first backslash of a pair is written and sets skip; the second is dropped. Any
            // other char resets skip, so three backslashes become two.
            if (recent == '\\') {
                if (skip) {
                    skip = false;
                } else {
                    buffer[position++] = recent;
                    skip = true;
                }
            } else {
                buffer[position++] = recent;
                skip = false;
            }
        }
        return position;
    }

    /**
     * Works in place on the output of removeSlashes. A quote that comes right after a backslash,
     * or after another quote, overwrites the char before it. For the inner text a\"b the buffer
     * goes from a\"b (4 chars) to a"b (3 chars).
     */
    private static int removeQuotes(char[] buffer, int length) {
        int position = 0;
        boolean skip = false;
        for (int i = 0; i < length; i++) {
            char c = buffer[i];
            if (c == '"') {
                if (skip) {
                    skip = false;
                    buffer[position - 1] = '"';
                } else {
                    buffer[position++] = c;
                    skip = true;
                }
            } else {
                buffer[position++] = c;
                // Only a backslash arms the replacement for the next quote; after a pair is
                // replaced, skip is cleared so a following quote starts a new pair.
                skip = (c == '\\');
            }
        }
        return position;
    }

    /**
     * Split input string into list of unquoted tokens
     *
     * @param text string to split
     * @return list of tokens
     */
    public static CQuery<String> split(String text) {
        // Splits only on single spaces outside double quotes. A backslash makes the next char
        // literal, so it neither toggles the quote state nor splits. Each token then passes
        // through unquote: a "b c" d gives a, b c and d, and a token quoted at only one end throws
        // IllegalArgumentException.
        if (null == text) {
            return CQuery.empty();
        }
        List<String> result = new ArrayList<>();
        boolean inquote = false;
        boolean escape = false;
        int last = 0;

        for (int i = 0; i < text.length(); i++) {
            if (!escape && ('\\' == text.charAt(i))) {
                escape = true;
            } else if (escape) {
                escape = false;
            } else if ('"' == text.charAt(i)) {
                inquote = !inquote;
            } else if ((' ' == text.charAt(i)) && !inquote) {
                // Two spaces in a row would give an empty token here; this check drops it.
                if (last - i != 0) {
                    result.add(unquote(text.substring(last, i)));
                }
                last = i + 1;
            }
        }

        String tail = text.substring(last);
        // Trailing spaces leave a blank tail, which is dropped rather than added as a token.
        if (!tail.trim().isEmpty()) {
            result.add(unquote(tail));
        }

        return CQuery.from().collection(result);

    }

    /**
     * Split input string on every occurrence of separator
     *
     * @param text      string to split
     * @param separator separator string
     * @return list of tokens
     */
    public static CQuery<String> split(String text, String separator) {
        // The separator is matched literally through Pattern.quote. Pattern.split drops trailing
        // empty strings, so text that ends with the separator gives no final empty token.
        return CQuery.from().array(Pattern.compile(Pattern.quote(separator)).split(text));
    }

    /**
     * Compile a string to its binary value. Supported escapes are
     * <ul>
     * <li>\ \"</li>
     * <li>\t\n\r\f\b\e\^</li>
     * <li>\xxx - octal value</li>
     * </ul>
     * Other escapes are not supported and exception is thrown
     *
     * @param input input string
     * @return binary representation
     */
    @SuppressWarnings("unchecked")
    public static String compile(String input) {
        if (null == input) {
            return "";
        }


        // Shared with the callback below; every chunk the stream flushes ends up here in order.
        StringBuilder builder = new StringBuilder();

        // STR chunks are appended as they are. OCT chunks are read as base-8 digits and appended
        // as one char, so \101 gives the char with code 65.
        CharStreamer<CharsType> stream = new CharStreamer<>((type, data) -> {
            switch (type) {
                case STR:
                    builder.append(data);
                    break;
                case OCT:
                    builder.append((char) Integer.parseInt(new String(data), 8));
                    break;
                default:
                    throw new AssertionError("Unsupported type: " + type);
            }
        });

        stream.open(input.toCharArray());

        // Ordinary chars are only stepped over with skip. The flush before each escape and the
        // final flush after the loop are what send them to the callback as STR text.
        while (!stream.end()) {
            char c = stream.peek();
            // Text seen so far is flushed before the backslash is passed, so literal text and the
            // escape's replacement reach the builder in source order.
            if (c == '\\') {
                stream.flush(CharsType.STR);
                stream.skip();
                processEsc(stream);
            } else {
                stream.skip();
            }
        }

        stream.flush(CharsType.STR);
        stream.close();

        return builder.toString();
    }

    /**
     * Called with the stream just past a backslash. A backslash at the very end of the input
     * throws.
     */
    private static void processEsc(CharStreamer<CharsType> stream) {
        if (stream.end()) {
            throw new IllegalArgumentException("unclosed escape sequence");
        }

        // Takes the escape letter. Each fixed case disposes of it, so the letter itself is not
        // emitted, and sends its replacement chars as STR.
        char code = stream.get();
        switch (code) {
            case 'b':
                stream.dispose();
                stream.send(CharsType.STR, C_BKSPACE);
                break;
            case 'f':
                stream.dispose();
                stream.send(CharsType.STR, C_FORM);
                break;
            case 't':
                stream.dispose();
                stream.send(CharsType.STR, C_TAB);
                break;
            case 'r':
                stream.dispose();
                stream.send(CharsType.STR, C_CR);
                break;
            case 'n':
                stream.dispose();
                stream.send(CharsType.STR, C_NL);
                break;
            case '"':
                stream.dispose();
                stream.send(CharsType.STR, C_QUOTE);
                break;
            case '\\':
                stream.dispose();
                stream.send(CharsType.STR, C_SLASH);
                break;
            case 'e':
                stream.dispose();
                stream.send(CharsType.STR, C_ESC);
                break;
            case '^':
                stream.dispose();
                stream.send(CharsType.STR, C_ESC_SEQ);
                break;
            // Any digit starts an octal escape; letters that are not listed throw with the
            // offending escape in the message.
            default:
                if (Character.isDigit(code)) {
                    processOct(stream);
                } else {
                    throw new IllegalArgumentException("unknown escape sequence: '\\" + code + "'");
                }
        }
    }

    private static boolean isOct(char ch) {
        return ((ch >= '0') && (ch <= '7'));
    }

    /**
     * The first digit was already taken by processEsc; at most two more octal digits are stepped
     * over here, so an escape has up to three digits before it is flushed as OCT.
     */
    private static void processOct(CharStreamer<CharsType> stream) {
        if (isOct(stream.peek())) {
            stream.skip();
        }
        if (isOct(stream.peek())) {
            stream.skip();
        }

        stream.flush(CharsType.OCT, 1, 0);
    }

    /**
     * Replacement chars for the fixed escapes; \^ expands to two chars, ESC followed by '['.
     */
    private static final char[] C_ESC_SEQ = new char[]{'\u001b', '['};
    private static final char[] C_ESC = new char[]{'\u001b'};
    private static final char[] C_SLASH = new char[]{'\\'};
    private static final char[] C_QUOTE = new char[]{'"'};
    private static final char[] C_BKSPACE = new char[]{'\b'};
    private static final char[] C_FORM = new char[]{'\f'};
    private static final char[] C_TAB = new char[]{'\t'};
    private static final char[] C_CR = new char[]{'\r'};
    private static final char[] C_NL = new char[]{'\n'};

    /**
     * Tells the compile callback whether a flushed chunk is literal text (STR) or octal digits
     * (OCT).
     */
    private enum CharsType {

        STR, OCT
    }

    /**
     * Null or empty input gives ""; otherwise each int becomes one code point, which may take two
     * chars.
     */
    public static String fromCodePoints(int[] codepoints) {
        if ((null == codepoints) || (codepoints.length == 0)) {
            return "";
        }

        return new String(codepoints, 0, codepoints.length);
    }

    private static final int[] CP_EMPTY = new int[0];

    /**
     * Null gives the shared empty array. The loop advances by Character.charCount, so a surrogate
     * pair becomes one int and the array length is the code point count, not the char count.
     */
    public static int[] toCodePoints(String value) {
        if (null == value) {
            return CP_EMPTY;
        }

        int[] a = new int[value.codePointCount(0, value.length())];
        int offset = 0;
        for (int i = 0; i < a.length; i++) {
            a[i] = value.codePointAt(offset);
            offset += Character.charCount(a[i]);
        }

        return a;
    }

    /**
     * Removes non-overlapping occurrences from left to right, and the search resumes after each
     * match, so remove("aaa", "aa") gives "a". Null text gives ""; an empty or null fragment
     * returns the text unchanged.
     */
    public static String remove(String text, String fragment) {
        if (null == text) {
            return "";
        }
        if (StringTraits.isEmpty(fragment)) {
            return text;
        }

        StringBuilder result = new StringBuilder(text.length());
        int n = fragment.length();
        int p = 0;
        int c;
        // Copies the text between the last match end p and the new match c, then moves p past the
        // match.
        while (-1 != (c = indexOf(text, fragment, p))) {
            result.append(text, p, c);
            p = c + n;
        }

        return result.append(text, p, text.length()).toString();
    }

    /**
     * Keeps every char except value; null text gives "".
     */
    public static String remove(String text, char value) {
        if (null == text) {
            return "";
        }

        int size = text.length();
        char[] buffer = new char[size];
        int position = 0;

        for (int i = 0; i < size; i++) {
            char c = text.charAt(i);
            if (c != value) {
                buffer[position++] = c;
            }
        }
        return new String(buffer, 0, position);
    }

    public static String removePrefix(String text, String prefix) {
        if (null == text) {
            return "";
        }

        if (StringTraits.isEmpty(prefix)) {
            return text;
        }

        if (text.startsWith(prefix)) {
            return text.substring(prefix.length());
        }

        return text;
    }

    public static String removeSuffix(String text, String suffix) {
        if (null == text) {
            return "";
        }

        if (StringTraits.isEmpty(suffix)) {
            return text;
        }

        if (text.endsWith(suffix)) {
            return text.substring(0, text.length() - suffix.length());
        }

        return text;
    }

    /**
     * Replaces each run of value with one copy of it: condensing "a,,,b" on ',' gives "a,b". Other
     * chars are untouched, and null gives "".
     */
    public static String condense(String text, char value) {
        if (null == text) {
            return "";
        }

        int size = text.length();
        char[] buffer = new char[size];
        // True while the previous char written was value, so later copies in the same run are
        // dropped.
        boolean pc = false;
        int position = 0;

        for (int i = 0; i < size; i++) {
            char c = text.charAt(i);
            if (c == value) {
                if (!pc) {
                    buffer[position++] = c;
                    pc = true;
                }
            } else {
                buffer[position++] = c;
                pc = false;
            }
        }
        return new String(buffer, 0, position);
    }

    public static String ltrim(String text) {
        return ltrim(text, Character::isWhitespace);
    }

    public static String ltrim(String text, char ch) {
        return ltrim(text, c -> ch == c);
    }

    /**
     * Moves past leading chars that match the predicate. If every char matches, offset reaches the
     * length and the result is "". The char and no-argument forms build their predicates and call
     * this method.
     */
    public static String ltrim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        int n = text.length();
        int offset = 0;
        while ((offset < n) && cp.test(text.charAt(offset))) {
            offset++;
        }

        return text.substring(offset);
    }

    public static String rtrim(String text) {
        return rtrim(text, Character::isWhitespace);
    }

    public static String rtrim(String text, char ch) {
        return rtrim(text, c -> c == ch);
    }

    public static String rtrim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        // Walks back from the last char; if every char matches, offset ends at -1 and the result
        // is "".
        int offset = text.length() - 1;
        while ((offset >= 0) && cp.test(text.charAt(offset))) {
            offset--;
        }

        return text.substring(0, offset + 1);
    }

    /**
     * String.trim strips chars up to and including the space char, which is not the same set as
     * the Character.isWhitespace rule used by the no-argument ltrim and rtrim.
     */
    public static String trim(String text) {
        if (null == text) {
            return "";
        }

        return text.trim();
    }

    /**
     * Trims both ends with one predicate. The back scan stops at begin, so a string made only of
     * matching chars gives "" and never scans past the front.
     */
    public static String trim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        int begin = 0;
        int n = text.length();
        while ((begin < n) && cp.test(text.charAt(begin))) {
            begin++;
        }

        int end = text.length() - 1;
        while ((end >= begin) && cp.test(text.charAt(end))) {
            end--;
        }

        return text.substring(begin, end + 1);
    }

    public static String trim(String text, char ch) {
        return trim(text, c -> c == ch);
    }

    /**
     * The converter sees each match in turn. A non-null result replaces the match literally; null
     * leaves the match as it was.
     */
    public static String replace(String text, Pattern pattern, Function<Matcher, String> converter) {
        if (null == text) {
            return "";
        }

        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String str = converter.apply(matcher);
            // Skipping appendReplacement on null leaves the matcher's append position in place, so
            // the next appendReplacement or appendTail copies the unchanged match along with the
            // text before it.
            if (null != str) {
                // An empty replacement only copies the text before the match; the converter's
                // string is appended directly, so $ and backslash in it are not treated as group
                // references.
                matcher.appendReplacement(buffer, "");
                buffer.append(str);
            }
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Unlike most methods here, null text returns null rather than "".
     */
    public static String replace(String text, char search, char newval) {
        if (null == text) {
            return null;
        }

        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == search) {
                buffer[i] = newval;
            }
        }
        return new String(buffer);
    }

    /**
     * Empty or null text gives ""; text without the char is returned as the same instance.
     */
    public static String replace(final String text, final char search, final String newval) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        int start = 0;
        int end = indexOf(text, search, start);
        if (end == -1) {
            return text;
        }
        // The builder gets extra room of 16 times the growth per replacement, passed through
        // MathUtils.clip with bounds 0 and 128; a one-char newval adds nothing.
        int delta = newval.length() - 1;
        final StringBuilder buf = new StringBuilder(text.length() + MathUtils.clip(16 * delta, 0, 128));

        while (end != -1) {
            buf.append(text.substring(start, end)).append(newval);
            start = end + 1;
            end = indexOf(text, search, start);
        }

        buf.append(text.substring(start));
        return buf.toString();
    }

    /**
     * All four join forms set up a StrBuilder with empty open and close strings and the given
     * separator; the forms with a function use it to turn each value into text.
     */
    public static <T> String join(Iterable<T> values, String separator) {
        return new StrBuilder().open("", "", separator).append(values).toString();
    }

    public static <T> String join(Iterable<? extends T> values, String separator, Function<? super T, String> function) {
        return new StrBuilder().open("", "", separator).append(values, function).toString();
    }

    public static <T> String join(T[] values, String separator) {
        return new StrBuilder().open("", "", separator).append(values).toString();
    }

    public static <T> String join(T[] values, String separator, Function<? super T, String> function) {
        return new StrBuilder().open("", "", separator).append(values, function).toString();
    }

    /**
     * Locale.ROOT keeps case mapping the same under every default locale. Only the first char
     * changes, and null or empty gives "".
     */
    public static String capitalize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        if (1 == text.length()) {
            return text.toUpperCase(Locale.ROOT);
        }

        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    public static String uncapitalize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        if (1 == text.length()) {
            return text.toLowerCase(Locale.ROOT);
        }

        return text.substring(0, 1).toLowerCase(Locale.ROOT) + text.substring(1);
    }

    /**
     * Underscore-separated words become camel case, each lowercased except the first letter of
     * every word after the first: HELLO_WORLD gives helloWorld. Runs of underscores count as one
     * separator.
     */
    public static String camelize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        // String.split drops trailing empty parts but keeps a leading one, so _foo gives ["",
        // "foo"], and only underscores give no parts, which returns "".
        String[] parts = text.split("_+");
        if (0 == parts.length) {
            return "";
        }

        if (1 == parts.length) {
            return parts[0].toLowerCase(Locale.ROOT);
        }

        StrBuilder result = new StrBuilder(text.length() - parts.length);

        // Moves past the empty part left by leading underscores; "_+" means at most one such part
        // exists, and every part after it is non-empty, so substring(0, 1) below is always valid.
        int i = 0;
        for (; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                break;
            }
        }

        result.append(parts[i++].toLowerCase(Locale.ROOT));
        for (; i < parts.length; i++) {
            result.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT));
            result.append(parts[i].substring(1).toLowerCase(Locale.ROOT));
        }

        return result.toString();
    }

    /**
     * Camel case becomes lowercase words joined by underscores. A run of capitals stays one word,
     * and the underscore goes before its last capital when lowercase follows: helloWorld gives
     * hello_world, and HTTPServer gives http_server.
     */
    public static String uncamelize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        int max = text.length();
        char prv = text.charAt(0);
        boolean inu = Character.isUpperCase(prv);
        if (inu) {
            prv = Character.toLowerCase(prv);
        }

        // The buffer holds at most one char plus one underscore per input char. CBuilder keeps one
        // char pending, so when a run of capitals ends, the last capital can still be moved past a
        // new underscore.
        CBuilder builder = new CBuilder(2 * max, prv);

        for (int i = 1; i < max; i++) {
            char c = text.charAt(i);
            // Entering a capital run after lowercase writes the pending char and then an
            // underscore; inside a run, the pending char is only written.
            if (Character.isUpperCase(c)) {
                if (inu) {
                    builder.next();
                } else {
                    builder.nexts();
                    inu = true;
                }
                builder.next(Character.toLowerCase(c));
            } else {
                // Lowercase after a capital run puts an underscore before the pending capital,
                // which then starts the new word.
                if (inu) {
                    builder.separate();
                    inu = false;
                }
                builder.next();
                builder.next(c);
            }
        }

        return builder.end();
    }

    /**
     * Writes into a fixed char array with one pending char held in prv. Each next, nexts or end
     * call writes the pending char, and separated stops two underscores in a row.
     */
    static final class CBuilder {

        private final char[] buffer;
        private int index;
        private boolean separated;
        private char prv;

        public CBuilder(int size, char first) {
            this.buffer = new char[size];
            // Starting as separated keeps the output from beginning with an underscore.
            this.separated = true;
            this.prv = first;
        }

        public void next(char c) {
            this.prv = c;
        }

        /**
         * Adds an underscore unless one was just written.
         */
        public void separate() {
            if (!this.separated) {
                this.separated = true;
                this.buffer[index++] = '_';
            }
        }

        /**
         * Writes the pending char and then always adds an underscore, because writing the char
         * clears separated first.
         */
        public void nexts() {
            this.buffer[index++] = this.prv;
            this.separated = false;
            separate();
        }

        public void next() {
            this.buffer[index++] = this.prv;
            this.separated = false;
        }

        /**
         * Writes the last pending char; the caller must call this exactly once, at the end.
         */
        public String end() {
            this.buffer[index++] = this.prv;
            return new String(buffer, 0, index);
        }
    }

    /**
     * Works on code points, so letters outside the basic plane are swapped as well; chars with no
     * case are left alone.
     */
    public static String swapcase(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        int[] array = toCodePoints(text);
        for (int i = 0; i < array.length; i++) {
            if (Character.isUpperCase(array[i])) {
                array[i] = Character.toLowerCase(array[i]);
            } else if (Character.isLowerCase(array[i])) {
                array[i] = Character.toUpperCase(array[i]);
            }
        }

        return fromCodePoints(array);
    }

    /**
     * Cuts the text to at most size chars. MathUtils.clip keeps size between 0 and the length, so
     * a negative size gives "" and a large one gives the whole text.
     */
    public static String clip(String text, int size) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        return text.substring(0, MathUtils.clip(size, 0, text.length()));
    }

    /**
     * Returns a CSSub view over the first chars of text rather than a copy; later reads go through
     * the wrapped sequence.
     */
    public static CharSequence limit(CharSequence text, int size) {
        return new CSSub(text, 0, MathUtils.clip(size, 0, text.length()));
    }

    /**
     * Text shorter than size is copied to the front and the padding char fills the rest:
     * lpadd("ab", '.', 4) gives "ab..". Text of size chars or more is returned as is, and null
     * counts as "".
     */
    public static String lpadd(String text, char padd, int size) {
        if (null == text) {
            text = "";
        }
        int n = text.length();
        int d = size - n;
        if (d <= 0) {
            return text;
        }

        char[] buffer = new char[size];
        text.getChars(0, n, buffer, 0);
        for (int i = n; i < size; i++) {
            buffer[i] = padd;
        }
        return new String(buffer);
    }

    /**
     * Text is copied to the back and the padding fills the front: rpadd("ab", '.', 4) gives
     * "..ab".
     */
    public static String rpadd(String text, char padd, int size) {
        if (null == text) {
            text = "";
        }

        int n = text.length();
        int d = size - n;

        if (d <= 0) {
            return text;
        }

        char[] buffer = new char[size];
        text.getChars(0, n, buffer, d);
        for (int i = 0; i < d; i++) {
            buffer[i] = padd;
        }
        return new String(buffer);
    }

    /**
     * Returns the leading chars shared by both strings, or "" if either is null or empty.
     */
    public static String commonPrefix(String a, String b) {
        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return a.substring(0, i);
            }
        }

        return a.substring(0, n);
    }

    /**
     * Reduces pairwise, starting from the first element, so the result is the prefix shared by all
     * elements; an empty collection gives "".
     */
    public static String commonPrefix(Collection<String> values) {
        if (values.isEmpty()) {
            return "";
        }
        return values.stream().reduce(values.iterator().next(), StringUtils::commonPrefix);
    }

    /**
     * Compares from the ends inward. For testing and running, i = 1 to 3 match g, n and i, then i
     * = 4 finds t against n, and the last 3 chars, "ing", are returned.
     */
    public static String commonSuffix(String a, String b) {
        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        int as = a.length();
        int bs = b.length();
        int n = Math.min(as, bs);
        for (int i = 1; i <= n; i++) {
            if (a.charAt(as - i) != b.charAt(bs - i)) {
                return a.substring(as - (i - 1), as);
            }
        }

        return a.substring(as - n, as);
    }

    public static String commonSuffix(Collection<String> values) {
        if (values.isEmpty()) {
            return "";
        }
        return values.stream().reduce(values.iterator().next(), StringUtils::commonSuffix);
    }

    /**
     * Stops at the first differing char or the first char that is not whitespace, so "    a" and "
     * b" share "  ", while a space and a tab share nothing.
     */
    public static String commonIndent(String a, String b) {
        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; i++) {
            if ((a.charAt(i) != b.charAt(i)) || !Character.isWhitespace(a.charAt(i))) {
                return a.substring(0, i);
            }
        }

        return a.substring(0, n);
    }

    public static String commonIndent(Collection<String> values) {
        if (values.isEmpty()) {
            return "";
        }
        // Empty strings are left out, so blank lines do not shrink the indent to nothing; each
        // value is cut to its own indent first, so a single value gives its indent too.
        return values.stream().filter(v -> !v.isEmpty()).map(v -> commonIndent(v, v))
                .reduce(StringUtils::commonIndent).orElse("");
    }

    /**
     * StringBuilder.reverse keeps surrogate pairs in order, so chars outside the basic plane
     * survive reversal.
     */
    public static String reverse(String text) {
        return StringTraits.isEmpty(text) ? "" : (new StringBuilder(text)).reverse().toString();
    }

    /**
     * Text before the first occurrence of end, or "" if end is absent. An empty end is found at 0,
     * which also gives "".
     */
    public static String before(String text, String end) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        int iend = indexOf(text, end);
        return (-1 == iend) ? "" : text.substring(0, iend);
    }

    /**
     * Text after the first occurrence of start, or "" if it is absent. An empty start is found at
     * 0, so the whole text comes back.
     */
    public static String after(String text, String start) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        int istart = indexOf(text, start);
        return (-1 == istart) ? "" : text.substring(istart + start.length());
    }

    /**
     * A null start or end falls back to the one-sided search; otherwise end is searched for only
     * after the first start, so between("a[b]c", "[", "]") gives "b".
     */
    public static String between(String text, String start, String end) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        if (start == null) {
            return before(text, end);
        } else if (end == null) {
            return after(text, start);
        }

        int istart = indexOf(text, start);
        if (istart == -1) {
            return "";
        }

        istart += start.length();
        int iend = indexOf(text, end, istart);
        if (iend == -1) {
            return "";
        }

        return text.substring(istart, iend);
    }

    /**
     * Loads the source of the calling class and returns the block comment that follows the line
     * the call is on, with its indent removed by normalize.
     */
    public static String raw() {
        try {
            StackTraceElement frame = TraceUtils.getCallerFrame();
            String source = ReflectUtils.getSource(TraceUtils.getCallerType());

            // advance to the caller's line, then take the next block comment
            int offset = 0;
            // Line numbers start at 1, so moving past n-1 newlines leaves offset at the start of
            // the caller's line.
            for (int i = 1, n = frame.getLineNumber(); i < n; i++) {
                offset = source.indexOf('\n', offset) + 1;
            }

            String content = source.substring(indexOf(source, "/*", offset) + 2,
                    indexOf(source, "*/", offset));
            return normalize(content);
        } catch (IOException ioe) {
            throw ExceptionUtils.rethrow(ioe);
        }
    }

    /**
     * Drops leading line breaks and trailing whitespace, removes the shared indent from each line
     * and trailing spaces from each non-empty line, then joins with \n whatever line breaks the
     * input used.
     */
    public static String normalize(String text) {
        String content = text;
        content = ltrim(content, c -> c == '\n' || c == '\r');
        content = rtrim(content, c -> c == '\n' || c == '\r' || Character.isWhitespace(c));

        String[] lines = content.split("(\r\n|\n|\r)");
        // Empty lines are left out of the indent, so a blank line does not shrink it; every
        // non-empty line starts with this indent, so cutting its length below cannot go out of
        // range.
        String indent = StringUtils.commonIndent(Arrays.asList(lines));

        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].isEmpty()) {
                lines[i] = rtrim(lines[i].substring(indent.length()));
            }
        }

        return join(lines, "\n");
    }

    public static CharSequence wrap(char[] data) {
        return wrap(data, 0, data.length);
    }

    /**
     * The view keeps a reference to data and reads from it on each call, so later changes to the
     * array show through; the range is checked once, when the view is created.
     */
    public static CharSequence wrap(char[] data, int begin, int end) {
        return new CharWrapper(data, begin, end);
    }

    /**
     * Returns a view that repeats text n times without building the string; an empty or null text
     * gives "".
     */
    public static CharSequence repeat(int n, String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        return new NSSequence(n, text);
    }

    /**
     * A view of n copies of chr; the chars are created only when toString is called.
     */
    public static CharSequence repeat(int n, char chr) {
        return new NCSequence(n, chr);
    }

    /**
     * Null counts as length 0.
     */
    public static int length(String value) {
        return null == value ? 0 : value.length();
    }

    public static int indexOf(CharSequence text, CharSequence pattern) {
        return indexOf(text, pattern, 0);
    }

    /**
     * Null text is searched as ""; a null or empty pattern is found at 0 even when offset is past
     * 0. Otherwise the search starts at offset and returns the index of the first full match, or
     * -1.
     */
    public static int indexOf(CharSequence text, CharSequence pattern, int offset) {
        if (null == text) {
            text = "";
        }

        if ((null == pattern) || (pattern.length() == 0)) {
            return 0;
        }

        // Knuth-Morris-Pratt search
        int[] next = initKMP(pattern);
        int M = pattern.length();
        int N = text.length();
        int i = offset;
        int j = 0;
        // On a mismatch, j falls back through the next table; j = -1 means no partial match is
        // left, and the j++ that follows restarts the pattern at 0 while i moves to the next char.
        for (; (i < N) && (j < M); i++, j++) {
            while ((j >= 0) && (text.charAt(i) != pattern.charAt(j))) {
                j = next[j];
            }
        }

        // j reaches M only after a full match, which then began M chars before i.
        return (j == M) ? (i - M) : -1;
    }

    public static int indexOf(final CharSequence text, final char ch) {
        return indexOf(text, ch, 0);
    }

    /**
     * Null text gives -1; a simple scan from offset returns the first index of ch.
     */
    public static int indexOf(final CharSequence text, final char ch, int offset) {
        if (null == text) {
            return -1;
        }

        for (int i = offset, n = text.length(); i < n; i++) {
            if (ch == text.charAt(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Because an empty pattern is found at 0, every text contains the empty pattern.
     */
    public static boolean contains(CharSequence text, CharSequence pattern) {
        return indexOf(text, pattern) >= 0;
    }

    public static boolean contains(CharSequence text, char ch) {
        return indexOf(text, ch) >= 0;
    }

    /**
     * Null gives ""; Locale.ROOT keeps the result the same under any default locale, and lower
     * does the same.
     */
    public static String upper(String text) {
        return null == text ? "" : text.toUpperCase(Locale.ROOT);
    }

    public static String lower(String text) {
        return null == text ? "" : text.toLowerCase(Locale.ROOT);
    }

    /**
     * The replacement writes a literal backslash followed by group 1, so a.b becomes a\.b and the
     * result can be used inside a pattern as plain text.
     */
    public static String escapeRE(final String text) {
        return REGEX_SPECIAL.matcher(text).replaceAll("\\\\$1");
    }

    /**
     * readLines on a StringReader is declared to throw IOException; it is wrapped unchecked so
     * callers need no try block.
     */
    public static List<String> lines(String text) {
        try {
            return IOStrings.readLines(new StringReader(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every kind of line break is first turned into one marker char and then into the target
     * break, so mixed input comes out consistent.
     */
    public static String asUnix(String text) {
        return replace(replaceEndl(text), '\u001f', '\n');
    }

    public static String asWindows(String text) {
        return replace(replaceEndl(text), '\u001f', "\r\n");
    }

    private static String replaceEndl(String text) {
        // \r\n is replaced first so it becomes one break; otherwise its \r and \n would become
        // two.
        return text.replaceAll("\r\n", "\u001f").replace('\n', '\u001f').replace('\r', '\u001f');
    }

    /**
     * Used by the CharSequence views: a valid index is 0 up to size - 1.
     */
    static void checkIndex(int size, int index) {
        if ((index < 0) || (index >= size)) {
            throw new StringIndexOutOfBoundsException(index);
        }
    }

    /**
     * Bounds outside 0 to size throw StringIndexOutOfBoundsException; a reversed range throws
     * IllegalArgumentException instead.
     */
    static void checkRange(int size, int begin, int end) {
        if (begin < 0) {
            throw new StringIndexOutOfBoundsException(begin);
        }
        if (end > size) {
            throw new StringIndexOutOfBoundsException(end);
        }
        if (end < begin) {
            throw new IllegalArgumentException(
                    "Start index (" + begin + ") is greater than end index (" + end + ")");
        }
    }

    /**
     * Builds the fallback table for indexOf. next[i] is where to resume in the pattern after a
     * mismatch at i, and -1 means start over past the current text char; when pattern[i] equals
     * pattern[j], it takes next[j] to skip a compare that would fail the same way. For abab the
     * table is -1, 0, -1, 0.
     */
    private static int[] initKMP(CharSequence pattern) {
        int M = pattern.length();
        int[] next = new int[M];
        int j = -1;
        for (int i = 0; i < M; i++) {
            if (i == 0) {
                next[i] = -1;
            } else if (pattern.charAt(i) != pattern.charAt(j)) {
                next[i] = j;
            } else {
                next[i] = next[j];
            }

            // Moves j to the longest proper prefix of the pattern that ends at i, ready for the
            // next position after j++.
            while ((j >= 0) && (pattern.charAt(i) != pattern.charAt(j))) {
                j = next[j];
            }

            j++;
        }
        return next;
    }

    /**
     * A sequence of count copies of chr that stores no chars; subSequence only needs a new count.
     */
    private static class NCSequence implements CharSequence {

        private final int count;
        private final char chr;

        public NCSequence(int count, char chr) {
            this.count = count;
            this.chr = chr;
        }

        @Override
        public char charAt(int index) {
            StringUtils.checkIndex(length(), index);
            return this.chr;
        }

        @Override
        public int length() {
            return this.count;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringUtils.checkRange(length(), start, end);
            return new NCSequence(end - start, this.chr);
        }

        @Override
        public String toString() {
            int n = length();
            char[] data = new char[n];
            Arrays.fill(data, this.chr);
            return new String(data);
        }
    }

    /**
     * Reads the repeated text through start and end positions in the infinite repetition, so a
     * subsequence needs no copy. repeat(3, "ab") has length 6, and its subSequence(1, 4) reads
     * positions 1 to 3, giving "bab".
     */
    private static class NSSequence implements CharSequence {

        private final int start;
        private final int end;
        private final String text;

        /**
         * The length is count times the text length.
         */
        public NSSequence(int count, String text) {
            this(text, 0, count * text.length());
        }

        public NSSequence(String text, int start, int end) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        @Override
        public char charAt(int index) {
            StringUtils.checkIndex(length(), index);
            // The modulo maps a position in the repetition back to a char of text.
            return this.text.charAt((index + this.start) % this.text.length());
        }

        @Override
        public int length() {
            return this.end - this.start;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringUtils.checkRange(length(), start, end);
            return new NSSequence(text, this.start + start, this.start + end);
        }

        @Override
        public String toString() {
            int n = length();
            char[] data = new char[n];
            for (int i = 0; i < n; i++) {
                data[i] = this.charAt(i);
            }
            return new String(data);
        }
    }

    /**
     * A range over a char array with no copy; subSequence narrows the same array.
     */
    private final static class CharWrapper implements CharSequence {

        private final char[] data;
        private final int start;
        private final int end;

        public CharWrapper(char[] data, int start, int end) {
            // The range is checked against the array once, so later reads only check index against
            // length.
            StringUtils.checkRange(data.length, start, end);
            this.data = data;
            this.start = start;
            this.end = end;
        }

        @Override
        public int length() {
            return this.end - this.start;
        }

        @Override
        public char charAt(int index) {
            StringUtils.checkIndex(length(), index);
            return this.data[index + this.start];
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringUtils.checkRange(length(), start, end);
            return new CharWrapper(this.data, this.start + start, this.start + end);
        }

        @Override
        public String toString() {
            return String.valueOf(this.data, this.start, length());
        }
    }

    /**
     * A range over another CharSequence. Index checks are left to the wrapped sequence's charAt,
     * and toString copies through its subSequence.
     */
    private final static class CSSub implements CharSequence {

        private final CharSequence text;
        private final int begin;
        private final int end;

        public CSSub(CharSequence text, int begin, int end) {
            this.text = text;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public int length() {
            return this.end - this.begin;
        }

        @Override
        public char charAt(int index) {
            // The index is shifted by begin into the wrapped sequence.
            return this.text.charAt(this.begin + index);
        }

        @Override
        public CharSequence subSequence(int begin, int end) {
            return new CSSub(text, this.begin + begin, this.begin + end);
        }

        @Override
        public String toString() {
            return this.text.subSequence(this.begin, this.end).toString();
        }
    }
}
