package org.dalvalio.ext.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ShellOperatorTest {

    @Test
    void returnsOutputThenErrorLines() throws Exception {
        assertEquals("one\ntwo\nExecute fail: boom",
                ShellOperator.executeShell("echo one; echo boom >&2; echo two"));
        assertEquals("", ShellOperator.executeShell("true"));
        String result = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> ShellOperator.executeShell("seq 100000 >&2; echo done"));
        assertTrue(result.startsWith("done\nExecute fail: 1\n") && result.endsWith("\nExecute fail: 100000"));
    }
}
