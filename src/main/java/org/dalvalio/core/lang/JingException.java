package org.dalvalio.core.lang;

import org.dalvalio.core.util.StringUtil;

/**
 * The one checked exception of the library. Messages take {} placeholders, filled in order.
 */
public class JingException extends Exception {

    /**
     * From a message, e.g. new JingException("Invalid excel suffix: {}", suffix).
     */
    public JingException(String message, Object... parameters) {
        super(StringUtil.mixParameters(message, parameters));
    }

    /**
     * From a cause; the message is the cause's.
     */
    public JingException(Throwable cause) {
        super(cause);
    }

    /**
     * From a cause plus a message with {} placeholders.
     */
    public JingException(Throwable cause, String message, Object... parameters) {
        super(StringUtil.mixParameters(message, parameters), cause);
    }
}
