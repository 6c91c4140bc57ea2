package com.lorrenia.quasato.utils;

import android.content.Context;

import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.util.AudioUtils;

import java.util.Locale;

/**
 * Audio helpers that the recording pages share: what the system reports about its audio output,
 * and durations as the pages show them.
 */
public class AudioEngineProvider {

    private AudioEngineProvider() {
    }

    public static SystemAudioInfo getSystemAudioInfo(Context context) {
        return AudioUtils.getSystemAudioInfo(context);
    }

    /** A duration in milliseconds as "m:ss" (minutes not padded), e.g. 215400 gives "3:35". */
    public static String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
