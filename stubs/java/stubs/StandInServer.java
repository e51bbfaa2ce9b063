/*
 * Stand-in server for the SMS gateway and the TrustPay bank, which can't be had here. It listens on
 * loopback at the port given, prints each request it receives, and answers with a JSON object
 * holding the request's own top-level fields plus ReturnCode 0000 and an empty ErrorMessage.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class StandInServer {

    /**
     * Starts the server on loopback; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String request = scanner.hasNext() ? scanner.next() : "{}";
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
            JsonObject reply = JsonParser.parseString(request).getAsJsonObject();
            reply.addProperty("ReturnCode", "0000");
            reply.addProperty("ErrorMessage", "");
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server listening on " + server.getAddress());
    }
}
