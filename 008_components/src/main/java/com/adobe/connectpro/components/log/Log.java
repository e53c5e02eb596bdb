/*
 * Wraps a commons-logging logger for a class, passing each debug-to-fatal call and level check
 * through to it, and adds reading and changing the logger's level through its own Level enum.
 * Level access works only when the underlying adapter is Log4J or JDK 1.4; any other adapter makes
 * getLevel and setLevel throw LogException. log writes at whatever level the logger currently has,
 * and prints to standard error when that level cannot be read. The conversions fold several
 * backend levels into one enum value, so a set followed by a get need not return the same value.
 */
package com.adobe.connectpro.components.log;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;

/**
 * <code>Log4J</code>-based logger.
 * <p/>
 * Specify <code>log4j.properties</code> on the classpath.
 * See Log4J documentation for specification of the file.
 * A sample will be similar to the following:
 * <code>
 * # Root logger options
 * log4j.rootLogger=INFO, stdout
 * # Redirect log messages to console
 * log4j.appender.stdout=org.apache.log4j.ConsoleAppender
 * log4j.appender.stdout.Target=System.out
 * log4j.appender.stdout.layout=org.apache.log4j.PatternLayout
 * log4j.appender.stdout.layout.ConversionPattern=%d{ABSOLUTE} %5p %c{1}:%L - %m%n
 * </code>
 * <p/>
 * An example of how to escape log calls is shown below:
 * <code>
 * if ( log.isDebugEnabled() ) {
 * log.debug("If you are calling", new Throwable("Expensive Computation")):
 * }
 * </code>
 */
public class Log {
    private org.apache.commons.logging.Log logger = null;

    /**
     * getLevel never returns UNDEFINED, and setLevel rejects it because it has no backend mapping.
     */
    public enum Level {
        UNDEFINED,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL,
    }

    @SuppressWarnings("unchecked")
    private Log(Class aClass) {
        logger = LogFactory.getLog(aClass);
    }

    /**
     * Each call builds a new wrapper around the logger LogFactory returns for the class.
     */
    public static Log getLog(Class clazz) {
        return new Log(clazz);
    }

    public void log(Object message) {
        log(message, null);
    }

    /**
     * The message goes out at the logger's own current level: with an INFO logger it is logged as
     * info, and a Log4J logger at ALL or TRACE logs it as debug. The throwable form is used only
     * when t is not null.
     */
    public void log(Object message, Throwable t) {
        try {
            Level l = getLevel();
            switch (l) {
            case DEBUG:
                if (t == null)
                    debug(message);
                else
                    debug(message, t);
                break;
            case INFO:
                if (t == null)
                    info(message);
                else
                    info(message, t);
                break;
            case WARN:
                if (t == null)
                    warn(message);
                else
                    warn(message, t);
                break;
            case ERROR:
                if (t == null)
                    error(message);
                else
                    error(message, t);
                break;
            case FATAL:
                if (t == null)
                    fatal(message);
                else
                    fatal(message, t);
                break;
            }
        } catch (LogException le) {
            // A LogException from getLevel, raised for an unsupported adapter or an unmapped
            // level, is reported on standard error and the message is dropped.
            System.err.println(le.getMessage());
        }
    }

    public void debug(Object message) {
        logger.debug(message);
    }

    public void debug(Object message, Throwable t) {
        logger.debug(message, t);
    }

    public void info(Object message) {
        logger.info(message);
    }

    public void info(Object message, Throwable t) {
        logger.info(message, t);
    }

    public void warn(Object message) {
        logger.warn(message);
    }

    public void warn(Object message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(Object message) {
        logger.error(message);
    }

    public void error(Object message, Throwable t) {
        logger.error(message, t);
    }

    public void fatal(Object message) {
        logger.fatal(message);
    }

    public void fatal(Object message, Throwable t) {
        logger.fatal(message, t);
    }

    /**
     * Returns the level that applied before the change so a caller can restore it; if that level
     * cannot be read it is reported as ERROR.
     */
    public Level setLevel(Level level) throws LogException {
        Level old = null;
        try {
            old = getLevel();
        }
        catch (Exception e) {
            old = Level.ERROR;
        }
        if (logger instanceof Log4JLogger) {
            // The level is converted before it is applied, so UNDEFINED throws LogException and
            // leaves the logger unchanged.
            org.apache.log4j.Level l = convertToLog4J(level);
            ((Log4JLogger) logger).getLogger().setLevel(l);
        } else if (logger instanceof Jdk14Logger) {
            java.util.logging.Level l = convertToJdk14(level);
            ((Jdk14Logger) logger).getLogger().setLevel(l);
        } else {
            throw new LogException("Unsupported logger");
        }
        return old;
    }

    public Level getLevel() throws LogException {
        if (logger instanceof Log4JLogger) {
            // A Log4J logger with no level of its own reports the level it inherits.
            return convertFromLog4J(((Log4JLogger) logger).getLogger().getEffectiveLevel());
        } else if (logger instanceof Jdk14Logger) {
            // A JDK logger that inherits its level reports the level of the nearest parent that has one.
            java.util.logging.Logger jl = ((Jdk14Logger) logger).getLogger();
            // Climbs the parents while the level is unset, stopping at the root, whose level is
            // converted as it is.
            while (jl.getLevel() == null && jl.getParent() != null) {
                jl = jl.getParent();
            }
            return convertFromJdk14(jl.getLevel());
        }

        // Reached for any adapter other than Log4J or JDK 1.4.
        throw new LogException("Unsupported logger");
    }

    /**
     * Maps several Log4J levels onto one value: ALL, TRACE and DEBUG become DEBUG, and both FATAL
     * and OFF become FATAL; any level not listed throws LogException.
     */
    private Level convertFromLog4J(org.apache.log4j.Level l) throws LogException {
        if (l.equals(org.apache.log4j.Level.ALL)) {
            return Level.DEBUG;
        }
        if (l.equals(org.apache.log4j.Level.TRACE)) {
            return Level.DEBUG;
        }
        if (l.equals(org.apache.log4j.Level.DEBUG)) {
            return Level.DEBUG;
        }
        if (l.equals(org.apache.log4j.Level.INFO)) {
            return Level.INFO;
        }
        if (l.equals(org.apache.log4j.Level.WARN)) {
            return Level.WARN;
        }
        if (l.equals(org.apache.log4j.Level.ERROR)) {
            return Level.ERROR;
        }
        if (l.equals(org.apache.log4j.Level.FATAL)) {
            return Level.FATAL;
        }
        if (l.equals(org.apache.log4j.Level.OFF)) {
            return Level.FATAL;
        }

        throw new LogException("Invalid log level specified");
    }

    /**
     * Maps FINE, FINER, FINEST and ALL to DEBUG, WARNING to WARN, SEVERE to ERROR and OFF to
     * FATAL; CONFIG and any other level not listed throw LogException.
     */
    private Level convertFromJdk14(java.util.logging.Level l)
            throws LogException {
        if (l.equals(java.util.logging.Level.ALL)) {
            return Level.DEBUG;
        }
        if (l.equals(java.util.logging.Level.FINEST)) {
            return Level.DEBUG;
        }
        if (l.equals(java.util.logging.Level.FINER)) {
            return Level.DEBUG;
        }
        if (l.equals(java.util.logging.Level.FINE)) {
            return Level.DEBUG;
        }
        if (l.equals(java.util.logging.Level.INFO)) {
            return Level.INFO;
        }
        if (l.equals(java.util.logging.Level.WARNING)) {
            return Level.WARN;
        }
        if (l.equals(java.util.logging.Level.SEVERE)) {
            return Level.ERROR;
        }
        if (l.equals(java.util.logging.Level.OFF)) {
            return Level.FATAL;
        }

        throw new LogException("Invalid log level specified");
    }


    /**
     * The five named levels map one to one, so a Log4J level that is set and then read comes back
     * unchanged.
     */
    private org.apache.log4j.Level convertToLog4J(Level l) throws LogException {
        switch (l) {
        case DEBUG:
            return org.apache.log4j.Level.DEBUG;
        case INFO:
            return org.apache.log4j.Level.INFO;
        case WARN:
            return org.apache.log4j.Level.WARN;
        case ERROR:
            return org.apache.log4j.Level.ERROR;
        case FATAL:
            return org.apache.log4j.Level.FATAL;
        }

        // Reached only for UNDEFINED, since every other enum value returns above.
        throw new LogException("Invalid log level specified");
    }

    /**
     * DEBUG sets FINEST, and FATAL shares SEVERE with ERROR, so after setLevel(FATAL) getLevel
     * reports ERROR.
     */
    private java.util.logging.Level convertToJdk14(Level l)
            throws LogException {
        switch (l) {
        case DEBUG:
            return java.util.logging.Level.FINEST;
        case INFO:
            return java.util.logging.Level.INFO;
        case WARN:
            return java.util.logging.Level.WARNING;
        case ERROR:
            return java.util.logging.Level.SEVERE;
        case FATAL:
            return java.util.logging.Level.SEVERE;
        }

        // Reached only for UNDEFINED.
        throw new LogException("Invalid log level specified");
    }

    /**
     * These checks go straight to the logger, so callers can skip building costly messages.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        return logger.isFatalEnabled();
    }
}
