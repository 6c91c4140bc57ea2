/*
 * Passes each text or string resource id unchanged to ToastUtilsKt.showToast, so every method here
 * behaves just like that call.
 */
package com.lorrenia.framework.utils;

/**
 * Short toasts, shown the way ToastUtilsKt shows them.
 */
public class ToastUtils {

    public static void showToast(String message) {
        ToastUtilsKt.showToast(message);
    }

    public static void showToast(int resId) {
        ToastUtilsKt.showToast(resId);
    }

    /**
     * Same call as showToast(int), under another name.
     */
    public static void showToastResId(int resId) {
        ToastUtilsKt.showToast(resId);
    }

    public static void show(int resId) {
        ToastUtilsKt.showToast(resId);
    }
}
