/*
 * Builds line-printing rules for the object walker on top of CollectRules<String>. A Builder
 * forwards every property and rule call to one inner CollectRules.Builder, compiling string
 * templates with ResolveFormat first, and prepare() wraps the result in a PrintRules. A rule chain
 * starts at rule(), narrows through match calls on RootRule, TypeRule and MoreRule, and ends with
 * text, hint, term or skip, which return the Builder for the next chain. At print time visitor()
 * prints each string the collect rules pass to it as one line.
 */
package net.aldadex.assira.reflection.walker.rules;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.ObjectVisitor;
import net.aldadex.assira.reflection.walker.WalkerContexts;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.ResolveFormat;

@lombok.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
public class PrintRules {

    CollectRules<String> rules;

    protected PrintRules(CollectRules<String> rules) {
        // Holds a new CollectRules constructed from the given one, not the passed reference
        // itself.
        this.rules = new CollectRules<>(rules);
    }

    @lombok.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
    public static class Builder {

        CollectRules.Builder<String> builder = new CollectRules.Builder<>();

        public PrintRules prepare() {
            return new PrintRules(this.builder.prepare());
        }

        /**
         * Stores the value unchanged; a String argument picks the overload below and is compiled
         * as a template instead.
         */
        public Builder property(String name, Object value) {
            this.builder.property(name, value);
            return this;
        }

        public Builder property(String name, String value) {
            // The stored property is a compiled ResolveFormat, not the raw text.
            this.builder.property(name, ResolveFormat.compile(value));
            return this;
        }

        public RootRule rule() {
            // builder.new binds the delegate RootRule to this Builder's inner CollectRules
            // builder, so the chain it starts works on that builder.
            return new RootRule(builder.new RootRule());
        }

        public Builder rules(PrintRules parent) {
            this.builder.rules(parent.rules);
            return this;
        }

        /**
         * Terminal actions shared by the three rule kinds: each hands its handler to getDelegate()
         * and returns the enclosing Builder, so a further rule must start again with rule().
         */
        public abstract class AbstractRule<F> {

            protected abstract CollectRules.Builder<String>.AbstractRule<F> getDelegate();

            public Builder text(String text) {
                // The template is compiled once per rule definition; only fmt.format(ctx) runs for
                // each visited object.
                final ResolveFormat fmt = ResolveFormat.compile(text);
                return text((target, ctx) -> fmt.format(ctx));
            }

            public Builder text(Function<WalkerContexts.ObjectContext<F>, String> handler) {
                return text((target, ctx) -> handler.apply(ctx));
            }

            public Builder text(BiFunction<ObjectVisitor.ConsumeVisitor<String>, WalkerContexts.ObjectContext<F>, String> handler) {
                // The handler's result is not returned but stored on the context under the custom
                // key "value" by the delegate's exec step.
                getDelegate().exec((v, c) -> c.custom("value", handler.apply(v, c)));
                return Builder.this;
            }

            public Builder hint(String text) {
                ResolveFormat fmt = ResolveFormat.compile(text);
                return hint(ctx -> fmt.format(ctx));
            }

            public Builder hint(Function<WalkerContexts.ObjectContext<F>, String> handler) {
                return hint((target, ctx) -> handler.apply(ctx));
            }

            public Builder hint(BiFunction<ObjectVisitor.ConsumeVisitor<String>, WalkerContexts.ObjectContext<F>, String> handler) {
                getDelegate().follow(handler);
                return Builder.this;
            }

            public Builder term(String text) {
                final ResolveFormat fmt = ResolveFormat.compile(text);
                return term((target, ctx) -> fmt.format(ctx));
            }

            public Builder term(Function<WalkerContexts.ObjectContext<F>, String> handler) {
                return term((target, ctx) -> handler.apply(ctx));
            }

            public Builder term(BiFunction<ObjectVisitor.ConsumeVisitor<String>, WalkerContexts.ObjectContext<F>, String> handler) {
                getDelegate().term(handler);
                return Builder.this;
            }

            public Builder skip() {
                getDelegate().skip();
                return Builder.this;
            }
        }

        @lombok.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
        @lombok.AllArgsConstructor
        @lombok.Getter(value = lombok.AccessLevel.PROTECTED)
        public class RootRule extends AbstractRule<Object> {

            CollectRules.Builder<String>.RootRule delegate;

            public RootRule format(String text) {
                // Same effect as text(String) but returns this rule rather than the Builder, so
                // more calls can follow on the same rule.
                return this.format(ResolveFormat.compile(text)::format);
            }

            public RootRule format(Function<WalkerContexts.ObjectContext<Object>, String> fn) {
                this.text(fn);
                return this;
            }

            /**
             * Matching a class moves to a TypeRule typed by that class, so handlers added
             * afterwards receive ObjectContext<T>.
             */
            public <T> TypeRule<T> match(Class<T> type) {
                return this.match(IClass.typeinfo(type));
            }

            public <T> TypeRule<T> match(IClass<T> type) {
                return new TypeRule<>(delegate.match(type));
            }

            public MoreRule match(String name) {
                // Exact, case-sensitive comparison with the context's own name; the Pattern form
                // must match the whole namePath(), because matches() anchors both ends, so pattern
                // "b" rejects a path "ab" while ".*b" accepts it.
                return this.match(ctx -> name.equals(ctx.name()));
            }

            public MoreRule match(Pattern name) {
                return this.match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            public MoreRule match(Predicate<WalkerContexts.ObjectContext<?>> predicate) {
                return new MoreRule(delegate.match(predicate));
            }
        }

        @lombok.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
        @lombok.AllArgsConstructor
        @lombok.Getter(value = lombok.AccessLevel.PROTECTED)
        public class TypeRule<F> extends AbstractRule<F> {

            CollectRules.Builder<String>.TypeRule<F> delegate;

            public TypeRule<F> format(String text) {
                return this.format(ResolveFormat.compile(text)::format);
            }

            public TypeRule<F> format(Function<WalkerContexts.ObjectContext<F>, String> fn) {
                this.text(fn);
                return this;
            }

            /**
             * Each match here wraps the delegate's result in a new MoreRule, whereas
             * MoreRule.match works on its own delegate and returns this, so conditions after the
             * second one pile onto one rule.
             */
            public MoreRule match(Class<?> type) {
                return new MoreRule(delegate.match(type));
            }

            public MoreRule match(IClass<?> type) {
                return new MoreRule(delegate.match(type));
            }

            public MoreRule match(String name) {
                return this.match(ctx -> name.equals(ctx.name()));
            }

            public MoreRule match(Pattern name) {
                return this.match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            public MoreRule match(Predicate<WalkerContexts.ObjectContext<?>> predicate) {
                return new MoreRule(delegate.match(predicate));
            }
        }

        @lombok.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
        @lombok.AllArgsConstructor
        @lombok.Getter(value = lombok.AccessLevel.PROTECTED)
        public class MoreRule extends AbstractRule<Object> {

            CollectRules.Builder<String>.MoreRule delegate;

            public MoreRule format(String text) {
                return this.format(ResolveFormat.compile(text)::format);
            }

            public MoreRule format(Function<WalkerContexts.ObjectContext<Object>, String> fn) {
                this.text(fn);
                return this;
            }

            public MoreRule match(Class<?> type) {
                return this.match(IClass.typeinfo(type));
            }

            public MoreRule match(IClass<?> type) {
                // The delegate's return value is ignored; the condition goes to the same delegate
                // and this rule is returned for further chaining.
                delegate.match(type);
                return this;
            }

            public MoreRule match(String name) {
                return this.match(ctx -> name.equals(ctx.name()));
            }

            public MoreRule match(Pattern name) {
                return this.match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            public MoreRule match(Predicate<WalkerContexts.ObjectContext<?>> predicate) {
                delegate.match(predicate);
                return this;
            }
        }
    }

    public ObjectVisitor visitor(OutputStream target) {
        // Characters written to the stream are encoded with Charsets.UTF8.
        return visitor(new OutputStreamWriter(target, Charsets.UTF8));
    }

    public ObjectVisitor visitor(Writer target) {
        // The PrintWriter auto-flushes on println, so each string from the rules becomes its own
        // line and reaches the writer at once.
        return rules.visitor(new PrintWriter(target, true)::println);
    }
}
