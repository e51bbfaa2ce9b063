package org.dalvalio.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }

    /**
     * False for null or "".
     */
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Null or empty gives "", anything else is returned as it is.
     */
    public static String ifEmpty(String value) {
        return isEmpty(value) ? "" : value;
    }

    /**
     * Fills each {} in order with the next parameter, e.g. ("a{}c", "b") gives "abc". Placeholders
     * without a parameter stay, and extra parameters are ignored.
     */
    public static String mixParameters(String message, Object... parameters) {
        if (null == message || null == parameters) {
            return message;
        }
        StringBuilder stbr = new StringBuilder();
        int from = 0;
        for (Object parameter : parameters) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            stbr.append(message, from, at).append(parameter);
            from = at + 2;
        }
        return stbr.append(message.substring(from)).toString();
    }

    /**
     * The stack trace of the throwable as text.
     */
    public static String getErrorStack(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Any value as text; null gives "".
     */
    public static String parseString(Object value) {
        return null == value ? "" : String.valueOf(value);
    }

    /**
     * Reads the stream to its end and decodes it with the charset.
     */
    public static String readFromInputStream(InputStream inputStream, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while (-1 != (length = inputStream.read(buffer))) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString(charset);
    }
}
