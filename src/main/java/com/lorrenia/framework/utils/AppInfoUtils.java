package com.lorrenia.framework.utils;

/**
 * The installed app's version, as the about page shows it.
 */
public class AppInfoUtils {

    public static String getVersionName() {
        return ScreenUtils2.getVersionName();
    }

    /** The version name with the build number and the kind of build: "3.2.1 (321, release)". */
    public static String getVersionDetail() {
        return ScreenUtils2.getVersionName() + " (" + ScreenUtils2.getVersionCode() + ", "
                + ScreenUtils2.getVersionSuffix() + ")";
    }
}
