/*
 * Process-wide singleton that holds the application context and loads the native core once, when
 * the class is initialised. Asset access goes through the stored context, so setContext must run
 * before getAssets.
 */
package com.lorrenia.stvideosdk.env;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorrenia.stvideosdk.core.util.NativeCore;
import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.util.SdkConfig;

public class SdkEnvironment {
    public static final SdkEnvironment INSTANCE = new SdkEnvironment();
    /**
     * Set only after the library load, NativeCore.init and SdkConfig load all succeed.
     */
    private static boolean loaded = false;
    private Context context;

    private SdkEnvironment() {
        loadNativeLibrary();
    }

    public Context getContext() {
        return context;
    }

    public AssetManager getAssets() {
        // Throws NullPointerException if setContext has not been called.
        return context.getAssets();
    }

    public void setContext(Context context) {
        // Stores the application context even when it is given an activity.
        this.context = context.getApplicationContext();
    }

    private static void loadNativeLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("stvideo_core");
            NativeCore.init();
            SdkConfig.INSTANCE.load();
            loaded = true;
            Logger.info("load stvideo_core success");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("load stvideo_core failed", e);
        } catch (LinkageError e) {
            e.printStackTrace();
            Logger.error("load stvideo_core failed", e);
        }
    }
}
