/*
 * Maps SLF4J logger levels to ranked constants whose numeric levels run from TRACE at 0 to ERROR
 * at 40 in steps of 10, with UNKNOWN at Integer.MAX_VALUE. Each constant asks a logger whether its
 * own level is enabled. valueOf(Logger) finds the finest enabled level, and valueOf(int) maps
 * exact level numbers back to constants. As an IntPredicate, a constant accepts numbers at or
 * above its own level.
 */
package net.aldadex.assira.trace;

import java.util.function.IntPredicate;

import org.slf4j.Logger;

public enum LoggerLevel implements IntPredicate {
    TRACE(0) {
        @Override public boolean isEnabled(Logger logger) { return logger.isTraceEnabled(); }
    },
    DEBUG(10) {
        @Override public boolean isEnabled(Logger logger) { return logger.isDebugEnabled(); }
    },
    INFO(20) {
        @Override public boolean isEnabled(Logger logger) { return logger.isInfoEnabled(); }
    },
    WARN(30) {
        @Override public boolean isEnabled(Logger logger) { return logger.isWarnEnabled(); }
    },
    ERROR(40) {
        @Override public boolean isEnabled(Logger logger) { return logger.isErrorEnabled(); }
    },
    UNKNOWN(Integer.MAX_VALUE) {
        // UNKNOWN reports itself as enabled for any logger.
        @Override public boolean isEnabled(Logger logger) { return true; }
    };
    
    private final int level;
    
    private LoggerLevel(int level) {
        this.level = level;
    }
    
    public int level() {
        return level;
    }
    
    public abstract boolean isEnabled(Logger logger);
    
    /**
     * WARN.test(40) is true and WARN.test(20) is false; UNKNOWN accepts only Integer.MAX_VALUE.
     */
    @Override
    public boolean test(int level) {
        return level >= this.level;
    }
    
    public static LoggerLevel valueOf(final Logger logger) {
        // The checks run from the finest level up, so a logger with INFO as its lowest enabled
        // level gives INFO.
        if (logger.isTraceEnabled()) return TRACE;
        if (logger.isDebugEnabled()) return DEBUG;
        if (logger.isInfoEnabled()) return INFO;
        if (logger.isWarnEnabled()) return WARN;
        if (logger.isErrorEnabled()) return ERROR;
        return UNKNOWN;
    }
    
    public static LoggerLevel valueOf(int level) {
        // The case labels equal the constructor levels 0, 10, 20, 30 and 40; any other number,
        // such as 25, gives UNKNOWN.
        switch (level) {
            case 0x00:
                return TRACE;
            case 0x0a:
                return DEBUG;
            case 0x14:
                return INFO;
            case 0x1e:
                return WARN;
            case 0x28:
                return ERROR;
            default:
                return UNKNOWN;
        }
    }
}
