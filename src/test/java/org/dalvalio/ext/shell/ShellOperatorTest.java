package org.dalvalio.ext.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ShellOperatorTest {

    @Test
    void returnsOutputThenErrorLines() throws Exception {
        assertEquals("one\ntwo\nExecute fail: boom",
                ShellOperator.executeShell("echo one; echo boom >&2; echo two"));
        assertEquals("", ShellOperator.executeShell("true"));
    }
}
