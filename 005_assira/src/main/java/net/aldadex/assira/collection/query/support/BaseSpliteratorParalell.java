package net.aldadex.assira.collection.query.support;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Spliterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.query.support.BaseState.Terminator;
import net.aldadex.assira.functional.Consumers.EachConsumer;
import net.aldadex.assira.functional.Predicates.EachPredicate;
import net.aldadex.assira.math.MathUtils;

/**
 * Utilities that operate on paralell spliterators
 *
 */
@UtilityClass
public class BaseSpliteratorParalell {
    /**
     * Splitting deepens only while each leaf would still hold more than SPLIT_FACTOR elements, and
     * by at most SPLIT_BOUND levels beyond the starting depth.
     */
    private final int SPLIT_FACTOR = 3;
    private final int SPLIT_BOUND = 3;

    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the action to perform
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> void forEach(Spliterator<T> that, Consumer<? super T> action) {
        StreamSupport.stream(that, true).forEach(action);
    }

    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the action to perform
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> void forEach(Spliterator<T> that, EachConsumer<? super T> action) {
        // Without SUBSIZED the sizes of the split parts are unknown, so offsets cannot be
        // computed. A shared atomic counter gives each element a unique index, but that index need
        // not match its encounter position.
        if (!that.hasCharacteristics(Spliterator.SUBSIZED)) {
            var idx = BaseState.newIndex(true);
            StreamSupport.stream(that, true).forEach(el -> action.accept(idx.next(), el));
            return;
        }

        var executor = ForkJoinPool.commonPool();
        // splits is a recursion depth, so up to 2^splits tasks are created.
        var splits = estimateSplits(executor, that);
        var tasks = new ArrayList<Callable<Void>>();

        try {
            // All tasks are built first, and invokeAll then runs them and waits until every task
            // has finished.
            forEachSplit(splits, tasks, that, 0, action);
            for (var future : executor.invokeAll(tasks)) {
                future.get();
            }
        } catch (ExecutionException | InterruptedException e) {
            throw new ConcurrentModificationException(e);
        } finally {
            executor.shutdown();
        }
    }

    private static <T> void forEachSplit(int splits, List<Callable<Void>> tasks, Spliterator<T> that, int offset, EachConsumer<? super T> action) {
        Spliterator<T> prefix = null;

        if (splits > 0) {
            // trySplit may return null. The remaining spliterator then becomes a single task.
            prefix = that.trySplit();
        }

        if (prefix != null) {
            // The prefix covers the leading elements, and SUBSIZED makes its size exact. The
            // suffix therefore starts at offset + delta: for 10 elements split 5/5 from offset 0,
            // the suffix starts at 5.
            var delta = (int) prefix.getExactSizeIfKnown();
            forEachSplit(splits - 1, tasks, prefix, offset, action);
            forEachSplit(splits - 1, tasks, that, offset + delta, action);
        } else {
            tasks.add(() -> {
                // Each task runs on one thread, so a non-atomic index starting at the chunk's
                // offset is enough.
                var idx = BaseState.newIndex(false, offset);
                that.forEachRemaining(el -> action.accept(idx.next(), el));
                return null;
            });
        }
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> boolean whileEach(Spliterator<T> that, Predicate<? super T> action) {
        // allMatch short-circuits on the first false and returns true for an empty spliterator.
        return StreamSupport.stream(that, true).allMatch(action);
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> boolean whileEach(Spliterator<T> that, EachPredicate<? super T> action) {
        if (!that.hasCharacteristics(Spliterator.SUBSIZED)) {
            var idx = BaseState.newIndex(true);
            return StreamSupport.stream(that, true).allMatch(el -> action.test(idx.next(), el));
        }

        var executor = ForkJoinPool.commonPool();
        var splits = estimateSplits(executor, that);

        var tasks = new ArrayList<Callable<Void>>();
        // A single shared terminator lets a false in one chunk end the other chunks at their next
        // element.
        var stop = BaseState.newTerminator(true);

        try {
            whileEachSplit(splits, tasks, stop, that, 0, action);
            for (var future : executor.invokeAll(tasks)) {
                future.get();
            }
            // The result comes from the terminator, because the tasks themselves return nothing.
            return !stop.stopped();
        } catch (ExecutionException | InterruptedException e) {
            throw new ConcurrentModificationException(e);
        } finally {
            executor.shutdown();
        }
    }

    private static <T> void whileEachSplit(int splits, List<Callable<Void>> tasks, Terminator stop, Spliterator<T> that, int offset, EachPredicate<? super T> action) {
        Spliterator<T> prefix = null;

        if (splits > 0) {
            prefix = that.trySplit();
        }

        if (prefix != null) {
            var delta = (int) prefix.getExactSizeIfKnown();
            whileEachSplit(splits - 1, tasks, stop, prefix, offset, action);
            whileEachSplit(splits - 1, tasks, stop, that, offset + delta, action);
        } else {
            tasks.add(() -> {
                var idx = BaseState.newIndex(true, offset);
                StreamSupport.stream(that, false).allMatch(el -> {
                    // The check comes before the test, so once any chunk has stopped, other chunks
                    // test no further elements.
                    if (stop.stopped()) {
                        return false;
                    }

                    var r = action.test(idx.next(), el);

                    if (!r) {
                        stop.stop();
                    }
                    return r;
                });
                return null;
            });
        }
    }

    /**
     * Returns the number of elements in the spliterator, using the exact size if known, and falling back on traversing
     * and counting if not.
     *
     * @param that a Spliterator
     *
     * @return the number of elements in the spliterator
     *
     * @see Spliterator#estimateSize
     * @see Spliterator#forEachRemaining
     */
    public <T> int size(Spliterator<T> that) {
        if (that.hasCharacteristics(Spliterator.SIZED)) {
            // SIZED makes estimateSize exact. The cast to int truncates sizes above
            // Integer.MAX_VALUE.
            return (int) that.estimateSize();
        }

        var executor = ForkJoinPool.commonPool();
        var splits = estimateSplits(executor, that);

        var tasks = new ArrayList<Callable<Integer>>();

        try {
            sizeSplit(splits, tasks, that);

            int size = 0;
            // invokeAll waits for every task. get() rethrows a task failure as ExecutionException,
            // which is wrapped below.
            for (var future : executor.invokeAll(tasks)) {
                size += future.get();
            }
            return size;
        } catch (ExecutionException | InterruptedException e) {
            throw new ConcurrentModificationException(e);
        } finally {
            executor.shutdown();
        }
    }

    private static <T> void sizeSplit(int splits, List<Callable<Integer>> tasks, Spliterator<T> that) {
        Spliterator<T> prefix = null;

        if (splits > 0) {
            prefix = that.trySplit();
        }

        if (prefix != null) {
            sizeSplit(splits - 1, tasks, prefix);
            sizeSplit(splits - 1, tasks, that);
        } else {
            tasks.add(() -> BaseSpliteratorSequential.size(that));
        }
    }

    private static int estimateSplits(ForkJoinPool executor, Spliterator<?> that) {
        // The depth starts at log2 of the pool's parallelism: parallelism 8 gives 3, which is up
        // to 8 leaves.
        var splits = MathUtils.log2floor(executor.getParallelism());
        var n = that.getExactSizeIfKnown();

        // Example with n = 100 and a start of 3: 100/8 = 12 > 3 gives 4, 100/16 = 6 > 3 gives 5,
        // 100/32 = 3 stops. Unknown size (n = -1) adds no levels.
        for (var i = 0; i < SPLIT_BOUND && (n / (1L << splits)) > SPLIT_FACTOR; i++, splits++) ;
        return splits;
    }


}
