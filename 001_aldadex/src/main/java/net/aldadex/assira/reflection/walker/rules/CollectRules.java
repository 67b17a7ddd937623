/*
 * Defines an ordered list of predicate/handler rules that a walker visitor applies to each object
 * context. A Builder gathers tags and rules through a fluent chain: rule() starts a RootRule, each
 * match adds a predicate, and one of exec, follow, term or skip registers the rule. prepare()
 * copies the gathered state into an immutable-by-use CollectRules. visitor() wraps a collection or
 * consumer in a ConsumeRuleVisitor, which receives each non-null item produced by the first
 * matching rules.
 */
package net.aldadex.assira.reflection.walker.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.ObjectVisitor;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;
import net.aldadex.assira.text.ResolveFormat;

public class CollectRules<T> {

    protected final Map<Object, Object> tags;
    protected final List<RuleEntry<T>> rules;

    /**
     * Copies both collections, so a prepared instance is not affected when the builder keeps
     * adding tags or rules.
     */
    protected CollectRules(CollectRules<T> source) {
        this(source.tags, source.rules);
    }

    protected CollectRules(Map<Object, Object> tags, List<RuleEntry<T>> rules) {
        this.tags = new HashMap<>(tags);
        this.rules = new ArrayList<>(rules);
    }

    /**
     * Every non-null item produced by a rule is added to target.
     */
    public ObjectVisitor visitor(Collection<T> target) {
        return new ConsumeRuleVisitor(target::add);
    }

    public ObjectVisitor visitor(Consumer<T> consumer) {
        return new ConsumeRuleVisitor(consumer);
    }

    public static class Builder<T> {

        private final Map<Object, Object> tags       = new HashMap<>();
        private final List<RuleEntry<T>>  rules;

        public Builder() {
            this.rules = new ArrayList<>();
        }

        public CollectRules<T> prepare() {
            return new CollectRules<>(tags, rules);
        }

        public Builder<T> tag(final String name, final Object value) {
            tags.put(name, value);
            return this;
        }

        /**
         * A String value is compiled with ResolveFormat before storing. String literals pick this
         * overload, not the Object one.
         */
        public Builder<T> tag(final String name, final String value) {
            tags.put(name, ResolveFormat.compile(value));
            return this;
        }

        public Builder<T>.RootRule rule() {
            return new RootRule();
        }

        /**
         * Appends the parent's rules after any rules already added. Since matching is first-come,
         * earlier rules take priority over inherited ones.
         */
        public Builder<T> rules(CollectRules<T> parent) {
            tags.putAll(parent.tags);
            rules.addAll(parent.rules);
            return this;
        }

        public abstract class AbstractRule<F> {

            /**
             * The same list instance is passed from RootRule to TypeRule to MoreRule, so every
             * match in one chain lands here.
             */
            protected final List<Predicate<ObjectContext<?>>>                                 predicates;
            /**
             * Starts as a no-op. Each before() or exec() call chains another step with andThen,
             * and the steps run in the order they were added.
             */
            protected       BiConsumer<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>> before = (v, c) -> {};

            protected AbstractRule(List<Predicate<ObjectContext<?>>> predicates) {
                this.predicates = predicates;
            }

            public Builder<T> exec(Consumer<ObjectContext<F>> handler) {
                return exec((target, ctx) -> handler.accept(ctx));
            }

            /**
             * The handler is chained into before, and the registered handler returns null. As an
             * EXEC rule it produces no item and does not stop the search for later rules.
             */
            public Builder<T> exec(BiConsumer<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>> handler) {
                before = before.andThen(handler);
                return rule(predicates, RuleType.EXEC, asHandler((v, c) -> null));
            }

            public Builder<T> follow() {
                return follow((target, ctx) -> null);
            }

            public Builder<T> follow(Function<ObjectContext<F>, T> handler) {
                return follow((target, ctx) -> handler.apply(ctx));
            }

            public Builder<T> follow(BiFunction<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                return rule(predicates, RuleType.FOLLOW, asHandler(handler));
            }

            public Builder<T> term(Function<ObjectContext<F>, T> handler) {
                return term((target, ctx) -> handler.apply(ctx));
            }

            public Builder<T> term(BiFunction<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                return rule(predicates, RuleType.TERM, asHandler(handler));
            }

            /**
             * Registered as TERM with a null result: nothing is emitted and the visitor returns
             * false. follow() without arguments emits nothing but returns true.
             */
            public Builder<T> skip() {
                return rule(predicates, RuleType.TERM, asHandler((v, c) -> null));
            }

            private RuleHandler<ObjectVisitor.ConsumeVisitor<T>, F, T> asHandler(BiFunction<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                // The before chain always runs first, then the handler. Its result becomes the
                // emitted item unless it is null.
                return (target, ctx) -> {
                    before.accept(target, ctx);
                    return handler.apply(target, ctx);
                };
            }

            /**
             * Adds one RuleEntry per predicate, all sharing the handler and type, so the
             * predicates act as alternatives. A chain with no match adds nothing.
             */
            private <U> Builder<T> rule(List<Predicate<ObjectContext<?>>> predicates, RuleType type, RuleHandler<ObjectVisitor.ConsumeVisitor<T>, U, T> handler) {
                predicates.forEach(predicate -> rules.add(new RuleEntry<>(predicate, handler, type)));
                return Builder.this;
            }
        }

        public class RootRule extends AbstractRule<Object> {

            public RootRule() {
                super(new ArrayList<>());
            }

            public RootRule before(Consumer<ObjectContext<Object>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            public RootRule before(BiConsumer<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<Object>> handler) {
                before = before.andThen(handler);
                return this;
            }

            /**
             * Returns a TypeRule typed to Q, so handlers see ObjectContext<Q>. A second match
             * degrades this to MoreRule over Object.
             */
            public <Q> TypeRule<Q> match(Class<Q> type) {
                return match(IClass.typeinfo(type));
            }

            public <Q> TypeRule<Q> match(IClass<Q> type) {
                predicates.add(ctx -> ctx.isSubclass(type));
                return new TypeRule<>(this);
            }

            public MoreRule match(String name) {
                return match(ctx -> name.equals(ctx.name()));
            }

            /**
             * Uses matches(), so the pattern must cover the whole namePath and not just a part of
             * it.
             */
            public MoreRule match(Pattern name) {
                return match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                predicates.add(predicate);
                return new MoreRule(this);
            }
        }

        public class TypeRule<F> extends AbstractRule<F> {

            public TypeRule(AbstractRule<?> source) {
                super(source.predicates);
                // Raw cast that carries the chained before handlers over to the new context type
                // parameter.
                this.before = (BiConsumer) source.before;
            }

            public TypeRule<F> before(Consumer<ObjectContext<F>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            public TypeRule<F> before(BiConsumer<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<F>> handler) {
                before = before.andThen(handler);
                return this;
            }

            public MoreRule match(Class<?> type) {
                return match(IClass.typeinfo(type));
            }

            public MoreRule match(IClass<?> type) {
                predicates.add(ctx -> ctx.isSubclass(type));
                return new MoreRule(this);
            }

            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                predicates.add(predicate);
                return new MoreRule(this);
            }
        }

        public class MoreRule extends AbstractRule<Object> {

            public MoreRule(AbstractRule<?> source) {
                super(source.predicates);
                this.before = (BiConsumer) source.before;
            }

            public MoreRule before(Consumer<ObjectContext<Object>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            public MoreRule before(BiConsumer<ObjectVisitor.ConsumeVisitor<T>, ObjectContext<Object>> handler) {
                before = before.andThen(handler);
                return this;
            }

            public MoreRule match(Class<?> type) {
                return match(IClass.typeinfo(type));
            }

            /**
             * Unlike RootRule and TypeRule, MoreRule returns itself, so further matches keep
             * adding to the same predicate list.
             */
            public MoreRule match(IClass<?> type) {
                predicates.add(ctx -> ctx.isSubclass(type));
                return this;
            }

            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                predicates.add(predicate);
                return this;
            }

        }
    }

    private class ConsumeRuleVisitor extends ObjectVisitor.ConsumeVisitor<T> {

        public ConsumeRuleVisitor(Consumer<T> target) {
            super(target, tags);
        }

        /**
         * Rules are checked in the order they were added. A matching rule's handler runs, and a
         * non-null result is passed to accept.
         */
        @Override
        public boolean visitObject(ObjectContext<?> context) {
            for(final RuleEntry<T> rule : rules) {
                if (rule.test(context)) {
                    final T item = rule.consume(this, context);

                    if (item != null) {
                        accept(item);
                    }

                    // FOLLOW returns true and TERM returns false. EXEC has no case, so the loop
                    // goes on to later rules.
                    switch (rule.type) {
                        case FOLLOW: return true;
                        case TERM: return false;
                    }
                }
            }

            // Reached when no FOLLOW or TERM rule matched, including when only EXEC rules ran.
            return true;
        }

    }

    /**
     * Lombok builds the constructor from the final fields in declaration order (predicate,
     * handler, type), which matches the call in rule().
     */
    @RequiredArgsConstructor
    @ToString
    @EqualsAndHashCode
    private static class RuleEntry<T> {

        @Getter
        private final Predicate<ObjectContext<?>> predicate;
        @Getter
        private final RuleHandler handler;
        @Getter
        private final RuleType type;

        public boolean test(ObjectContext<?> context) {
            return predicate.test(context);
        }

        public T consume(ObjectVisitor.ConsumeVisitor<T> visitor, ObjectContext<?> context) {
            // Raw handler call with an unchecked cast of its result to T.
            return (T) handler.apply(visitor, context);
        }
    }

    private enum RuleType {
        FOLLOW,
        TERM,
        /**
         * Runs its handler without ending the rule search for the context.
         */
        EXEC,
    }

    private interface RuleHandler<V, U, T> {
        T apply(V visitor, ObjectContext<U> ctx);
    }
}
