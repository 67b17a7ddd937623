/*
 * Parallel forEach and whileEach over a List, in two styles. The plain forms hand the list to a
 * parallel stream. The indexed forms split the list into contiguous index blocks, submit one task
 * per block to the common ForkJoinPool and check every result through awaitAll. The indexed
 * whileEach shares one BaseState.Terminator among its tasks and reports success only if it is not
 * stopped at the end. Consumers are called from pool threads, so they must tolerate concurrent
 * calls.
 */
package net.aldadex.assira.collection.query.support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.functional.Predicates;

@SuppressWarnings({"PMD.FormalParameterNamingConventions", "PMD.ShortVariable"})
public final class BaseListParalell {

    private BaseListParalell() { // NOPMD - suppressed InstantiationToStatic - intentional
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static <T> void forEach(List<T> list, Consumer<? super T> consumer) {
        list.parallelStream().forEach(consumer);
    }

    public static <T> void forEach(List<T> list, Consumers.EachConsumer<? super T> consumer) {
        final int threads = ForkJoinPool.getCommonPoolParallelism();
        // Example: size 10 with parallelism 3 gives blocksize 3, full blocks starting at 0, 3 and
        // 6, and a tail holding the last element. Math.max keeps small lists working: size 2 with
        // parallelism 4 gives 0, raised to 1, so each element gets its own task.
        final int blocksize = Math.max(1, list.size() / threads);

        // The capacity is only a hint; size 10 with parallelism 4 gives blocksize 2 and five
        // tasks.
        final List<Callable<Void>> tasks = new ArrayList<>(threads);

        // full blocks first, then the tail that is shorter than a block
        for (int offset = 0; offset + blocksize <= list.size(); offset += blocksize) {
            final int let_offset = offset;
            tasks.add(() -> {
                BaseListSequential.forEach(list, let_offset, let_offset + blocksize, consumer);
                return null;
            });
        }
        // An empty list gives blocksize 1, no full blocks and no tail, so invokeAll gets an empty
        // task list.
        if (list.size() % blocksize != 0) {
            tasks.add(() -> {
                // The tail starts at size minus the remainder and covers the last size % blocksize
                // elements.
                BaseListSequential.forEach(list, list.size() - list.size() % blocksize, list.size(), consumer);
                return null;
            });
        }

        // invokeAll returns only after every task has finished, so the later get calls do not
        // wait; they only surface failures in task order.
        awaitAll(ForkJoinPool.commonPool().invokeAll(tasks));
    }

    // Rethrows the first failure in list order: unchecked causes go out unchanged and checked ones
    // are wrapped in IllegalStateException; an interrupt restores the thread's flag before
    // throwing.
    private static void awaitAll(List<Future<Void>> futures) {
        for (final Future<Void> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                final Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    public static <T> boolean whileEach(List<T> list, Predicate<? super T> consumer) {
        // allMatch may skip the remaining elements once one fails; an empty list gives true.
        return list.parallelStream().allMatch(consumer);
    }

    public static <T> boolean whileEach(List<T> list, Predicates.EachPredicate<? super T> consumer) {

        final int threads = ForkJoinPool.getCommonPoolParallelism();
        final int blocksize = Math.max(1, list.size() / threads);

        final List<Callable<Void>> tasks = new ArrayList<>(threads);
        // One terminator is passed to every block's sequential walk, so all tasks share the same
        // stop state.
        final BaseState.Terminator terminator = BaseState.newTerminator(true);

        // full blocks first, then the tail that is shorter than a block
        for (int offset = 0; offset + blocksize <= list.size(); offset += blocksize) {
            final int let_offset = offset;
            tasks.add(() -> {
                BaseListSequential.whileEach(list, let_offset, let_offset + blocksize, terminator, consumer);
                return null;
            });
        }
        if (list.size() % blocksize != 0) {
            tasks.add(() -> {
                BaseListSequential.whileEach(list, list.size() - list.size() % blocksize, list.size(), terminator, consumer);
                return null;
            });
        }

        awaitAll(ForkJoinPool.commonPool().invokeAll(tasks));

        // Read only after all tasks have finished, so every block's effect on the terminator is
        // already visible.
        return !terminator.stopped();
    }
}
