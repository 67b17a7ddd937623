/*
 * Holds an ordered list of match-and-act rules and turns them into an ObjectVisitor that hands
 * items of type T to a consumer or collection during a walk. A Builder gathers rules through a
 * fluent chain: rule() opens a RootRule, match calls add predicates, and exec, follow, term or
 * skip closes the rule, registering one RuleEntry per predicate and returning the Builder.
 * prepare() copies the properties and rules into a new CollectRules. At visit time entries are
 * tried in list order. The first matching FOLLOW or TERM entry ends the search, while a matching
 * EXEC entry runs and lets the search go on.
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

import lombok.Data;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.ObjectVisitor;
import net.aldadex.assira.reflection.walker.ObjectVisitor.ConsumeVisitor;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;
import net.aldadex.assira.text.ResolveFormat;

@SuppressWarnings("java:S119")
public class CollectRules<T> {

    // FIXME: collision of properties in separate rules and accidental override with rules()
    protected final Map<Object, Object> properties;

    /**
     * Flat list of entries in insertion order; several entries share one handler when their rule
     * had several predicates.
     */
    protected final List<RuleEntry<T>> rules;

    protected CollectRules(CollectRules<T> source) {
        this(source.properties, source.rules);
    }

    /**
     * Both collections are copied, so a Builder that keeps adding rules or properties after
     * prepare() does not change this instance.
     */
    protected CollectRules(Map<Object, Object> properties, List<RuleEntry<T>> rules) {
        this.properties = new HashMap<>(properties);
        this.rules = new ArrayList<>(rules);
    }

    public ObjectVisitor visitor(Collection<T> target) {
        return new ConsumeRuleVisitor(target::add);
    }

    public ObjectVisitor visitor(Consumer<T> consumer) {
        return new ConsumeRuleVisitor(consumer);
    }

    private class ConsumeRuleVisitor extends ConsumeVisitor<T> {

        public ConsumeRuleVisitor(Consumer<T> target) {
            super(target, CollectRules.this.properties);
        }

        /**
         * Returns true for FOLLOW, false for TERM (skip included), and true when no entry decides.
         * A null item from a handler is not passed on. EXEC entries fall through, so later entries
         * are still tried, and an exec rule with two matching predicates runs its handler twice.
         */
        @Override
        public boolean visitObject(ObjectContext<?> context) {
            for (var rule : rules) {
                if (rule.test(context)) {
                    T item = rule.consume(this, context);
                    if (item != null) {
                        accept(item);
                    }
                    // There is no default branch: EXEC leaves the switch and the loop moves on to
                    // the next entry.
                    switch (rule.type) {
                        case FOLLOW:
                            return true;
                        case TERM:
                            return false;
                    }
                }
            }
            // No entry decided, for example with an empty rule list, so the visit reports true as
            // FOLLOW would.
            return true;
        }
    }

    @SuppressWarnings("java:S119")
    public static class Builder<T> {

        private final Map<Object, Object> properties = new HashMap<>();

        private final List<RuleEntry<T>> rules = new ArrayList<>();

        /**
         * Can be called more than once; each call takes a copy of the rules gathered so far.
         */
        public CollectRules<T> prepare() {
            return new CollectRules<>(properties, rules);
        }

        public Builder<T> property(String name, Object value) {
            this.properties.put(name, value);
            return this;
        }

        /**
         * A value typed String is compiled as a ResolveFormat template up front; values of other
         * types are stored as given by the overload above.
         */
        public Builder<T> property(String name, String value) {
            this.properties.put(name, ResolveFormat.compile(value));
            return this;
        }

        public RootRule rule() {
            return new RootRule();
        }

        /**
         * Parent rules are appended after any rules already added, so earlier rules take priority
         * over inherited ones, and rules added later come after them. Parent properties replace
         * same-named ones.
         */
        public Builder<T> rules(CollectRules<T> parent) {
            this.properties.putAll(parent.properties);
            this.rules.addAll(parent.rules);
            return this;
        }

        /**
         * Stage after a second criterion. The node type is widened back to Object, and each
         * further match stays on this stage, adding one more alternative predicate.
         */
        public class MoreRule extends AbstractRule<Object> {

            /**
             * Shares the source's predicate list rather than copying it, and starts from the
             * source's current before chain.
             */
            protected MoreRule(AbstractRule<?> source) {
                super(source.predicates);
                this.before = (BiConsumer) source.before;
            }

            public MoreRule before(Consumer<ObjectContext<Object>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            public MoreRule before(BiConsumer<ConsumeVisitor<T>, ObjectContext<Object>> handler) {
                before = before.andThen(handler);
                return this;
            }

            public MoreRule match(Class<?> type) {
                return match(IClass.typeinfo(type));
            }

            public MoreRule match(IClass<?> type) {
                return match(ctx -> ctx.isSubclass(type));
            }

            public MoreRule match(String name) {
                return match(ctx -> name.equals(ctx.name()));
            }

            /**
             * The whole name path must match, because matches() is used rather than find().
             */
            public MoreRule match(Pattern name) {
                return match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                this.predicates.add(predicate);
                return this;
            }
        }

        /**
         * Stage reached after a type match, so before and the closing actions see
         * ObjectContext<F>; any further match moves on to MoreRule.
         */
        public class TypeRule<F> extends AbstractRule<F> {

            protected TypeRule(AbstractRule<?> source) {
                super(source.predicates);
                this.before = (BiConsumer) source.before;
            }

            public TypeRule<F> before(Consumer<ObjectContext<F>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            public TypeRule<F> before(BiConsumer<ConsumeVisitor<T>, ObjectContext<F>> handler) {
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

            public MoreRule match(String name) {
                return match(ctx -> name.equals(ctx.name()));
            }

            public MoreRule match(Pattern name) {
                return match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            /**
             * Add predicate criteria to rule.
             */

            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                this.predicates.add(predicate);
                return new MoreRule(this);
            }

        }

        /**
         * First stage of every rule, starting with a fresh empty predicate list.
         */
        public class RootRule extends AbstractRule<Object> {

            protected RootRule() {
                super(new ArrayList<>());
            }

            /**
             * Apply handler before rule action.
             */

            public RootRule before(Consumer<ObjectContext<Object>> handler) {
                return before((target, ctx) -> handler.accept(ctx));
            }

            /**
             * Apply handler before rule action.
             */
            public RootRule before(BiConsumer<ConsumeVisitor<T>, ObjectContext<Object>> handler) {
                before = before.andThen(handler);
                return this;
            }

            /**
             * Add type criteria to rule.
             *
             * @param <Q>  node value type
             */
            public <Q> TypeRule<Q> match(Class<Q> type) {
                return match(IClass.typeinfo(type));
            }

            /**
             * Add type criteria to rule.
             *
             * @param <Q>  node value type
             */
            public <Q> TypeRule<Q> match(IClass<Q> type) {
                predicates.add(ctx -> ctx.isSubclass(type));
                return new TypeRule<>(this);
            }

            /**
             * Add name criteria to rule.
             */
            public MoreRule match(String name) {
                return match(ctx -> name.equals(ctx.name()));
            }

            /**
             * Add name path criteria to rule.
             */
            public MoreRule match(Pattern name) {
                return match(ctx -> name.matcher(ctx.namePath()).matches());
            }

            /**
             * Add predicate criteria to rule.
             */
            public MoreRule match(Predicate<ObjectContext<?>> predicate) {
                this.predicates.add(predicate);
                return new MoreRule(this);
            }

        }

        /**
         * Predicates on one rule are alternatives rather than conditions that must all hold,
         * because rule() emits one entry per predicate. A rule closed with no match call registers
         * nothing.
         */
        public abstract class AbstractRule<F> {

            protected final List<Predicate<ObjectContext<?>>> predicates;

            /**
             * Hooks run ahead of the action for every entry of the rule, chained in the order they
             * were added.
             */
            protected BiConsumer<ConsumeVisitor<T>, ObjectContext<F>> before = (v, c) -> {
            };

            protected AbstractRule(List<Predicate<ObjectContext<?>>> predicates) {
                this.predicates = predicates;
            }

            /**
             * Execute rule action for matched node.
             */
            public Builder<T> exec(Consumer<ObjectContext<F>> handler) {
                return exec((target, ctx) -> handler.accept(ctx));
            }

            /**
             * Execute rule action for matched node.
             */
            public Builder<T> exec(BiConsumer<ConsumeVisitor<T>, ObjectContext<F>> handler) {
                // The exec handler is chained into before, and the entry's own action returns
                // null, so exec never yields an item.
                before = before.andThen(handler);
                return rule(predicates, RuleType.EXEC, asHandler((v, c) -> null));
            }

            /**
             * Follow rule action for matched node.
             */
            public Builder<T> follow() {
                return follow((target, ctx) -> null);
            }

            /**
             * Follow rule action for matched node.
             */
            public Builder<T> follow(Function<ObjectContext<F>, T> handler) {
                return follow((target, ctx) -> handler.apply(ctx));
            }

            /**
             * Follow rule action for matched node.
             */
            public Builder<T> follow(BiFunction<ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                return rule(predicates, RuleType.FOLLOW, asHandler(handler));
            }

            /**
             * Termination rule action for matched node.
             */
            public Builder<T> term(Function<ObjectContext<F>, T> handler) {
                return term((target, ctx) -> handler.apply(ctx));
            }

            /**
             * Termination rule action for matched node.
             */
            public Builder<T> term(BiFunction<ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                return rule(predicates, RuleType.TERM, asHandler(handler));
            }

            /**
             * Termination rule action for matched node.
             */
            public Builder<T> skip() {
                // This is TERM with a null result: the search stops at the node and no item is
                // yielded.
                return rule(predicates, RuleType.TERM, asHandler((v, c) -> null));
            }

// private

            private RuleHandler<ConsumeVisitor<T>, F, T> asHandler(BiFunction<ConsumeVisitor<T>, ObjectContext<F>, T> handler) {
                // The lambda reads the before field when it runs, so the chain includes anything
                // exec added just before the rule was registered.
                return (target, ctx) -> {
                    before.accept(target, ctx);
                    return handler.apply(target, ctx);
                };
            }

            /**
             * All entries created here share the same handler instance and type.
             */
            private <U> Builder<T> rule(List<Predicate<ObjectContext<?>>> predicates, RuleType type, RuleHandler<ConsumeVisitor<T>, U, T> handler) {
                predicates.forEach(predicate -> {
                    rules.add(new RuleEntry<>(predicate, handler, type));
                });
                return Builder.this;
            }

        }

    }

    private static interface RuleHandler<V, U, T> {

        T apply(V visitor, ObjectContext<U> context);

    }

    private static enum RuleType {
        FOLLOW,
        TERM,
        EXEC
    }

    @Data
    private static class RuleEntry<T> {

        private final Predicate<ObjectContext<?>> predicate;

        private final RuleHandler handler;

        private final RuleType type;

        public boolean test(ObjectContext<?> context) {
            return predicate.test(context);
        }

        /**
         * The handler is raw, so its context type is not checked and its result is cast to T
         * unchecked.
         */
        public T consume(ConsumeVisitor<T> visitor, ObjectContext<?> context) {
            return (T) handler.apply(visitor, context);
        }

    }

}
