/*
 * Static helpers for quoting, escaping, splitting, trimming, padding, case changes, searching and
 * slicing strings. quote uses quoteCount to size its output array. unquote reverses it in two
 * passes, removeSlashes then removeQuotes, over one char buffer, and split runs every token
 * through unquote. compile turns backslash escapes into chars by driving a CharStreamer whose
 * callback appends each chunk it is sent to one StringBuilder. remove, before, after and between
 * search with the KMP indexOf; raw feeds comment text from the caller's source into normalize,
 * which combines ltrim, rtrim, commonIndent and join. The nested CharSequence views read their
 * backing data on each access and share checkIndex and checkRange.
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
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.special.CharPredicate;
import net.aldadex.assira.lexer.CharStreamer;
import net.aldadex.assira.math.MathUtils;
import net.aldadex.assira.reflection.util.ReflectUtils;
import net.aldadex.assira.trace.ExceptionUtils;
import net.aldadex.assira.trace.TraceUtils;

/**
 * @see StringTraits
 */
@UtilityClass
public final class StringUtils {

    /**
     * The "%n" format yields the platform line separator, so ENDL is "\r\n" on Windows and "\n"
     * elsewhere.
     */
    public static final String ENDL = String.format("%n");

    /**
     * Group 1 captures one regex metacharacter: a backslash, *, +, a bracket, a parenthesis, a
     * brace, $, ., ?, ^ or |. escapeRE puts a backslash before each captured char.
     */
    private static final Pattern REGEX_SPECIAL = Pattern.compile("([\\\\*+\\[\\](){}\\$.?\\^|])");

    /**
     * Returned by toCodePoints for null input; being zero-length, it can be shared without callers
     * seeing each other's writes.
     */
    private static final int[] CP_EMPTY = {};

    /**
     * Fixed replacements that processEsc sends as STR chunks, one per recognised escape; C_ESC_SEQ
     * is the escape char followed by '[', which is what "\^" expands to.
     */
    private static final char[] C_ESC_SEQ = {'\33', '['};
    private static final char[] C_ESC = {'\33'};
    private static final char[] C_SLASH = {'\\'};
    private static final char[] C_QUOTE = {'"'};
    private static final char[] C_BKSPACE = {'\b',};
    private static final char[] C_FORM = {'\f',};
    private static final char[] C_TAB = {'\t',};
    private static final char[] C_CR = {'\r',};
    private static final char[] C_NL = {'\n',};

    public static String escape(String value, char quote, String chars) {
        // Wraps the chars through CharPredicate.of and delegates to the predicate overload.
        return escape(value, quote, CharPredicate.of(chars));
    }

    public static String escape(String value, char quote, Pattern chars) {
        // Same as the String overload, but the predicate is built from a Pattern.
        return escape(value, quote, CharPredicate.of(chars));
    }

    /**
     * Copies value, replacing every char the predicate accepts, and the quote char itself, by the
     * quote followed by FormatHex.appendChar's text for that char. Escaping the quote too is what
     * lets unescape read every quote as the start of a sequence; a bare quote would swallow the
     * four chars after it on the way back.
     */
    public static String escape(String value, char quote, CharPredicate chars) {

        var sb = new StrBuilder(value.length());
        var n = value.length();

        for (var i = 0; i < n; i++) {
            var c = value.charAt(i);
            if (!chars.test(c) && c != quote) {
                sb.append(c);
            } else {
                sb.append(quote);
                FormatHex.appendChar(sb, c);
            }
        }

        return sb.toString();
    }

    /**
     * Reverses escape: each quote is handed to FormatHex.parseChar at the following index, then i
     * += 4 plus the loop's i++ skips the quote and the four chars after it. The pair therefore
     * only round-trips while appendChar writes exactly four chars per escaped char.
     */
    public static String unescape(String value, char quote) {

        final var sb = new StrBuilder(value.length());

        var n = value.length();

        for (var i = 0; i < n; i++) {
            var c = value.charAt(i);

            if (c == quote) {
                sb.append(FormatHex.parseChar(value, i + 1));
                i += 4;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /*
     * quote and unquote needs special care for different string characters which are:
     * - quote string is enclosed in two quote characters eg. "string"
     * - quote character must be escaped with slash eg. "string with \" quote"
     * - slashes must be escaped with another slash eg. "string with \\ slash"
     *
     **/
    public static String quote(String value) {
        // Null and empty both give a pair of quotes, so quote never returns null.
        if (null == value || value.isEmpty()) {
            return "\"\"";
        }

        // Index 0 stays free for the opening quote, which is written after the loop.
        var offset = 1;
        // quoteCount gives the length plus two quote slots plus one slot per backslash or quote;
        // for the three chars a, ", b that is 3 + 2 + 1 = 6, filled as "a\"b" with the outer
        // quotes.
        var size = quoteCount(value);
        var result = new char[size];

        var n = value.length();

        for (var i = 0; i < n; i++) {
            var c = value.charAt(i);
            // Each backslash and double quote gets a backslash in front, using the extra slot
            // quoteCount reserved for it.
            if (c == '\\' || c == '"') {
                result[offset++] = '\\';
            }
            result[offset++] = c;
        }

        // The ends are written last; offset stops at size - 1 because the array was sized to fit
        // exactly.
        result[0] = '"';
        result[size - 1] = '"';
        return new String(result);
    }

    /**
     * The null branch is not reached from quote, which returns early for null.
     */
    private static int quoteCount(String value) {
        if (null == value) {
            return 0;
        }
        var size = value.length() + 2;
        var n = value.length();
        for (var i = 0; i < n; i++) {
            var c = value.charAt(i);
            if (c == '\\' || c == '"') {
                size++;
            }
        }
        return size;
    }

    public static String unquote(String value) {
        // unquoteCheck returns "" for null or empty input, the value itself when it is not wrapped
        // in quotes, and null only when both ends are quotes, which is the case handled below.
        var test = unquoteCheck(value);
        if (null != test) {
            return test;
        }
        // removeSlashes fills the buffer and returns its count, and removeQuotes compacts that
        // prefix in place and returns the final length. Example: "a\"b" with outer quotes becomes
        // a\"b after the first pass and a"b after the second.
        char[] result = new char[value.length() - 2];
        return new String(result, 0, removeQuotes(result, removeSlashes(result, value)));
    }

    /*
     * quote and unquote needs special care different string characters which are:
     * - quote string is enclosed in two quotes eg. "string"
     * - quote is escaped eg. "string with \" quote"
     * - slashes are escaped with another slash "string with \\ slash"
     **/
    private static String unquoteCheck(String value) {
        if (null == value || value.isEmpty()) {
            return "";
        }

        // A lone quote is both the first and the last char, so the open and close test below would
        // accept it; it is rejected here instead.
        if ("\"".equals(value)) {
            throw new IllegalArgumentException("string quotes must be opened and closed but only single quote found.");
        }

        var as = value.charAt(0) == '"';
        var at = value.charAt(value.length() - 1) == '"';

        // Exactly one quoted end is an error; neither end quoted means the value is returned
        // untouched.
        if (at != as) {
            throw new IllegalArgumentException("string quotes must be opened and closed.");
        }

        return (!at) ? value : null;
    }

    /**
     * First pass, over the chars between the outer quotes. A backslash is kept and arms skip; a
     * second backslash right after it is dropped, so \\ collapses to one backslash. Any other char
     * is copied and disarms skip, so a backslash before a quote survives for removeQuotes.
     * Example: x\\y becomes x\y with count 3.
     */
    private static int removeSlashes(char[] buffer, String source) {
        @SuppressWarnings("UnusedAssignment")
        char recent;
        var position = 0;
        var skip = false;
        var length = source.length() - 1;
        for (var i = 1; i < length; i++) {
            recent = source.charAt(i);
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
     * Second pass, in place over the first pass's output; position never runs ahead of i. skip is
     * armed after a backslash or after a kept quote. A quote arriving while armed overwrites the
     * previous char instead of being appended: after a backslash this turns \" into ", and after a
     * kept quote it collapses "" into one quote.
     */
    private static int removeQuotes(char[] buffer, int length) {
        var position = 0;
        var skip = false;
        for (var i = 0; i < length; i++) {
            var c = buffer[i];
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
                skip = c == '\\';
            }
        }
        return position;
    }

    /**
     * Splits on spaces outside double quotes and runs each token through unquote. A backslash
     * marks the following char as escaped, so an escaped quote does not toggle inquote and an
     * escaped space does not split. Example: a "b c" d gives a, b c and d.
     */
    public static CQuery<String> split(String text) {

        if (null == text) {
            return CQuery.empty();
        }

        var result = new ArrayList<String>();
        var inquote = false;
        var escape = false;
        var last = 0;
        for (var i = 0; i < text.length(); i++) {
            if (!escape && '\\' == text.charAt(i)) {
                escape = true;
            } else if (escape) {
                escape = false;
            } else if ('"' == text.charAt(i)) {
                inquote = !inquote;
            } else if (' ' == text.charAt(i) && !inquote) {
                // last equals i when two spaces are adjacent or the text starts with a space, and
                // then no empty token is added.
                if (last - i != 0) {
                    // unquote requires both ends quoted or neither, so a token such as x"y z"
                    // throws IllegalArgumentException.
                    result.add(unquote(text.substring(last, i)));
                }
                last = i + 1;
            }
        }

        var tail = text.substring(last);
        // The last token has no space after it to close it; a tail of only whitespace is dropped.
        if (!tail.trim().isEmpty()) {
            result.add(unquote(tail));
        }

        return CQuery.from().collection(result);
    }

    public static CQuery<String> split(String text, String separator) {
        // The separator is quoted, so it matches literally and needs no regex escaping; as with
        // any Pattern.split, trailing empty strings are dropped, so "a.b.." split on "." gives a
        // and b.
        return CQuery.from().array(Pattern.compile(Pattern.quote(separator)).split(text));
    }

    /**
     * Expands backslash escape sequences; null gives "". The callback appends STR chunks unchanged
     * and parses OCT chunks as base-8 digits into one char, so the digits 101 become 65, which is
     * 'A'. Plain chars are stepped over with forward; send(STR) is called before each escape is
     * handled and once more after the loop.
     */
    public static String compile(String input) {

        if (null == input) {
            return "";
        }

        var builder = new StringBuilder();

        var stream = new CharStreamer<CharsType>((type, data) -> {
            switch (type) {

                case STR -> {
                    builder.append(data);
                }
                case OCT -> {
                    builder.append((char) Integer.parseInt(new String(data), 8));
                }
                // Only STR and OCT are sent in this class, so this branch is reached only if the
                // enum gains a value.
                default -> {
                    throw new AssertionError("Unsupported type: " + type);
                }
            }
        });

        stream.put(input.toCharArray());

        while (!stream.end()) {
            var c = stream.peek();
            if (c == '\\') {
                stream.send(CharsType.STR);
                // forward moves past the backslash, so processEsc reads the code char itself with
                // get.
                stream.forward();
                processEsc(stream);
            } else {
                stream.forward();
            }
        }
        stream.send(CharsType.STR);
        stream.close();

        return builder.toString();
    }

    private static enum CharsType {
        STR,
        OCT
    }

    /**
     * A backslash at the very end has no code char and is rejected. Each recognised code calls
     * mark and sends its fixed replacement as STR, with "\^" expanding to two chars. A code for
     * which Character.isDigit holds goes to processOct; any other code throws.
     */
    private static void processEsc(CharStreamer<CharsType> stream) {
        if (stream.end()) {
            throw new IllegalArgumentException("unclosed escape sequence");

        }

        var code = stream.get();
        switch (code) {
            case '"':
                stream.mark();
                stream.send(CharsType.STR, C_QUOTE);
                break;
            case '\\':
                stream.mark();
                stream.send(CharsType.STR, C_SLASH);
                break;
            case '^':
                stream.mark();
                stream.send(CharsType.STR, C_ESC_SEQ);
                break;
            case 'b':
                stream.mark();
                stream.send(CharsType.STR, C_BKSPACE);
                break;
            case 'e':
                stream.mark();
                stream.send(CharsType.STR, C_ESC);
                break;
            case 'f':
                stream.mark();
                stream.send(CharsType.STR, C_FORM);
                break;
            case 'n':
                stream.mark();
                stream.send(CharsType.STR, C_NL);
                break;
            case 'r':
                stream.mark();
                stream.send(CharsType.STR, C_CR);
                break;
            case 't':
                stream.mark();
                stream.send(CharsType.STR, C_TAB);
                break;
            default:
                // isDigit rather than isOct decides this branch, so the digits 8 and 9 also reach
                // processOct.
                if (Character.isDigit(code)) {
                    processOct(stream);
                } else {
                    throw new IllegalArgumentException("unknown escape sequence: '\\" + code + "'");
                }
        }
    }

    private static boolean isOct(char ch) {
        return ch >= '0' && ch <= '7';
    }

    /**
     * Takes at most two more octal digits after the one processEsc read, stopping at the first
     * char outside 0 to 7.
     */
    private static void processOct(CharStreamer<CharsType> stream) {
        if (isOct(stream.peek())) {
            stream.forward();
        }
        if (isOct(stream.peek())) {
            stream.forward();
        }
        stream.send(CharsType.OCT, 1, 0);
    }

    public static String fromCodePoints(int[] cp) {
        // Null and empty arrays both give "".
        if (null == cp || cp.length == 0) {
            return "";
        }
        return new String(cp, 0, cp.length);
    }

    public static int[] toCodePoints(String value) {
        if (null == value) {
            return CP_EMPTY;
        }
        // Sized by code point count, not char count; offset advances by Character.charCount, so a
        // surrogate pair is read as one int. A letter followed by one supplementary char has
        // length 3 but yields 2 ints.
        var a32 = new int[value.codePointCount(0, value.length())];
        for (int i = 0, offset = 0; i < a32.length; i++) {
            a32[i] = value.codePointAt(offset);
            offset += Character.charCount(a32[i]);
        }
        return a32;
    }

    /**
     * Removes every non-overlapping occurrence of fragment, left to right: the text before each
     * match is copied and the search resumes at the match's end. Removing aa from aaa matches at
     * 0, resumes at 2, finds nothing and yields a.
     */
    public static String remove(String text, String fragment) {
        if (null == text) {
            return "";
        }

        // Needed for the loop to end: indexOf returns 0 for an empty pattern, so p would never
        // advance.
        if (StringTraits.isEmpty(fragment)) {
            return text;
        }

        var result = new StringBuilder(text.length());

        var p = 0;
        var n = fragment.length();

        // The loop condition sets c before the body runs; the initial c = p is never read.
        for (var c = p; -1 != (c = indexOf(text, fragment, p)); p = c + n) {
            result.append(text, p, c);
        }

        return result.append(text, p, text.length()).toString();
    }

    public static String remove(String text, char value) {
        if (null == text) {
            return "";
        }

        var size = text.length();
        // The buffer has the original length; only the filled prefix becomes the result.
        var buffer = new char[size];
        var position = 0;

        for (var i = 0; i < size; i++) {
            var c = text.charAt(i);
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
     * Collapses each run of value to one occurrence and leaves other chars alone: condense("a
     * b", ' ') gives "a b". pc records whether the last char written was value.
     */
    public static String condense(String text, char value) {
        if (null == text) {
            return "";
        }

        var size = text.length();
        var buffer = new char[size];
        var pc = false;
        var position = 0;

        for (var i = 0; i < size; i++) {
            var c = text.charAt(i);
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
     * Skips the leading chars cp accepts; text made only of such chars yields "".
     */
    public static String ltrim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        var n = text.length();
        var offset = 0;

        while (offset < n && cp.test(text.charAt(offset))) {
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

    /**
     * Scans back from the end; offset reaches -1 when every char matches, giving "".
     */
    public static String rtrim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        var offset = text.length() - 1;

        while (offset >= 0 && cp.test(text.charAt(offset))) {
            offset--;
        }

        return text.substring(0, offset + 1);
    }

    public static String trim(String text) {
        if (null == text) {
            return "";
        }
        // String.trim strips chars up to U+0020, which is not the same set as the
        // Character.isWhitespace test used by the no-argument ltrim and rtrim.
        return text.trim();
    }

    public static String trim(String text, char ch) {
        return trim(text, c -> c == ch);
    }

    /**
     * The backward scan stops at begin, so the two scans never cross; trim("xxaxx", 'x') ends with
     * begin 2 and end 2 and gives "a".
     */
    public static String trim(String text, CharPredicate cp) {
        if (null == text) {
            return "";
        }

        var begin = 0;
        var n = text.length();

        while (begin < n && cp.test(text.charAt(begin))) {
            begin++;
        }

        var end = text.length() - 1;

        while (end >= begin && cp.test(text.charAt(end))) {
            end--;
        }

        return text.substring(begin, end + 1);
    }

    /**
     * The converter sees each match. A non-null result replaces it; null leaves it as it was,
     * because skipping appendReplacement lets the next appendReplacement or appendTail copy the
     * matched text with the rest.
     */
    public static String replace(String text, Pattern pattern, Function<Matcher, String> converter) {
        if (null == text) {
            return "";
        }
        var matcher = pattern.matcher(text);
        var buffer = new StringBuffer();

        while (matcher.find()) {
            var str = converter.apply(matcher);
            if (null != str) {
                // An empty replacement is passed and str is appended afterwards, so $ and
                // backslashes in str are taken literally, not as group references.
                matcher.appendReplacement(buffer, "");
                buffer.append(str);
            }
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static String replace(String text, char search, char newval) {
        if (null == text) {
            // Unlike most methods here, null gives null rather than "".
            return null;
        }
        var buffer = text.toCharArray();
        for (var i = 0; i < buffer.length; i++) {
            if (buffer[i] == search) {
                buffer[i] = newval;
            }
        }
        return new String(buffer);
    }

    public static String replace(String text, char search, String newval) {
        // Null or empty text gives ""; text without search is returned as is, and newval is read
        // only once a match exists.
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        var start = 0;
        var end = indexOf(text, search, start);
        if (end == -1) {
            return text;
        }

        var delta = newval.length() - 1;
        // Extra capacity is 16 times the growth per replacement, clipped into 0..128: "&amp;" in
        // place of one char adds 4 per hit, so 64; an empty newval gives -1 and reserves nothing
        // extra.
        var buf = new StringBuilder(text.length() + MathUtils.clip(16 * delta, 0, 128));

        while (end != -1) {
            buf.append(text, start, end).append(newval);
            // Resumes one past the replaced char; the search runs over text only, never over buf.
            start = end + 1;
            end = indexOf(text, search, start);
        }
        buf.append(text.substring(start));
        return buf.toString();
    }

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
     * Only the first char is upper-cased, with Locale.ROOT so the result does not depend on the
     * default locale.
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
     * Splits on runs of underscores and joins the parts in lower camel case: FOO_BAR becomes
     * fooBar. Because "_+" takes whole runs, only a leading part can be empty, so each part after
     * the first non-empty one has a first char to upper-case.
     */
    public static String camelize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        String[] parts = text.split("_+");

        // String.split drops trailing empty strings, so text made only of underscores, such as
        // "__", leaves no parts at all.
        if (0 == parts.length) {
            return "";
        }

        if (1 == parts.length) {
            return parts[0].toLowerCase(Locale.ROOT);
        }

        var result = new StrBuilder(text.length() - parts.length);

        // skip leading empty parts
        int i;
        // A leading underscore yields one empty leading part: "_abc" gives "" and "abc".
        for (i = 0; i < parts.length && parts[i].isEmpty(); i++) {
        }

        result.append(parts[i++].toLowerCase(Locale.ROOT));

        for (; i < parts.length; i++) {
            result.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT));
            result.append(parts[i].substring(1).toLowerCase(Locale.ROOT));
        }

        return result.toString();
    }

    /**
     * Turns camel case into lower-case words joined by underscores. A run of capitals is one word,
     * but its last capital starts the next word when a lower-case char follows: fooBar gives
     * foo_bar and HTMLParser gives html_parser. inu tracks whether the previous char was upper
     * case.
     */
    public static String uncamelize(String text) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }

        var max = text.length();
        var prv = text.charAt(0);
        var inu = Character.isUpperCase(prv);

        if (inu) {
            prv = Character.toLowerCase(prv);
        }

        // Each input char writes itself and at most one underscore, so twice the length always
        // fits.
        var builder = new CBuilder(2 * max, prv);

        for (var i = 1; i < max; i++) {
            var c = text.charAt(i);
            if (Character.isUpperCase(c)) {
                if (inu) {
                    builder.next();
                } else {
                    // Lower to upper: the pending char is written and an underscore follows it.
                    builder.nexts();
                    inu = true;
                }
                builder.next(Character.toLowerCase(c));
            } else {
                if (inu) {
                    // Upper to lower: separate adds an underscore only if a char was written since
                    // the last one, which moves the final capital of a run into the new word;
                    // after a single capital, nothing is added.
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
     * Works on code points, so supplementary letters are swapped too; chars that are neither upper
     * nor lower case, such as digits, stay as they are.
     */
    public static String swapcase(String text) {

        if (StringTraits.isEmpty(text)) {
            return "";
        }

        var array = toCodePoints(text);

        for (var i = 0; i < array.length; i++) {
            if (Character.isUpperCase(array[i])) {
                array[i] = Character.toLowerCase(array[i]);
            } else if (Character.isLowerCase(array[i])) {
                array[i] = Character.toUpperCase(array[i]);
            }
        }

        return fromCodePoints(array);
    }

    public static String clip(String text, int size) {

        if (StringTraits.isEmpty(text)) {
            return "";
        }

        // size is clipped into 0..length, so a negative size gives "" and a size past the end
        // gives the whole text.
        return text.substring(0, MathUtils.clip(size, 0, text.length()));
    }

    public static CharSequence limit(CharSequence text, int size) {
        // Returns a view, not a copy: CSSub reads text on each access, so later changes to a
        // mutable text show through.
        return new CSSub(text, 0, MathUtils.clip(size, 0, text.length()));
    }

    /**
     * Pads after the text: lpadd("ab", '.', 4) gives "ab..". Text at least size long is returned
     * unshortened; null is treated as "".
     */
    public static String lpadd(String text, char padd, int size) {
        if (null == text) {
            text = "";
        }

        var n = text.length();
        var d = size - n;

        if (d <= 0) {
            return text;
        }

        var buffer = new char[size];
        text.getChars(0, n, buffer, 0);
        for (var i = n; i < size; i++) {
            buffer[i] = padd;
        }

        return new String(buffer);
    }

    /**
     * Pads before the text: rpadd("ab", '.', 4) gives "..ab", with d = 2 pad chars and the text
     * copied in from index d.
     */
    public static String rpadd(String text, char padd, int size) {
        if (null == text) {
            text = "";
        }

        var n = text.length();
        var d = size - n;

        if (d <= 0) {
            return text;
        }

        var buffer = new char[size];
        text.getChars(0, n, buffer, d);
        for (var i = 0; i < d; i++) {
            buffer[i] = padd;
        }

        return new String(buffer);
    }

    public static String commonPrefix(String a, String b) {

        // Null or empty on either side gives "".
        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        var n = Math.min(a.length(), b.length());
        for (var i = 0; i < n; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return a.substring(0, i);
            }
        }

        return a.substring(0, n);
    }

    public static String commonPrefix(Collection<String> values) {
        if (values.isEmpty()) {
            return "";
        }
        // The first element is the reduce identity, so it is compared with itself once, which
        // returns it unchanged; an empty collection gives "".
        return values.stream().reduce(values.iterator().next(), StringUtils::commonPrefix);
    }

    /**
     * i counts matched chars from the end; at the first mismatch the i - 1 matched ones are
     * returned. For testing and running, g, n and i match, then t against n fails at i = 4, giving
     * ing.
     */
    public static String commonSuffix(String a, String b) {

        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        var as = a.length();
        var bs = b.length();
        var n = Math.min(as, bs);

        for (var i = 1; i <= n; i++) {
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
     * Keeps only leading whitespace that is the same char in both, so a tab never matches a space;
     * "    a" and "  b" give two spaces.
     */
    public static String commonIndent(String a, String b) {

        if (StringTraits.isEmpty(a) || StringTraits.isEmpty(b)) {
            return "";
        }

        var n = Math.min(a.length(), b.length());

        for (var i = 0; i < n; i++) {
            if (a.charAt(i) != b.charAt(i) || !Character.isWhitespace(a.charAt(i))) {
                return a.substring(0, i);
            }
        }

        return a.substring(0, n);
    }

    public static String commonIndent(Collection<String> values) {
        if (values.isEmpty()) {
            return "";
        }
        // Empty lines are filtered out so that they do not shrink the shared indent to nothing.
        // Each value is cut to its own indent first, so a single value gives its indent too.
        return values.stream().filter(v -> !v.isEmpty()).map(v -> commonIndent(v, v))
                .reduce(StringUtils::commonIndent).orElse("");
    }

    public static String reverse(String text) {
        // StringBuilder.reverse keeps surrogate pairs in their order, so supplementary chars
        // survive reversal.
        return StringTraits.isEmpty(text) ? "" : new StringBuilder(text).reverse().toString();
    }

    /**
     * Write buffer for uncamelize that holds one char back in prv. next(c) replaces the pending
     * char, next() writes it, separate writes an underscore unless nothing was written since the
     * last one, and end flushes the last pending char. Starting as separated keeps an underscore
     * from coming first.
     */
    static final class CBuilder {

        private final char[] buffer;
        private int index;
        private boolean separated;
        private char prv;

        public CBuilder(int size, char first) {
            buffer = new char[size];
            separated = true;
            prv = first;
        }

        public void next(char c) {
            prv = c;
        }

        public void separate() {
            if (!separated) {
                separated = true;
                buffer[index++] = '_';
            }
        }

        /**
         * Writes the pending char, then forces one underscore after it.
         */
        public void nexts() {
            buffer[index++] = prv;
            separated = false;
            separate();
        }

        public void next() {
            buffer[index++] = prv;
            separated = false;
        }

        public String end() {
            buffer[index++] = prv;
            return new String(buffer, 0, index);
        }
    }

    /**
     * An empty end matches at 0, so the result is "" just as when end is absent.
     */
    public static String before(String text, String end) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        var iend = indexOf(text, end);
        return -1 == iend ? "" : text.substring(0, iend);
    }

    /**
     * An empty start matches at 0 and gives the whole text.
     */
    public static String after(String text, String start) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        var istart = indexOf(text, start);
        return -1 == istart ? "" : text.substring(istart + start.length());
    }

    /**
     * A null marker falls back to the one-sided method. end is searched only after start, so
     * between("a]b[c]d", "[", "]") gives c.
     */
    public static String between(String text, String start, String end) {
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        if (start == null) {
            return before(text, end);
        }
        if (end == null) {
            return after(text, start);
        }
        var istart = indexOf(text, start);
        if (istart == -1) {
            return "";
        }
        istart += start.length();
        var iend = indexOf(text, end, istart);
        if (iend == -1) {
            return "";
        }
        return text.substring(istart, iend);
    }

    /**
     * Returns the first block comment at or after the calling line in the caller's source, with
     * normalize applied, so multi-line text can sit in a comment right after the call. The loop
     * finds the start of line n by passing n - 1 newlines, and both markers are searched from
     * there.
     */
    public static String raw() {
        try {
            var frame = TraceUtils.getCallerFrame();
            var source = ReflectUtils.getSource(TraceUtils.getCallerType());

            int offset = 0;
            for (int i = 1, n = frame.getLineNumber(); i < n; i++) {
                offset = source.indexOf('\n', offset) + 1;
            }

            var content = source.substring(
                    indexOf(source, "/*", offset) + 2, indexOf(source, "*/", offset)
            );

            return normalize(content);
        } catch (IOException ioe) {
            // The throw keyword tells the compiler this branch ends here.
            throw ExceptionUtils.rethrow(ioe);
        }
    }

    /**
     * Drops leading line breaks only, so the first line keeps its indent, and all trailing
     * whitespace. The indent shared by the non-empty lines is cut from each of them, trailing
     * blanks go per line, and lines are joined with "\n" whatever their separator was: "\n    a\n
     * b\n" gives "a\n  b".
     */
    public static String normalize(String text) {

        var content = text;

        content = ltrim(content, c -> '\n' == c || '\r' == c);
        content = rtrim(content, c -> '\n' == c || '\r' == c || Character.isWhitespace(c));

        var lines = content.split("(\r\n|\n|\r)");
        var indent = commonIndent(Arrays.asList(lines));

        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].isEmpty()) {
                // commonIndent was taken over these same lines, so each non-empty one starts with
                // indent and the substring cannot fail; a line of only blanks is non-empty and so
                // limits the indent too.
                lines[i] = rtrim(lines[i].substring(indent.length()));
            }
        }

        return join(lines, "\n");
    }

    public static CharSequence wrap(char[] data) {
        // The array is kept by reference, not copied, so later writes to it show through the view.
        return wrap(data, 0, data.length);
    }

    public static CharSequence wrap(char[] data, int begin, int end) {
        return new CharWrapper(data, begin, end);
    }

    public static CharSequence repeat(int n, String text) {
        // Null or empty text gives ""; otherwise the result is a virtual repetition n times the
        // text's length long, built only on toString.
        if (StringTraits.isEmpty(text)) {
            return "";
        }
        return new NSSequence(n, text);
    }

    public static CharSequence repeat(int n, char chr) {
        // Holds only the count and the char, with no array until toString.
        return new NCSequence(n, chr);
    }

    public static int length(String value) {
        return null == value ? 0 : value.length();
    }

    /**
     * Knuth-Morris-Pratt search.
     */
    public static int indexOf(CharSequence text, CharSequence pattern) {
        return indexOf(text, pattern, 0);
    }

    /**
     * Knuth-Morris-Pratt search starting at the given offset.
     */
    public static int indexOf(CharSequence text, CharSequence pattern, int offset) {

        // Null text is treated as empty, and a null or empty pattern matches at 0 whatever the
        // offset.
        if (null == text) {
            text = "";
        }

        if (null == pattern || pattern.length() == 0) {
            return 0;
        }

        // The table is rebuilt on every call, costing time linear in the pattern length each time.
        var next = initKMP(pattern);

        int M = pattern.length();
        int N = text.length();

        // index for text[]
        int i = offset;

        // index for pattern[]
        int j = 0;

        // On a mismatch j falls back through next until the chars agree or j reaches -1; j++ then
        // resumes at the matching pattern index, or at 0 with the text moved on, so i never moves
        // backwards.
        while (i < N && j < M) {
            while (j >= 0 && text.charAt(i) != pattern.charAt(j)) {
                j = next[j];
            }
            j++;
            i++;
        }

        // j == M means the whole pattern matched, ending at i - 1.
        return (j == M) ? (i - M) : -1;
    }

    public static int indexOf(CharSequence text, char ch) {
        return indexOf(text, ch, 0);
    }

    public static int indexOf(CharSequence text, char ch, int offset) {

        // Null text gives -1 here, while the pattern overload treats null text as empty.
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

    public static boolean contains(CharSequence text, CharSequence pattern) {
        // A null or empty pattern is always contained, since indexOf returns 0 for it.
        return indexOf(text, pattern) >= 0;
    }

    public static boolean contains(CharSequence text, char ch) {
        return indexOf(text, ch) >= 0;
    }

    /**
     * Builds the failure table: next[i] is the pattern index to compare next when pattern char i
     * mismatches, and -1 means move on in the text. When char i equals char j, next[i] takes
     * next[j] instead of j, skipping a comparison bound to fail the same way. For ABAB the table
     * is -1, 0, -1, 0.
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

            while (j >= 0 && pattern.charAt(i) != pattern.charAt(j)) {
                j = next[j];
            }
            j++;
        }

        return next;
    }

    public static String upper(String text) {
        // Locale.ROOT keeps the result independent of the default locale; null gives "".
        return null == text ? "" : text.toUpperCase(Locale.ROOT);
    }

    public static String lower(String text) {
        return null == text ? "" : text.toLowerCase(Locale.ROOT);
    }

    public static String escapeRE(String text) {
        // Example: a.b becomes a\.b.
        return REGEX_SPECIAL.matcher(text).replaceAll("\\\\$1");
    }

    public static List<String> lines(String text) {
        try {
            return IOStrings.readLines(new StringReader(text));
        } catch (IOException e) {
            // The checked IOException from reading is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public static String asUnix(String text) {
        // The pair is replaced before lone CRs; in the other order each CRLF would become two
        // newlines. "a\r\nb\rc" gives "a\nb\nc".
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String asWindows(String text) {
        // A bare "\n" or bare "\r" becomes "\r\n". An existing "\r\n" is kept as one line break.
        return text.replaceAll("\r\n|\r|\n", "\r\n");
    }

    public static String firstNotEmpty(String... values) {
        for (var value : values) {
            if (!StringTraits.isEmpty(value)) {
                return value;
            }
        }
        // Reached when every value is empty or none is given.
        throw new NoSuchElementException();
    }

    public static String firstNotBlank(String... values) {
        for (var value : values) {
            if (!StringTraits.isBlank(value)) {
                return value;
            }
        }
        // Reached when every value is blank by StringTraits.isBlank or none is given.
        throw new NoSuchElementException();
    }

    public static String substr(String text, int begin, int length) {
        // A length of 0 returns "" before any adjustment.
        if (text == null || length == 0) {
            return "";
        }
        // A negative begin counts from the end and a negative length is added to the text length,
        // whatever begin is: substr("hello", -3, 2) gives ll and substr("hello", 0, -1) gives
        // hell. Both ends are then clipped into the text.
        begin = begin < 0 ? begin + text.length() : begin;
        length = length < 0 ? length + text.length() : length;
        var b = MathUtils.clip(begin, 0, text.length());
        var e = MathUtils.clip(begin + length, 0, text.length());
        return text.substring(b, e);
    }

    public static String substr(String text, int length) {
        // A negative length takes that many chars from the end, substr("hello", -2) giving lo;
        // otherwise the first length chars.
        if (length < 0) {
            return substr(text, length, -length);
        } else {
            return substr(text, 0, length);
        }
    }

    /**
     * Window from begin to end over another CharSequence; every access reads through to text, and
     * subSequence offsets are relative to this window.
     */
    private static final class CSSub implements CharSequence {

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
            return end - begin;
        }

        @Override
        public char charAt(int index) {
            return text.charAt(begin + index);
        }

        @Override
        public CharSequence subSequence(int begin, int end) {
            return new CSSub(text, this.begin + begin, this.begin + end);
        }

        @Override
        public String toString() {
            return text.subSequence(begin, end).toString();
        }
    }

    /**
     * Window over a char array, range-checked on construction and index-checked on each charAt.
     */
    private static final class CharWrapper implements CharSequence {

        private final char[] data;
        private final int start;
        private final int end;

        public CharWrapper(char[] data, int start, int end) {
            checkRange(data.length, start, end);
            this.data = data;
            this.start = start;
            this.end = end;
        }

        @Override
        public int length() {
            return end - start;
        }

        @Override
        public char charAt(int index) {
            checkIndex(length(), index);
            return data[index + start];
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            checkRange(length(), start, end);
            return new CharWrapper(data, this.start + start, this.start + end);
        }

        @Override
        public String toString() {
            return String.valueOf(data, start, length());
        }

    }

    /**
     * Window over an endless repetition of text: start and end are positions in that repetition
     * and charAt folds them with %. For text ab and count 3 the length is 6, and subSequence(1, 4)
     * gives b, a, b.
     */
    private static class NSSequence implements CharSequence {

        private final int start;
        private final int end;
        private final String text;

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
            checkIndex(length(), index);
            return text.charAt((index + start) % text.length());
        }

        @Override
        public int length() {
            return end - start;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            checkRange(length(), start, end);
            return new NSSequence(this.text, this.start + start, this.start + end);
        }

        @Override
        public String toString() {
            int n = length();
            char[] data = new char[n];
            for (int i = 0; i < n; i++) {
                data[i] = charAt(i);
            }
            return new String(data);
        }
    }

    /**
     * Every char is chr, so the count alone describes any sub-range.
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
            checkIndex(length(), index);
            return this.chr;
        }

        @Override
        public int length() {
            return this.count;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            checkRange(length(), start, end);
            return new NCSequence(end - start, this.chr);
        }

        @Override
        public String toString() {
            int n = length();
            char[] data = new char[n];
            Arrays.fill(data, chr);
            return new String(data);
        }
    }

    static void checkIndex(int size, int index) {
        // Valid indices run from 0 to size - 1.
        if (index < 0 || index >= size) {
            throw new StringIndexOutOfBoundsException(index);
        }
    }

    static void checkRange(int size, int begin, int end) {
        // begin below 0 or end beyond size is an index error, while end before begin is reported
        // as IllegalArgumentException.
        if (begin < 0) {
            throw new StringIndexOutOfBoundsException(begin);
        }
        if (end > size) {
            throw new StringIndexOutOfBoundsException(end);
        }
        if (end < begin) {
            throw new IllegalArgumentException("Start index (" + begin + ") is greater than end index (" + end + ")");
        }
    }

}
