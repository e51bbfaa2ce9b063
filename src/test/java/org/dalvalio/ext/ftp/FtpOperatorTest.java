package org.dalvalio.ext.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.dalvalio.core.lang.JingException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpOperatorTest {

    @TempDir
    static Path dir;

    static FtpServer server;

    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(dir.resolve("root"));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(Files.createFile(dir.resolve("users.properties")).toFile());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("demo");
        user.setPassword("secret");
        user.setHomeDirectory(dir.resolve("root").toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void transfersFilesInNewFolders() throws Exception {
        byte[] content = {0, 1, 2, (byte) 0xff, '\r', '\n', 'x'};
        File local = Files.write(dir.resolve("data.bin"), content).toFile();
        File back = dir.resolve("back.bin").toFile();
        FtpOperator ftp = FtpOperator.connect("127.0.0.1", port, "demo", "secret", 6000, "UTF-8");
        ftp.enterLocalPassiveMode();
        assertTrue(ftp.cd("a/b"));
        assertTrue(Files.isDirectory(dir.resolve("root/a/b")));
        assertTrue(ftp.changeFtpFileType(FtpOperator.FtpFileType.BINARY));
        assertTrue(ftp.put(local));
        assertEquals(1, ftp.ls().length);
        assertEquals(content.length, ftp.ls("data.bin").getSize());
        assertNull(ftp.ls("missing.bin"));
        assertTrue(ftp.get("data.bin", back));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        ftp.bye();
        assertThrows(JingException.class, ftp::ls);
        Field client = FtpOperator.class.getDeclaredField("ftpClient");
        client.setAccessible(true);
        assertFalse(((FTPClient) client.get(ftp)).isConnected());
    }

    @Test
    void wrongPasswordFailsAtConnect() {
        assertThrows(JingException.class, () -> FtpOperator.connect("127.0.0.1", port, "demo", "wrong", 6000, null));
    }
}
