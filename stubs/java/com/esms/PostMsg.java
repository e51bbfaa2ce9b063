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
import java.net.URL;

import stubs.HttpJson;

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
        HttpJson.post(new URL("http", cmHost.ip, cmHost.port, "/"), body.toString());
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
