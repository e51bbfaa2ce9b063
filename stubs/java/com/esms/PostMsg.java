/*
 * Stand-in for the SMS vendor SDK class of the same name, which no registry serves: written from
 * MessageHelper's calls. post sends the account and the whole pack as JSON in an HTTP POST to the
 * cm host; the ws host is kept but not used.
 */
package com.esms;

import com.esms.common.entity.Account;
import com.esms.common.entity.MTPack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PostMsg {

    private static final Gson GSON = new Gson();

    private final Host cmHost = new Host();

    private final Host wsHost = new Host();

    public Host getCmHost() {
        return cmHost;
    }

    public Host getWsHost() {
        return wsHost;
    }

    /**
     * Throws when the cm host can't be reached or answers with an HTTP error.
     */
    public void post(Account account, MTPack pack) throws IOException {
        JsonObject body = new JsonObject();
        body.add("account", GSON.toJsonTree(account));
        body.add("pack", GSON.toJsonTree(pack));
        HttpURLConnection connection = (HttpURLConnection) new URL("http", cmHost.ip, cmHost.port, "/").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status.
        try (InputStream is = connection.getInputStream()) {
            while (-1 != is.read()) {
                // the answer carries nothing that the caller reads
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Address of one gateway host.
     */
    public static class Host {

        private String ip;

        private int port;

        public void setHost(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }
    }
}
