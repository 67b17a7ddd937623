/*
 * Turns a path expression such as "a.b[c]" into a list of tokens and walks an object graph one
 * token at a time through a ResolveConfiguration. Each walk can read, write, replace or find the
 * type of the value the last token names. A fresh ResolveStatus is carried through the steps of
 * one walk, and its error flag is checked after each step. On error the ResolveStrategy handler
 * takes over, and for get, replace and type its result is returned. bind ties the pattern to one
 * root object, so later calls need no argument.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.text.StringUtils;

/**
 * Путь резолвера.
 * <p>
 * Resolve path string representation.
 * <br>
 *
 */
public class ResolvePattern implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches one bracketed segment with non-empty content, such as "[key]"; the content is
     * captured as group 1.
     */
    private static final Pattern RE_INDEX = Pattern.compile("\\[([^\\]]+)\\]");

    private final ResolveConfiguration configuration;

    private final ResolveStrategy handler;

    private final String expression;

    /**
     * Path segments in walk order, trimmed and never empty; equality, hashing and toString use
     * only these.
     */
    private final String[] tokens;

    private ResolvePattern(ResolveConfiguration configuration, ResolveStrategy handler, String expression) {
        this.configuration = configuration;
        this.handler = handler;

        // Brackets become dot-separated segments: "a[b].c" becomes "a.b..c", which splits into
        // "a", "b", "", "c".
        String[] array = StringUtils
                .replace(expression, RE_INDEX, m -> "." + m.group(1) + ".")
                .split("\\.");

        this.expression = expression;
        // Trimming and dropping empty parts turns the example into a, b, c, the same tokens as
        // "a.b.c"; the walks below index tokens.length - 1, so they need at least one token.
        this.tokens = Arrays
                .stream(array)
                .map(String::trim)
                .filter(p -> !p.isEmpty())
                .toArray(String[]::new);
    }

    /**
     * Agrees with equals: configuration and handler are left out, so patterns with different
     * strategies but the same tokens are equal.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.tokens);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        ResolvePattern that = (ResolvePattern) object;

        return Arrays.equals(this.tokens, that.tokens);
    }

    /**
     * Rebuilds the path from tokens, so "a[b]" prints as "a.b", while expression() still returns
     * the text that was given.
     */
    @Override
    public String toString() {
        return StringUtils.join(this.tokens, ".");
    }

    /**
     * Uses the default configuration and the THROW strategy.
     */
    public static ResolvePattern compile(String expression) {
        return new ResolvePattern(ResolveConfiguration.DEFAULT, ResolveStrategy.THROW, expression);
    }

    public static ResolvePattern compile(ResolveStrategy handler, String expression) {
        return new ResolvePattern(ResolveConfiguration.DEFAULT, handler, expression);
    }

    public static ResolvePattern compile(ResolveConfiguration configuration, ResolveStrategy handler, String expression) {
        return new ResolvePattern(configuration, handler, expression);
    }

    public String expression() {
        return this.expression;
    }

    public Object get(Object that) {

        ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        // Every token before the last only moves to the next object; the last token is handled
        // apart because reading, writing and replacing differ only there.
        int n = this.tokens.length - 1;

        for (int i = 0; i < n; i++) {
            that = this.configuration.get(status, that, this.tokens[i]);

            if (status.error) {
                // A failure partway passes the failing token to the handler; a failure at the last
                // step uses the overload without a token.
                return this.handler.get(this, this.tokens[i]);
            }
        }

        Object out = this.configuration.get(status, that, this.tokens[this.tokens.length - 1]);

        if (status.error) {
            return this.handler.get(this);
        }

        return out;
    }

    public void set(Object that, Object value) {
        ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        int n = this.tokens.length - 1;

        for (int i = 0; i < n; i++) {
            that = this.configuration.get(status, that, this.tokens[i]);

            if (status.error) {
                this.handler.get(this, this.tokens[i]);
            }
        }

        this.configuration.set(status, that, this.tokens[this.tokens.length - 1], value);

        if (status.error) {
            this.handler.set(this);
        }
    }

    public Object replace(Object that, Object value) {
        ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        int n = this.tokens.length - 1;

        for (int i = 0; i < n; i++) {
            that = this.configuration.get(status, that, this.tokens[i]);

            if (status.error) {
                this.handler.get(this, this.tokens[i]);
            }
        }

        Object out = this.configuration.replace(status, that, this.tokens[this.tokens.length - 1], value);

        if (status.error) {
            return this.handler.replace(this);
        }
        return out;
    }

    public IClass<?> type(Object that) {
        ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        // Starts from the type of the root object and resolves types, not values, one token at a
        // time.
        IClass<?> type = IClass.typefor(that);
        int n = this.tokens.length - 1;

        for (int i = 0; i < n; i++) {
            type = this.configuration.type(status, type, this.tokens[i]);

            if (status.error) {
                return this.handler.type(this, this.tokens[i]);
            }
        }

        IClass<?> out = this.configuration.type(status, type, this.tokens[this.tokens.length - 1]);

        if (status.error) {
            return this.handler.type(this);
        }

        return out;
    }

    @SuppressWarnings("unchecked")
    public Wrapper<Object> bind(Object that) {
        return new RWrapper(that);
    }

    /**
     * Serialization writes a proxy holding the configuration, the handler and the original
     * expression in place of this object and its token array.
     */
    @SuppressWarnings("unused")
    private Object writeReplace() {
        return SerializationUtils.proxy(this, this.configuration, this.handler, this.expression);
    }

    /**
     * Each call walks the whole path again from the captured root, so changes to intermediate
     * objects are seen.
     */
    private class RWrapper implements Wrapper<Object> {

        private final Object that;

        public RWrapper(Object that) {
            this.that = that;
        }

        @Override
        public Object get() {
            return ResolvePattern.this.get(this.that);
        }

        @Override
        public void set(Object value) {
            ResolvePattern.this.set(this.that, value);
        }

        @Override
        public Object replace(Object value) {
            return ResolvePattern.this.replace(this.that, value);
        }

        @Override
        public IClass<?> type() {
            return ResolvePattern.this.type(this.that);
        }
    }
}
