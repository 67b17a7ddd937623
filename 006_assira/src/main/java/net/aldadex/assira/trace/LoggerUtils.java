/*
 * Helpers between SLF4J and java.util.logging: an SLF4J logger named after the calling class, a
 * JVM-wide uncaught exception handler that logs through SLF4J, and ways to reset java.util.logging
 * or remove its console handlers.
 */
package net.aldadex.assira.trace;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerUtils {

    private LoggerUtils() {
    }

    public static Logger getLogger() {
        return LoggerFactory.getLogger(TraceUtils.getCallerName());
    }

    public static void setThreadLogger(final Logger logger) {
        // This replaces any earlier default handler and only covers threads that have no handler
        // of their own.
        Thread.setDefaultUncaughtExceptionHandler(
                (thread, exception) -> logger.error("Abnormal termination of thread: " + thread.getName(), exception));
    }

    public static java.util.logging.Logger resetJavaLogger(final Level level) {

        final LogManager manager = LogManager.getLogManager();
        // LogManager.reset removes and closes all handlers, so java.util.logging prints nothing
        // until a handler is added; only the "global" logger's level is then set.
        manager.reset();

        final java.util.logging.Logger global = java.util.logging.Logger.getLogger("global");
        global.setLevel(level);
        return global;
    }

    public static void removeHandlers(final java.util.logging.Logger logger) {
        // Removes ConsoleHandler instances and subclasses from this logger only; handlers on
        // parent loggers stay in place.
        for (final Handler handler : logger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                logger.removeHandler(handler);
            }
        }
    }
}
