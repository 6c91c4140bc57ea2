/*
 * Builds the slash-separated client descriptor path from app, OS and device values, and reads the
 * stored OAuth token pair from UserPreferences.
 */
package com.lorrenia.quasato.common;

import android.text.TextUtils;

import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.DeviceInfo;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.quasato.user.UserPreferences;

import java.net.URLEncoder;

public class ApiUrls {

    private static String baseUrl = "https://backend.example/api/v16";

    public static String buildApiPath() {

        String os_version = URLEncoder.encode(CommonUtils.getOsVersion());
        String location = "imy";
        // Uses the URL-encoded debug version name when one is set, and falls back to the fixed
        // "1.2.0" otherwise.
        String app_version = !TextUtils.isEmpty(AppPreferences.instance.getDebugVersionName2()) ? URLEncoder.encode(AppPreferences.instance.getDebugVersionName2()) : "1.2.0";

        // Fifteen %s slots take eight values joined by seven "/" pieces, giving a path like
        // "imy/1.2.0/Android/13/google play/<device>/<info>/<version>". The "google play" piece is
        // not encoded, so it keeps its space.
        return String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                location,
                "/",
                app_version,
                "/",
                "Android",
                "/",
                os_version,
                "/",
                "google play",
                "/",
                URLEncoder.encode(DeviceInfo.getDeviceName()),
                "/",
                DeviceUtils.getDeviceInfoString(),
                "/",
                DeviceUtils.getVersionName());
    }

    public static String getAccessToken() {
        return UserPreferences.INSTANCE.getOauthToken2();
    }

    public static String getRefreshToken() {
        return UserPreferences.INSTANCE.getOauthSecret2();
    }
}
