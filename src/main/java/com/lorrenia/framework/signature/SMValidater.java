/*
 * Gathers device identifiers and a byte value computed in native code. The frameworkutil library
 * is loaded once when the class initializes, and the flag set by that load gates qmVid. qmVid
 * caches the native result for up to a minute and falls back to fixed bytes when the call fails or
 * returns null.
 */
package com.lorrenia.framework.signature;

import android.provider.Settings;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.DeviceInfo;
import com.lorrenia.framework.utils.Logger;

public class SMValidater {

    private final static String TAG = SMValidater.class.getSimpleName();
    private static final boolean DEG = false;
    private static boolean nativeInited = false;

    static {
        // A missing or unloadable library leaves nativeInited false instead of failing class
        // initialization.
        try {
            System.loadLibrary("frameworkutil");
            nativeInited = true;
        } catch (UnsatisfiedLinkError e) {
            nativeInited = false;
        }
    }

    public static String _d() {
        return DeviceInfo.getDeviceId();
    }

    public static String _h() {
        return DeviceInfo.getBrand() + "-" + DeviceInfo.getModel();
    }

    public static String _a() {
        // Any exception from the lookup yields an empty string.
        try {
            return Settings.Secure.getString(App.INSTANCE.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return "";
    }


    private static long cachedVidTime = -1;
    private static byte[] cachedVid = null;
    public static byte[] qmVid() {
        if (!nativeInited) {
            return null;
        }
        // Example: a value fetched at t=0 is reused through t=60000 ms. On the first call
        // cachedVidTime is -1 and cachedVid is null, so it always fetches.
        if (System.currentTimeMillis() - cachedVidTime <= 60000 && cachedVid != null) {
            return cachedVid;
        }
        try {
            cachedVid = validVid();
        } catch (Throwable e) {
            Logger.error("getVid error", e);
        }
        if (cachedVid == null) {
            cachedVid = ("DEADBEAF").getBytes();
        }
        cachedVidTime = System.currentTimeMillis();
        return cachedVid;
    }

    public static native byte[] validVid();

    public native boolean isValidSignature();

}
