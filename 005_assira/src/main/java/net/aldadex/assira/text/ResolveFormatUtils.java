/*
 * Gives one-call static shortcuts for ResolveFormat: each method compiles the pattern with
 * ResolveFormat.compile(pattern), which goes through the default ResolveLocale, then formats or
 * parses once. The variants mirror ResolveFormat's format, vformat, nformat and parse, with or
 * without a target Appendable.
 */
package net.aldadex.assira.text;

import java.io.IOException;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class ResolveFormatUtils {

    public static String format(String pattern, Object context) {
        return ResolveFormat.compile(pattern).format(context);
    }

    public static String vformat(String pattern, Object... arguments) {
        return ResolveFormat.compile(pattern).vformat(arguments);
    }

    public static String nformat(String pattern, String... arguments) {
        return ResolveFormat.compile(pattern).nformat(arguments);
    }

    public static <T extends Appendable> T format(T output, String pattern, Object context) throws IOException {
        return ResolveFormat.compile(pattern).format(output, context);
    }

    public static <T extends Appendable> T vformat(T output, String pattern, Object... arguments) throws IOException {
        return ResolveFormat.compile(pattern).vformat(output, arguments);
    }

    public static <T extends Appendable> T nformat(T output, String pattern, String... arguments) throws IOException {
        return ResolveFormat.compile(pattern).nformat(output, arguments);
    }

    /**
     * Throws IllegalArgumentException from ResolveFormat.parse when the whole input does not fit
     * the pattern.
     */
    public static void parse(String pattern, String input, Object context) {
        ResolveFormat.compile(pattern).parse(input, context);
    }

}
