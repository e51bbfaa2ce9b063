package org.dalvalio.core.lang;

/**
 * Turns failed checks into JingException.
 */
public class ExceptionHandler {

    /**
     * Throws a JingException with the message when the condition holds.
     */
    public static void publishIfMatch(boolean condition, String message) throws JingException {
        if (condition) {
            throw new JingException(message);
        }
    }
}
