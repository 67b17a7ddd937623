/*
 * Compiles a pattern into a PrintPattern by splitting it into constant text and '%' directives. A
 * directive runs from '%' to the first later character registered in functions; that character
 * picks the PrintFunction and the text in between becomes its PrintParams. Directives get argument
 * positions 0, 1, 2 in order of appearance. Results are cached by pattern string, so codes
 * configured later do not change an already compiled pattern, and with the default constructor no
 * directive resolves until configure adds codes.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.map.Cache;

public class PrintPatternFactory {

    /**
     * The constructor copies the caller's map, so later changes to that map do not reach the
     * factory.
     */
    final Map<Character, PrintFunction> functions;
    final Map<String, PrintPattern> cache;

    public PrintPatternFactory() {
        this.functions = new HashMap<>();
        this.cache = new Cache<>();
    }

    public PrintPatternFactory(Map<Character, PrintFunction> codes) {
        this.functions = new HashMap<>(codes);
        this.cache = new Cache<>();
    }

    public PrintPatternFactory configure(char c, PrintFunction function) {
        functions.put(c, function);
        return this;
    }

    public PrintPattern compile(String pattern) {
        if (cache.containsKey(pattern)) {
            return cache.get(pattern);
        }

        List<Token> tokens = new ArrayList<>();
        int last = 0;
        int n = pattern.length();
        int param = 0;

        for (int i = 0; i < n; ++i) {
            if (pattern.charAt(i) == '%') {
                // "%%" is handled as one unit and is reduced to a single '%' in the constant text.
                if (i + 1 < n && pattern.charAt(i + 1) == '%') {
                    tokens.add(new ConstToken(pattern.substring(last, i + 1)));
                    last = i + 2;
                    ++i;
                    continue;
                }

                // Skips empty constant text, e.g. when the pattern starts with '%' or two
                // directives touch.
                if (last < i && last < n && i <= n) {
                    tokens.add(new ConstToken(pattern.substring(last, i)));
                }

                boolean processed = false;
                // The first registered character ends the directive, so with 's' registered
                // "%2$-8s" yields params "2$-8".
                for (int c = i + 1; c < n; ++c) {
                    if (functions.containsKey(pattern.charAt(c))) {
                        // The counter advances even when a directive names an explicit index, so
                        // in "%1$s %s" the second directive gets position 1.
                        tokens.add(token(pattern.substring(i + 1, c + 1), param++));
                        last = c + 1;
                        i = c;
                        processed = true;
                        break;
                    }
                }

                if (!processed) {
                    // No registered character after '%' fails the whole compile, showing a snippet
                    // from two characters before the '%' to twelve after.
                    throw new IllegalArgumentException("unknown token after [" + i + "] \"" + clip(pattern, i) + "\"");
                }
            }
        }

        if (last < n) {
            tokens.add(new ConstToken(pattern.substring(last)));
        }

        PrintPattern result = new PrintPattern(tokens.toArray(new Token[tokens.size()]));
        cache.put(pattern, result);
        return result;
    }

    private Token token(String esc, int param) {
        char type = esc.charAt(esc.length() - 1);
        String params = esc.substring(0, esc.length() - 1);
        return new FunctionToken(functions.get(type), params, param);
    }

    private String clip(String value, int index) {
        return value.substring(Math.max(0, index - 2), Math.min(value.length(), index + 12));
    }

    interface Token {

        void apply(Appendable arg, Object[] args) throws IOException;

        int estimate(Object[] args);
    }

    private static class FunctionToken implements Token {

        private final PrintFunction printer;
        private final PrintParams params;

        public FunctionToken(PrintFunction printer, String params, int param) {
            this.printer = printer;
            this.params = PrintParams.make(params, param);
        }

        @Override
        public void apply(Appendable arg, Object[] args) throws IOException {
            printer.apply(arg, params, args);
        }

        @Override
        public int estimate(Object[] args) {
            return printer.estimate(params, args);
        }

    }

    private static class ConstToken implements Token {

        private final String text;

        public ConstToken(String value) {
            text = value;
        }

        @Override
        public void apply(Appendable arg, Object[] args) throws IOException {
            arg.append(text);
        }

        @Override
        public int estimate(Object[] args) {
            return text.length();
        }
    }

}
