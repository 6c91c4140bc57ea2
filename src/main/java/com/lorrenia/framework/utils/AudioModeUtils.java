/*
 * Sets the device's audio mode through the application context's AudioManager, doing nothing for a
 * null context.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The audio mode of the device (AudioManager.MODE_NORMAL 0, MODE_IN_COMMUNICATION 3 ...).
 */
public class AudioModeUtils {

    public static void setAudioMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Asks for the current mode first, so setMode runs only when the mode would change.
        if (am != null && am.getMode() != mode) {
            am.setMode(mode);
        }
    }
}
