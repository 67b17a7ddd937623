/*
 * Answers questions about the current call stack (the classes, class names and frames above the
 * code that calls it) by choosing among several lookup mechanisms. Each mechanism counts its own
 * internal frames differently, so each resolver adds a fixed FIRST offset that makes index 0 land
 * on the same frame whichever mechanism runs. The static fields build the candidates once at class
 * load and keep null for any that cannot be created. Frame queries bypass the resolvers and go
 * through FrameList, which reads elements lazily from a captured Throwable via ReflectFrame. The
 * array-backed list views wrap resolver results without copying them.
 */
package net.aldadex.assira.trace;

import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.aldadex.assira.generic.ValueUtils;

import sun.reflect.Reflection;

public final class FStackWalker8 implements TraceUtils.IStackWalker {
    
    private static final String NSE = "StackInspector: operation not supported. Please use Sun JDK or enable SecurityManager.";

    /**
     * Null when the internal caller lookup is missing or fails the probe in its constructor, since
     * getSunResolver swallows any Exception or Error.
     */
    static final SunResolver RESOLVER_SUN = getSunResolver();

    /**
     * Null when creating a SecurityManager subclass is refused with a SecurityException.
     */
    static final SecurityResolver RESOLVER_SECURITY = getSecurityResolver();

    static final ThreadResolver RESOLVER_THREAD = new ThreadResolver();

    static final ExceptionResolver RESOLVER_EXCEPT = new ExceptionResolver();

    /**
     * Both chains hold the same three candidates, possibly including nulls, in different order:
     * lists start with the security resolver, single lookups with the internal caller resolver.
     */
    static final Resolver AUTO_LIST_RESOLVER = (Resolver) ValueUtils.or(new Resolver[]{RESOLVER_SECURITY, RESOLVER_SUN, RESOLVER_EXCEPT});

    static final Resolver AUTO_CALLER_RESOLVER = (Resolver) ValueUtils.or(new Resolver[]{RESOLVER_SUN, RESOLVER_SECURITY, RESOLVER_EXCEPT});

    @Override
    public List<StackTraceElement> getFrames() {
        // A new list is built per call, so it reflects the stack at this moment. Its frames run
        // constructor, getFrames, direct caller, so index 0 is the caller of whoever called
        // getFrames.
        return new FrameList();
    }

    @Override
    public List<Class<?>> getTypes() {
        return AUTO_LIST_RESOLVER.list();
    }

    @Override
    public List<String> getNames() {
        return AUTO_LIST_RESOLVER.names();
    }

    @Override
    public Optional<StackTraceElement> getFrame(Predicate<StackTraceElement> filter) {
        return new FrameList().stream().filter(filter).findFirst();
    }

    @Override
    public Optional<Class<?>> getType(Predicate<Class<?>> filter) {
        return AUTO_LIST_RESOLVER.list().stream().filter(filter).findFirst();
    }

    @Override
    public Optional<String> getName(Predicate<String> filter) {
        return AUTO_LIST_RESOLVER.names().stream().filter(filter).findFirst();
    }

    @Override
    public StackTraceElement getFrame(int index) {
        // Captures the whole stack but resolves only the requested element.
        return new FrameList().get(index);
    }

    @Override
    public Class<?> getType(int index) {
        // Only one wrapper frame sits between the caller and the resolver. Index 0 is therefore
        // the class that called the code calling getType, one frame further out than in the
        // two-level test helpers.
        return AUTO_CALLER_RESOLVER.type(index);
    }

    @Override
    public String getName(int index) {
        return AUTO_CALLER_RESOLVER.name(index);
    }

    /**
     * Each package-private test method calls a private one, so the resolver sees exactly two
     * helper frames before the test caller. With FIRST counting them, index 0 resolves to the
     * class that called test_getCalleeType and index 1 to its caller.
     */
    static List<Class<?>> test_getTypes(Resolver resolver) {
        return test1_getTypes(resolver);
    }

    private static List<Class<?>> test1_getTypes(Resolver resolver) {
        return resolver.list();
    }

    static List<String> test_getNames(Resolver resolver) {
        return test1_getNames(resolver);
    }

    private static List<String> test1_getNames(Resolver resolver) {
        return resolver.names();
    }

    static Class<?> test_getCalleeType(Resolver resolver) {
        return test_getCalleeType1(resolver);
    }

    private static Class<?> test_getCalleeType1(Resolver resolver) {
        return resolver.type(0);
    }

    static String test_getCalleeName(Resolver resolver) {
        return test_getCalleeName1(resolver);
    }

    private static String test_getCalleeName1(Resolver resolver) {
        return resolver.name(0);
    }

    static Class<?> test_getCallerType(Resolver resolver) {
        return test_getCallerType1(resolver);
    }

    private static Class<?> test_getCallerType1(Resolver resolver) {
        return resolver.type(1);
    }

    static String test_getCallerName(Resolver resolver) {
        return test_getCallerName1(resolver);
    }

    private static String test_getCallerName1(Resolver resolver) {
        return resolver.name(1);
    }

    /**
     * Catches Error too, because a missing or inaccessible sun.reflect.Reflection can surface as a
     * linkage error rather than an exception.
     */
    private static SunResolver getSunResolver() {
        try {
            return new SunResolver();
        } catch (Exception | Error ex) {
            return null;
        }
    }

    private static SecurityResolver getSecurityResolver() {
        try {
            return new SecurityResolver();
        } catch (SecurityException ex) {
            return null;
        }
    }

    /**
     * Index 0 means the first frame past a resolver's own bookkeeping frames; list and names start
     * from that same frame.
     */
    interface Resolver {

        Class<?> type(int index);

        String name(int index);

        List<Class<?>> list();

        List<String> names();

    }

    private static final class SecurityResolver extends SecurityManager implements Resolver {

        /**
         * getClassContext puts the calling resolver method at 0, so skipping 3 passes it and the
         * two helper frames that call it.
         */
        private static final int FIRST = 3;

        @Override
        public Class<?> type(int index) {
            return super.getClassContext()[FIRST + index];
        }

        @Override
        public String name(int index) {
            return super.getClassContext()[FIRST + index].getName();
        }

        @Override
        public List<Class<?>> list() {
            // getClassContext returns a fresh array per call, which the view wraps starting at
            // FIRST.
            return new ClassArray(super.getClassContext(), FIRST);
        }

        @Override
        public List<String> names() {
            return new NameArray(super.getClassContext(), FIRST);
        }
    }

    private static final class SunResolver implements Resolver {

        /**
         * Depth 0 is Reflection itself, 1 is $caller and 2 the resolver method. Skipping 5 passes
         * these plus two helper frames, matching the other resolvers' index 0.
         */
        private static final int FIRST = 5;

        public SunResolver() {
            // probes Reflection.getCallerClass; fails here when it is unavailable
            $caller(0);
        }

        @Override
        public Class<?> type(int index) {
            return $caller(FIRST + index);
        }


        @Override
        public String name(int index) {
            return $caller(FIRST + index).getName();
        }


        @Override
        public List<Class<?>> list() {
            List<Class<?>> list = new ArrayList<>(64);
            int i = FIRST;
            Class<?> c;
            // The loop ends at the first null, which getCallerClass returns once the depth runs
            // past the outermost frame. The result is an ArrayList filled here, so it stays valid
            // after the stack changes.
            while (null != (c = $caller(i++))) {
                list.add(c);
            }
            return list;
        }

        @Override
        public List<String> names() {
            List<String> list = new ArrayList<>(64);
            int i = FIRST;
            Class<?> c;
            while (null != (c = $caller(i++))) {
                list.add(c.getName());
            }
            return list;
        }

    }
    
    /**
     * Shared by the constructor probe and every SunResolver lookup; the frame it adds is part of
     * this resolver's FIRST count.
     */
    private static Class<?> $caller(int index) {
        return Reflection.getCallerClass(index);
    }

    private static final class ThreadResolver implements Resolver {

        /**
         * Thread.getStackTrace lists itself at 0, then the resolver method and two helper frames,
         * hence 4.
         */
        private static final int FIRST = 4;

        @Override
        public List<String> names() {
            return new FrameArray(Thread.currentThread().getStackTrace(), FIRST);
        }

        @Override
        public Class<?> type(int index) {
            // Stack trace elements carry only class names, so no Class can be returned here.
            throw new UnsupportedOperationException(NSE);
        }


        @Override
        public String name(int index) {
            return Thread.currentThread().getStackTrace()[FIRST + index].getClassName();
        }


        @Override
        public List<Class<?>> list() {
            throw new UnsupportedOperationException(NSE);
        }
    }

    private static final class ExceptionResolver implements Resolver {

        /**
         * An Exception's trace starts at the method that created it, so the resolver method plus
         * two helper frames are skipped.
         */
        private static final int FIRST = 3;

        @Override
        public Class<?> type(int index) {
            throw new UnsupportedOperationException(NSE);
        }

        @Override
        public String name(int index) {
            // Reads one element through the reflective accessor instead of building the full trace
            // array.
            return ReflectFrame.get(new Exception(), FIRST + index).getClassName();
        }

        @Override
        public List<String> names() {
            return new FrameArray(new Exception().getStackTrace(), FIRST);
        }
        
        @Override
        public List<Class<?>> list() {
            throw new UnsupportedOperationException(NSE);
        }
    }

    private static final class ClassArray extends AbstractList<Class<?>> {

        private final Class<?>[] array;
        private final int offset;
        private final int length;

        /**
         * Wraps the array without copying. For a 10-entry context and first 3, size is 7 and
         * get(0) reads entry 3.
         */
        public ClassArray(Class<?>[] frames, int first, int depth) {
            this.array = frames;
            this.offset = first;
            this.length = depth;
        }

        public ClassArray(Class<?>[] sequence, int first) {
            this(sequence, first, sequence.length - first);
        }

        @Override
        public Class<?> get(int index) {
            return array[offset + index];
        }

        @Override
        public int size() {
            return length;
        }

    }

    private static final class NameArray extends AbstractList<String> {

        private final Class<?>[] array;
        private final int offset;
        private final int length;

        public NameArray(Class<?>[] frames, int first, int depth) {
            this.array = frames;
            this.offset = first;
            this.length = depth;
        }

        public NameArray(Class<?>[] sequence, int first) {
            this(sequence, first, sequence.length - first);
        }

        @Override
        public String get(int index) {
            return array[offset + index].getName();
        }

        @Override
        public int size() {
            return length;
        }

    }

    private static final class FrameArray extends AbstractList<String> {

        private final StackTraceElement[] array;
        private final int offset;
        private final int length;

        public FrameArray(StackTraceElement[] frames, int first, int depth) {
            this.array = frames;
            this.offset = first;
            this.length = depth;
        }

        public FrameArray(StackTraceElement[] sequence, int first) {
            this(sequence, first, sequence.length - first);
        }

        @Override
        public String get(int index) {
            // Exposes class names only, so names() from the frame-based resolvers has the same
            // shape as the class-name lists of the others.
            return array[offset + index].getClassName();
        }

        @Override
        public int size() {
            return length;
        }

    }

    private static final class FrameList extends AbstractList<StackTraceElement> {

        /**
         * Frames 0 and 1 are this constructor and the walker method that creates it, so 3 also
         * skips the direct caller of that method.
         */
        private static final int FIRST = 3;
        private final Throwable cause;
        private final int size;
        private StackTraceElement[] array;

        public FrameList() {
            this.cause = new Throwable();
            // Size is fixed at construction from the private depth accessor, without materialising
            // any element.
            this.size = ReflectFrame.depth(cause) - FIRST;
            this.array = null;
        }

        @Override
        public StackTraceElement get(int index) {
            if (null == array) {
                // The cache is allocated on first access at full depth and filled per index, so
                // each element is normally fetched reflectively once.
                array = new StackTraceElement[ReflectFrame.depth(cause)];
            }

            if (null == array[index]) {
                array[index] = ReflectFrame.get(cause, FIRST + index);
            }

            return array[index];
        }

        @Override
        public int size() {
            return size;
        }

    }

    /**
     * Uses two private Throwable methods that read the depth and single trace elements without
     * creating the full StackTraceElement array.
     */
    private static final class ReflectFrame {

        public static final Method GET;
        public static final Method DEPTH;

        static {
            try {
                GET = Throwable.class.getDeclaredMethod("getStackTraceElement", int.class);
                ReflectFrame.GET.setAccessible(true);
                DEPTH = Throwable.class.getDeclaredMethod("getStackTraceDepth");
                ReflectFrame.DEPTH.setAccessible(true);
            } catch (ReflectiveOperationException ex) {
                // Failure here stops class initialisation. The first use of ReflectFrame throws
                // ExceptionInInitializerError wrapping this exception, and later uses get
                // NoClassDefFoundError.
                throw new UnsupportedOperationException(NSE, ex);
            }
        }

        public static int depth(Throwable that) {
            try {
                // The reflective call returns a boxed Integer, which the cast unboxes.
                return (Integer) DEPTH.invoke(that);
            } catch (ReflectiveOperationException ex) {
                throw new UnsupportedOperationException(NSE, ex);
            }
        }

        public static StackTraceElement get(Throwable that, int index) {
            try {
                return (StackTraceElement) GET.invoke(that, index);
            } catch (ReflectiveOperationException ex) {
                throw new UnsupportedOperationException(NSE, ex);
            }
        }

    }

}
