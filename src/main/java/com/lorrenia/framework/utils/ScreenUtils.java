package com.lorrenia.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lorrenia.framework.App;
import com.lorrenia.framework.state.StateManager;

/**
 * The screen's size in pixels and the heights of the system bars.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return App.INSTANCE.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The whole display's height, system bars included.
     */
    public static int getRealScreenHeight() {
        DisplayMetrics real = new DisplayMetrics();
        display().getRealMetrics(real);
        return real.heightPixels;
    }

    /**
     * The display's rotation: 0 in its natural orientation, 1 to 3 for a quarter, half and three
     * quarters turned (Surface.ROTATION_*).
     */
    public static int getScreenMode() {
        return display().getRotation();
    }

    /**
     * How long the screen is: 0 up to 16:9, 1 up to about 18.7:9, 2 longer (the long side over
     * the short side, system bars included).
     */
    public static int screenRatioType() {
        DisplayMetrics real = new DisplayMetrics();
        display().getRealMetrics(real);
        float ratio = (float) Math.max(real.widthPixels, real.heightPixels)
                / Math.max(1, Math.min(real.widthPixels, real.heightPixels));
        if (ratio <= 16f / 9f + 0.01f) {
            return 0;
        }
        return ratio <= 2.1f ? 1 : 2;
    }

    private static Display display() {
        return ((WindowManager) App.INSTANCE.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    /**
     * The height of the status bar plus a standard action bar.
     */
    public static int getHeaderHeight() {
        TypedValue value = new TypedValue();
        int actionBar = 0;
        if (App.INSTANCE.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            actionBar = TypedValue.complexToDimensionPixelSize(value.data, metrics());
        }
        return getStatusBarHeight() + actionBar;
    }

    /**
     * The height of the display cutout at the top of the current activity's window; 0 without
     * one (and below Android 9, which reports none).
     */
    public static int getNotchHeight() {
        Activity activity = StateManager.getInstance().getCurrentActivity();
        if (Build.VERSION.SDK_INT < 28 || activity == null) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /**
     * The system's navigation mode: 0 three buttons, 1 two buttons, 2 gestures.
     */
    public static int getNavigationType() {
        Resources res = App.INSTANCE.getResources();
        int id = res.getIdentifier("config_navBarInteractionMode", "integer", "android");
        return id > 0 ? res.getInteger(id) : 0;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    private static int systemDimen(String name) {
        Resources res = App.INSTANCE.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
