/*
 * Decides what a ResolvePattern does when a step can't be resolved. The one-argument methods are
 * called when the last token fails, and the two-argument ones, which also get the failing token,
 * when an earlier token fails. THROW raises ResolveException; FORMAT and HANDLEBARS return the
 * expression in braces as placeholder text; SILENT returns nulls and ignores writes; withDefault
 * and NULL return a fixed value. FORMAT, HANDLEBARS and the default strategies extend THROW, so
 * any case they don't override still throws.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;

public abstract class ResolveStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ResolveStrategy THROW = new EHThrow();

    public static final ResolveStrategy FORMAT = new EHFormat();

    public static final ResolveStrategy HANDLEBARS = new EHHandleBars();

    public static final ResolveStrategy SILENT = new EHSilent();

    public static final ResolveStrategy NULL = new EHDefault(null);

    protected ResolveStrategy() {
    }

    /**
     * Creates a new strategy each call; only a failed read or type of the last token uses the
     * value, while failures earlier in the path, writes and replaces still throw.
     */
    public static ResolveStrategy withDefault(Object value) {
        return new EHDefault(value);
    }

    public abstract Object get(ResolvePattern resolver);

    public abstract Object get(ResolvePattern resolver, String token);

    public abstract Object replace(ResolvePattern resolver);

    public abstract void set(ResolvePattern resolver);

    public abstract IClass<?> type(ResolvePattern resolver);

    public abstract IClass<?> type(ResolvePattern resolver, String token);

    private static class EHSilent extends ResolveStrategy {

        private static final long serialVersionUID = 1L;

        @Override
        public Object get(ResolvePattern resolver) {
            return null;
        }

        @Override
        public Object get(ResolvePattern resolver, String token) {
            return null;
        }

        @Override
        public IClass<?> type(ResolvePattern resolver) {
            // IClass.NULL, not a Java null, is returned as the unknown type.
            return IClass.NULL;
        }

        @Override
        public IClass<?> type(ResolvePattern resolver, String token) {
            return IClass.NULL;
        }

        @Override
        public Object replace(ResolvePattern resolver) {
            return null;
        }

        @Override
        public void set(ResolvePattern resolver) {

        }
    }

    private static class EHThrow extends ResolveStrategy {

        private static final long serialVersionUID = 1L;

        @Override
        public Object get(ResolvePattern resolver) {
            throw new ResolveException("Unknown value of expression: {"
                    + resolver.expression()
                    + "}");
        }

        @Override
        public Object get(ResolvePattern resolver, String token) {
            // For user.name with no user, the message reads Invalid expression: {user.name} at
            // {user}.
            throw new ResolveException("Invalid expression: {"
                    + resolver.expression()
                    + "} at {" + token + "}");
        }

        @Override
        public IClass<?> type(ResolvePattern resolver) {
            throw new ResolveException("Unknown type of expression: {"
                    + resolver.expression()
                    + "}");
        }

        @Override
        public IClass<?> type(ResolvePattern resolver, String token) {
            throw new ResolveException("Invalid expression: {"
                    + resolver.expression()
                    + "} at {" + token + "}");
        }

        @Override
        public Object replace(ResolvePattern resolver) {
            throw new ResolveException("No replaceable expression: {"
                    + resolver.expression()
                    + "}");
        }

        @Override
        public void set(ResolvePattern resolver) {
            throw new ResolveException("No writable expression: {"
                    + resolver.expression()
                    + "}");
        }
    }

    private static class EHFormat extends EHThrow {

        private static final long serialVersionUID = 1L;

        private EHFormat() {
        }

        @Override
        public Object get(ResolvePattern resolver) {
            // Returns the whole expression, not just the failing token, e.g. {user.name}.
            return "{" + resolver.expression() + "}";
        }

        @Override
        public Object get(ResolvePattern resolver, String token) {
            // Earlier failures give the same placeholder, so the output doesn't show where the
            // path broke.
            return "{" + resolver.expression() + "}";
        }

        @Override
        public IClass<?> type(ResolvePattern resolver) {
            // Placeholders are strings, so the type is reported as String.
            return IClass.STRING;
        }

        @Override
        public IClass<?> type(ResolvePattern resolver, String token) {
            return IClass.STRING;
        }

    }

    private static class EHHandleBars extends EHThrow {

        private static final long serialVersionUID = 1L;

        private EHHandleBars() {
        }

        @Override
        public Object get(ResolvePattern resolver) {
            // Same as FORMAT but with double braces, e.g. {{user.name}}.
            return "{{" + resolver.expression() + "}}";
        }

        @Override
        public Object get(ResolvePattern resolver, String token) {
            return "{{" + resolver.expression() + "}}";
        }

        @Override
        public IClass<?> type(ResolvePattern resolver) {
            return IClass.STRING;
        }

        @Override
        public IClass<?> type(ResolvePattern resolver, String token) {
            return IClass.STRING;
        }

    }

    private static class EHDefault extends EHThrow {

        private static final long serialVersionUID = 1L;
        /**
         * The value handed out on a failed final read; may be null, as in NULL.
         */
        final Object value;

        public EHDefault(Object value) {
            this.value = value;
        }

        @Override
        public Object get(ResolvePattern resolver) {
            return value;
        }

        @Override
        public IClass<?> type(ResolvePattern resolver) {
            // Reports the type of the default value.
            return IClass.typefor(value);
        }
    }
}
