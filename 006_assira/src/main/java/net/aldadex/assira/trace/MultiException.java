package net.aldadex.assira.trace;

import java.io.IOException;

/**
 * An IOException that reports several failures at once: the first cause added is its cause, and
 * every cause is kept as a suppressed exception, so all of them show in the stack trace.
 */
public class MultiException extends IOException {

    public MultiException(String message) {
        super(message);
    }

    public MultiException addCause(Throwable cause) {
        // The cause can be set only once, so later causes appear only as suppressed exceptions.
        if (null == getCause()) {
            initCause(cause);
        }
        addSuppressed(cause);
        return this;
    }
}
