/*
 * Helpers for throwables. They print a stack trace into a string, walk the cause chain as a stream
 * or a list, and rethrow any throwable without declaring it. Three runner classes each wrap
 * actions that may throw: ObserveExceptions turns each failure into an Events.failure event for a
 * listener, and ConsumeExceptions hands it to a consumer. GroupExceptions collects failures as
 * suppressed exceptions of one lazily created exception that can be thrown later. Each runner's
 * run returns the runner, so calls can be chained and later actions still run after earlier ones
 * fail.
 */
package net.aldadex.assira.trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.iterators.ForwardSpliterator;
import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.Events;
import net.aldadex.assira.functional.checked.CheckedRunnable;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String toString(Throwable cause) {
        StringWriter out = new StringWriter();
        cause.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static Stream<Throwable> getCauseStream(Throwable cause) {
        // The stream is sequential and starts with the given throwable itself; a null argument
        // gives an empty stream.
        return StreamSupport.stream(new CauseSpliterator(cause), false);
    }

    public static List<Throwable> getCauseList(Throwable cause) {
        return getCauseStream(cause).collect(Collectors.toList());
    }

    public static String getStackTrace(final Throwable cause) {

        final StringWriter result = new StringWriter();
        final PrintWriter writer = new PrintWriter(result);
        cause.printStackTrace(writer);
        writer.flush();
        return result.toString();
    }

    public static RuntimeException rethrow(Throwable cause) {
        // T is RuntimeException here, but the cast inside is erased, so the original exception is
        // thrown unchanged, checked or not. The return type lets callers write "throw rethrow(e)"
        // to satisfy flow analysis.
        new ExceptionErasure<RuntimeException>().rethrow(cause);
        // UNREACHEABLE
        throw new RuntimeException(cause);
    }

    private static class ExceptionErasure<T extends Throwable> {

        @SuppressWarnings("unchecked")
        private void rethrow(Throwable exception) throws T {
            throw (T) exception;
        }

    }

    private static final class CauseSpliterator extends ForwardSpliterator<Throwable> {

        private Throwable current;

        public CauseSpliterator(Throwable current) {
            this.current = current;
        }

        @Override
        public boolean tryAdvance(Consumer<? super Throwable> action) {
            // Yields the current throwable, then moves to its cause; the walk ends at the first
            // null cause.
            if (null == this.current) {
                return false;
            }
            action.accept(this.current);
            this.current = this.current.getCause();
            return true;
        }
    }

    public static <E extends Exception> GroupExceptions<E> group(Supplier<E> supplier) {
        return new GroupExceptions<>(supplier);
    }

    public static <E extends Exception> ConsumeExceptions<E> consume(Consumer<E> consumer) {
        return new ConsumeExceptions<>(consumer);
    }

    public static <E extends Exception> ObserveExceptions observe(EventListener<? super Events.Failure> consumer) {
        return new ObserveExceptions(consumer);
    }

    public static class ObserveExceptions {

        private final EventListener<? super Events.Failure> listener;

        ObserveExceptions(EventListener<? super Events.Failure> listener) {
            this.listener = listener;
        }

        public <T extends Exception> ObserveExceptions run(CheckedRunnable<T> action) {
            try {
                action.run();
            } catch (Exception cause) {
                listener.handleEvent(Events.failure(cause));
            }
            return this;
        }
    }

    public static class ConsumeExceptions<E extends Exception> {

        private final Consumer<E> consumer;

        ConsumeExceptions(Consumer<E> consumer) {
            this.consumer = consumer;
        }

        public ConsumeExceptions<E> run(CheckedRunnable<E> action) {
            try {
                action.run();
            } catch (Exception cause) {
                // This cast is not checked at this line, so any Exception thrown by the action,
                // unchecked ones included, is passed to the consumer call.
                consumer.accept((E) cause);
            }
            return this;
        }
    }

    public static class GroupExceptions<E extends Exception> {

        private final Supplier<E> supplier;
        private E exception;

        GroupExceptions(Supplier<E> supplier) {
            this.supplier = supplier;
        }

        public <T extends Exception> GroupExceptions<E> run(CheckedRunnable<T> action) {
            try {
                action.run();
            } catch (Exception cause) {
                // The container exception is created only on the first failure, so cause() stays
                // empty and rethrow does nothing when every action succeeds. Two failures give one
                // E holding two suppressed exceptions.
                if (this.exception == null) {
                    this.exception = supplier.get();
                }
                this.exception.addSuppressed(cause);
            }
            return this;
        }

        public Optional<E> cause() {
            return Optional.ofNullable(this.exception);
        }

        public void rethrow() throws E {
            if (null != this.exception) {
                throw this.exception;
            }
        }
    }
}
