package com.lorrenia.framework.utils;

import android.view.View;
import android.view.Window;

/**
 * The look of the status bar.
 */
public class StatusBarUtils {

    /**
     * light: the bar's background is light, so its icons and text are drawn dark; otherwise
     * they are drawn light.
     */
    public static void setLightStatusBar(Window window, boolean light) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
