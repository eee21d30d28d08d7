/*
 * Parses the body as a JSONObject for BaseListener; malformed JSON throws JSONException, which
 * ends in onError.
 */
package com.cymevo.m.cthttp.listener;

import org.json.JSONObject;

public class JsonListener extends BaseListener<JSONObject> {

    public JsonListener(Listener<JSONObject> listener) {
        super(listener);
    }

    @Override
    protected JSONObject parse(String body) throws Exception {
        return new JSONObject(body);
    }
}
