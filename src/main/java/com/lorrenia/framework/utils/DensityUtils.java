package com.lorrenia.framework.utils;

/**
 * dp to pixels, rounded to whole pixels; the aliases all do the same.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return ResourceUtils.dpToPx((float) dp);
    }

    public static int dp2px(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return ResourceUtils.dpToPx((float) dp);
    }

    public static int dip2px(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dp(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dp(int dp) {
        return ResourceUtils.dpToPx((float) dp);
    }

    /** Scaled pixels (text sizes) to pixels, unrounded. */
    public static float sp2px(float sp) {
        return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, sp,
                com.lorrenia.framework.App.INSTANCE.getResources().getDisplayMetrics());
    }
}
