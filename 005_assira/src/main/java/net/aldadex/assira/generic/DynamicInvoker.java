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
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.util.ClassUtils;

/**
 * The DynamicInvoker is used to select function which will be used to pre
 * process present values
 *
 */
public class DynamicInvoker {

    /**
     * Flattened from the type tree so that more specific argument types come before their
     * supertypes; match returns the first hit, which is why this order matters.
     */
    private final List<RFunction> list;
    private final boolean passNull;
    private final boolean passIdent;

    private DynamicInvoker(Builder src) {
        // Snapshot taken at build time; later appends to the builder do not affect this invoker.
        this.list = src.map.toList();
        this.passNull = src.passNull;
        this.passIdent = src.passIdent;
    }

    /**
     * Get a builder for Dynamic Invoker
     *
     * @return a builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Finds and applies function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param value call argument
     *
     * @return a dispatch call
     */
    @SuppressWarnings("unchecked")
    public Object call(Object value) {

        return match(value)
            .orElseThrow(() -> new IllegalArgumentException("No method found for: " + IClass.typefor(value)))
            .apply(value);
    }

    /**
     * Finds and applies function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param <T> argument type
     * @param value call argument
     * @param returns return type
     *
     * @return a dispatch call
     */
    public <T, R> R call(Class<R> returns, T value) {
        return match(returns, value)
            .orElseThrow(() -> new IllegalArgumentException("No method found for: " + IClass.typefor(value) + " =>"
                + ClassUtils.box(returns)))
            .apply(value);
    }

    /**
     * Finds and applies function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param <T> argument type
     * @param value call argument
     * @param returns return type
     *
     * @return a dispatch call
     */
    public <T, R> R call(IClass<R> returns, T value) {
        return match(returns, value)
                .orElseThrow(() -> new IllegalArgumentException(
                    "No method found for: " + IClass.typefor(value) + " => "
                        + ClassUtils.box(returns)))
                .apply(value);
    }

    /**
     * Finds function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param value call argument
     *
     * @return a dispatch call
     */
    public Optional<Function<Object, Object>> match(Object value) {
        if (value == null && passNull) {
            // Null is passed through unchanged without consulting the registered functions.
            return Optional.of(v -> v);
        }

        for (RFunction r : list) {
            // Entries are checked in list order, so a subtype entry wins over a supertype entry
            // that also accepts the value.
            if (r.arg.isInstance(value)) {
                return Optional.of(r.func);
            }
        }

        return Optional.empty();
    }

    /**
     * Finds function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param <T> argument type
     * @param value call argument
     * @param returns return type
     *
     * @return a dispatch call
     */
    public <T, R> Optional<Function<T, R>> match(Class<R> returns, T value) {
        return match(IClass.typeinfo(returns), value);
    }

    /**
     * Finds function for dynamic call for given value, if pass
     * ident is enabled and objects are idents then no search is performed by
     * returning function which produces same object with pass None is similar,
     * but also value is null
     *
     * @param <T> argument type
     * @param value call argument
     * @param returns return type
     *
     * @return a dispatch call
     */
    public <T, R> Optional<Function<T, R>> match(IClass<R> returns, T value) {
        if (value == null && passNull) {
            // Null passes through as null whatever the requested return type.
            return Optional.of(v -> null);
        }

        // When the value already has the requested type, no conversion is applied, and this takes
        // precedence over registered functions.
        if (value != null && returns.isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        for (RFunction r : list) {
            // A function is only eligible if its declared return type fits into the requested one.
            if (r.arg.isInstance(value) && returns.isSuper(r.ret)) {
                return Optional.of(r.func);
            }
        }

        // Raw-type fallback: a value whose raw class fits but whose full type did not match above
        // is returned as is, after the registered functions have had their chance.
        if (returns.raw().isInstance(value) && passIdent) {
            return Optional.of(v -> returns.cast(v));
        }

        return Optional.empty();
    }

    /**
     * {@link DynamicInvoker} builder implementation
     *
     */
    public static final class Builder {

        private final TypeList<RFunction> map = new TypeList<>();
        private boolean passNull = true;
        private boolean passIdent = true;

        /**
         * Set pass ident feature
         *
         * @param passIdent if true then conditional rule will contain pass
         * ident
         * @return this
         */
        public Builder passIdent(boolean passIdent) {
            this.passIdent = passIdent;
            return this;
        }

        /**
         * Set pass None feature
         *
         * @param passNull if true then conditional rule will contain pass None
         * which is also value is None
         * @return this
         */
        public Builder passNull(boolean passNull) {
            this.passNull = passNull;
            return this;
        }

        /**
         * Adds new element to collection. Elements which are instances of
         * class/interface
         *
         * @param <T> argument type
         * @param <R> return type
         * @param argument argument definition
         * @param returns return definition
         * @param function action which is called for given values
         *
         * @return this
         */
        public <T, R> Builder append(Class<T> argument, Class<R> returns, Function<T, R> function) {
            return append0(argument, IClass.typeinfo(returns), function);
        }

        /**
         * Adds new element to collection. Elements which are instances of
         * class/interface
         *
         * @param <T> argument type
         * @param <R> return type
         * @param argument argument definition
         * @param returns return definition
         * @param function action which is called for given values
         *
         * @return this
         */
        public <T, R> Builder append(Class<T> argument, IClass<R> returns, Function<T, R> function) {
            return append0(argument, returns, function);
        }

        /**
         * Adds new element to collection. Elements which are instances of
         * class/interface
         *
         * @param <T> argument type
         * @param argument argument type
         * @param consumer action which is called for given values
         *
         * @return this
         */
        public <T> Builder append(Class<T> argument, Consumer<T> consumer) {
            // Consumers are registered with a VOID return type and return null, so they are only
            // selected by match(Object) or by a request whose type accepts VOID.
            return append(argument, IClass.VOID, v -> {
                consumer.accept(v);
                return null;
            });
        }

        /**
         * Finds all static methods of helper tagged by @DynamicDispatch, with
         * one parameter and adds them
         *
         * @param helper helper class
         *
         * @return this
         */
        public Builder appendHelper(Class<?> helper) {
            IClass.typeinfo(helper)
                .methods()
                .require(IAttribute.STATIC)
                .require(IAttribute.ANY)
                .require(Meta.DynamicDispatch.class)
                .require(1)
                .stream()
                .forEach(m -> {
                    // require(1) ensures exactly one parameter, so first() is present; its raw
                    // type becomes the dispatch key.
                    Class<?> a = m.arguments().first().get().type().raw();
                    IClass<?> r = m.returns();
                    append0(a, r, v -> m.call(v));
                });
            return this;
        }

        /**
         * Finds all methods of delegate tagged by @DynamicDispatch,
         * with one parameter and adds them
         *
         * @param delegate delegate object
         *
         * @return this
         */
        public Builder appendDelegate(Object delegate) {
            IClass.typefor(delegate)
                .methods()
                .require(IAttribute.ANY)
                .require(Meta.DynamicDispatch.class)
                .require(1)
                .stream()
                .forEach(m -> {
                    Class<?> a = m.arguments().first().get().type().raw();
                    IClass<?> r = m.returns();

                    if (m.attributes().has(IAttribute.STATIC)) {
                        append0(a, r, v -> m.call(v));
                    } else {
                        // Instance methods are bound to the given delegate; static methods ignore
                        // it.
                        append0(a, r, v -> m.apply(delegate, v));
                    }
                });
            return this;
        }

        private <T, R> Builder append0(Class<?> argument, IClass<?> returns, Function<T, R> function) {
            // Functions with an equal argument type share one node and keep their order of
            // registration.
            this.map.append(ClassUtils.box(argument), new RFunction(argument, returns, function));
            return this;
        }

        /**
         *
         * @return DynamicInvoker using given definition
         */
        public DynamicInvoker build() {
            return new DynamicInvoker(this);
        }
    }

    private static final class RFunction {

        private final Class<?> arg;
        private final IClass<?> ret;
        private final Function func;

        @SuppressWarnings("unchecked")
        public RFunction(Class<?> arg, IClass<?> ret, Function<?, ?> func) {
            // Boxing the argument class lets primitive parameters match boxed runtime values in
            // isInstance.
            this.arg = ClassUtils.box(arg);
            this.ret = ret;
            this.func = func;
        }
    }

    /*
     * TypeList allows to connect type hierarchies with associated objects
     */
    private static class TypeList<V> {

        /**
         * The root has a null type; isSuccessor treats null as the parent of every type.
         */
        private final Node<V> root = new Node<>(null, null, null);

        public List<V> toList() {
            return toList(new ArrayList<>());
        }

        public List<V> toList(List<V> target) {
            toList(target, root);
            return target;
        }

        /**
         * Post-order: children are added before their parent, which puts subtypes ahead of
         * supertypes.
         */
        private void toList(List<V> target, Node<V> node) {

            for (Node<V> n : node.succ) {
                toList(target, n);
            }

            // Skips the root, whose values list holds only the null placeholder.
            if (null != node.type) {
                target.addAll(node.values);
            }
        }

        /*
         * Appends new element
         */
        public void append(Class<?> type, V value) {
            Node<V> entry = find(root, type);

            if (entry != null) {
                entry.values.add(value);
            } else {
                insertAt(root, type, value);
            }
        }

        /*
         * Finds node with given type
         */
        private Node<V> find(Node<V> node, Class<?> key) {
            if (Objects.equals(node.type, key)) {
                return node;
            }

            for (Node<V> c : node.succ) {
                // Only descends into subtrees whose type is a supertype of the key, because an
                // exact match cannot sit anywhere else.
                if (isSuccessor(c.type, key)) {

                    Node<V> ret = find(c, key);

                    if (ret != null) {
                        return ret;
                    }
                }
            }
            return null;
        }

        /*
         * Is "parent" a parent of "child"
         */
        private boolean isSuccessor(Class<?> parent, Class<?> child) {
            return (parent == null || (child != null && parent.isAssignableFrom(child)));
        }

        /*
         * Requires @code{key} which is a subtype of node.type 
         */
        private void insertAt(Node<V> node, Class<?> key, V value) {

            for (Node<V> c : node.succ) {
                // Descends into the first child that is a supertype of the key. With interfaces
                // several children can qualify, and only the first one gets the key.
                if (isSuccessor(c.type, key)) {
                    insertAt(c, key, value);
                    return;
                }

                // The key is a supertype of an existing child, so it is placed between that child
                // and its parent.
                if (isSuccessor(key, c.type)) {
                    insertAbove(c, key, value);
                    return;
                }
            }

            insertBelow(node, key, value);
        }

        /*
         * Requires that node is a parent of @code{key}
         */
        private void insertBelow(Node<V> parent, Class<?> key, V value) {

            Node<V> node = new Node<>(parent, key, value);

            parent.succ.add(node);
        }

        /*
         * Requires that node is child of @code{key}
         */
        private void insertAbove(Node<V> lower, Class<?> key, V value) {
            Node<V> upper = lower.pred;
            Node<V> node = new Node<>(upper, key, value);

            node.succ.add(lower);

            lower.pred = node;

            // Removing and re-adding before the scan lets the loop below skip the new node through
            // the equals check.
            upper.succ.remove(lower);
            upper.succ.add(node);

            Iterator<Node<V>> iterator = upper.succ.iterator();

            while (iterator.hasNext()) {
                Node<V> c = iterator.next();

                // Moves other siblings that are subtypes of the new key under it, so that
                // post-order still places them before it.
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
            /**
             * Removal during iteration in insertAbove relies on the iterator of this set
             * supporting remove.
             */
            final Collection<Node<V>> succ = new OpenSet<>();

            Node(Node<V> predecessor, Class<?> type, V value) {
                this.pred = predecessor;
                this.type = type;
                this.values = new ArrayList<>(Collections.singletonList(value));
            }
        }
    }
}
