package com.quasato.app;

import android.content.Context;

/**
 * Sets up the app module once per process, after the crash reporter: it keeps the application
 * context for the module and then tells the callback.
 */
public class AppInitializer {

    /** Told when the app module is set up; without an override nothing more happens. */
    public interface Callback {
        default void onInitialized(Context context) {
        }
    }

    private static volatile Context appContext;

    private AppInitializer() {
    }

    public static synchronized void init(Context context, Callback callback) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (callback != null) {
            callback.onInitialized(appContext);
        }
    }
}
