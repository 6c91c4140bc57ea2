/*
 * Reads and writes int and boolean values in the app-wide private SharedPreferences file
 * "appGeneralData", fetched from App.INSTANCE on every call.
 */
package com.lorrenia.framework.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrenia.framework.App;

public class AppPreferences2 {

    private static final String APP_GENERAL_DATA_KEY = "appGeneralData";

    /**
     * Android caches SharedPreferences by name, so each call after the first load returns the same
     * object.
     */
    public SharedPreferences getPreferences() {
        return App.INSTANCE.getSharedPreferences(APP_GENERAL_DATA_KEY, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        // apply writes in the background, while putBoolean uses commit, which blocks until the
        // write finishes.
        getPreferences().edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Returns defValue when the key is missing.
     */
    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }


}
