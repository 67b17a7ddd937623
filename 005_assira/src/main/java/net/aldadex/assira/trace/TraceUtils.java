package net.aldadex.assira.trace;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.util.ServiceScanner;

@UtilityClass
public class TraceUtils {

    /**
     * Stack index of the method that called the TraceUtils accessor.
     */
    public static final int CALLEE = 1;

    /**
     * Stack index one frame further out, the caller of CALLEE.
     */
    public static final int CALLER = 2;

    /**
     * Uses the first IStackWalker service found, or the StackWalker-based StackInspector when
     * none is found.
     */
    private static final IStackWalker WALKER = ServiceScanner.scanner(IStackWalker.class)
            .resolver(name -> Optional.of(IStackWalker.class.cast(Class.forName(name).newInstance())))
            .services()
            .first()
            .orElse(new StackInspector());

    public static List<StackTraceElement> getFrames() {
        return WALKER.getFrames();
    }

    public static List<Class<?>> getTypes() {
        return WALKER.getTypes();
    }

    public static List<String> getNames() {
        return WALKER.getNames();
    }

    public static Optional<StackTraceElement> getFrame(Predicate<StackTraceElement> filter) {
        return WALKER.getFrame(filter);
    }

    public static Optional<Class<?>> getType(Predicate<Class<?>> filter) {
        return WALKER.getType(filter);
    }

    public static Optional<String> getName(Predicate<String> filter) {
        return WALKER.getName(filter);
    }

    public static StackTraceElement getFrame(int index) {
        return WALKER.getFrame(index);
    }

    public static Class<?> getType(int index) {
        return WALKER.getType(index);
    }

    public static String getName(int index) {
        return WALKER.getName(index);
    }

    public static StackTraceElement getCalleeFrame() {
        return getFrame(CALLEE);
    }

    public static Class<?> getCalleeType() {
        return getType(CALLEE);
    }

    public static String getCalleeName() {
        return getName(CALLEE);
    }

    public static StackTraceElement getCallerFrame() {
        return getFrame(CALLER);
    }

    public static Class<?> getCallerType() {
        return getType(CALLER);
    }

    public static String getCallerName() {
        return getName(CALLER);
    }

    /**
     * <p>
     * Retrieves first execution frame of test case based on Junit trace. The
     * method:
     * </p>
     * <ul>
     * <li>Locates JUnit runner within a current stack trace and ignores it and
     * all frames below it.</li>
     * <li>Starting from the frame just above the runner, checks whether it is
     * the entry point: class must be public, non java class, and must have a
     * public method of the frame's name.</li>
     * </ul>
     *
     * @return stack trace element representing entry point of test case or empty
     * if not found
     */
    public static Optional<StackTraceElement> getTestFrame() {
        List<StackTraceElement> frames = getFrames();

        /* Trim to junit entry point */
        int junit = -1, n = frames.size();

        // Stops at the first frame from the top whose class starts with "org.junit"; junit stays
        // -1 when none exists.
        for (int i = 0; i < n; ++i) {
            if (frames.get(i).getClassName().startsWith("org.junit")) {
                junit = i;
                break;
            }
        }

        /* if junit has been called grab previous method */
        for (int i = junit - 1; i > 0; --i) {
            StackTraceElement frame = frames.get(i);
            IClass<?> type = IClass.typeinfo(frame.getClassName());

            // The method-name check only asks whether a public method of that name exists, so an
            // overload or a same-named private method can still match.
            if (type.isPublic() && !type.name().startsWith("java.")) {
                if (!type.methods().require(IAttribute.PUBLIC).require(frame.getMethodName()).isEmpty()) {
                    return Optional.of(frame);
                }
            }
        }

        return Optional.empty();
    }

    interface IStackWalker {

        List<StackTraceElement> getFrames();

        List<Class<?>> getTypes();

        List<String> getNames();

        Optional<StackTraceElement> getFrame(Predicate<StackTraceElement> filter);

        Optional<Class<?>> getType(Predicate<Class<?>> filter);

        Optional<String> getName(Predicate<String> filter);

        StackTraceElement getFrame(int index);

        Class<?> getType(int index);

        String getName(int index);
    }
}
