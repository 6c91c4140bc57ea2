package com.lorrenia.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.quasato.framework.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;
import java.util.TimeZone;

/**
 * Screen, app-package and device facts, plus a few system screens to open.
 */
public class ScreenUtils2 {

    private static final Random RANDOM = new Random();

    // ---- screen

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int screenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static int getDisplayHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * The whole display's height, system bars included.
     */
    public static int getWindowHeight() {
        return ScreenUtils.getRealScreenHeight();
    }

    /**
     * True when the current activity's window has a display cutout (a notch) at the top.
     */
    public static boolean isNotchScreen(Context context) {
        return ScreenUtils.getNotchHeight() > 0;
    }

    /**
     * The screen height less the status bar.
     */
    public static int getContentHeight() {
        return ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight();
    }

    /**
     * The first pixel row below the status bar.
     */
    public static int getScreenTop() {
        return ScreenUtils.getStatusBarHeight();
    }

    public static int visibleTop() {
        return getScreenTop();
    }

    /**
     * The last pixel row above the navigation bar.
     */
    public static int getScreenBottom() {
        return ScreenUtils.getScreenHeight();
    }

    public static int visibleBottom() {
        return getScreenBottom();
    }

    /**
     * The screen size in pixels as "width*height", e.g. "1080*1920".
     */
    public static String getScreenResolution() {
        return ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
    }

    public static boolean hasNavigationBar(Context context) {
        return ScreenUtils.hasNavigationBar(context);
    }

    /**
     * Whether the navigation bar shows: the page in front (or [context], an activity) does not hide
     * it (SYSTEM_UI_FLAG_HIDE_NAVIGATION).
     */
    public static boolean isNavigationBarVisible(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context
                : com.lorrenia.framework.state.StateManager.getInstance().getCurrentActivity();
        return activity == null
                || (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static boolean isTablet() {
        return (App.INSTANCE.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether the page shows the status bar (its window is not full screen).
     */
    public static boolean hasStatusBar(Activity activity) {
        return activity != null && (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * A device that calls itself low on memory: the heavier live streams and calls are not offered on it.
     */
    public static boolean isLimitedDevice() {
        ActivityManager am = (ActivityManager) App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static void setStatusBarLightText(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkText(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // ---- app

    public static boolean isDebug() {
        return AppConfig.INSTANCE.isDebugMode();
    }

    public static boolean isDebugEnabled() {
        return AppConfig.INSTANCE.isDebugMode();
    }

    public static boolean isDebugBuild() {
        return AppConfig.INSTANCE.isDebugMode();
    }

    public static boolean isAppForeground() {
        return AppRouter.isAppInForeground();
    }

    public static boolean isAppForeground(Context context) {
        return AppRouter.isAppInForeground();
    }

    /** Whether a service of the class runs in this app. */
    public static boolean isServiceRunning(Context context, Class<?> service) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo packageInfo() {
        try {
            return App.INSTANCE.getPackageManager().getPackageInfo(App.INSTANCE.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersionCode() {
        return getVersionCode();
    }

    /**
     * "debug" or "release", appended to version names in reports.
     */
    public static String getVersionSuffix() {
        return isDebug() ? "debug" : "release";
    }

    public static File getCacheDir() {
        return App.INSTANCE.getCacheDir();
    }

    public static String getLoadingTip() {
        return App.INSTANCE.getString(R.string.framework_loading);
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            App.INSTANCE.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    // ---- device

    /**
     * A random non-negative number below 100,000,000.
     */
    public static int randomInt() {
        return RANDOM.nextInt(100000000);
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The current offset from UTC in minutes, e.g. 330 for India.
     */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Total memory in bytes.
     */
    public static long getMemoryInfo() {
        ActivityManager am = (ActivityManager) App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * The memory that is free for apps now, in MB.
     */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    public static boolean isX86() {
        return getCpuAbi().startsWith("x86");
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest frequency of the first core in kHz, or 0 when the system does not tell it.
     */
    public static long getCpuFrequency() {
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? 0L : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0L;
        }
    }

    // ---- system screens

    public static void showNetworkError(Context context) {
        Toast.makeText(context, R.string.framework_network_error, Toast.LENGTH_SHORT).show();
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static void showNetworkSettings(Context context) {
        start(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("ScreenUtils2", "no activity for " + intent.getAction());
        }
    }

    /** Tells the user that there is no network to load from (a toast). */
    public static void notifyNoNetwork(Context context) {
        Toast.makeText(context != null ? context : App.INSTANCE, R.string.framework_network_error, Toast.LENGTH_SHORT).show();
    }
}
