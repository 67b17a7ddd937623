/*
 * Dispatches a value to the first registered function whose argument type accepts it, optionally
 * also filtering by the requested return type. A Builder collects functions into a TypeList tree
 * keyed by boxed argument type. Functions come either from explicit appends or from methods
 * annotated Meta.DynamicDispatch on a helper class or a delegate object. build() flattens the tree
 * so functions for subtypes come before those for their supertypes, and a linear scan therefore
 * finds the most specific match. The passNull and passIdent flags let null values, and values
 * already of the requested type, pass through without a registered function.
 */
package net.aldadex.assira.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.util.ClassUtils;

public class DynamicInvoker {

    /**
     * Ordered most specific argument type first by the TypeList flattening; the match methods
     * return the first hit, so this order decides which function wins.
     */
    private final List<RFunction> list;
    private final boolean passNull;
    private final boolean passIdent;

    private DynamicInvoker(Builder src) {
        this.list = src.list;
        this.passNull = src.passNull;
        this.passIdent = src.passIdent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Throws IllegalArgumentException when no registered function accepts the value's type.
     */
    @SuppressWarnings({ "unchecked" })
    public Object call(Object value) {
        Function<Object, Object> func = (Function<Object, Object>) match(value)
                .orElseThrow(() -> new IllegalArgumentException("No method found for: " + IClass.typefor(value)));

        return func.apply(value);
    }

    /**
     * With passNull, a null value maps to the identity function. Otherwise null finds nothing,
     * because Class.isInstance(null) is false, and an empty Optional is returned.
     */
    @SuppressWarnings("unchecked")
    public Optional<Function<Object, Object>> match(Object value) {
        if (value == null && passNull) {
            return Optional.of(v -> v);
        }

        for (RFunction r : list) {
            if (r.arg.isInstance(value)) {
                return Optional.of((Function<Object, Object>) r.func);
            }
        }

        return Optional.empty();
    }

    @SuppressWarnings({ "unchecked" })
    public <T, R> R call(Class<R> returns , T value) {
        Function<T, R> func = (Function<T, R>) match(returns, value)
            .orElseThrow(() -> new IllegalArgumentException("No method found for: " + IClass.typefor(value) + " =>" + ClassUtils.box(returns)));

        return func.apply(value);
    }

    @SuppressWarnings({ "unchecked" })
    public <T, R> R call(IClass<R> returns, T value) {
        Function<T, R> func = (Function<T, R>) match(returns, value)
            .orElseThrow(() -> new IllegalArgumentException("No method found for: " + IClass.typefor(value) + " => " + ClassUtils.box(returns)));

        return func.apply(value);
    }

    /**
     * Converts the Class to IClass so both overloads share one lookup.
     */
    public <T, R> Optional<Function<T, R>> match(Class<R> returns, T value) {
        return match(IClass.typeinfo(returns), value);
    }

    /**
     * Checks run in this order: null pass-through, then identity when returns.isInstance accepts
     * the value, then registered functions, and finally identity against returns' raw class only.
     * That last step lets a value that returns.isInstance rejected still pass through once no
     * function matched.
     */
    @SuppressWarnings("unchecked")
    public <T, R> Optional<Function<T, R>> match(IClass<R> returns, T value) {
        // Unlike the untyped match, null maps to a function returning null rather than to
        // identity; the result is the same null.
        if (value == null && passNull) {
            return Optional.of(v -> null);
        }

        if (value != null && returns.isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        for (RFunction r : list) {
            // A function matches only if its argument type accepts the value and returns.isSuper
            // accepts its declared return type.
            if (r.arg.isInstance(value) && returns.isSuper(r.ret)) {
                return Optional.of((Function<T, R>) r.func);
            }
        }

        if (returns.raw().isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        return Optional.empty();
    }

    /**
     * Both flags default to true. Functions stay in the TypeList until build() flattens them into
     * list.
     */
    public static final class Builder {

        private final TypeList<RFunction> map = new TypeList<>();
        private final List<RFunction> list = new ArrayList<>();

        private boolean passNull = true;
        private boolean passIdent = true;

        public Builder passIdent(boolean passIdent) {
            this.passIdent = passIdent;
            return this;
        }

        public Builder passNull(boolean passNull) {
            this.passNull = passNull;
            return this;
        }

        public <T, R> Builder append(Class<T> argument, Class<R> returns, Function<T, R> function) {
            return append0(argument, IClass.typeinfo(returns), function);
        }

        public <T, R> Builder append(Class<T> argument, IClass<R> returns, Function<T, R> function) {
            return append0(argument, returns, function);
        }

        /**
         * The consumer is wrapped to return null and registered with IClass.VOID as its declared
         * return type.
         */
        public <T> Builder append(Class<T> argument, Consumer<T> consumer) {
            return append(argument, IClass.VOID, v -> { consumer.accept(v); return null; });
        }

        /**
         * Each filtered method (static, annotated Meta.DynamicDispatch) is registered under the
         * raw type of its first parameter. At dispatch it is called with the value as its sole
         * argument.
         */
        public Builder appendHelper(Class<?> helper) {
            IClass.typeinfo(helper)
                .methods()
                .require(IAttribute.STATIC)
                .require(IAttribute.ANY)
                .require(Meta.DynamicDispatch.class)
                .require(1)
                .stream()
                .each(m -> {
                    Class<?> a = m.arguments().first().get().type().raw();
                    IClass<?> r = m.returns();
                    append0(a, r, v -> m.call(v));
                });
            return this;
        }

        /**
         * Unlike appendHelper, static is not required here: instance methods are applied to
         * delegate, while static ones are called without a receiver.
         */
        public Builder appendDelegate(Object delegate) {
            IClass.typefor(delegate)
                .methods()
                .require(IAttribute.ANY)
                .require(Meta.DynamicDispatch.class)
                .require(1)
                .stream()
                .each(m -> {
                    Class<?> a = m.arguments().first().get().type().raw();
                    IClass<?> r = m.returns();

                    if (m.attributes().has(IAttribute.STATIC)) {
                        append0(a, r, v -> m.call(v));
                    } else {
                        append0(a, r, v -> m.apply(delegate, v));
                    }
                });
            return this;
        }

        /**
         * The key is boxed so that a primitive parameter such as int is filed under Integer,
         * matching the boxed values that isInstance sees at dispatch time.
         */
        private <T, R> Builder append0(Class<?> argument, IClass<?> returns, Function<T, R> function) {
            map.append(ClassUtils.box(argument), new RFunction(argument, returns, function));
            return this;
        }

        /**
         * Flattening puts functions registered for subclasses ahead of those for their
         * superclasses.
         */
        public DynamicInvoker build() {
            map.toList(list);
            return new DynamicInvoker(this);
        }

    }

    private static final class RFunction {

        private final Class<?> arg;
        private final IClass<?> ret;
        private final Function func;

        public RFunction(Class<?> arg, IClass<?> ret, Function<?, ?> func) {
            // Boxing here makes isInstance in match work for functions declared on primitive
            // parameter types.
            this.arg = ClassUtils.box(arg);
            this.ret = ret;
            this.func = func;
        }

    }

    /**
     * Tree of values keyed by type; flattening lists values of subtypes
     * before values of their supertypes.
     */
    private static class TypeList<V> {

        /**
         * Sentinel root with a null type; isSuccessor treats a null parent as the ancestor of
         * every key, so every insertion descends from it.
         */
        private final Node<V> root;

        public TypeList() {
            root = new Node<>(null, null, null);
        }

        public void toList(List<V> target) {
            toList(target, root);
        }

        /**
         * Post-order traversal: children are emitted before the node's own values, so with Integer
         * below Number, Integer's functions come first. The type check skips the root, whose
         * values list holds the single null from its constructor.
         */
        private void toList(List<V> target, Node<V> node) {
            for (Node<V> n : node.succ) {
                toList(target, n);
            }
            if (null != node.type) {
                target.addAll(node.values);
            }
        }

        /**
         * A key already present gets another value appended in registration order; otherwise a new
         * node is placed into the hierarchy.
         */
        public void append(Class<?> type, V value) {
            Node<V> entry = find(root, type);

            if (entry != null) {
                entry.values.add(value);
            } else {
                insertAt(root, type, value);
            }
        }

        /**
         * Only children whose type is a supertype of the key are searched, since an equal type can
         * only sit below its supertypes.
         */
        private Node<V> find(Node<V> node, Class<?> key) {
            if (Objects.equals(node.type, key)) {
                return node;
            }

            for (Node<V> c : node.succ) {
                if (isSuccessor(c.type, key)) {
                    Node<V> ret = find(c, key);
                    if (ret != null) {
                        return ret;
                    }
                }
            }

            return null;
        }

        /**
         * A null parent is the root and accepts everything; a null child has no parent except the
         * root.
         */
        private boolean isSuccessor(Class<?> parent, Class<?> child) {
            return parent == null || child != null && parent.isAssignableFrom(child);
        }

        /**
         * If the key lies below an existing child, recurse into that child. If the key is a
         * supertype of a child, insert it between this node and that child. Otherwise add it as a
         * new leaf. Example: with Integer registered, appending Number takes the second branch,
         * and Number becomes Integer's parent.
         */
        private void insertAt(Node<V> node, Class<?> key, V value) {

            for (Node<V> c : node.succ) {
                if (isSuccessor(c.type, key)) {
                    insertAt(c, key, value);
                    return;
                }

                if (isSuccessor(key, c.type)) {
                    insertAbove(c, key, value);
                    return;
                }
            }
            insertBelow(node, key, value);
        }

        private void insertBelow(Node<V> parent, Class<?> key, V value) {
            Node<V> node = new Node<>(parent, key, value);
            parent.succ.add(node);
        }

        /**
         * After wrapping lower, any other siblings that are also subtypes of the key move under
         * the new node; Number inserted above Integer would also adopt an existing Long sibling.
         * The equals check stops the new node from adopting itself, since it was just added to
         * upper.succ.
         */
        private void insertAbove(Node<V> lower, Class<?> key, V value) {
            Node<V> upper = lower.pred;

            Node<V> node = new Node<>(upper, key, value);
            node.succ.add(lower);
            lower.pred = node;

            upper.succ.remove(lower);
            upper.succ.add(node);

            Iterator<Node<V>> iterator = upper.succ.iterator();

            while (iterator.hasNext()) {
                Node<V> c = iterator.next();

                if (!node.type.equals(c.type) && isSuccessor(node.type, c.type)) {
                    iterator.remove();
                    node.succ.add(c);
                    c.pred = node;
                }
            }
        }

        static class Node<V> {

            Node<V> pred;
            final Class<?> type;
            final List<V> values;
            final Collection<Node<V>> succ;

            /**
             * Every node starts with exactly one value, including the root's null.
             */
            Node(Node<V> predecessor, Class<?> type, V value) {
                this.succ = new OpenSet<>();

                this.pred = predecessor;
                this.type = type;
                this.values = new ArrayList<>(Collections.singletonList(value));
            }
        }
    }

}
