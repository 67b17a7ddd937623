/*
 * Formats numbers for display in two ways: scaled by a unit prefix taken from one of five tables,
 * or as decimal digits grouped with apostrophes. asEngineer reads the last character of its format
 * string as a table key and picks the first factor below the value. It then passes the rest of the
 * format, with the scaled value, to String.format and appends the prefix text.
 */
package net.aldadex.assira.text;

import static java.lang.Math.pow;

import java.math.BigDecimal;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FormatNumber {

    /**
     * These are the keys asEngineer reads from the last format character: M selects metric
     * prefixes, E decimal exponents, S binary prefixes, and B and K the two other binary suffix
     * styles.
     */
    private static final char MP_K = 'M';
    private static final char ME_K = 'E';
    private static final char BP_K = 'S';
    private static final char BE_K = 'B';
    private static final char BK_K = 'K';

    /**
     * Each table runs from the largest factor to the smallest, and the search in asEngineer
     * depends on that order.
     */
    static final UnitPrefix[] MP = {
        new UnitPrefix(pow(1000, 8), "Y"),
        new UnitPrefix(pow(1000, 7), "Z"),
        new UnitPrefix(pow(1000, 6), "E"),
        new UnitPrefix(pow(1000, 5), "P"),
        new UnitPrefix(pow(1000, 4), "T"),
        new UnitPrefix(pow(1000, 3), "G"),
        new UnitPrefix(pow(1000, 2), "M"),
        new UnitPrefix(pow(1000, 1), "k"),
        new UnitPrefix(pow(1000, 0), ""),
        new UnitPrefix(pow(1000, -1), "m"),
        new UnitPrefix(pow(1000, -2), "μ"),
        new UnitPrefix(pow(1000, -3), "n"),
        new UnitPrefix(pow(1000, -4), "p"),
        new UnitPrefix(pow(1000, -5), "f"),
        new UnitPrefix(pow(1000, -6), "a"),
        new UnitPrefix(pow(1000, -7), "z"),
        new UnitPrefix(pow(1000, -8), "y")};

    static final UnitPrefix[] ME = {
        new UnitPrefix(pow(1000, 8), "E24"),
        new UnitPrefix(pow(1000, 7), "E21"),
        new UnitPrefix(pow(1000, 6), "E18"),
        new UnitPrefix(pow(1000, 5), "E15"),
        new UnitPrefix(pow(1000, 4), "E12"),
        new UnitPrefix(pow(1000, 3), "E9"),
        new UnitPrefix(pow(1000, 2), "E6"),
        new UnitPrefix(pow(1000, 1), "E3"),
        new UnitPrefix(pow(1000, 0), "E0"),
        new UnitPrefix(pow(1000, -1), "E-3"),
        new UnitPrefix(pow(1000, -2), "E-6"),
        new UnitPrefix(pow(1000, -3), "E-9"),
        new UnitPrefix(pow(1000, -4), "E-12"),
        new UnitPrefix(pow(1000, -5), "E-15"),
        new UnitPrefix(pow(1000, -6), "E-18"),
        new UnitPrefix(pow(1000, -7), "E-21"),
        new UnitPrefix(pow(1000, -8), "E-24")};

    /**
     * The binary tables end at factor 1, so any value below 1 falls to that entry and prints
     * unscaled.
     */
    static final UnitPrefix[] BP = {
        new UnitPrefix(pow(1024, 8), "Yi"),
        new UnitPrefix(pow(1024, 7), "Zi"),
        new UnitPrefix(pow(1024, 6), "Ei"),
        new UnitPrefix(pow(1024, 5), "Pi"),
        new UnitPrefix(pow(1024, 4), "Ti"),
        new UnitPrefix(pow(1024, 3), "Gi"),
        new UnitPrefix(pow(1024, 2), "Mi"),
        new UnitPrefix(pow(1024, 1), "Ki"),
        new UnitPrefix(pow(1024, 0), "")};

    static final UnitPrefix[] BE = {
        new UnitPrefix(pow(1024, 8), "B24"),
        new UnitPrefix(pow(1024, 7), "B21"),
        new UnitPrefix(pow(1024, 6), "B18"),
        new UnitPrefix(pow(1024, 5), "B15"),
        new UnitPrefix(pow(1024, 4), "B12"),
        new UnitPrefix(pow(1024, 3), "B9"),
        new UnitPrefix(pow(1024, 2), "B6"),
        new UnitPrefix(pow(1024, 1), "B3"),
        new UnitPrefix(pow(1024, 0), "B0")};

    static final UnitPrefix[] BK = {
        new UnitPrefix(pow(1024, 8), "YY"),
        new UnitPrefix(pow(1024, 7), "ZZ"),
        new UnitPrefix(pow(1024, 6), "EE"),
        new UnitPrefix(pow(1024, 5), "PP"),
        new UnitPrefix(pow(1024, 4), "TT"),
        new UnitPrefix(pow(1024, 3), "GG"),
        new UnitPrefix(pow(1024, 2), "MM"),
        new UnitPrefix(pow(1024, 1), "KK"),
        new UnitPrefix(pow(1024, 0), "")};

    public String asEngineer(String format, double value) {
        return asEngineer(new StringBuilder(), format, value).toString();
    }

    public StringBuilder asEngineer(StringBuilder target, String format, double value) {

        // A negative value gets a leading minus and only its magnitude is formatted, so no table
        // needs negative factors.
        if (value < 0.0) {
            target.append('-');
            return asEngineer(target, format, -value);
        }

        // format must be non-empty. Its last character picks the table, and an unknown key raises
        // IllegalFormatConversionException.
        final char fu = format.charAt(format.length() - 1);
        final UnitPrefix[] au = prefixes(fu);
        if (null == au) {
            throw new IllegalFormatConversionException(fu, UnitPrefix.class);
        }

        UnitPrefix c = au[0];

        // Takes the first factor strictly below value, or else the table's last entry. With key M,
        // 1500 stops at k (1000), while exactly 1000 passes on to the empty prefix (1).
        for (UnitPrefix u : au) {
            c = u;
            if (value > c.doubleValue()) {
                break;
            }
        }

        // The key is replaced by f, so "%.2M" with 1500 becomes "%.2f" applied to 1.5, giving
        // "1.50k". Locale.ENGLISH fixes the decimal point as '.'.
        final String fs = format.substring(0, format.length() - 1) + "f";

        return target.append(String.format(Locale.ENGLISH, fs, value / c.doubleValue())).append(c.text());
    }

    private UnitPrefix[] prefixes(char format) {
        switch (format) {
            case BE_K:
                return BE;
            case BK_K:
                return BK;
            case BP_K:
                return BP;
            case ME_K:
                return ME;
            case MP_K:
                return MP;
            default:
                return null;
        }
    }

    /**
     * Uses an apostrophe as the separator: 1234567 gives 1'234'567 and -123456 gives -123'456.
     */
    public String group(int value) {
        return group(Integer.toString(value, 10), "'");
    }

    public String group(long value) {
        return group(Long.toString(value, 10), "'");
    }

    private String group(final String text, final String separator) {
        // The capacity allows one separator per three characters, plus one spare.
        final StringBuilder ret = new StringBuilder(text.length() + (text.length() / 3 + 1) * separator.length());

        for (int i = 0, n = text.length() - 1; i <= n; i++) {
            ret.append(text.charAt(i));

            // n - i counts the characters still to come, so a separator follows each position with
            // a multiple of three left, but never the sign.
            if (n > i && (n - i) % 3 == 0 && text.charAt(i) != '-') {
                ret.append(separator);
            }
        }

        return ret.toString();
    }

    /**
     * Pairs a scale factor with the suffix printed after a value divided by it. The BigDecimal
     * copy comes from BigDecimal.valueOf, which uses the double's shortest decimal form.
     */
    static class UnitPrefix {

        private final double value;
        private final BigDecimal decimal;
        private final String unit;

        UnitPrefix(double value, String unit) {
            this.value = value;
            this.decimal = BigDecimal.valueOf(value);
            this.unit = unit;
        }

        public long longValue() {
            // The cast truncates, so factors below 1 give 0. Factors of 1000^7 or 1024^7 and above
            // exceed Long.MAX_VALUE and saturate at it.
            return (long) value;
        }

        public double doubleValue() {
            return value;
        }

        public BigDecimal decimalValue() {
            return decimal;
        }

        public String text() {
            return unit;
        }
    }
}
