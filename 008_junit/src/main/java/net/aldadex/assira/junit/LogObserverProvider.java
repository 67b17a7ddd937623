/*
 * Each SLF4J logger this provider hands out turns a logging call into one text line and passes it
 * to LogObserver. initialize fills the three factories and the getters only return them, so they
 * are null until SLF4J has called initialize. Markers are accepted but never written into the
 * line, and MDC values are dropped.
 */
package net.aldadex.assira.junit;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.helpers.NOPMDCAdapter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * SLF4J backend that hands every line, at every level, to LogObserver. It is registered only for
 * the tests, by src/test/resources/META-INF/services/org.slf4j.spi.SLF4JServiceProvider, so the
 * library itself ships no backend.
 */
public final class LogObserverProvider implements SLF4JServiceProvider {

    private ILoggerFactory loggerFactory;

    private IMarkerFactory markerFactory;

    private MDCAdapter mdcAdapter;

    @Override
    public void initialize() {
        // The lambda builds a new ObserverLogger on each getLogger call; nothing is cached here.
        loggerFactory = ObserverLogger::new;
        markerFactory = new BasicMarkerFactory();
        mdcAdapter = new NOPMDCAdapter();
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    @Override
    public MDCAdapter getMDCAdapter() {
        return mdcAdapter;
    }

    @Override
    public String getRequestedApiVersion() {
        return "2.0.99";
    }

    private static final class ObserverLogger extends LegacyAbstractLogger {

        private static final long serialVersionUID = 1L;

        ObserverLogger(String name) {
            this.name = name;
        }

        /**
         * Every level is enabled, so no call is filtered out before handleNormalizedLoggingCall.
         */
        @Override
        public boolean isTraceEnabled() {
            return true;
        }

        @Override
        public boolean isDebugEnabled() {
            return true;
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public boolean isWarnEnabled() {
            return true;
        }

        @Override
        public boolean isErrorEnabled() {
            return true;
        }

        @Override
        protected String getFullyQualifiedCallerName() {
            return null;
        }

        /**
         * SLF4J has already taken a trailing exception off the arguments and passes it as
         * throwable.
         */
        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] arguments, Throwable throwable) {
            // Example: on thread main, logger a.B at INFO with pattern "x={}" and argument 5 gives
            // "[main] INFO a.B - x=5".
            String text = "[" + Thread.currentThread().getName() + "] " + level + " " + name + " - "
                    + MessageFormatter.basicArrayFormat(pattern, arguments);
            // The throwable is appended through its toString, so only its class and message
            // appear, with no stack trace.
            LogObserver.log(throwable == null ? text : text + " @ " + throwable);
        }

    }

}
