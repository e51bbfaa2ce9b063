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

    public static JingLogger getLogger(Class<?> clazz) {
        return new JingLogger(LoggerFactory.getLogger(clazz));
    }

    public void debug(String message, Object... parameters) {
        logger.debug(message, parameters);
    }

    public void warn(String message, Object... parameters) {
        logger.warn(message, parameters);
    }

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
