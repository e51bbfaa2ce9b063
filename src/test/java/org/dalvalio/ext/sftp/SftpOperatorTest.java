package org.dalvalio.ext.sftp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.dalvalio.core.lang.JingException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SftpOperatorTest {

    @TempDir
    static Path dir;

    static SshServer server;

    static String knownHost;

    final String home = System.getProperty("user.home");

    @BeforeAll
    static void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.key")));
        server.setPasswordAuthenticator((user, password, session) -> "demo".equals(user) && "secret".equals(password));
        server.setFileSystemFactory(new NativeFileSystemFactory());
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.start();
        knownHost = "[127.0.0.1]:" + server.getPort() + " "
                + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", home);
    }

    static void useHome(String name, String knownHosts) throws Exception {
        Path ssh = Files.createDirectories(dir.resolve(name).resolve(".ssh"));
        Files.write(ssh.resolve("known_hosts"), knownHosts.getBytes());
        System.setProperty("user.home", ssh.getParent().toString());
    }

    @Test
    void walksFoldersAndTransfersFiles() throws Exception {
        useHome("home", knownHost + "\n");
        byte[] content = {0, 1, 2, (byte) 0xff, '\n'};
        Path local = Files.write(dir.resolve("data.bin"), content);
        Path remote = dir.resolve("remote");
        try (SftpOperator sftp = SftpOperator.connect("127.0.0.1", server.getPort(), "demo", "secret")) {
            assertTrue(sftp.cd(remote + "/a/b"));
            assertEquals(remote.resolve("a/b").toRealPath().toString(), sftp.pwd());
            assertEquals(System.getProperty("user.dir"), sftp.lpwd());
            sftp.put(local.toFile());
            assertTrue(sftp.ls().stream().anyMatch(file -> "data.bin".equals(file.getFileName())));
            assertEquals(content.length, sftp.ls("data.bin").getFileAttributes().getSize());
            assertNull(sftp.ls("missing.bin"));
            sftp.rename("data.bin", "renamed.bin");
            sftp.get("renamed.bin", dir.resolve("back.bin").toFile());
            assertArrayEquals(content, Files.readAllBytes(dir.resolve("back.bin")));
            assertEquals("hello\n", sftp.execute("echo hello", "utf-8"));

            sftp.remove("renamed.bin");
            assertNull(sftp.ls("renamed.bin"));
            sftp.cd("..");
            Files.createDirectories(remote.resolve("a/empty"));
            Files.write(Files.createDirectories(remote.resolve("a/full/in")).resolve("x.txt"), content);
            sftp.remove("b");
            sftp.remove("empty");
            sftp.remove("full");
            assertFalse(Files.exists(remote.resolve("a/b")));
            assertFalse(Files.exists(remote.resolve("a/empty")));
            assertFalse(Files.exists(remote.resolve("a/full")));
            // Not even root can remove a process's folder, so rmdir and rm -r both fail there.
            sftp.cd("/proc");
            assertThrows(JingException.class, () -> sftp.remove(String.valueOf(ProcessHandle.current().pid())));
            sftp.bye();
            assertThrows(JingException.class, sftp::pwd);
        }
    }

    @Test
    void unknownHostKeyFailsAtConnect() throws Exception {
        useHome("stranger", "");
        assertThrows(JingException.class, () -> SftpOperator.connect("127.0.0.1", server.getPort(), "demo", "secret"));
    }
}
