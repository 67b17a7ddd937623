/*
 * Defines three placeholder syntaxes for ResolveFormat, each a regex whose groups 1 and 5 hold the
 * opening and closing delimiters, group 2 the key and groups 3 and 4 up to two optional extra
 * parts, plus the strategy handed to the locale when a key is resolved.
 */
package net.aldadex.assira.text;

import java.util.regex.Pattern;

import net.aldadex.assira.reflection.ResolveStrategy;

public enum ResolveDialect {

    /**
     * Resolve i18n. Dialect has following structure:<code>{key}</code>, with up to two
     * optional comma-separated parts after the key.
     */
    DEFAULT(ResolveStrategy.FORMAT, "(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})"),

    /**
     * Dialect compatible with Handlebars
     */
    HANDLEBARS(ResolveStrategy.HANDLEBARS, "(\\{{2,3})(.+?)(?:/(.+?))?(?:/(.+?))?(\\}{2,3})"),

    /**
     * Dialect compatible with shell string interpolation.
     */
    SHELL(ResolveStrategy.THROW, "\\$(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})", "\\\\\\$(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})");

    private final Pattern pattern;
    private final Pattern escaped;
    private final ResolveStrategy strategy;

    /**
     * With one pattern, escaped() is the same regex, which works when REGEX_SPECIAL leaves the
     * delimiters alone.
     */
    private ResolveDialect(ResolveStrategy strategy, String pattern) {
        this.strategy = strategy;
        this.pattern = Pattern.compile(pattern);
        this.escaped = Pattern.compile(pattern);
    }

    /**
     * SHELL needs its own escaped regex because ResolveFormat escapes $ before searching, so there
     * the placeholder appears as \${...}.
     */
    private ResolveDialect(ResolveStrategy strategy, String pattern, String escaped) {
        this.strategy = strategy;
        this.pattern = Pattern.compile(pattern);
        this.escaped = Pattern.compile(escaped);
    }

    public Pattern pattern() {
        return pattern;
    }

    public Pattern escaped() {
        return escaped;
    }

    public ResolveStrategy strategy() {
        return strategy;
    }
    
}
