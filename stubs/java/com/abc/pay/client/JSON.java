/*
 * Stand-in for the bank TrustPay SDK class of the same name, which no registry serves: written from
 * TrustPayOperator's calls. A reply of the bank, read by key.
 */
package com.abc.pay.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JSON {

    private final JsonObject json;

    /**
     * Parses the reply text, which must be a JSON object.
     */
    public JSON(String text) {
        this.json = JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The value under the key as text; an absent or null key reads as "", and an object or array
     * as its JSON text.
     */
    public String GetKeyValue(String key) {
        JsonElement value = json.get(key);
        if (null == value || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
