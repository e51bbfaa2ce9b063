/*
 * Runs an external aftstcp transfer command through ShellOperator. It builds one shell string from
 * the program path, an AftsTcpType code and three single-quoted arguments. Any reply that does not
 * start with "RC: -1" or "RC: 0" becomes a JingException.
 */
package org.dalvalio.ext.abc;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.StringUtil;
import org.dalvalio.ext.shell.ShellOperator;

/**
 * 功能：Shell 操作类
 */
public class ShellHelper {

    private static final JingLogger LOGGER = JingLogger.getLogger(ShellHelper.class);

    public static void aftstcp(String aftstcp,
                               AftsTcpType type,
                               String file,
                               String nodeName,
                               String nodeCode) throws JingException {
        // The arguments go in the order type, node name, file, node code, so file follows
        // nodeName, unlike the parameter list; the program path itself is not quoted.
        String shellCommand = String.format("%s %s %s %s %s", aftstcp, type.getType(),
            quoteArgument(nodeName), quoteArgument(file), quoteArgument(nodeCode));
        String result = ShellOperator.executeShell(shellCommand);
        // Only the start of the reply is checked, so both "RC: 0" and "RC: -1" count as success.
        if (!result.startsWith("RC: -1") && !result.startsWith("RC: 0")) {
            throw new JingException(StringUtil.mixParameters("aftstcp failed: {}, command: [{}]", result, shellCommand));
        }
        LOGGER.debug("aftstcp success");
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so the shell sees one literal
     * word, e.g. it's becomes 'it'\''s'; a null becomes the text null through String.valueOf.
     */
    private static String quoteArgument(String argument) {
        return "'" + String.valueOf(argument).replace("'", "'\\''") + "'";
    }

    public static enum AftsTcpType {

        UPLOAD("1"),

        DOWNLOAD("3");

        private String type;

        private AftsTcpType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
