/*
 * Builds functions of up to four arguments step by step. Each withParam-style call adds a mapper
 * for one argument and moves to the compositor of the next arity; bind sets the function that
 * receives the mapped values; build produces the final result through a decorator. All compositors
 * in one chain are inner objects of a CompositorScope and share its CompositorDecorator.
 * function() wraps the terminal in the decorator's after hook, maps the raw arguments, and wraps
 * that in the before hook; build() then needs the accept hook's approval and returns what the
 * chain hook yields. Each hook tries the arity-specific overload, then the CompositorBuilder
 * overload, then a fallback.
 */
package net.aldadex.assira.functional;

import static net.aldadex.assira.functional.FunctionUtils.asFunction;
import static net.aldadex.assira.functional.FunctionUtils.raw;
import static net.aldadex.assira.functional.FunctionUtils.withDefault;
import static net.aldadex.assira.functional.special.AnyFunction.from;
import static net.aldadex.assira.functional.special.AnyFunction.toFunction0;
import static net.aldadex.assira.functional.special.AnyFunction.toFunction1;
import static net.aldadex.assira.functional.special.AnyFunction.toFunction2;
import static net.aldadex.assira.functional.special.AnyFunction.toFunction3;
import static net.aldadex.assira.functional.special.AnyFunction.toFunction4;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

import net.aldadex.assira.functional.Consumers.Consumer0;
import net.aldadex.assira.functional.Consumers.Consumer1;
import net.aldadex.assira.functional.Consumers.Consumer2;
import net.aldadex.assira.functional.Consumers.Consumer3;
import net.aldadex.assira.functional.Consumers.Consumer4;
import net.aldadex.assira.functional.Functions.Function0;
import net.aldadex.assira.functional.Functions.Function1;
import net.aldadex.assira.functional.Functions.Function2;
import net.aldadex.assira.functional.Functions.Function3;
import net.aldadex.assira.functional.Functions.Function4;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;

/**
 * Common contract of the five arity-specific compositors. C is what build() returns, T is the
 * upper bound of raw argument types, and R is the result type of the composed function.
 */
public abstract class Compositor<C, T, R> {

    /**
     * Messages for the exceptions made by errorNoChain, errorNoAccept and errorNoTerm at the
     * bottom of this class.
     */
    private static final String NO_CHAIN = "Method #end is called, but #chain is undefined.";
    private static final String NO_ACCEPT = "Method #end is called, but #accept is undefined.";
    private static final String NO_TERMINAL = "No binding to terminate function.";

    /**
     * Starts a chain with the shared SelfDecorator. build() then returns the composed function
     * itself as an AnyFunction, because SelfDecorator accepts every builder and chains to its
     * generic() view. The Object bounds leave the mapped parameter types unconstrained.
     */
    public static <Ta, Ra> CompositorScope<AnyFunction<Ra>, Ta, Ra>.Compositor0<Object, Object, Object, Object, Ra> compose() {
        return compose(SelfDecorator.getInstance());
    }

    /**
     * Creates a fresh scope around the decorator and returns its empty zero-argument compositor.
     * Every compositor derived from it by withParam or bind is an inner object of this same scope
     * and reuses this decorator.
     */
    public static <A1, A2, A3, A4, Ca, Ta, Ra> CompositorScope<Ca, Ta, Ra>.Compositor0<A1, A2, A3, A4, Ra> compose(CompositorDecorator<Ca, Ta, Ra> decorator) {
        CompositorScope<Ca, Ta, Ra> scope = new CompositorScope<>(decorator);
        return scope.new Compositor0<>();
    }

    /**
     * Returns a consumer view of function() that runs it and drops the result.
     */
    protected abstract Object consumer();

    /**
     * Returns the fully assembled callable, with mappers and the decorator's before/after hooks
     * applied. Its arity equals arguments().
     */
    protected abstract Object function();

    /**
     * Wraps function() as an AnyFunction so callers can handle any arity uniformly.
     */
    protected abstract AnyFunction<R> generic();

    /**
     * Collapses the composed function to one argument. The same input is passed into every
     * parameter position.
     */
    protected abstract Function1<T, R> compact();

    /**
     * Exposes the bare terminal, without mappers or decorator hooks.
     */
    protected abstract AnyFunction<R> source();

    /**
     * Assembles function(), has the decorator approve it, and returns the decorator's chain value.
     */
    protected abstract C build();

    /**
     * Number of parameters of function(), from 0 to 4.
     */
    protected abstract int arguments();

    /**
     * Lombok generates a public constructor taking the decorator. Compositors need an enclosing
     * scope instance, so they can only be created through one of these.
     */
    @AllArgsConstructor
    public static class CompositorScope<Cs, Bs, Rs> {

        /**
         * Consulted afresh on every function() and build() call of every compositor in this scope.
         */
        private final CompositorDecorator<Cs, Bs, Rs> decorator;

        /**
         * The generated constructor is private, so outside code starts from the no-argument
         * constructor. bind() uses this one to install a real terminal.
         */
        @AllArgsConstructor(access = AccessLevel.PRIVATE)
        public class Compositor0<S1, S2, S3, S4, R extends Rs> extends Compositor<Cs, Bs, R> {

            /**
             * Function that produces the result once all arguments are known. Until bind()
             * replaces it, calling it throws IllegalStateException.
             */
            private final Function0<R> terminal;

            public Compositor0() {
                // Placeholder terminal: the chain can be built without bind(), but invoking the
                // resulting function fails with NO_TERMINAL. withParam carries this placeholder
                // forward, since the new terminal just calls this one.
                this(() -> {
                    throw errorNoTerm();
                });
            }

            /**
             * Adds the first parameter. The new terminal ignores its argument and calls the
             * current one, so a function already bound stays in effect until bind is called again
             * at the new arity.
             */
            public <A1 extends Bs, P1 extends S1> Compositor1<A1, P1, S2, S3, S4, R> withParam(Function<A1, P1> map1) {
                return new Compositor1<>(a -> terminal.get(), map1::apply);
            }

            /**
             * Maps the first argument with Class.cast. A non-instance makes the composed function
             * throw ClassCastException, and null passes through as null.
             */
            public <P extends Bs> Compositor1<P, P, S2, S3, S4, R> withParam(Class<P> type) {
                return new Compositor1<>(a -> terminal.get(), type::cast);
            }

            /**
             * Same as the Class overload, but casting through the project's IClass type.
             */
            public <P extends Bs> Compositor1<P, P, S2, S3, S4, R> withParam(IClass<P> type) {
                return new Compositor1<>(a -> terminal.get(), type::cast);
            }

            /**
             * The mapper ignores the raw argument and asks the supplier on every call. The
             * supplier is not invoked just once when the chain is built.
             */
            public <A1 extends Bs, P1 extends S1> Compositor1<A1, P1, S2, S3, S4, R> withValue(Supplier<P1> map1) {
                return withParam(input -> map1.get());
            }

            /**
             * Passes the mapper and the fallback value to FunctionUtils.withDefault and registers
             * the resulting function as this parameter's mapper.
             */
            public <A1 extends Bs, P1 extends S1> Compositor1<A1, P1, S2, S3, S4, R> withNullable(Function<A1, P1> map1, P1 other) {
                return withParam(withDefault(map1, other));
            }

            /**
             * Lets FunctionUtils.withOptional turn the Optional-returning mapper plus fallback
             * into a plain mapper, then adds it like withParam.
             */
            public <A1 extends Bs, P1 extends S1> Compositor1<A1, P1, S2, S3, S4, R> withOptional(Function<A1, Optional<P1>> map1, P1 other) {
                return withParam(FunctionUtils.withOptional(map1, other));
            }

            /**
             * Returns a new compositor with the given terminal. The result type may narrow to Q,
             * and this compositor is left unchanged.
             */
            public <Q extends R> Compositor0<S1, S2, S3, S4, Q> bind(Function0<Q> function) {
                return new Compositor0<>(function);
            }

            /**
             * The receiver function() is evaluated when the method reference is created. So the
             * decorator hooks run once here, not on each call of the consumer.
             */
            @Override
            public Consumer0 consumer() {
                return function()::apply;
            }

            @Override
            protected AnyFunction<R> generic() {
                // Rebuilds function() on each call, so the before/after hooks run again every
                // time.
                return AnyFunction.from(function());
            }

            @Override
            public Function1<Bs, R> compact() {
                // FunctionUtils.asFunction adapts the zero-argument function to a one-argument
                // shape, and raw gives it the Function1<Bs, R> return type.
                return FunctionUtils.raw(asFunction(function()));
            }

            @Override
            public Function0<R> function() {
                // With no arguments there is no mapping step. after0 wraps the terminal first, and
                // before0 wraps that result, so the before hook's wrapper is the outermost call.
                return decorator.before0(this, decorator.after0(this, terminal));
            }

            @Override
            public Cs build() {
                // Assembled once and the same instance is passed to both hooks. Accept runs first
                // so it can reject by throwing before chain produces anything.
                Function0<R> ready = function();
                decorator.accept0(this, ready);
                return decorator.chain0(this, ready);
            }

            @Override
            protected AnyFunction<R> source() {
                // Unlike generic(), this is the raw terminal with no decorator wrapping.
                return AnyFunction.from(terminal);
            }

            @Override
            protected int arguments() {
                return 0;
            }
        }

        /**
         * Compositor with one mapped parameter. B1 is the raw input type accepted by the composed
         * function, S1 the type the terminal receives after mapping.
         */
        @AllArgsConstructor(access = AccessLevel.PRIVATE)
        public class Compositor1<B1 extends Bs, S1, S2, S3, S4, R extends Rs> extends Compositor<Cs, Bs, R> {

            /**
             * Receives the mapped value. Its wildcard lets a terminal written for a supertype of
             * S1 be reused.
             */
            private final Function1<? super S1, R> terminal;
            /**
             * Converts the raw first argument (B1) into the terminal's input (S1). It runs on
             * every call of function().
             */
            private final Function1<B1, S1> map1;

            public <A2 extends Bs, P2 extends S2> Compositor2<B1, A2, S1, P2, S3, S4, R> withParam(Function<A2, P2> map2) {
                // The widened terminal drops the second mapped value. map2 still runs on every
                // call, but its result is discarded until bind installs a two-argument function.
                return new Compositor2<>((arg1, arg2) -> terminal.apply(arg1), map1, map2::apply);
            }

            /**
             * Casts the second raw argument with Class.cast. The raw and mapped type are both P.
             */
            public <P extends Bs> Compositor2<B1, P, S1, P, S3, S4, R> withParam(Class<P> type) {
                return new Compositor2<>((arg1, arg2) -> terminal.apply(arg1), map1, type::cast);
            }

            public <P extends Bs> Compositor2<B1, P, S1, P, S3, S4, R> withParam(IClass<P> type) {
                return new Compositor2<>((arg1, arg2) -> terminal.apply(arg1), map1, type::cast);
            }

            /**
             * The raw second argument is ignored and the supplier is called on each invocation.
             */
            public <A2 extends Bs, P2 extends S2> Compositor2<B1, A2, S1, P2, S3, S4, R> withValue(Supplier<P2> map2) {
                return withParam(input -> map2.get());
            }

            public <A2 extends Bs, P2 extends S2> Compositor2<B1, A2, S1, P2, S3, S4, R> withNullable(Function<A2, P2> map2, P2 other) {
                return withParam(withDefault(map2, other));
            }

            public <A2 extends Bs, P2 extends S2> Compositor2<B1, A2, S1, P2, S3, S4, R> withOptional(Function<A2, Optional<P2>> map2, P2 other) {
                return withParam(FunctionUtils.withOptional(map2, other));
            }

            /**
             * Keeps map1 and swaps only the terminal. Any earlier terminal, including the throwing
             * placeholder, is discarded.
             */
            public <Q extends R> Compositor1<B1, S1, S2, S3, S4, Q> bind(Function<S1, Q> function) {
                return new Compositor1<>(function::apply, map1);
            }

            @Override
            public Consumer1<B1> consumer() {
                // function() is computed once, when this consumer is created.
                return function()::apply;
            }

            @Override
            protected AnyFunction<R> generic() {
                return AnyFunction.from(function());
            }

            @Override
            public Function1<Bs, R> compact() {
                // The one-parameter function already has the compact shape. raw only relaxes its
                // input type to Bs.
                return FunctionUtils.raw(function());
            }

            @Override
            public Function1<B1, R> function() {
                // after1 wraps the terminal, transform puts map1 in front of it, and before1 wraps
                // the whole. The before hook therefore sees the raw B1 argument and the after hook
                // sees the mapped S1 value. Example: map1 = Integer::parseInt, terminal x -> x +
                // 1, no-op hooks: apply("4") maps to 4 and returns 5.
                return decorator.before1(this, transform(decorator.after1(this, terminal)));
            }

            /**
             * Applies the mapper before delegating. An exception thrown by map1 propagates before
             * the terminal is reached.
             */
            private Function1<B1, R> transform(Function1<? super S1, R> func) {
                return arg1 -> func.apply(map1.apply(arg1));
            }

            @Override
            public Cs build() {
                // One decorated instance is shared by the accept and chain hooks.
                Function1<B1, R> ready = function();
                decorator.accept1(this, ready);
                return decorator.chain1(this, ready);
            }

            @Override
            protected AnyFunction<R> source() {
                return AnyFunction.from(terminal);
            }

            @Override
            protected int arguments() {
                return 1;
            }
        }

        /**
         * Compositor with two mapped parameters. The B types are the raw inputs, the S types what
         * the terminal receives after mapping.
         */
        @AllArgsConstructor(access = AccessLevel.PRIVATE)
        public class Compositor2<B1 extends Bs, B2 extends Bs, S1, S2, S3, S4, R extends Rs> extends Compositor<Cs, Bs, R> {

            private final Function2<? super S1, ? super S2, R> terminal;
            private final Function1<B1, S1> map1;
            private final Function1<B2, S2> map2;

            public <A3 extends Bs, P3 extends S3> Compositor3<B1, B2, A3, S1, S2, P3, S4, R> withParam(Function<A3, P3> map3) {
                // Returns the next compositor with map3 appended. Its terminal forwards the first
                // two mapped values and drops the third.
                return new Compositor3<>((arg1, arg2, arg3) -> terminal.apply(arg1, arg2), map1, map2, map3::apply);
            }

            public <P extends Bs> Compositor3<B1, B2, P, S1, S2, P, S4, R> withParam(Class<P> type) {
                return new Compositor3<>((arg1, arg2, arg3) -> terminal.apply(arg1, arg2), map1, map2, type::cast);
            }

            public <P extends Bs> Compositor3<B1, B2, P, S1, S2, P, S4, R> withParam(IClass<P> type) {
                return new Compositor3<>((arg1, arg2, arg3) -> terminal.apply(arg1, arg2), map1, map2, type::cast);
            }

            public <A3 extends Bs, P3 extends S3> Compositor3<B1, B2, A3, S1, S2, P3, S4, R> withValue(Supplier<P3> map3) {
                return withParam(input -> map3.get());
            }

            public <A3 extends Bs, P3 extends S3> Compositor3<B1, B2, A3, S1, S2, P3, S4, R> withNullable(Function<A3, P3> map3, P3 other) {
                return withParam(withDefault(map3, other));
            }

            public <A3 extends Bs, P3 extends S3> Compositor3<B1, B2, A3, S1, S2, P3, S4, R> withOptional(Function<A3, Optional<P3>> map3, P3 other) {
                return withParam(FunctionUtils.withOptional(map3, other));
            }

            /**
             * The mappers are reused as they are. Only the function receiving the mapped values
             * changes.
             */
            public <Q extends R> Compositor2<B1, B2, S1, S2, S3, S4, Q> bind(Function2<S1, S2, Q> function) {
                return new Compositor2<>(function, map1, map2);
            }

            @Override
            public Consumer2<B1, B2> consumer() {
                return function()::apply;
            }

            @Override
            protected AnyFunction<R> generic() {
                return AnyFunction.from(function());
            }

            @Override
            public Function1<Bs, R> compact() {
                // Example: with identity mappers and bind((a, b) -> a + b), compact().apply(4)
                // calls ready.apply(4, 4) and returns 8.
                Function2<Bs, Bs, R> ready = FunctionUtils.raw(function());
                return arg -> ready.apply(arg, arg);
            }

            @Override
            public Function2<B1, B2, R> function() {
                // Order: after2 decorates the terminal, transform maps both arguments in front of
                // it, and before2 decorates the outside. Example with no-op hooks, map1 =
                // Integer::parseInt, map2 = x -> x * 2, terminal (a, b) -> a + b: apply("3", 5)
                // maps to (3, 10) and returns 13.
                return decorator.before2(this, transform(decorator.after2(this, terminal)));
            }

            private Function2<B1, B2, R> transform(Function2<? super S1, ? super S2, R> func) {
                // Maps each argument with its own mapper, left to right, before the call.
                return (p1, p2) -> func.apply(map1.apply(p1), map2.apply(p2));
            }

            @Override
            protected AnyFunction<R> source() {
                return AnyFunction.from(terminal);
            }

            @Override
            public Cs build() {
                Function2<B1, B2, R> ready = function();
                decorator.accept2(this, ready);
                return decorator.chain2(this, ready);
            }

            @Override
            protected int arguments() {
                return 2;
            }
        }

        /**
         * Compositor with three mapped parameters. The B types are the raw inputs, the S types the
         * values the terminal receives.
         */
        @AllArgsConstructor(access = AccessLevel.PRIVATE)
        public class Compositor3<B1 extends Bs, B2 extends Bs, B3 extends Bs, S1, S2, S3, S4, R extends Rs> extends Compositor<Cs, Bs, R> {

            private final Function3<? super S1, ? super S2, ? super S3, R> terminal;
            private final Function1<B1, S1> map1;
            private final Function1<B2, S2> map2;
            private final Function1<B3, S3> map3;

            public <A4 extends Bs, P4 extends S4> Compositor4<B1, B2, B3, A4, S1, S2, S3, P4, R> withParam(Function<A4, P4> map4) {
                // Moves to the last supported arity. The widened terminal ignores the fourth
                // mapped value until a four-argument function is bound.
                return new Compositor4<>((a, b, c, d) -> terminal.apply(a, b, c), map1, map2, map3, map4::apply);
            }

            public <P extends Bs> Compositor4<B1, B2, B3, P, S1, S2, S3, P, R> withParam(Class<P> type) {
                return new Compositor4<>((a, b, c, d) -> terminal.apply(a, b, c), map1, map2, map3, type::cast);
            }

            public <P extends Bs> Compositor4<B1, B2, B3, P, S1, S2, S3, P, R> withParam(IClass<P> type) {
                return new Compositor4<>((a, b, c, d) -> terminal.apply(a, b, c), map1, map2, map3, type::cast);
            }

            public <A4 extends Bs, P4 extends S4> Compositor4<B1, B2, B3, A4, S1, S2, S3, P4, R> withValue(Supplier<P4> map4) {
                // The supplier replaces the fourth raw argument and is called anew on each
                // invocation.
                return withParam(input -> map4.get());
            }

            public <A4 extends Bs, P4 extends S4> Compositor4<B1, B2, B3, A4, S1, S2, S3, P4, R> withNullable(Function<A4, P4> map4, P4 other) {
                return withParam(withDefault(map4, other));
            }

            public <A4 extends Bs, P4 extends S4> Compositor4<B1, B2, B3, A4, S1, S2, S3, P4, R> withOptional(Function<A4, Optional<P4>> map4, P4 other) {
                return withParam(FunctionUtils.withOptional(map4, other));
            }

            public <Q extends R> Compositor3<B1, B2, B3, S1, S2, S3, S4, Q> bind(Function3<S1, S2, S3, Q> function) {
                // Keeps all three mappers and only swaps the function that receives their results.
                return new Compositor3<>(function, map1, map2, map3);
            }

            @Override
            public Consumer3<B1, B2, B3> consumer() {
                return function()::apply;
            }

            @Override
            protected AnyFunction<R> generic() {
                return AnyFunction.from(function());
            }

            @Override
            public Function3<B1, B2, B3, R> function() {
                // The after hook sees the three mapped values and the before hook sees the raw
                // inputs. Hooks are looked up again on each call of this method.
                return decorator.before3(this, transform(decorator.after3(this, terminal)));
            }

            private Function3<B1, B2, B3, R> transform(Function3<? super S1, ? super S2, ? super S3, R> func) {
                // The mappers are applied in argument order, and all three run before the
                // terminal.
                return (arg1, arg2, arg3) -> func.apply(map1.apply(arg1), map2.apply(arg2), map3.apply(arg3));
            }

            @Override
            protected AnyFunction<R> source() {
                return AnyFunction.from(terminal);
            }

            @Override
            public Function1<Bs, R> compact() {
                // The single compact argument fills all three positions, so each mapper receives
                // the same object.
                Function3<Bs, Bs, Bs, R> ready = FunctionUtils.raw(function());
                return arg -> ready.apply(arg, arg, arg);
            }

            @Override
            public Cs build() {
                // Built once, then shared by the accept and chain hooks.
                Function3<B1, B2, B3, R> ready = function();
                decorator.accept3(this, ready);
                return decorator.chain3(this, ready);
            }

            @Override
            protected int arguments() {
                return 3;
            }
        }

        /**
         * Compositor with the highest arity. It has no withParam methods, so a chain cannot grow
         * beyond four parameters.
         */
        @AllArgsConstructor(access = AccessLevel.PRIVATE)
        public class Compositor4<B1 extends Bs, B2 extends Bs, B3 extends Bs, B4 extends Bs, S1, S2, S3, S4, R extends Rs> extends Compositor<Cs, Bs, R> {

            private final Function4<? super S1, ? super S2, ? super S3, ? super S4, R> terminal;
            private final Function1<B1, S1> map1;
            private final Function1<B2, S2> map2;
            private final Function1<B3, S3> map3;
            private final Function1<B4, S4> map4;

            /**
             * Replaces the terminal while keeping all four mappers.
             */
            public <Q extends R> Compositor4<B1, B2, B3, B4, S1, S2, S3, S4, Q> bind(Function4<S1, S2, S3, S4, Q> function) {
                return new Compositor4<>(function, map1, map2, map3, map4);
            }

            @Override
            public Consumer4<B1, B2, B3, B4> consumer() {
                // The receiver function() is evaluated once, at method-reference creation.
                return function()::apply;
            }

            @Override
            protected AnyFunction<R> generic() {
                return AnyFunction.from(function());
            }

            @Override
            public Function1<Bs, R> compact() {
                Function4<Bs, Bs, Bs, Bs, R> ready = FunctionUtils.raw(function());
                // Example: identity mappers and bind((a, b, c, d) -> a * b * c * d).
                // compact().apply(2) calls ready.apply(2, 2, 2, 2) and yields 16.
                return arg -> ready.apply(arg, arg, arg, arg);
            }

            @Override
            public Function4<B1, B2, B3, B4, R> function() {
                // after4 wraps the terminal, transform applies the four mappers, and before4 wraps
                // the outside. The before hook therefore receives the raw B1..B4 arguments.
                return decorator.before4(this, transform(decorator.after4(this, terminal)));
            }

            private Function4<B1, B2, B3, B4, R> transform(Function4<? super S1, ? super S2, ? super S3, ? super S4, R> func) {
                // Each of a, b, c, d goes through its own mapper before the terminal is called.
                return (a, b, c, d) -> func.apply(map1.apply(a), map2.apply(b), map3.apply(c), map4.apply(d));
            }

            @Override
            protected AnyFunction<R> source() {
                return AnyFunction.from(terminal);
            }

            @Override
            public Cs build() {
                // Built once, then shared by the accept and chain hooks.
                Function4<B1, B2, B3, B4, R> ready = function();
                decorator.accept4(this, ready);
                return decorator.chain4(this, ready);
            }

            @Override
            protected int arguments() {
                return 4;
            }
        }
    }

    /**
     * Lombok generates a fluent compositor() accessor. body() is written by hand, so Lombok adds
     * no second one.
     */
    @Getter
    @Accessors(fluent = true)
    public static class CompositorBuilder<Tc, Rc> {

        /**
         * The compositor that built the hook's function, cast unchecked to the decorator's type
         * parameters.
         */
        private final Compositor<?, Tc, Rc> compositor;
        /**
         * The decorated function being handed to a hook, wrapped as an AnyFunction.
         */
        private final AnyFunction<Rc> body;

        @SuppressWarnings("unchecked")
        protected CompositorBuilder(Compositor<?, ?, ?> compositor, AnyFunction<Rc> body) {
            // Unchecked cast. The hook methods receive compositors of any type parameters, and the
            // cast lets this builder expose them with the decorator's Tc and Rc.
            this.compositor = (Compositor<?, Tc, Rc>) compositor;
            this.body = body;
        }

        public Function1<Tc, Rc> compact() {
            // Each call delegates to the compositor, which reassembles function() and runs the
            // before/after hooks again.
            return compositor.compact();
        }

        public AnyFunction<Rc> generic() {
            return compositor.generic();
        }

        public AnyFunction<Rc> body() {
            return body;
        }

        public AnyFunction<Rc> source() {
            // The undecorated terminal. It differs from body(), which carries the decorator's
            // wrapping.
            return compositor.source();
        }

        public int arguments() {
            return compositor.arguments();
        }
    }

    /**
     * Base decorator whose overridable hooks do nothing: accept overloads return false and before,
     * after and chain overloads return null. Each hook's private helper then falls through from
     * the arity overload to the CompositorBuilder overload and then to a default. A subclass
     * overrides only the overloads it needs.
     */
    @AllArgsConstructor
    public static class CompositorDecorator<Cc, Tc, Rc> {

        /**
         * Fallback result of build() when no chain overload returns a value. It may be null, in
         * which case chain() throws.
         */
        private final Cc chain;

        public CompositorDecorator() {
            // Leaves chain null. build() then succeeds only if some chain overload returns a
            // non-null value; otherwise it throws.
            this(null);
        }

        /**
         * Returning true approves the built function. If both this and the arity-specific overload
         * return false, build() throws UnsupportedOperationException.
         */
        public boolean accept(CompositorBuilder<Tc, Rc> function) {
            return false;
        }

        public boolean accept(Function0<Rc> action) {
            return false;
        }

        public boolean accept(Function1<Tc, Rc> action) {
            return false;
        }

        public boolean accept(Function2<Tc, Tc, Rc> action) {
            return false;
        }

        public boolean accept(Function3<Tc, Tc, Tc, Rc> action) {
            return false;
        }

        public boolean accept(Function4<Tc, Tc, Tc, Tc, Rc> action) {
            return false;
        }

        /**
         * A non-null result replaces the function passed in, converted back to the right arity by
         * AnyFunction.toFunctionN. It is tried only when the arity-specific overload returns null.
         */
        public AnyFunction<Rc> before(CompositorBuilder<Tc, Rc> function) {
            return null;
        }

        public Function0<Rc> before(Function0<Rc> action) {
            return null;
        }

        /**
         * The arity-specific before and after overloads take Object parameters because the helpers
         * widen the raw function's input types to Object.
         */
        public Function1<Object, Rc> before(Function1<Object, Rc> action) {
            return null;
        }

        public Function2<Object, Object, Rc> before(Function2<Object, Object, Rc> action) {
            return null;
        }

        public Function3<Object, Object, Object, Rc> before(Function3<Object, Object, Object, Rc> action) {
            return null;
        }

        public Function4<Object, Object, Object, Object, Rc> before(Function4<Object, Object, Object, Object, Rc> action) {
            return null;
        }

        /**
         * Consulted for the after hook, which wraps the terminal before mapping. It therefore sees
         * mapped values rather than raw arguments.
         */
        public AnyFunction<Rc> after(CompositorBuilder<Tc, Rc> function) {
            return null;
        }

        public Function0<Rc> after(Function0<Rc> action) {
            return null;
        }

        public Function1<Object, Rc> after(Function1<Object, Rc> action) {
            return null;
        }

        public Function2<Object, Object, Rc> after(Function2<Object, Object, Rc> action) {
            return null;
        }

        public Function3<Object, Object, Object, Rc> after(Function3<Object, Object, Object, Rc> action) {
            return null;
        }

        public Function4<Object, Object, Object, Object, Rc> after(Function4<Object, Object, Object, Object, Rc> action) {
            return null;
        }

        public Cc chain() {
            // Last fallback of every chainN helper. A null chain field becomes
            // UnsupportedOperationException with NO_CHAIN.
            return Optional.ofNullable(chain).orElseThrow(Compositor::errorNoChain);
        }

        public Cc chain(CompositorBuilder<Tc, Rc> function) {
            return null;
        }

        public Cc chain(Function0<Rc> action) {
            return null;
        }

        public Cc chain(Function1<Tc, Rc> action) {
            return null;
        }

        public Cc chain(Function2<Tc, Tc, Rc> action) {
            return null;
        }

        public Cc chain(Function3<Tc, Tc, Tc, Rc> action) {
            return null;
        }

        public Cc chain(Function4<Tc, Tc, Tc, Tc, Rc> action) {
            return null;
        }

        @SuppressWarnings("unchecked")
        private void accept0(Compositor<?, ?, ?> compositor, Function0<?> action) {
            Function0<Rc> input = raw((Function0<Rc>) action);
            // The && short-circuits: the builder overload, and its CompositorBuilder allocation,
            // is only tried when the typed overload declines. Both declining throws NO_ACCEPT.
            if (!accept(input) && !accept(new CompositorBuilder<>(compositor, from(input)))) {
                throw errorNoAccept();
            }
        }

        @SuppressWarnings("unchecked")
        private void accept1(Compositor<?, ?, ?> compositor, Function1<?, ?> action) {
            // Same approval rule for one argument. The unchecked cast assumes the compositor's raw
            // types fit Tc.
            Function1<Tc, Rc> input = raw((Function1<Tc, Rc>) action);
            if (!accept(input) && !accept(new CompositorBuilder<>(compositor, from(input)))) {
                throw errorNoAccept();
            }
        }

        @SuppressWarnings("unchecked")
        private void accept2(Compositor<?, ?, ?> compositor, Function2<?, ?, ?> action) {
            Function2<Tc, Tc, Rc> input = raw((Function2<Tc, Tc, Rc>) action);
            // Same rule for two arguments: typed overload first, then builder overload, otherwise
            // an exception.
            if (!accept(input) && !accept(new CompositorBuilder<>(compositor, from(input)))) {
                throw errorNoAccept();
            }
        }

        @SuppressWarnings("unchecked")
        private void accept3(Compositor<?, ?, ?> compositor, Function3<?, ?, ?, ?> action) {
            Function3<Tc, Tc, Tc, Rc> input = raw((Function3<Tc, Tc, Tc, Rc>) action);
            // Same rule for three arguments.
            if (!accept(input) && !accept(new CompositorBuilder<>(compositor, from(input)))) {
                throw errorNoAccept();
            }
        }

        @SuppressWarnings("unchecked")
        private void accept4(Compositor<?, ?, ?> compositor, Function4<?, ?, ?, ?, ?> action) {
            Function4<Tc, Tc, Tc, Tc, Rc> input = raw((Function4<Tc, Tc, Tc, Tc, Rc>) action);
            // Same rule for four arguments.
            if (!accept(input) && !accept(new CompositorBuilder<>(compositor, from(input)))) {
                throw errorNoAccept();
            }
        }

        @SuppressWarnings("unchecked")
        private <R> Function0<R> before0(Compositor<?, ?, ?> compositor, Function0<?> action) {
            Function0<Rc> input = raw((Function0<Rc>) action);
            // The suppliers run lazily in order. With the default hooks the third one returns the
            // input, so an undecorated function passes through unchanged.
            Function0<Rc> output = firstNonNull(
                    () -> before(input),
                    () -> toFunction0(before(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, R> Function1<P1, R> before1(Compositor<?, ?, ?> compositor, Function1<?, ?> action) {
            Function1<Object, Rc> input = raw((Function1<Object, Rc>) action);
            // The builder overload's AnyFunction is converted back to a one-argument function by
            // toFunction1. The result is then cast by raw to the caller's parameter types.
            Function1<Object, Rc> output = firstNonNull(
                    () -> before(input),
                    () -> toFunction1(before(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, R> Function2<P1, P2, R> before2(Compositor<?, ?, ?> compositor, Function2<?, ?, ?> action) {
            Function2<Object, Object, Rc> input = raw((Function2<Object, Object, Rc>) action);
            // Same fallback order for two arguments. The builder's body is the function before
            // this hook's own wrapping.
            Function2<Object, Object, Rc> output = firstNonNull(
                    () -> before(input),
                    () -> toFunction2(before(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, P3, R> Function3<P1, P2, P3, R> before3(Compositor<?, ?, ?> compositor, Function3<?, ?, ?, ?> action) {
            Function3<Object, Object, Object, Rc> input = raw((Function3<Object, Object, Object, Rc>) action);
            // Same fallback order for three arguments.
            Function3<Object, Object, Object, Rc> output = firstNonNull(
                    () -> before(input),
                    () -> toFunction3(before(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, P3, P4, R> Function4<P1, P2, P3, P4, R> before4(Compositor<?, ?, ?> compositor, Function4<?, ?, ?, ?, ?> action) {
            Function4<Object, Object, Object, Object, Rc> input = raw((Function4<Object, Object, Object, Object, Rc>) action);
            // Same fallback order for four arguments.
            Function4<Object, Object, Object, Object, Rc> output = firstNonNull(
                    () -> before(input),
                    () -> toFunction4(before(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <R> Function0<R> after0(Compositor<?, ?, ?> compositor, Function0<?> action) {
            Function0<Rc> input = raw((Function0<Rc>) action);
            // Same fallback order as before0. When called from function(), the input here is the
            // terminal, so this wrapper sits innermost.
            Function0<Rc> output = firstNonNull(
                    () -> after(input),
                    () -> toFunction0(after(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, R> Function1<P1, R> after1(Compositor<?, ?, ?> compositor, Function1<?, ?> action) {
            Function1<Object, Rc> input = raw((Function1<Object, Rc>) action);
            // The input is the bare one-argument terminal, which takes the mapped value, not the
            // raw argument.
            Function1<Object, Rc> output = firstNonNull(
                    () -> after(input),
                    () -> toFunction1(after(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, R> Function2<P1, P2, R> after2(Compositor<?, ?, ?> compositor, Function2<?, ?, ?> action) {
            Function2<Object, Object, Rc> input = raw((Function2<Object, Object, Rc>) action);
            // Same fallback order for two arguments, applied to the terminal before transform adds
            // the mappers.
            Function2<Object, Object, Rc> output = firstNonNull(
                    () -> after(input),
                    () -> toFunction2(after(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, P3, R> Function3<P1, P2, P3, R> after3(Compositor<?, ?, ?> compositor, Function3<?, ?, ?, ?> action) {
            Function3<Object, Object, Object, Rc> input = raw((Function3<Object, Object, Object, Rc>) action);
            // Same fallback order for three arguments, applied to the unmapped terminal.
            Function3<Object, Object, Object, Rc> output = firstNonNull(
                    () -> after(input),
                    () -> toFunction3(after(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private <P1, P2, P3, P4, R> Function4<P1, P2, P3, P4, R> after4(Compositor<?, ?, ?> compositor, Function4<?, ?, ?, ?, ?> action) {
            Function4<Object, Object, Object, Object, Rc> input = raw((Function4<Object, Object, Object, Object, Rc>) action);
            // Same fallback order for four arguments, applied to the unmapped terminal.
            Function4<Object, Object, Object, Object, Rc> output = firstNonNull(
                    () -> after(input),
                    () -> toFunction4(after(new CompositorBuilder<>(compositor, from(input)))),
                    () -> input);
            return raw(output);
        }

        @SuppressWarnings("unchecked")
        private Cc chain0(Compositor<?, ?, ?> compositor, Function0<?> action) {
            Function0<Rc> input = raw((Function0<Rc>) action);
            // The third step, this::chain, returns the configured chain or throws NO_CHAIN. So
            // this never returns null, and firstNonNull's own IllegalStateException is not
            // reached.
            return firstNonNull(
                    () -> chain(input),
                    () -> chain(new CompositorBuilder<>(compositor, from(input))),
                    this::chain
            );
        }

        @SuppressWarnings("unchecked")
        private Cc chain1(Compositor<?, ?, ?> compositor, Function1<?, ?> action) {
            Function1<Tc, Rc> input = raw((Function1<Tc, Rc>) action);
            // Same order for one argument: typed overload, then builder overload, then the
            // configured chain.
            return firstNonNull(
                    () -> chain(input),
                    () -> chain(new CompositorBuilder<>(compositor, from(input))),
                    this::chain
            );
        }

        @SuppressWarnings("unchecked")
        private Cc chain2(Compositor<?, ?, ?> compositor, Function2<?, ?, ?> action) {
            Function2<Tc, Tc, Rc> input = raw((Function2<Tc, Tc, Rc>) action);
            // Same order for two arguments.
            return firstNonNull(
                    () -> chain(input),
                    () -> chain(new CompositorBuilder<>(compositor, from(input))),
                    this::chain
            );
        }

        @SuppressWarnings("unchecked")
        private Cc chain3(Compositor<?, ?, ?> compositor, Function3<?, ?, ?, ?> action) {
            Function3<Tc, Tc, Tc, Rc> input = raw((Function3<Tc, Tc, Tc, Rc>) action);
            // Same order for three arguments.
            return firstNonNull(
                    () -> chain(input),
                    () -> chain(new CompositorBuilder<>(compositor, from(input))),
                    this::chain
            );
        }

        @SuppressWarnings("unchecked")
        private Cc chain4(Compositor<?, ?, ?> compositor, Function4<?, ?, ?, ?, ?> action) {
            Function4<Tc, Tc, Tc, Tc, Rc> input = raw((Function4<Tc, Tc, Tc, Tc, Rc>) action);
            // Same order for four arguments.
            return firstNonNull(
                    () -> chain(input),
                    () -> chain(new CompositorBuilder<>(compositor, from(input))),
                    this::chain
            );
        }
    }

    /**
     * Decorator used by compose(): it approves every function and chains to the builder's
     * generic() view. build() therefore returns the composed function as an AnyFunction.
     */
    public static class SelfDecorator<Tc, Rc> extends CompositorDecorator<AnyFunction<Rc>, Tc, Rc> {

        /**
         * One raw-typed instance shared by every compose() call. It has no fields of its own and a
         * null chain.
         */
        private static final SelfDecorator INSTANCE = new SelfDecorator<>();

        @SuppressWarnings("unchecked")
        private static <C, T, R> CompositorDecorator<C, T, R> getInstance() {
            // Unchecked: the single instance is handed out under whatever type parameters the
            // caller needs, and is usable only from within Compositor.
            return INSTANCE;
        }

        @Override
        public boolean accept(CompositorBuilder<Tc, Rc> function) {
            // Approves unconditionally, so build() never fails on acceptance with this decorator.
            return true;
        }

        @Override
        public AnyFunction<Rc> chain(CompositorBuilder<Tc, Rc> function) {
            // generic() reassembles function() instead of reusing the instance build() already
            // made. Any before/after hooks therefore run again.
            return function.generic();
        }
    }

    // Evaluates the expressions in order and returns the first non-null result.
    @SafeVarargs
    private static <V> V firstNonNull(Function0<V>... expr) {
        // The loop stops at the first non-null value, so later expressions are never evaluated.
        for (Function0<V> ex : expr) {
            V arg = ex.get();
            if (arg != null) {
                return arg;
            }
        }
        // Reached only when every expression returned null, including an empty argument list.
        throw errorNoTerm();
    }

    private static RuntimeException errorNoChain() {
        return new UnsupportedOperationException(NO_CHAIN);
    }

    private static RuntimeException errorNoAccept() {
        return new UnsupportedOperationException(NO_ACCEPT);
    }

    /**
     * Also used as the throwing placeholder terminal of an unbound Compositor0.
     */
    private static RuntimeException errorNoTerm() {
        return new IllegalStateException(NO_TERMINAL);
    }
}
