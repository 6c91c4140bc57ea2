/*
 * Builds an HTTP user agent from the given prefix, the app's versionName, the Android release and
 * a fixed ExoPlayerLib suffix; if the package lookup throws, the version stays "?".
 */
package com.lorrenia.quasato.video.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class UserAgentHelper {
    public static String buildUserAgent(Context context, String userAgent) {
        String version = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception ignore) {

        }
        return (userAgent + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE) + ") ExoPlayerLib/" + "2.9.5";
    }
}
