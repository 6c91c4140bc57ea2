package com.lorrenia.framework.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The system's UI mode.
 */
public class UiModeUtils {

    /** Whether the dark (night) theme is on. */
    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
