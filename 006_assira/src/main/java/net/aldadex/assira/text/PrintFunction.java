/*
 * Formatting callbacks that append one argument, picked by the parameter's index, to an Appendable
 * and estimate its printed size for buffer sizing. The floating-point printer builds digit text
 * from the absolute value and hands it to the integer printer's static helper, which places sign,
 * padding and alignment. The string printer only pads to width. Each printer is stateless and
 * shared through its INSTANCE.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.math.BigDecimal;

import net.aldadex.assira.text.PrintParams.PrintFlags;

public interface PrintFunction {

    public static class PrintNumberFP implements PrintFunction {

        public static final PrintNumberFP INSTANCE = new PrintNumberFP();

        @Override
        public void apply(Appendable arg, PrintParams param, Object[] args) throws IOException {
            // A non-Number argument throws ClassCastException here; the sign is split off so
            // digits come from the absolute value.
            double number = ((Number) args[param.index()]).doubleValue();
            double value = Math.abs(number);
            // Precision 0 or -1 (unset) falls back to six fraction digits.
            int prec = (param.precision() > 0) ? param.precision() : 6;
            double n = Math.floor(value);
            // Fraction is rounded to prec digits and printed zero-padded to prec digits, e.g. 2.05
            // with prec 2 gives f = 5 and text "2.05"; a fraction rounding up to 10^prec is carried
            // into n.
            double scale = Math.pow(10, prec);
            double f = Math.round((value - n) * scale);
            if (f >= scale) {
                n += 1;
                f -= scale;
            }
            // fs loses leading zeros, which the padding below restores; BigDecimal prints large
            // integer parts such as 1e20 as plain digits rather than exponent form.
            String fs = Long.toString((long) f);
            // NaN and infinity have no digits to round: they are printed by name.
            String text = !Double.isFinite(value) ? String.valueOf(value)
                    : new BigDecimal(n).toPlainString() + "." + StringUtils.repeat(prec - fs.length(), '0') + fs;

            // Example: -3.14159 with precision 2 gives n = 3, f = 14, text "3.14", and the helper
            // writes the '-'.
            PrintNumberDec.apply(arg, param, text, (number < 0));
        }

        @Override
        public int estimate(PrintParams param, Object[] args) {
            Object number = args[param.index()];
            // ceil(log10) approximates the count of integer digits, e.g. 123.4 gives 3.
            int digits = (int) Math.ceil(Math.log10(((Number) number).doubleValue()));
            return Math.max(param.width(), digits);
        }
    }

    public static class PrintNumberDec implements PrintFunction {

        public static final PrintNumberDec INSTANCE = new PrintNumberDec();

        /**
         * Reserves one column for a '-' or sign-padding char, then pads the rest. Example: width
         * 6, text "42", negative gives dpadd 3, so right alignment yields "   -42" with a space
         * padder and "-00042" with '0'; left alignment yields "-42   ".
         */
        static void apply(Appendable arg, PrintParams param, String text, boolean neg) throws IOException {
            int dpadd = param.width() - text.length();

            if (param.flags().contains(PrintFlags.SIGN_PADDING) || neg) {
                dpadd--;
            }

            boolean lpadd = dpadd > 0 && param.flags().contains(PrintFlags.ALIGN_LEFT);
            boolean rpadd = dpadd > 0 && param.flags().contains(PrintFlags.ALIGN_RIGHT);
            CharSequence padd = StringUtils.repeat(dpadd, param.padder());

            // A space-like padder goes before the sign, but zeros go after it so they sit between
            // sign and digits.
            if (rpadd && param.padder() != '0') {
                arg.append(padd);
            }

            if (!neg) {
                if (param.flags().contains(PrintFlags.SIGN_SHOW)) {
                    arg.append('+');
                } else if (param.flags().contains(PrintFlags.SIGN_PADDING)) {
                    arg.append(param.padder());
                }
            } else {
                arg.append('-');
            }

            if (rpadd && param.padder() == '0') {
                arg.append(padd);
            }

            arg.append(text);

            if (lpadd) {
                arg.append(padd);
            }
        }

        @Override
        public void apply(Appendable arg, PrintParams param, Object[] args) throws IOException {
            // longValue truncates fractions, so 3.9 prints as "3".
            long number = ((Number) args[param.index()]).longValue();
            long value = Math.abs(number);

            apply(arg, param, Long.toString(value), (number < 0));
        }

        @Override
        public int estimate(PrintParams param, Object[] args) {
            Object number = args[param.index()];
            int digits = (int) Math.ceil(Math.log10(((Number) number).doubleValue()));
            return Math.max(param.width(), digits);
        }
    }

    public static class PrintString implements PrintFunction {

        public static final PrintString INSTANCE = new PrintString();

        @Override
        public void apply(Appendable arg, PrintParams param, Object[] args) throws IOException {
            String text = String.valueOf(args[param.index()]);
            // Without an alignment flag, as with user parameters, the text stays unpadded; a null
            // argument prints as "null".
            if (param.width() > text.length()) {
                CharSequence padd = StringUtils.repeat(param.width() - text.length(), param.padder());
                if (param.flags().contains(PrintFlags.ALIGN_LEFT)) {
                    arg.append(text).append(padd);
                } else if (param.flags().contains(PrintFlags.ALIGN_RIGHT)) {
                    arg.append(padd).append(text);
                } else {
                    arg.append(text);
                }
            } else {
                arg.append(text);
            }
        }

        @Override
        public int estimate(PrintParams param, Object[] args) {
            return Math.max(param.width(), String.valueOf(args[param.index()]).length());
        }

    }

    void apply(Appendable arg, PrintParams param, Object[] args) throws IOException;

    int estimate(PrintParams param, Object[] args);

}
