/*
 * Base for bridge handlers: handle parses the raw argument string into a JSONObject and passes it,
 * with the callback, to handleJson.
 */
package com.lorrenia.quasato.web;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class JsonMethodHandler {

    public static abstract class ResultCallback {
        public abstract void onSuccess(String json);

        public abstract void onFailure(String reason);
    }

    public void handle(String json, ResultCallback callback) throws Exception {
        // Null or empty input becomes {}; malformed text throws from the JSONObject constructor.
        if (TextUtils.isEmpty(json)) {
            json = "{}";
        }
        handleJson(new JSONObject(json), callback);
    }

    public abstract void handleJson(JSONObject json, ResultCallback callback) throws Exception;
}
