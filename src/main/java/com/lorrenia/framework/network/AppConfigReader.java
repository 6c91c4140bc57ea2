/*
 * Reads the user agent and the OAuth token and secret from PreferenceStore.LogBridge under the
 * "app" target, turning a null result into an empty string.
 */
package com.lorrenia.framework.network;

import com.lorrenia.framework.module.bridge.PreferenceStore;

public class AppConfigReader {
    /**
     * These keys are public and non-final, so reassigning either one changes what later
     * getOauthToken or getOauthSecret calls look up.
     */
    public static String oauthTokenKey = "//getOauthToken";
    public static String oauthSecretKey = "//getOauthSecret";

    public static String getUserAgent() {
        Object data = PreferenceStore.LogBridge.call("app", "/getUserAgent");
        return data == null ? "" : (String) data;
    }

    public static String getOauthToken() {
        Object data = PreferenceStore.LogBridge.call("app", oauthTokenKey);
        return data == null ? "" : (String) data;
    }

    public static String getOauthSecret() {
        Object data = PreferenceStore.LogBridge.call("app", oauthSecretKey);
        return data == null ? "" : (String) data;

    }
}
