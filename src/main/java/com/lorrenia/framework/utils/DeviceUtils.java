package com.lorrenia.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.route.AppRouter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Facts about the device and its settings: country, languages, screen density, app version,
 * and a few window and audio-focus helpers. init() keeps the application context that the other
 * calls use (App.INSTANCE until then).
 */
public class DeviceUtils {

    private static final String DEFAULT_CHANNEL = "google_play";

    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static Context context() {
        return appContext != null ? appContext : App.INSTANCE;
    }

    /**
     * Re-reads the locale after a configuration change.
     */
    public static void updateConfiguration(Context context) {
        init(context);
    }

    /**
     * The upper-case country: a debug override from AppPreferences first, then the SIM's
     * country, then the locale's.
     */
    public static String getCountry() {
        String debugCountry = AppPreferences.INSTANCE.getDebugCountryCode();
        if (!TextUtils.isEmpty(debugCountry)) {
            return debugCountry.toUpperCase(Locale.US);
        }
        Context context = context();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim = tm == null ? null : tm.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                return sim.toUpperCase(Locale.US);
            }
        }
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getCountryCode() {
        return getCountry();
    }

    public static Locale getAppLanguage() {
        Context context = context();
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration config = context.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
    }

    /**
     * The app language's code, e.g. "en", or "zh-TW" where the region makes a different written
     * language.
     */
    public static String getLanguage() {
        Locale locale = getAppLanguage();
        String language = locale.getLanguage();
        if ("zh".equals(language) && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }

    /**
     * The language the user chose for content, or "" before one is chosen.
     */
    public static String getContentLanguage() {
        String code = AppRouter.getContentLanguageCode();
        return code == null ? "" : code;
    }

    /**
     * The content languages, comma separated in the setting, in order.
     */
    public static ArrayList<String> getContentLanguages() {
        ArrayList<String> list = new ArrayList<>();
        for (String code : getContentLanguage().split(",")) {
            if (!code.trim().isEmpty()) {
                list.add(code.trim());
            }
        }
        return list;
    }

    /**
     * The density bucket name, e.g. "xxhdpi".
     */
    public static String getDensity() {
        Context context = context();
        int dpi = context == null ? DisplayMetrics.DENSITY_DEFAULT
                : context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getVersionName() {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * e.g. "Google Pixel 4, Android 10 (API 29)".
     */
    public static String getDeviceInfoString() {
        return DeviceInfo.getDeviceName() + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * e.g. "android/1.2.0 (en; US; Pixel 4)".
     */
    public static String getClientInfoString() {
        return "android/" + getVersionName() + " (" + getLanguage() + "; " + getCountry() + "; " + Build.MODEL + ")";
    }

    /**
     * Makes locale the default and the language of the context's resources.
     */
    public static void updateLocale(Locale locale, Context context) {
        if (locale == null || context == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * True when the touch lies outside the view's bounds on screen.
     */
    public static boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight();
    }

    /**
     * Devices below Android 5.0 are not supported.
     */
    public static boolean isSupportedDevice() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Keeps the screen on while media plays.
     */
    /** Whether wired earphones are plugged in. */
    public static boolean isHeadsetOn(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public static void applyWindowFlags(Window window, boolean playing) {
        setKeepScreenOn(window, playing);
    }

    /**
     * Keeps the screen on while loading.
     */
    public static void updateWindow(Window window, boolean loading) {
        setKeepScreenOn(window, loading);
    }

    private static void setKeepScreenOn(Window window, boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows or hides the status bar.
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Asks for audio focus for music playback on behalf of the listener.
     */
    public static void register(AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager am = audioManager();
        if (am != null) {
            am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void unregister(AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager am = audioManager();
        if (am != null) {
            am.abandonAudioFocus(listener);
        }
    }

    /** Puts the device's audio into a mode of AudioManager (MODE_NORMAL, MODE_IN_COMMUNICATION...). */
    public static void setAudioMode(Context context, int mode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(mode);
        }
    }

    private static AudioManager audioManager() {
        Context context = context();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True when Google Play services are installed and enabled.
     */
    public static boolean isGoogleServiceAvailable() {
        Context context = context();
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayServicesAvailable() {
        return isGoogleServiceAvailable();
    }

    /**
     * Autotune needs at least four cores to run in real time.
     */
    public static boolean isAutoTuneDisabled() {
        return Runtime.getRuntime().availableProcessors() < 4;
    }

    /**
     * The distribution channel from the manifest's "CHANNEL" meta-data, or null.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDefaultChannel() {
        return DEFAULT_CHANNEL;
    }
}
