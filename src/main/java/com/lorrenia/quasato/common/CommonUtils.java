/*
 * Static helpers shared across the app: blocking GAID lookup, toasts, duration, time and date
 * formatting, case-insensitive text highlighting, server error-message extraction, login-type
 * mapping, foreground checks, language switching and user-agent assembly. Language switching
 * persists the locale through AppPreferences, refreshes config and share state, then restarts
 * MainTabActivity.
 */
package com.lorrenia.quasato.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.network.model.ErrorMessageBean;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeviceInfo;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.config.ConfigManager;
import com.lorrenia.quasato.config.LoadConfigReason;
import com.lorrenia.quasato.general.utils.device.DeviceInfoProvider;
import com.lorrenia.quasato.share.ShareHelper2;
import com.lorrenia.quasato.share.model.ShareType;
import com.lorrenia.quasato.user.UserLoginConfig;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.activity.MainTabActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared across the app. Every call resolves the application context from
 * QuasaToApplication.
 */
public class CommonUtils {

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static Context getContext() {
        return QuasaToApplication.getAppContext();
    }

    /**
     * Get GA id. Call on worker thread, this is a blocking call.
     */
    public static String getGaId() {
        // Throws if the current thread's looper is the main looper. Worker threads without a
        // looper have myLooper() null, so they pass.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("getGAId() -- called on main thread. Call on worker thread.");
        }

        try {
            // Any exception from the advertising-ID lookup is swallowed, and "" is returned.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
            return adInfo.getId();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Shows a {@link android.widget.Toast} with specified string.
     *
     * @param context Context.
     * @param msg     String message
     */
    public static void showToast(Context context, String msg) {
        // The context argument is ignored; the message is shown as a long toast.
        ToastUtilsKt.showLongToast(msg);
    }

    /**
     * Shows a {@link android.widget.Toast} with specified string from resource.
     *
     * @param context Context.
     * @param resId   String resource id.
     */
    public static void showToast(Context context, int resId) {
        ToastUtilsKt.showLongToastResId(resId);
    }

    /**
     * Shows a {@link android.widget.Toast} with specified string.
     *
     * @param msg String message
     */
    public static void showToast(final String msg) {
        ToastUtilsKt.showLongToast(msg);
    }

    /**
     * Shows a {@link android.widget.Toast} with specified string from resource.
     *
     * @param resId String resource id.
     */
    public static void showToast(final int resId) {
        ToastUtilsKt.showLongToastResId(resId);
    }

    /**
     * Converts a duration in milliseconds to mm:ss, or hh:mm:ss from one hour on.
     */
    public static String formatDuration(long duration) {
        // Rounds to whole seconds, so anything under 500 ms gives "00:00". Example: 3,725,400 ms
        // rounds to 3725 s, which is sec 5 and min 62. That makes hour 1 and minute 2, giving
        // "01:02:05".
        String result = "00:00";
        if (duration <= 0) {
            return result;
        }
        long total_sec = Math.round(duration * 1.0f / 1000);
        if (0 == total_sec) {
            return result;
        }
        long sec = total_sec % 60;
        String sec_str = (sec < 10 ? "0" + sec : "" + sec);
        long min = total_sec / 60;
        if (60 > min) {
            String min_str = (min < 10 ? "0" + min : "" + min);
            return min_str + ":" + sec_str;
        } else {
            long hour_ = min / 60;
            String min_str = (min % 60 < 10 ? "0" + min % 60 : "" + min % 60);
            return (hour_ < 10 ? "0" + hour_ : "" + hour_) + ":" + min_str + ":" + sec_str;
        }
    }

    /** The current time in milliseconds (start and cost times of the logs). */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** A time (ms since the epoch) as local "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        // Locale.US keeps the digits ASCII; the time is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Gets the current time in seconds.
     */
    public static long getCurrentTimeSeconds() {
        return toSeconds(System.currentTimeMillis());
    }

    /**
     * Converts milliseconds to seconds.
     */
    public static long toSeconds(long milliseconds) {
        // Integer division truncates, so 1999 ms becomes 1.
        return milliseconds / 1000;
    }

    public static SpannableString highlightFirst(String text, String hightlightText, int color) {
        SpannableString result = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        // Matching ignores case by lowercasing both strings. The index found in the lowercased
        // text is then applied to the original text. Inclusive-inclusive flags also color text
        // typed at either edge of the span.
        int indexOfHighlight = text.toLowerCase().indexOf(hightlightText.toLowerCase());
        if (indexOfHighlight != -1) {
            result.setSpan(fcs, indexOfHighlight, indexOfHighlight + hightlightText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    public static SpannableString highlightLast(String text, String hightlightText, int color) {
        SpannableString result = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        // Same as highlightFirst, but marks the last case-insensitive match instead of the first.
        int indexOfHighlight = text.toLowerCase().lastIndexOf(hightlightText.toLowerCase());
        if (indexOfHighlight != -1) {
            result.setSpan(fcs, indexOfHighlight, indexOfHighlight + hightlightText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    /**
     * Get the current time stamp in seconds
     *
     * @return timestamp
     */
    public static String getCurrentTimestamp() {
        long ct = System.currentTimeMillis();
        // Truncates to whole seconds, giving the same value as getCurrentTimeSeconds but as a
        // string.
        return Long.toString(ct / 1000);
    }

    /**
     * @param timeStamp seconds since the epoch
     *
     * @return formatted date. null is returned if invalid
     */
    public static CharSequence formatDate(String timeStamp) {
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                // Seconds are multiplied by 1000 to get milliseconds. Non-numeric input makes
                // Long.valueOf throw, which returns null.
                return DateFormat.format("yyyy-MM-dd", Long.valueOf(timeStamp) * 1000);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static void logError(Throwable e) {
    }

    /**
     * 取JSON中的 error:message
     */
    public static String getErrorMessage(String json) {
        // HTML bodies are not logged. Null or unparsable JSON leaves messageObj null, and an empty
        // string is returned.
        if (json != null && json.indexOf("<html>") == -1) {
            Logger2.log("===getErrorMessage===" + json);
        }
        ErrorMessageBean messageObj = null;
        Gson gson = new Gson();
        try {
            messageObj = gson.fromJson(json, ErrorMessageBean.class);
        } catch (JsonSyntaxException e) {
        }

        String msg = "";
        if (messageObj != null && messageObj.error != null) {
            msg = messageObj.error.message;
        }
        return msg;
    }

    public static String getAppVersion() {
        return DeviceUtils.getVersionName();
    }

    public static String getDeviceInfo() {
        return DeviceUtils.getDeviceInfoString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientInfo() {
        return DeviceUtils.getClientInfoString();
    }

    // 0: not logged in
    public static int getLoginType() {
        // Returns 1 for the primary login type and 2 for any other logged-in user.
        if (!UserManager.instance.isLoggedIn()) {
            return 0;
        } else if (UserManager.instance.isPrimaryLoginType()) {
            return 1;
        } else {
            return 2;
        }
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns true only when the first process whose name equals the package has
     * IMPORTANCE_BACKGROUND; every other importance counts as foreground. A null context, a
     * missing ActivityManager, an empty process list or no matching process all give false.
     */
    public static boolean isAppInBackground(final Context context) {
        if (null == context) {
            return false;
        }
        final ActivityManager activityManager =
                (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos == null || processInfos.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess != null
                    && !TextUtils.isEmpty(appProcess.processName)
                    && appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    // Returns true if the locale is already selected; otherwise applies it, restarts the main screen and returns false.
    public static boolean switchLanguage(Context context, Locale locale) {
        // A null locale also returns false, but nothing is applied or restarted.
        if (locale == null) {
            return false;
        }
        // Compares the language with the selected language code and the country with the effective
        // country. A change in either one triggers the switch.
        if (!AppPreferences.instance.getSelectLanguageCode().equals(locale.getLanguage())
                || !AppPreferences.instance.getEffectiveCountry().equals(locale.getCountry())) {
            // The new codes are stored first, and then config is reloaded and share types, share
            // state and login tips are reset. NEW_TASK with CLEAR_TASK removes the task's existing
            // activities and makes MainTabActivity its new root.
            applyLocale(context, locale);
            ConfigManager.INSTANCE.loadConfig(LoadConfigReason.SWITCH_LANGUAGE);
            ShareType.reInit();
            ShareHelper2.resetShareState();
            UserLoginConfig.refreshTips();

            Intent intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    public static void applyLocale(Context context, Locale locale) {
        AppPreferences.instance.setSelectLanguageCode(locale.getLanguage());
        AppPreferences.instance.setSelectCountryCode(locale.getCountry());
        // An empty language falls back to the in-memory locale held by AppSettings, which is null
        // until setLocale is called.
        DeviceUtils.updateLocale(TextUtils.isEmpty(locale.getLanguage()) ? AppSettings.getInstance().getLocale() : locale, context);
    }

    /**
     * Joins nine fields with "/": app name, the fixed "1.2.0", "Android", OS release, "google
     * play", encoded device name, device info, app version name and encoded model. The model goes
     * into versionCode.
     */
    public static String buildUserAgent() {
        String appId = AppConfig.INSTANCE.getAppName();
        String version = "1.2.0";
        String osVersion = android.os.Build.VERSION.RELEASE;
        String device = URLEncoder.encode(DeviceInfo.getDeviceName());
        String deviceInfo = DeviceInfoProvider.INSTANCE.getDeviceInfo(App.INSTANCE);
        String appVersion = getAppVersion();
        String versionCode = getDeviceModel();

        List<String> list = new LinkedList<>();
        list.add(appId);
        list.add(version);
        list.add("Android");
        list.add(osVersion);
        list.add("google play");
        list.add(device);
        list.add(deviceInfo);
        list.add(appVersion);
        list.add(versionCode);

        return CollectionUtils.join(list, "/");
    }

    private static String getDeviceModel() {
        if (!TextUtils.isEmpty(Build.MODEL)) {
            // URL-encoding keeps the model from breaking the "/"-joined string; for example,
            // spaces become "+".
            return URLEncoder.encode(Build.MODEL);
        } else {
            return "Unknown Model";
        }
    }
}
