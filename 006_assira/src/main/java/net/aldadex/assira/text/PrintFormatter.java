/*
 * Turns printf-like format strings into PrintPattern objects built from constant-text tokens and
 * function tokens, then formats arguments with them. compile looks for '%', keeps "%%" as a
 * literal percent sign, and reads ahead to the first character that is a key in the function map.
 * That character picks the PrintFunction, and the characters between it and the '%' become its
 * parameter text. Compiled patterns are stored in a Cache keyed by the whole format string, and
 * the cache is checked before scanning.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.map.Cache;

public class PrintFormatter {

    private final Map<Character, PrintFunction> functions;
    private final Map<String, PrintPattern> cache;

    public PrintFormatter(Map<Character, PrintFunction> functions) {
        // The map is copied, so later changes to the caller's map do not alter which characters
        // end a directive.
        this.functions = new HashMap<>(functions);
        this.cache = new Cache<>();
    }

    public Appendable formatTo(Appendable out, String format, Object... o) throws IOException {
        return compile(format).formatTo(out, o);
    }

    public String format(String format, Object... o) {
        return compile(format).format(o);
    }

    public PrintPattern compile(String format) {

        if (cache.containsKey(format)) {
            return cache.get(format);
        }

        List<Token> tokens = new ArrayList<>();

        int last = 0;
        int n = format.length();
        // This is the argument index for each function token. Only function tokens advance it;
        // constant text and "%%" do not.
        int param = 0;

        STRINGLOOP:
        for (int i = 0; i < n; i++) {
            if (format.charAt(i) == '%') {

                // "%%" is an escaped percent sign and one '%' stays part of the constant text
                if (i + 1 < n && format.charAt(i + 1) == '%') {
                    tokens.add(new ConstToken(format.substring(last, i + 1)));
                    i++;
                    last = i + 1;
                    continue;
                }

                // Constant text pending since the last directive is emitted before the directive.
                // The check skips an empty token when '%' directly follows the previous directive.
                if (last < i && last < n && i <= n) {
                    tokens.add(new ConstToken(format.substring(last, i)));
                }

                int c = i + 1;
                // Any key character ends the directive. For "%-5d" with key 'd', c passes '-' and
                // '5', the token text becomes "-5d", and i jumps to the 'd'.
                while (c < n) {
                    if (functions.containsKey(format.charAt(c))) {
                        tokens.add(makeToken(format.substring(i + 1, c + 1), param++));
                        i = c;
                        last = c + 1;
                        continue STRINGLOOP;
                    }
                    c++;
                }

                // This is reached when no key character follows the '%' before the end of the
                // string, including a trailing lone '%'.
                throw new IllegalArgumentException("unknown token after [" + i + "] \"" + clip(format, i) + "\"");
            }
        }

        // Text after the last directive becomes a final constant token.
        if (last < n) {
            tokens.add(new ConstToken(format.substring(last)));
        }

        PrintPattern result = new PrintPattern(tokens.toArray(new Token[tokens.size()]));
        cache.put(format, result);
        return result;
    }

    private Token makeToken(String format, int index) {
        // The final character is always a function key, because compile cut the substring there.
        // The remainder is the parameter text.
        char type = format.charAt(format.length() - 1);
        String params = format.substring(0, format.length() - 1);
        return new FunctionToken(functions.get(type), params, index);
    }

    private String clip(String text, int position) {
        // The snippet runs from two characters before to twelve after the position, clamped to the
        // string's bounds. For example, position 5 gives characters 3 to 16.
        return text.substring(Math.max(0, position-2), Math.min(text.length(), position+12));
    }

    static interface Token extends PrintPatternFactory.Token {

        public void apply(Appendable str, Object[] parameters) throws IOException;

        /**
         * A size estimate for the output. Constant tokens report their exact length, and function
         * tokens pass the estimate on to their PrintFunction.
         */
        public int estimate(Object[] parameters);
    }

    static class FunctionToken implements Token {

        private final PrintFunction function;
        private final PrintParams params;

        public FunctionToken(PrintFunction function, String params, int index) {
            this.function = function;
            this.params = PrintParams.make(params, index);
        }

        @Override
        public void apply(Appendable str, Object[] parameters) throws IOException {
            function.apply(str, params, parameters);
        }

        @Override
        public int estimate(Object[] parameters) {
            return function.estimate(params, parameters);
        }
    }

    static class ConstToken implements Token {

        private final String value;

        public ConstToken(String value) {
            this.value = value;
        }

        @Override
        public void apply(Appendable str, Object[] parameters) throws IOException {
            str.append(value);
        }

        @Override
        public int estimate(Object[] parameters) {
            return this.value.length();
        }
    }

}
