/*
 * A runtime exception that skips stack capture, because fillInStackTrace returns without recording
 * frames. Its message is built from a pattern and arguments through ResolveFormatUtils.vformat
 * each time getMessage is called. Each instance gets an id made of the JVM runtime name, "@" and a
 * process-wide counter, and toString shows that id.
 */
package net.aldadex.assira.trace;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.aldadex.assira.text.ResolveFormatUtils;

public class NSTException extends RuntimeException {

    private final static String EMPTY_TEXT = "";
    private final static Object[] EMPTY_ARGS = new Object[0];
    private static final AtomicInteger COUNTER = new AtomicInteger(0);

    /**
     * Field initializers run before the constructor body, so every constructor assigns an id; the
     * counter is shared by all instances and subclasses.
     */
    private final String uid = initUID();
    private final String pattern;
    private final Object[] arguments;

    private static final class Li {

        public static final String VMNAME = ManagementFactory.getRuntimeMXBean().getName();
    }

    public NSTException() {
        this(EMPTY_TEXT, EMPTY_ARGS);
    }

    public NSTException(String message) {
        this(message, EMPTY_ARGS);
    }

    public NSTException(String message, Object... arguments) {
        this.pattern = message;
        this.arguments = arguments;
    }

    public NSTException(Throwable cause) {
        this(cause, EMPTY_TEXT, EMPTY_ARGS);
    }

    public NSTException(Throwable cause, String message) {
        this(cause, message, EMPTY_ARGS);
    }

    public NSTException(Throwable cause, String message, Object... arguments) {
        super(cause);
        this.pattern = message;
        this.arguments = arguments;
    }

    public String uid() {
        return uid;
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }

    @Override
    public String getMessage() {
        // The pattern and argument array are kept as given, so the text reflects the argument
        // objects at the time this is called.
        return ResolveFormatUtils.vformat(this.pattern, this.arguments);
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        String s = getClass().getName();
        String m = getLocalizedMessage();
        // Gives the class name, the id in parentheses, then the formatted message.
        return s + "(" + uid + "): " + m;
    }

    private static String initUID() {
        return Li.VMNAME + "@" + COUNTER.incrementAndGet();
    }
}
