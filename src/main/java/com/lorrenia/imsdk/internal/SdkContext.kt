/*
 * Holds SDK-wide singletons: the running Application, found by reflection on first read and then
 * kept by the lazy delegate, and one shared Gson instance.
 */
package com.lorrenia.imsdk.internal

import android.app.Application
import com.google.gson.Gson

internal object SdkContext {
    // Resolves the running Application through hidden framework classes.
    private val applicationLazy = lazy {
        try {
            Class.forName("android.app.AppGlobals")
                .getMethod("getInitialApplication")
                .invoke(null) as Application
        } catch (e: Throwable) {
            // Runs only if the AppGlobals lookup throws; a failure here escapes from the read of
            // INSTANCE.
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Application
        }
    }

    val INSTANCE by applicationLazy

    val gson = Gson()

}
