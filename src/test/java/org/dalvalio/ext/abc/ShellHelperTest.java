package org.dalvalio.ext.abc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.ext.abc.ShellHelper.AftsTcpType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellHelperTest {

    @TempDir
    Path dir;

    @Test
    void uploadsAndDownloadsThroughTheStandIn() throws Exception {
        // The program path is not quoted by ShellHelper, so the node root can be set in front of it.
        String aftstcp = "AFTS_ROOT='" + dir.resolve("nodes") + "' " + new File("stubs/aftstcp").getAbsolutePath();
        Path file = Files.write(dir.resolve("it's.txt"), "hello afts".getBytes());
        ShellHelper.aftstcp(aftstcp, AftsTcpType.UPLOAD, file.toString(), "abibfile", "18@000");
        Files.delete(file);
        ShellHelper.aftstcp(aftstcp, AftsTcpType.DOWNLOAD, file.toString(), "abibfile", "18@000");
        assertEquals("hello afts", new String(Files.readAllBytes(file)));

        JingException e = assertThrows(JingException.class, () -> ShellHelper.aftstcp(aftstcp,
                AftsTcpType.DOWNLOAD, dir.resolve("missing.txt").toString(), "abibfile", "18@000"));
        assertTrue(e.getMessage().startsWith("aftstcp failed"), e.getMessage());
    }
}
