package com.lorrenia.stvideosdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrenia.stvideosdk.env.SdkEnvironment;

/**
 * The SDK's own settings, kept in the app's preferences once the SDK has a context.
 */
public class SdkConfig {
    public static final SdkConfig INSTANCE = new SdkConfig();

    private static final String PREFS = "stvideosdk_config";
    private static final String KEY_MNN_FD = "use_mnn_for_fd_image_process";

    private boolean useMNNForFDImageProcess = false;

    private SdkConfig() {
    }

    /**
     * Reads the stored settings; keeps the defaults while there is no context yet.
     */
    public void load() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            useMNNForFDImageProcess = prefs.getBoolean(KEY_MNN_FD, useMNNForFDImageProcess);
        }
    }

    public void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_MNN_FD, useMNNForFDImageProcess).apply();
        }
    }

    public boolean isUseMNNForFDImageProcess() {
        return useMNNForFDImageProcess;
    }

    public void setUseMNNForFDImageProcess(boolean use) {
        useMNNForFDImageProcess = use;
    }

    private static SharedPreferences prefs() {
        // null while SdkEnvironment is still being built (it loads this config from its constructor)
        SdkEnvironment env = SdkEnvironment.INSTANCE;
        Context context = env != null ? env.getContext() : null;
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }
}
