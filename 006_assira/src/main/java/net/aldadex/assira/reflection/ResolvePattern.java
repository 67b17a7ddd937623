/*
 * Compiles a dotted path such as user.address[0].city into tokens and walks it over an object
 * graph, one ResolveModels step per token. Reading, writing, swapping and type lookup all walk
 * every token but the last with models.get or models.type, then apply the requested operation to
 * the last token. A failure at any step is passed to the ResolveStrategy, which decides whether to
 * throw, return a placeholder or return a default. bind fixes the target so the same path can be
 * resolved again later.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.text.StringUtils;

public class ResolvePattern implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches a bracketed index such as [0] or [key], capturing the text inside.
     */
    private static final Pattern RE_INDEX = Pattern.compile("\\[([^\\]]+)\\]");

    private final ResolveModels models;

    private final ResolveStrategy handler;

    private final String expression;

    private final String[] tokens;

    private ResolvePattern(ResolveModels models, ResolveStrategy handler, String expression) {
        this.models = models;
        this.handler = handler;

        // "a[b].c" becomes "a.b..c", then split on dots
        final String[] array = StringUtils.replace(
                expression,
                RE_INDEX,
                m -> "." + m.group(1) + ".").split("\\.");

        this.expression = expression;
        // Trimming and dropping empty parts removes the doubled and trailing dots the rewrite
        // leaves, e.g. [a, b, , c] becomes [a, b, c].
        this.tokens = Arrays.stream(array).map(String::trim).filter(p -> !p.isEmpty()).toArray(String[]::new);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tokens);
    }

    /**
     * Equality and hashing use tokens only, so a[0] and a.0 are equal even with different models
     * or handlers.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        final ResolvePattern that = (ResolvePattern) object;

        return Arrays.equals(tokens, that.tokens);
    }

    @Override
    public String toString() {
        // Prints the normalized dotted form, not the original expression, e.g. a.0 for a[0].
        return StringUtils.join(tokens, ".");
    }

    public static ResolvePattern compile(String expression) {
        // With THROW as handler, an unresolvable path raises ResolveException.
        return new ResolvePattern(ResolveModels.DEFAULT, ResolveStrategy.THROW, expression);
    }

    public static ResolvePattern compile(ResolveStrategy handler, String expression) {
        return new ResolvePattern(ResolveModels.DEFAULT, handler, expression);
    }

    public static ResolvePattern compile(ResolveModels models, ResolveStrategy handler, String expression) {
        return new ResolvePattern(models, handler, expression);
    }

    public String expression() {
        return expression;
    }

    /**
     * Needs at least one token, since the last one is indexed directly.
     */
    public Object get(Object that) {
        final ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        final int n = tokens.length - 1;

        // Each intermediate result becomes the target of the next token: for a.b.c, a is read from
        // the root, b from that, and c last.
        for (int i = 0; i < n; i++) {
            that = models.get(status, that, tokens[i]);

            if (status.error) {
                // Stops at the first failing token and returns whatever the handler gives for it.
                return handler.get(this, tokens[i]);
            }
        }

        final Object out = models.get(status, that, tokens[tokens.length - 1]);

        if (status.error) {
            return handler.get(this);
        }

        return out;
    }

    public void set(Object that, Object value) {
        final ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        final int n = tokens.length - 1;

        for (int i = 0; i < n; i++) {
            that = models.get(status, that, tokens[i]);

            if (status.error) {
                // The handler's result is dropped; with a handler that doesn't throw, the walk
                // goes on from the failed step's result, and because the flag stays set,
                // handler.set is also called at the end.
                handler.get(this, tokens[i]);
            }
        }

        models.set(status, that, tokens[tokens.length - 1], value);

        if (status.error) {
            handler.set(this);
        }
    }

    public Object replace(Object that, Object value) {
        final ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        final int n = tokens.length - 1;

        for (int i = 0; i < n; i++) {
            that = models.get(status, that, tokens[i]);

            if (status.error) {
                handler.get(this, tokens[i]);
            }
        }

        final Object out = models.replace(status, that, tokens[tokens.length - 1], value);

        if (status.error) {
            return handler.replace(this);
        }

        return out;
    }

    public IClass<?> type(Object that) {
        final ResolveModel.ResolveStatus status = new ResolveModel.ResolveStatus();

        // Starts from the runtime type of the target and walks types from there, so list elements
        // and map values are typed by their generic parameters.
        IClass<?> type = IClass.typefor(that);

        final int n = tokens.length - 1;

        for (int i = 0; i < n; i++) {
            type = models.type(status, type, tokens[i]);

            if (status.error) {
                return handler.type(this, tokens[i]);
            }
        }

        final IClass<?> out = models.type(status, type, tokens[tokens.length - 1]);

        if (status.error) {
            return handler.type(this);
        }

        return out;
    }

    public Wrapper<Object> bind(Object that) {
        // The wrapper keeps the root target, not any intermediate result, so each call walks the
        // whole path again and sees later changes to the graph.
        return new RWrapper(that);
    }

    private Object writeReplace() {
        // Serializes as a proxy built from the models, handler and expression; the token array is
        // not passed, as it follows from the expression.
        return SerializationUtils.proxy(this, models, handler, expression);
    }

    private class RWrapper implements Wrapper<Object> {

        private final Object that;

        public RWrapper(Object that) {
            this.that = that;
        }

        @Override
        public Object get() {
            return ResolvePattern.this.get(that);
        }

        @Override
        public void set(Object value) {
            ResolvePattern.this.set(that, value);
        }

        @Override
        public Object replace(Object value) {
            return ResolvePattern.this.replace(that, value);
        }

        @Override
        public IClass<?> type() {
            return ResolvePattern.this.type(that);
        }

    }
}
