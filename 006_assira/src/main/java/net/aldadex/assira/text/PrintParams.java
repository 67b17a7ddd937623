/*
 * Parses the text between '%' and the conversion character into argument index, flags, padding
 * character, width and precision. make tries a printf-like grammar; a full match is decoded by
 * ClassicParams, and anything else becomes UserParams, which keeps the raw text in params() and
 * carries only the USER_PARAMS flag. Throughout, -1 means width or precision was not given.
 */
package net.aldadex.assira.text;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrintParams {

    public enum PrintFlags {
        ALIGN_LEFT,
        ALIGN_RIGHT,
        UPPERCASE,
        LOWERCASE,
        ALTERNATE,
        SIGN_SHOW,
        SIGN_PADDING,
        USER_PARAMS
    }

    /**
     * Groups: 1 an optional "N$" index, 2 a run of flag characters or quote-plus-padder pairs, 3 a
     * width starting with 1-9, 4 a precision ".N" starting with 1-9. So "2$-'*10.3" gives index 2,
     * flags "-'*", width 10, precision 3, and "010" reads '0' as a flag and 10 as the width.
     */
    private static final Pattern CLASSIC = Pattern.compile("([0-9]+\\$)?((?:'[^1-9]?|[^1-9.'])+)?([1-9][0-9]*)?(\\.[1-9][0-9]*)?");

    private final String params;

    public final String params() {
        return params;
    }

    public abstract int index();

    public abstract Set<PrintFlags> flags();

    public abstract char padder();

    public abstract int width();

    public abstract int precision();

    PrintParams(String params) {
        this.params = params;
    }

    /**
     * The whole text must match; an empty string does, giving space padding, right alignment and
     * the sequential index.
     */
    public static PrintParams make(String params, int index) {
        Matcher hit = CLASSIC.matcher(params);
        if (hit.matches()) {
            return new ClassicParams(hit, index);
        } else {
            return new UserParams(params, index);
        }
    }

    /**
     * Width and precision of -1 mean PrintString never pads these arguments.
     */
    private static class UserParams extends PrintParams {

        private static final Set<PrintFlags> FLAGS = EnumSet.of(PrintFlags.USER_PARAMS);
        private final int index;

        public UserParams(String params, int index) {
            super(params);
            this.index = index;
        }

        @Override
        public final int index() {
            return index;
        }

        @Override
        public final Set<PrintFlags> flags() {
            return FLAGS;
        }

        @Override
        public final char padder() {
            return ' ';
        }

        @Override
        public final int width() {
            return -1;
        }

        @Override
        public final int precision() {
            return -1;
        }

    }

    private static class ClassicParams extends PrintParams {

        private final int index;
        private final Set<PrintFlags> flags;
        private final int width;
        private final int precision;
        private final char padder;

        ClassicParams(Matcher hit, int index) {
            super(hit.group(0));
            if (hit.group(1) == null) {
                this.index = index;
            } else {
                // Drops the trailing '$'; the number is used directly as an array position, so
                // "1$" selects the second argument.
                this.index = Integer.parseInt(hit.group(1).substring(0, hit.group(1).length() - 1));
            }
            if (hit.group(3) == null) {
                this.width = -1;
            } else {
                this.width = Integer.parseInt(hit.group(3));
            }
            if (hit.group(4) == null) {
                this.precision = -1;
            } else {
                this.precision = Integer.parseInt(hit.group(4).substring(1));
            }
            this.padder = initPadd(hit.group(2));
            this.flags = initFlags(hit.group(2), EnumSet.noneOf(PrintFlags.class));

            // Exactly one of ALIGN_LEFT and ALIGN_RIGHT ends up set, and the printers use it to
            // decide where padding goes.
            if (!flags.contains(PrintFlags.ALIGN_LEFT)) {
                flags.add(PrintFlags.ALIGN_RIGHT);
            }
        }

        /**
         * A '0' anywhere in the flag text wins; otherwise the character after the first quote is
         * the padder, and a quote at the end leaves a space.
         */
        private static char initPadd(String padder) {

            if (padder == null) {
                return ' ';
            }

            if (padder.contains("0")) {
                return '0';
            }

            final int user = padder.indexOf("'");

            if (user >= 0 && user < padder.length() - 1) {
                return padder.charAt(user + 1);
            } else {
                return ' ';
            }
        }

        private static Set<PrintFlags> initFlags(String flags, Set<PrintFlags> dest) {

            if (flags == null) {
                return dest;
            }

            for (int i = 0, n = flags.length(); i < n; ++i) {
                switch (flags.charAt(i)) {
                    case ' ' -> dest.add(PrintFlags.SIGN_PADDING);
                    case '-' -> dest.add(PrintFlags.ALIGN_LEFT);
                    case '+' -> dest.add(PrintFlags.SIGN_SHOW);
                    case '#' -> dest.add(PrintFlags.ALTERNATE);
                }
            }
            return dest;
        }

        @Override
        public final int index() {
            return index;
        }

        @Override
        public final Set<PrintFlags> flags() {
            return flags;
        }

        @Override
        public final char padder() {
            return padder;
        }

        @Override
        public final int width() {
            return width;
        }

        @Override
        public final int precision() {
            return precision;
        }

    }
}
