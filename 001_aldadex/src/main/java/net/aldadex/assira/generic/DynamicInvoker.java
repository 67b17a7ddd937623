/*
 * Picks a function for a value by the value's runtime type and applies it. Builder collects
 * functions keyed by boxed argument class, either given directly or found by reflection among
 * methods marked Meta.DynamicDispatch, and stores them in a TypeList tree ordered by subtyping.
 * build flattens the tree so entries for subtypes come before their supertypes. match scans that
 * list and takes the first entry whose argument type accepts the value and, in the typed variants,
 * whose return type fits. passNull and passIdent add shortcuts for null values and for values
 * already of the wanted type.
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

    public Object call(Object value) {

        // Throws IllegalArgumentException when nothing matches, including a null value while
        // passNull is off, since isInstance rejects null.
        Function<Object, Object> func = match(value).orElseThrow(
            () -> new IllegalArgumentException("No method found for: " + IClass.typefor(value))
        );

        return func.apply(value);
    }

    public <T, R> R call(Class<R> returns, T value) {

        Function<T, R> func = this.<T, R>match(returns, value)
                .orElseThrow(
                        () -> new IllegalArgumentException("No method found for: " + IClass.typefor(value) + " =>"
                                + ClassUtils.box(returns))
                );

        return func.apply(value);
    }

    public <T, R> R call(IClass<R> returns, T value) {

        Function<T, R> func = this.<T, R>match(returns, value)
                .orElseThrow(
                        () -> new IllegalArgumentException("No method found for: " + IClass.typefor(value) + " => "
                                + ClassUtils.box(returns))
                );

        return func.apply(value);
    }

    public Optional<Function<Object, Object>> match(Object value) {

        // With passNull a null value maps to an identity function without consulting the table.
        if (value == null && passNull) {
            return Optional.of(v -> v);
        }

        // The first hit wins: with entries for Integer and Number, the value 5 selects the Integer
        // function because build placed it earlier.
        for (RFunction r : list) {
            if (r.arg.isInstance(value)) {
                return Optional.of(r.func);
            }
        }

        return Optional.empty();
    }

    public <T, R> Optional<Function<T, R>> match(Class<R> returns, T value) {
        return this.match(IClass.typeinfo(returns), value);
    }

    public <T, R> Optional<Function<T, R>> match(IClass<R> returns, T value) {

        if (value == null && passNull) {
            return Optional.of(v -> (R) null);
        }

        // With passIdent, a value already of the requested type is cast and returned before the
        // table, so a registered function for that type is bypassed.
        if (value != null && returns.isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        for (RFunction r : list) {
            // The entry's recorded return type must also pass returns.isSuper.
            if (r.arg.isInstance(value) && returns.isSuper(r.ret)) {
                return Optional.of(r.func);
            }
        }

        // Checked only after the table, so a matching entry takes precedence; the raw class test
        // can accept a value the full type test above rejected.
        if (returns.raw().isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        return Optional.empty();
    }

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
         * Registered with return type VOID and yielding null; the untyped match ignores return
         * types, so consumers compete there like any other entry.
         */
        public <T> Builder append(Class<T> argument, Consumer<T> consumer) {

            return append(argument, IClass.VOID, v -> {
                consumer.accept(v);
                return null;
            });
        }

        public Builder appendHelper(Class<?> helper) {

            // Only static methods carrying Meta.DynamicDispatch are taken; the raw type of each
            // one's first argument keys the entry.
            IClass.typeinfo(helper).methods()
                .require(IAttribute.STATIC)
                .require(IAttribute.ANY)
                .require(Meta.DynamicDispatch.class)
                .require(1)
                .stream()
                .each(m -> {
                    Class<?> a = m.arguments().first().get().type().raw();
                    IClass<?> r = m.returns();
                    append0(a, r, v -> m.call(v));
                })
            ;

            return this;
        }

        public Builder appendDelegate(Object delegate) {

            // Unlike appendHelper, instance methods are accepted and invoked on the given
            // delegate, while static ones are called without it.
            IClass.typefor(delegate).methods()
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
                        append0(a, r, v -> m.apply(delegate, new Object[]{v}));
                    }
                })
            ;

            return this;
        }

        private <T, R> Builder append0(Class<?> argument, IClass<?> returns, Function<T, R> function) {

            // Boxing the key puts int and Integer registrations in the same tree node.
            map.append(ClassUtils.box(argument), new RFunction(argument, returns, function));

            return this;
        }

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
            // Boxed because int.class.isInstance rejects every value, which would make primitive
            // registrations unreachable.
            this.arg = ClassUtils.box(arg);
            this.ret = ret;
            this.func = func;
        }
    }

    /**
     * Tree of argument types ordered by subtyping, so that more specific types are listed first.
     */
    private static class TypeList<V> {
        /**
         * The root's type is null, so it accepts every class; its values list holds the null
         * passed here, which toList skips.
         */
        private final Node<V> root = new Node<>(null, null, null);

        public void toList(List<V> target) {
            toList(target, root);
        }

        /**
         * Post-order traversal emits children before their node, so subtypes precede supertypes,
         * and entries within one node keep their registration order.
         */
        private void toList(List<V> target, Node<V> node) {
            for (Node<V> n : node.succ) {
                toList(target, n);
            }
            if (null != node.type) {
                target.addAll(node.values);
            }
        }

        public void append(Class<?> type, V value) {

            // find descends only into children that are supertypes of the key, so an existing node
            // for the same class is reached and reused.
            Node<V> entry = find(root, type);

            if (entry != null) {
                entry.values.add(value);
            } else {
                insertAt(root, type, value);
            }
        }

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

        private boolean isSuccessor(Class<?> parent, Class<?> child) {
            // Reads as parent == null or (child != null and parent assignable from child), since
            // && binds tighter than ||.
            return parent == null
                || (child != null)
                && parent.isAssignableFrom(child);
        }

        private void insertAt(Node<V> node, Class<?> key, V value) {
            // The key goes under the first child that is its supertype or above the first child
            // that is its subtype, so a type with two unrelated registered supertypes lands under
            // only one of them; with no related child it becomes a new leaf.
            for (Node<V> c : node.succ)
                if (isSuccessor(c.type, key)) {
                    insertAt(c, key, value);
                    return;
                } else if (isSuccessor(key, c.type)) {
                    insertAbove(c, key, value);
                    return;
                }
            insertBelow(node, key, value);
        }

        private void insertBelow(Node<V> parent, Class<?> key, V value) {
            Node<V> node = new Node<>(parent, key, value);
            parent.succ.add(node);
        }

        /**
         * Example: the root holds Integer and Long, and Number is appended. insertAt meets a
         * subtype child such as Integer, so a Number node takes its place under the root with
         * Integer below it. The sweep then moves Long below Number, and flattening lists Integer
         * and Long before Number.
         */
        private void insertAbove(Node<V> lower, Class<?> key, V value) {
            Node<V> upper = lower.pred;

            Node<V> node = new Node<>(upper, key, value);
            node.succ.add(lower);
            lower.pred = node;

            upper.succ.remove(lower);
            upper.succ.add(node);

            // Moves any remaining sibling that is a subtype of the new key under the new node; the
            // equals check leaves the new node itself in place.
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
            final Collection<Node<V>> succ = new OpenSet<>();

            Node(Node<V> predecessor, Class<?> type, V value) {
                this.pred = predecessor;
                this.type = type;
                this.values = new ArrayList<>(Collections.singletonList(value));
            }

        }
    }
}
