package net.aldadex.assira.text;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.ResolvePattern;
import net.aldadex.assira.reflection.ResolveStrategy;

/**
 * Localization source of {@link ResolveFormat}: compiles patterns and builds the token of each
 * placeholder, <code>{expression[,type[,style]]}</code>, from its type and style.
 * <p>
 * Types and styles:
 * <ul>
 * <li>none: the value as String.valueOf gives it; parsed text is set as a String;</li>
 * <li>number: the locale number format, or integer, currency (printf "% .2f"), percent, java
 * (1_000.5), c++ (1'000.5), or a DecimalFormat pattern;</li>
 * <li>date, time: the locale formats default, short, medium, long, full, or iso, gnu, trace,
 * local, or a SimpleDateFormat pattern;</li>
 * <li>choice: a ChoiceFormat pattern; format: a printf pattern; text: printf width and precision
 * with an optional u (upper case) or s (lower case) suffix, e.g. -5u;</li>
 * <li>hex, with style array ([2]{0A,0xFF}) or stream (0A FF), for byte arrays;</li>
 * <li>metric, metric/si (k, M, G...), metric/e (E3, E6...), binary, binary/iec (Ki, Mi...),
 * binary/knuth (KK, MM...), binary/e (B3, B6...), with a DecimalFormat pattern as style.</li>
 * </ul>
 * Instances are equal when their locales are.
 */
public final class ResolveLocale implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String RE_ANY = "(.*?)";
    private static final String RE_TEXT = "(.+?)";
    /**
     * An optional sign, or the space that currency writes before a positive amount, then digits
     * with separators, including the no-break spaces some locales group with, and an optional '%'.
     */
    private static final String RE_NUMBER = "([-+ ]?[0-9][0-9.,'_\\u00a0\\u202f]*%?)";
    /**
     * A number with an optional suffix of letters and digits, e.g. "1.5k", "3Ki" or "2E6".
     */
    private static final String RE_SCALED = "([-+]?[0-9][0-9.]*(?:[A-Za-z]+[0-9]*)?)";
    /**
     * e.g. "[2]{0A,0xFF}".
     */
    private static final String RE_HEX_ARRAY = "(\\[[0-9]+\\]\\{[^}]*\\})";
    /**
     * Two-digit hex bytes separated by single spaces, e.g. "0A FF".
     */
    private static final String RE_HEX_STREAM = "([0-9A-Fa-f]{2}(?: [0-9A-Fa-f]{2})*)";

    /**
     * Group 1 is the width and precision, group 2 the case letter; an empty style matches and
     * gives "%s".
     */
    private static final Pattern TEXT_STYLE = Pattern.compile("(-?[0-9]*(?:\\.[0-9]+)?)([us]?)");
    /**
     * Splits "2E6" into "2", "E" and "6", and "1.5Ki" into "1.5", "Ki" and "".
     */
    private static final Pattern SCALED_TEXT = Pattern.compile("([-+]?[0-9.]+)([A-Za-z]*)([0-9]*)");
    private static final Pattern HEX_BYTE = Pattern.compile("(?:0x)?([0-9A-Fa-f]{2})");

    /**
     * The index is the power of the base, e.g. SI[2] "M" stands for 1000^2.
     */
    private static final String[] SI = {"", "k", "M", "G", "T", "P", "E", "Z", "Y"};
    private static final String[] IEC = {"", "Ki", "Mi", "Gi", "Ti", "Pi", "Ei", "Zi", "Yi"};
    private static final String[] KNUTH = {"", "KK", "MM", "GG", "TT", "PP", "EE", "ZZ", "YY"};

    /**
     * Kept as given for toString; equality uses the locale, so "en-US" and "en-us" are equal
     * though their names differ.
     */
    private final String name;
    private final Locale locale;

    private ResolveLocale(String name) {
        this.name = name;
        this.locale = Locale.forLanguageTag(name);
    }

    public static ResolveLocale getDefault() {
        return new ResolveLocale(Locale.getDefault().toLanguageTag());
    }

    /**
     * @param tag IETF language tag, e.g. "en-US" or "PL"
     */
    public static ResolveLocale getInstance(String tag) {
        return new ResolveLocale(tag);
    }

    /**
     * The tag this instance was made from.
     */
    public String name() {
        return name;
    }

    public Locale locale() {
        return locale;
    }

    public ResolveFormat compile(String pattern) {
        return compile(ResolveDialect.DEFAULT, pattern);
    }

    public ResolveFormat compile(ResolveDialect dialect, String pattern) {
        return new ResolveFormat(this, dialect, pattern);
    }

    /**
     * Token of one placeholder: its value is read from the context through the expression, and a
     * parsed value is written back the same way.
     */
    ResolveFormat.Token get(ResolveStrategy strategy, String expression, String type, String style) {
        // Only the expression is trimmed here; the type is trimmed in style(), and the style only
        // by text.
        return new PToken(ResolvePattern.compile(strategy, expression.trim()), style(type, style));
    }

    private Style style(String type, String style) {
        if (null == type) {
            // Without a type any text, even empty, matches, and the parsed text is set as it is.
            return new Style(RE_ANY, String::valueOf, text -> text);
        }

        switch (type.trim()) {
            case "number":
                return number(style);
            case "date":
                return date(style, true);
            case "time":
                return date(style, false);
            case "choice":
                // A new ChoiceFormat on each call, as formats are not thread-safe; the value must
                // be a Number, and a parsed Number is converted below.
                return new Style(RE_TEXT,
                        value -> new ChoiceFormat(style).format(((Number) value).doubleValue()),
                        text -> new ChoiceFormat(style).parse(text));
            case "format":
                return new Style(RE_TEXT, value -> String.format(locale, style, value), text -> text);
            case "text":
                return text(style);
            case "hex":
                return hex(style);
            case "metric":
            case "metric/si":
                return scaled(1000, SI, style);
            case "metric/e":
                return scaled(1000, null, style);
            case "binary":
            case "binary/iec":
                return scaled(1024, IEC, style);
            case "binary/knuth":
                return scaled(1024, KNUTH, style);
            case "binary/e":
                return scaled(1024, null, style);
            default:
                throw new IllegalArgumentException("Unknown format type: \"" + type + '"');
        }
    }

    private Style number(String style) {
        if (null == style) {
            return numberFormat(() -> NumberFormat.getInstance(locale));
        }

        switch (style) {
            case "integer":
                return numberFormat(() -> NumberFormat.getIntegerInstance(locale));
            case "percent":
                return numberFormat(() -> NumberFormat.getPercentInstance(locale));
            case "currency":
                // A space stands where the sign of a negative amount goes.
                return new Style(RE_NUMBER,
                        value -> String.format(locale, "% .2f", value instanceof Number
                                && !(value instanceof Double || value instanceof Float || value instanceof BigDecimal)
                                ? new BigDecimal(value.toString()) : value),
                        text -> NumberFormat.getInstance(locale).parse(text.trim()));
            case "java":
                return numberFormat(() -> grouped('_'));
            case "c++":
                return numberFormat(() -> grouped('\''));
            default:
                // The style is a DecimalFormat pattern with the locale's symbols, e.g. "#,##0.00".
                return numberFormat(() -> new DecimalFormat(style, DecimalFormatSymbols.getInstance(locale)));
        }
    }

    /**
     * Groups of three digits joined by the given char, with '.' as the decimal point.
     */
    private static NumberFormat grouped(char separator) {
        // ROOT symbols keep the default locale out, so 1000.5 gives "1_000.5" for '_'.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        symbols.setGroupingSeparator(separator);
        symbols.setDecimalSeparator('.');
        // At most three decimals, e.g. 1000.1234 gives "1_000.123".
        return new DecimalFormat("#,##0.###", symbols);
    }

    /**
     * Formats are not thread-safe, so each call takes a new one.
     */
    private static Style numberFormat(Supplier<NumberFormat> format) {
        // parse reads a leading number, ignores trailing text and yields a Long or a Double, which
        // convert later fits to the target.
        return new Style(RE_NUMBER, value -> format.get().format(value), text -> format.get().parse(text));
    }

    private Style date(String style, boolean date) {
        Supplier<DateFormat> format;

        // No style means medium.
        switch (null == style ? "default" : style) {
            case "default":
            case "medium":
                format = () -> local(DateFormat.MEDIUM, date);
                break;
            case "short":
                format = () -> local(DateFormat.SHORT, date);
                break;
            case "long":
                format = () -> local(DateFormat.LONG, date);
                break;
            case "full":
                format = () -> local(DateFormat.FULL, date);
                break;
            case "iso":
                // XXX writes the offset as e.g. "+02:00", or "Z" for zero; the date form carries
                // minutes but no seconds.
                format = () -> new SimpleDateFormat(date ? "yyyy-MM-dd'T'HH:mmXXX" : "HH:mm:ssXXX", locale);
                break;
            case "gnu":
                format = () -> new SimpleDateFormat(date ? "yyyyMMddHHmm" : "HHmmss", locale);
                break;
            case "trace":
                format = () -> new SimpleDateFormat(date ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss.SSS", locale);
                break;
            case "local":
                format = () -> new SimpleDateFormat(date ? "yyyy-MM-dd HH:mm:ss" : "HH:mm:ss", locale);
                break;
            default:
                // The pattern is built inside the supplier, so a bad pattern fails on the first
                // format or parse, not when the token is made.
                format = () -> new SimpleDateFormat(style, locale);
        }

        // DateFormat formats a Date or a Number, so an Instant is turned into a Date first;
        // parsing yields a Date.
        return new Style(RE_TEXT, value -> format.get().format(toDate(value)), text -> format.get().parse(text));
    }

    private DateFormat local(int style, boolean date) {
        return date ? DateFormat.getDateInstance(style, locale) : DateFormat.getTimeInstance(style, locale);
    }

    private static Object toDate(Object value) {
        return value instanceof Instant ? Date.from((Instant) value) : value;
    }

    private Style text(String style) {
        Matcher hit = TEXT_STYLE.matcher(null == style ? "" : style.trim());

        if (!hit.matches()) {
            throw new IllegalArgumentException("Unknown text style: \"" + style + '"');
        }

        // e.g. "-5u" gives "%-5s" and "u"; "10.3" gives "%10.3s", padding to 10 and keeping at
        // most 3 characters.
        String format = "%" + hit.group(1) + "s";
        String letter = hit.group(2);

        return new Style(RE_TEXT, value -> {
            String text = String.valueOf(value);
            // Case is changed before padding, so the precision cuts the converted text.
            if ("u".equals(letter)) {
                text = text.toUpperCase(locale);
            } else if ("s".equals(letter)) {
                text = text.toLowerCase(locale);
            }
            return String.format(locale, format, text);
        }, text -> text);
    }

    private static Style hex(String style) {
        if (null == style || "array".equals(style)) {
            // The separator carries the prefix of the next byte, so the first byte has none.
            return new Style(RE_HEX_ARRAY, value -> {
                byte[] data = (byte[]) value;
                return new StrBuilder()
                        .append('[').append(data.length).append(']')
                        .open("{", "}", ",0x")
                        .append(data.length, i -> FormatHex.format(new byte[]{data[i]}))
                        .close()
                        .toString();
            }, text -> {
                // Matching starts at '{' so the digits of a count such as "[12]" are not taken as
                // a byte.
                Matcher hit = HEX_BYTE.matcher(text.substring(text.indexOf('{')));
                StringBuilder bytes = new StringBuilder();
                while (hit.find()) {
                    // Bytes are rejoined with single spaces, the form the stream style parses.
                    bytes.append(bytes.length() > 0 ? " " : "").append(hit.group(1));
                }
                // "{}" gives an empty array without calling the parser.
                return 0 == bytes.length() ? new byte[0] : FormatHex.parse(bytes);
            });
        }

        if ("stream".equals(style)) {
            return new Style(RE_HEX_STREAM, value -> FormatHex.format((byte[]) value), FormatHex::parse);
        }

        throw new IllegalArgumentException("Unknown hex style: \"" + style + '"');
    }

    /**
     * The value is divided by base as many times as it stays at least base, and the count gives
     * the suffix: a name from names, or, without names, "E" (metric) or "B" (binary) with three
     * times the count.
     */
    private Style scaled(int base, String[] names, String style) {
        String pattern = null == style ? "0.###" : style;
        String letter = 1000 == base ? "E" : "B";

        return new Style(RE_SCALED, value -> {
            double v = ((Number) value).doubleValue();
            int n = 0;
            // With names the loop stops at the last one, so larger values stay in that unit;
            // without names it has no cap. e.g. 1536 binary/iec gives "1.5Ki", 2500000 metric
            // gives "2.5M" and metric/e "2.5E6".
            while (Math.abs(v) >= base && (null == names || n < names.length - 1)) {
                v /= base;
                n++;
            }
            String suffix = null != names ? names[n] : (0 == n ? "" : letter + (3 * n));
            // ROOT symbols always write '.', the only decimal point RE_SCALED and SCALED_TEXT
            // accept.
            return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(v) + suffix;
        }, text -> {
            Matcher hit = SCALED_TEXT.matcher(text);
            if (!hit.matches()) {
                throw new ParseException("Not a number: \"" + text + '"', 0);
            }

            int n = 0;
            if (null != names) {
                // Letters and digits are joined back, e.g. "Ki"; no suffix gives "", index 0, and
                // an unknown one -1.
                n = indexOf(names, hit.group(2) + hit.group(3));
            } else if (!hit.group(2).isEmpty()) {
                // e.g. "E6" gives n = 2; a letter without digits, or the other letter, gives -1.
                n = letter.equals(hit.group(2)) && !hit.group(3).isEmpty() ? Integer.parseInt(hit.group(3)) / 3 : -1;
            }

            if (n < 0) {
                throw new ParseException("Unknown suffix: \"" + text + '"', hit.start(2));
            }

            // BigDecimal keeps the product exact, e.g. "1.5" times 1024^1 gives 1536.0.
            return new BigDecimal(hit.group(1)).multiply(BigDecimal.valueOf(base).pow(n));
        });
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parsed numbers are converted to the type of the target: BigDecimal and BigInteger here,
     * the other types through LexicalCast.
     */
    private static Object convert(Number value, IClass<?> type) {
        Class<?> raw = type.raw();

        // isInstance never holds for a primitive raw type such as int.class, so those go on to
        // LexicalCast.
        if (raw.isInstance(value)) {
            return value;
        }

        if (BigDecimal.class.equals(raw)) {
            return new BigDecimal(value.toString());
        }

        if (BigInteger.class.equals(raw)) {
            // Through BigDecimal, so a Double such as 2.7 gives 2, the fraction cut off.
            return new BigDecimal(value.toString()).toBigInteger();
        }

        return LexicalCast.cast(value, type);
    }

    @Override
    public int hashCode() {
        // Hashes the locale only, matching equals.
        return locale.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return this == object
                || (object instanceof ResolveLocale && locale.equals(((ResolveLocale) object).locale));
    }

    @Override
    public String toString() {
        return name;
    }

    private interface Formatter {

        String format(Object value);
    }

    private interface Parser {

        Object parse(String text) throws ParseException;
    }

    /**
     * How one type and style formats and parses; regex holds exactly one capturing group.
     */
    private static final class Style {

        private final String regex;
        private final Formatter formatter;
        private final Parser parser;

        Style(String regex, Formatter formatter, Parser parser) {
            this.regex = regex;
            this.formatter = formatter;
            this.parser = parser;
        }
    }

    private static final class PToken implements ResolveFormat.Token {

        private final ResolvePattern pattern;
        private final Style style;

        PToken(ResolvePattern pattern, Style style) {
            this.pattern = pattern;
            this.style = style;
        }

        @Override
        public String regex() {
            return style.regex;
        }

        @Override
        public void append(Appendable target, Object context) throws IOException {
            target.append(style.formatter.format(pattern.get(context)));
        }

        @Override
        public void parse(String source, Object context) throws ParseException {
            Object value = style.parser.parse(source);
            // Only Number results are converted; a Date, String or byte[] is set as parsed.
            if (value instanceof Number) {
                value = convert((Number) value, pattern.type(context));
            }
            pattern.set(context, value);
        }
    }

}
