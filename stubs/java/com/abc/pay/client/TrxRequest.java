/*
 * Stand-in base of the bank TrustPay SDK request classes, which no registry serves: written from
 * TrustPayOperator's calls. postRequest sends the request as JSON in an HTTP POST to the URL in the
 * system property trustpay.url (the stand-in server in stubs/ answers there).
 */
package com.abc.pay.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.HttpJson;

public abstract class TrxRequest {

    private static final String URL_PROPERTY = "trustpay.url";

    private static final Gson GSON = new Gson();

    public final LinkedHashMap<String, String> dicRequest = new LinkedHashMap<>();

    /**
     * Posts the request's name and its maps: the fields of a map of plain values go to the top
     * level, a map of entries (order data, split accounts) stays under its own name. A transport
     * failure comes back as a reply whose ReturnCode is 9999 and whose ErrorMessage says why.
     */
    public JSON postRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("RequestName", getClass().getSimpleName());
        for (Map.Entry<String, JsonElement> map : GSON.toJsonTree(this).getAsJsonObject().entrySet()) {
            JsonObject values = map.getValue().getAsJsonObject();
            if (values.entrySet().stream().anyMatch(entry -> entry.getValue().isJsonObject())) {
                body.add(map.getKey(), values);
            } else {
                values.entrySet().forEach(entry -> body.add(entry.getKey(), entry.getValue()));
            }
        }
        try {
            String url = System.getProperty(URL_PROPERTY);
            if (null == url) {
                throw new IllegalStateException("System property " + URL_PROPERTY + " is not set");
            }
            return new JSON(HttpJson.post(new URL(url), body.toString()));
        } catch (Exception e) {
            JsonObject failure = new JsonObject();
            failure.addProperty("ReturnCode", "9999");
            failure.addProperty("ErrorMessage", String.valueOf(e));
            return new JSON(failure.toString());
        }
    }
}
