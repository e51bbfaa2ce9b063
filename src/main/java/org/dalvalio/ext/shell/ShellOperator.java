/*
 * Runs a command string through /bin/sh -c and returns its text output, wrapping any failure to
 * start the process or read from it in a JingException. Standard output lines come first, followed
 * by each standard error line prefixed with "Execute fail: ", and the result is returned only
 * after the process has exited.
 */
package org.dalvalio.ext.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;

public class ShellOperator {

    private static final JingLogger LOGGER = JingLogger.getLogger(ShellOperator.class);

    public static String executeShell(String shellCommand) throws JingException {
        Process process;

        try {
            LOGGER.debug("Try to execute shell: {}", shellCommand);
            // Passing the whole command as one argument to sh -c lets the shell handle pipes,
            // quoting and redirection.
            String[] cmd = new String[]{"/bin/sh", "-c", shellCommand};
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            throw new JingException(e);
        }

        if (null == process) {
            LOGGER.debug("There is no PId");
            return "";
        }

        LOGGER.debug("PId: {}", process.toString());

        try (BufferedReader commReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024)) {
            try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()), 1024)) {
                String line;
                StringBuilder stbr = new StringBuilder();
                // The error stream is drained on its own thread while the output is read, so a
                // full error pipe cannot block the process.
                List<String> errorLines = new ArrayList<>();
                Thread errorDrain = new Thread(() -> errorReader.lines().forEach(errorLines::add));
                errorDrain.start();

                while (null != (line = commReader.readLine())) {
                    // The newline is added only between lines, so "a" then "b" gives "a\nb" with
                    // no trailing newline, and no output gives "".
                    if (0 != stbr.length()) {
                        stbr.append("\n");
                    }
                    stbr.append(line);
                }

                // The list is filled on another thread without locking, so it is read only after
                // join has finished.
                errorDrain.join();
                for (String errorLine : errorLines) {
                    // Error lines are appended after all output lines, so their original
                    // interleaving with standard output is lost.
                    if (0 != stbr.length()) {
                        stbr.append("\n");
                    }
                    stbr.append("Execute fail: ").append(errorLine);
                }

                // Wait only after draining the output, so a full pipe buffer cannot block the process.
                process.waitFor();

                // The exit code is not checked, so a failing command shows up only through its
                // error text.
                String result = stbr.toString();
                LOGGER.debug("Result: {}", result);
                return result;
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }


}
