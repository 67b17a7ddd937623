/*
 * Creates builders that make exceptions on demand. runtime(type) gives an ExceptionBuilder that
 * holds a message pattern and a list of class-name prefixes to hide from stack traces. It makes
 * exceptions either through the Supplier from function(), which uses the message as is, or through
 * params(). params() composes a Decorator with Compositor so that call arguments are formatted
 * into the message with MessageFormat. When prefixes are set, each new exception's stack trace is
 * replaced by frames taken at creation, with the hidden classes filtered out.
 */
package net.aldadex.assira.trace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.aldadex.assira.functional.Compositor;
import net.aldadex.assira.functional.FunctionUtils;
import net.aldadex.assira.functional.Functions;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;

public class PreparedException {

    private PreparedException() {
    }

    public static <E extends RuntimeException> ExceptionBuilder<E> runtime(Class<E> type) {
        return new ExceptionBuilder<>(IClass.typeinfo(type));
    }


    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class ExceptionBuilder<T extends Throwable> {

        private final IClass<T> type;

        @Setter
        @Accessors(chain = true, fluent = true)
        private String message;

        /**
         * Frames are matched with startsWith, so hiding a class also hides its nested classes and
         * any class whose name begins with the same text.
         */
        private final List<String> hideFrames = new ArrayList<>();

        public ExceptionBuilder<T> hideHelpers() {
            return hide(Compositor.class).hide(FunctionUtils.class).hide(Optional.class).hide(PreparedException.class);
        }

        public ExceptionBuilder<T> hide(Class<?> ignoreClass) {
            return hide(ignoreClass.getName());
        }

        public ExceptionBuilder<T> hide(String className) {
            hideFrames.add(className);
            return this;
        }

        public Compositor.CompositorScope<ExceptionBuilder<T>, Object, T>.Compositor0<Object, Object, Object, Object, T> params() {
            return Compositor.compose(new Decorator());
        }

        public Supplier<T> function() {
            // The message is read when the supplier runs, so a later message() call changes the
            // suppliers already handed out.
            return () -> this.construct0(this.message);
        }

        private T construct0(String text) {
            final T exception = type.construct(text);
            // With no hidden classes, the exception keeps the trace recorded by its own
            // construction.
            if (!this.hideFrames.isEmpty()) {
                this.cleanupStackTrace(exception);
            }
            return exception;
        }

        private void cleanupStackTrace(final Throwable exception) {

            // Frames are taken at cleanup time, not from the exception; the first frame getFrames
            // returns is dropped before filtering.
            final StackTraceElement[] cleaned = TraceUtils.getFrames()
                    .stream()
                    .skip(1)
                    .filter(this::isVisible)
                    .toArray(StackTraceElement[]::new);

            exception.setStackTrace(cleaned);
        }

        private boolean isVisible(StackTraceElement frame) {
            final String className = frame.getClassName();
            return this.hideFrames.stream().noneMatch(className::startsWith);
        }

        private class Decorator extends Compositor.CompositorDecorator<ExceptionBuilder<T>, Object, T> {

            @Override
            public AnyFunction<T> after(Compositor.CompositorBuilder<Object, T> function) {
                return args -> {
                    try {
                        // For example, a message "Bad {0}" with the argument "x" gives "Bad x".
                        // MessageFormat treats single quotes as quoting, and a malformed pattern
                        // is rethrown with the raw message attached.
                        return construct0(MessageFormat.format(message, args));
                    } catch (IllegalArgumentException cause) {
                        throw new RuntimeException(message, cause);
                    }
                };
            }

            @Override
            public Functions.Function0<T> after(Functions.Function0<T> action) {
                // The zero-argument form skips MessageFormat, so braces and quotes in the message
                // stay literal.
                return () -> construct0(message);
            }
        }
    }
}
