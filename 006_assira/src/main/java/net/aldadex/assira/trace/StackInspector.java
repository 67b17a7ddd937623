package net.aldadex.assira.trace;

import java.lang.StackWalker.StackFrame;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stack walker of TraceUtils over java.lang.StackWalker.
 * <p>
 * Frames are counted as TraceUtils counts them: index 0 is the method that called the TraceUtils
 * accessor, index 1 its caller, and so on. Lists start at index 0 too.
 */
public final class StackInspector implements TraceUtils.IStackWalker {

    /**
     * getDeclaringClass needs RETAIN_CLASS_REFERENCE; without it that call throws
     * UnsupportedOperationException.
     */
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /**
     * Frames skipped before index 0: the StackInspector method and the TraceUtils method that
     * called it.
     */
    private static final int FIRST = 2;

    /**
     * Class of the given frame, counted from this method: 0 is StackInspector, 1 the method
     * calling frameClass, 2 its caller.
     */
    public static Class<?> frameClass(int depth) {
        // Throws IndexOutOfBoundsException when the stack has depth frames or fewer.
        return WALKER.walk(s -> s.skip(depth).findFirst())
                .orElseThrow(() -> new IndexOutOfBoundsException("stack frame " + depth))
                .getDeclaringClass();
    }

    @Override
    public List<StackTraceElement> getFrames() {
        return WALKER.walk(s -> list(s, StackFrame::toStackTraceElement));
    }

    @Override
    public List<Class<?>> getTypes() {
        return WALKER.walk(s -> list(s, StackFrame::getDeclaringClass));
    }

    @Override
    public List<String> getNames() {
        return WALKER.walk(s -> list(s, StackFrame::getClassName));
    }

    @Override
    public Optional<StackTraceElement> getFrame(Predicate<StackTraceElement> filter) {
        // The search starts at index 0 and moves toward older frames, so the match nearest the
        // caller wins. The result is empty when no frame matches.
        return WALKER.walk(s -> s.skip(FIRST).map(StackFrame::toStackTraceElement).filter(filter).findFirst());
    }

    @Override
    public Optional<Class<?>> getType(Predicate<Class<?>> filter) {
        return WALKER.walk(s -> s.skip(FIRST).<Class<?>>map(StackFrame::getDeclaringClass).filter(filter).findFirst());
    }

    @Override
    public Optional<String> getName(Predicate<String> filter) {
        return WALKER.walk(s -> s.skip(FIRST).map(StackFrame::getClassName).filter(filter).findFirst());
    }

    @Override
    public StackTraceElement getFrame(int index) {
        return WALKER.walk(s -> frame(s, index)).toStackTraceElement();
    }

    @Override
    public Class<?> getType(int index) {
        return WALKER.walk(s -> frame(s, index)).getDeclaringClass();
    }

    @Override
    public String getName(int index) {
        return WALKER.walk(s -> frame(s, index)).getClassName();
    }

    /**
     * The stream is valid only inside walk, so the frames are collected into a list before walk
     * returns.
     */
    private static <T> List<T> list(Stream<StackFrame> frames, Function<StackFrame, T> function) {
        return frames.skip(FIRST).map(function).collect(Collectors.toList());
    }

    private static StackFrame frame(Stream<StackFrame> frames, int index) {
        // A negative index makes skip throw IllegalArgumentException; an index past the oldest
        // frame throws IndexOutOfBoundsException.
        return frames.skip(FIRST + index)
                .findFirst()
                .orElseThrow(() -> new IndexOutOfBoundsException("stack frame " + index));
    }

}
