package org.dalvalio.ext.abc;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dalvalio.core.lang.JingException;
import org.junit.jupiter.api.Test;

class MessageHelperTest {

    @Test
    void sendsNumberAndTextToTheGateway() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
        try {
            MessageHelper.createMessageHelper("13800000000")
                    .setAccount("user").setPassword("secret")
                    .setCmHostIp("127.0.0.1").setCmHostPort(gateway.getAddress().getPort())
                    .setWsHostIp("127.0.0.1").setWsHostPort(0)
                    .setBatchName("Test")
                    .send("你好 world");
            String body = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            assertTrue(body.contains("\"phone\":\"13800000000\""), body);
            assertTrue(body.contains("\"content\":\"你好 world\""), body);
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    void rejectsMissingPhoneNumberAndAccount() throws Exception {
        assertEquals("Invalid phone number",
                assertThrows(JingException.class, () -> MessageHelper.createMessageHelper("")).getMessage());
        MessageHelper helper = MessageHelper.createMessageHelper("13800000000", "text");
        assertEquals("Invalid account", assertThrows(JingException.class, helper::send).getMessage());
    }

    @Test
    void reportsAGatewayThatCannotBeReached() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        MessageHelper helper = MessageHelper.createMessageHelper("13800000000", "text")
                .setAccount("user").setPassword("secret")
                .setCmHostIp("127.0.0.1").setCmHostPort(closedPort)
                .setWsHostIp("127.0.0.1").setWsHostPort(0)
                .setBatchName("Test");
        assertThrows(JingException.class, helper::send);
    }
}
