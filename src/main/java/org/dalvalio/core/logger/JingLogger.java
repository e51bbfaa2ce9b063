package org.dalvalio.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the library; hands on to SLF4J. Messages take {} placeholders.
 */
public class JingLogger {

    private final Logger logger;

    private JingLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logger named after the class.
     */
    public static JingLogger getLogger(Class<?> clazz) {
        return new JingLogger(LoggerFactory.getLogger(clazz));
    }

    /**
     * Debug line; each {} takes the next parameter.
     */
    public void debug(String message, Object... parameters) {
        logger.debug(message, parameters);
    }

    /**
     * Warning line; each {} takes the next parameter.
     */
    public void warn(String message, Object... parameters) {
        logger.warn(message, parameters);
    }

    /**
     * Error line, as it is.
     */
    public void error(String message) {
        logger.error(message);
    }

    /**
     * Logs the message with the stack trace of the throwable.
     */
    public void error(Throwable throwable, String message) {
        logger.error(message, throwable);
    }
}
