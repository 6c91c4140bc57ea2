/*
 * Static shortcut to the AssetManager of the SdkEnvironment singleton, which needs that
 * singleton's context set first.
 */
package com.lorrenia.stvideosdk.core;

import android.content.res.AssetManager;

import com.lorrenia.stvideosdk.env.SdkEnvironment;

public class CoreHelper {
    public static AssetManager getAssets() {
        return SdkEnvironment.INSTANCE.getAssets();
    }
}
