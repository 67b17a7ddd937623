package net.aldadex.assira.collection.query.support;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.query.CQuery;

/**
 * Utility class: stateful constructs that encapsulates objects for side effects.
 * <p>
 * All constructs in this class are either for internal use within pipeline or for use in paralell iteration/stream
 * operations, where thread safety matters.
 * <p>
 * All constructs come with static methods and are defined with paralell access in mind.
 *
 */
@UtilityClass
public class BaseState {

    /**
     * Returns coherent {@link Index} instance suitable for query
     *
     * @param query         the query
     *
     * @return              the index object
     */
    public Index newIndex(CQuery<?> query) {
        // The implementation follows the query's parallel flag, so sequential queries avoid atomic
        // overhead.
        return newIndex(query.features().isParallel());
    }

    /**
     * Returns coherent {@link Index} instance suitable for query
     *
     * @param query         the query
     * @param offset        the initial value
     *
     * @return              the index object
     */
    public Index newIndex(CQuery<?> query, int offset) {
        return newIndex(query.features().isParallel(), offset);
    }

    /**
     * Returns {@link Index} instance set to zero
     *
     * @param paralell      true if index meant for paralell streams
     *
     * @return              the index object
     */
    public Index newIndex(boolean paralell) {
        return newIndex(paralell, 0);
    }

    /**
     * Returns {@link Index} instance set to given value
     *
     * @param paralell      true if index meant for paralell streams
     * @param offset        the initial value
     *
     * @return              the index object
     */
    public Index newIndex(boolean paralell, int offset) {
        // Parallel instances use atomics, while sequential ones use plain fields meant for a
        // single thread.
        return paralell ?
                new PIndex(offset) :
                new SIndex(offset);
    }

    /**
     * Returns coherent {@link Terminator} instance suitable for query
     *
     * @param query         the query
     *
     * @return              the terminator object
     */
    public Terminator newTerminator(CQuery<?> query) {
        return newTerminator(query.features().isParallel());
    }

    /**
     * Returns {@link Terminator} instance
     *
     * @param paralell      true if index meant for paralell streams
     *
     * @return              the terminator object
     */
    public Terminator newTerminator(boolean paralell) {
        // STerminator has a plain, non-volatile field, so it is meant only for single-thread use.
        return paralell ?
                new PTerminator() :
                new STerminator();
    }

    /**
     * Returns coherent {@link Holder}, initially filled with null
     *
     * @param <T>           the element type
     * @param query         the query
     *
     * @return              the generated holder
     */
    public <T> Holder<T> newHolder(CQuery<?> query) {
        return newHolder(query, null);
    }

    /**
     * Returns {@link Holder}, initially filled with null
     *
     * @param <T>           the element type
     * @param paralell      true if index meant for paralell streams
     *
     * @return              the generated holder
     */
    public <T> Holder<T> newHolder(boolean paralell) {
        return newHolder(paralell, null);
    }

    /**
     * Returns coherent {@link Holder} filled with initial value
     *
     * @param <T>       the element type
     * @param query     the query
     * @param value     the initial value
     *
     * @return          the generated holder
     */
    public <T> Holder<T> newHolder(CQuery<?> query, T value) {
        return newHolder(query.features().isParallel(), value);
    }

    /**
     * Returns {@link Holder} filled with initial value
     *
     * @param <T>       the element type
     * @param paralell  true if index meant for paralell streams
     * @param value     the initial value
     *
     * @return          the generated holder
     */
    public <T> Holder<T> newHolder(boolean paralell, T value) {
        // A PHolder shares its value across threads through an AtomicReference; an SHolder uses a
        // plain field.
        return paralell ?
                new PHolder<>(value) :
                new SHolder<>(value);
    }

    // TYPES

    /**
     * Index object uses for {@link Iterator#forEachRemaining forEachRemaining} remap to
     * {@link Spliterator#forEachRemaining forEachRemaining}.
     */
    public interface Index {
        /**
         * Increment value by one and return previously read value.
         *
         * @return previously read value
         */
        int next();

        /**
         * Read current value.
         *
         * @return the current value.
         */
        int value();
    }

    /**
     * Terminator object uses for {@link Iterator#forEachRemaining forEachRemaining} remap to
     * {@link Spliterator#forEachRemaining forEachRemaining}.
     */
    public interface Terminator {
        /**
         * Set terminator status as stopped.
         * <p>
         * Once stopped, operation cannot be reset.
         */
        void stop();

        /**
         * Retrieve current stop status status.
         *
         * @return whether iteration was terminated.
         */
        boolean stopped();
    }

    /**
     * Holds an object
     *
     */
    public interface Holder<T> {
        /**
         * Set value for holder
         *
         * @param value the value object
         */
        void set(T value);

        /**
         * Get value for holder
         *
         * @return the value object
         */
        T get();

        /**
         * Test if holds value
         * <p>
         * By default holder is considered empty if value is null
         *
         * @return true if stored object is empty
         */
        default boolean isEmpty() {
            // A holder explicitly set to null also reports empty, so it cannot be told apart from
            // an unset holder.
            return null == get();
        }
    }

    // IMPLEMENTATIONS

    private static class PHolder<T> implements Holder<T> {
        private final AtomicReference<T> value;

        public PHolder(T value) {
            this.value = new AtomicReference<>(value);
        }

        @Override
        public void set(T value) {
            this.value.set(value);
        }

        @Override
        public T get() {
            return this.value.get();
        }
    }

    private static class SHolder<T> implements Holder<T> {
        private T value;

        public SHolder(T value) {
            this.value = value;
        }

        @Override
        public void set(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return this.value;
        }
    }

    private static class PTerminator implements Terminator {
        private final AtomicBoolean value = new AtomicBoolean(false);

        @Override
        public void stop() {
            this.value.set(true);
        }

        @Override
        public boolean stopped() {
            return this.value.get();
        }
    }

    private static class STerminator implements Terminator {
        private boolean value;

        @Override
        public void stop() {
            value = true;
        }

        @Override
        public boolean stopped() {
            return value;
        }
    }

    private static class PIndex implements Index {
        private final AtomicInteger value;

        public PIndex(int value) {
            this.value = new AtomicInteger(value);
        }

        @Override
        public int next() {
            // getAndIncrement returns the prior value: with offset 5, the first next() returns 5
            // and value() then reads 6.
            return value.getAndIncrement();
        }

        @Override
        public int value() {
            return value.intValue();
        }
    }

    private static class SIndex implements Index {
        private int value;

        public SIndex(int value) {
            this.value = value;
        }

        @Override
        public int next() {
            // Post-increment gives the same contract as PIndex: it returns the old value, then
            // advances.
            return value++;
        }

        @Override
        public int value() {
            return value;
        }
    }
}
