package com.lorrenia.quasato.utils;

import android.content.Context;

import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.util.AudioUtils;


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

    /**
     * Whether the audio file is a downloaded song file that is stored encrypted (".data"), which the
     * audio engine must decrypt before it plays it.
     */
    public static boolean isEncrypted(String path) {
        return path != null && path.endsWith(".data");
    }

    /** A new name for a recording's raw (WAV) file, from the time it is made. */
    public static String createFileName() {
        return "record_" + System.currentTimeMillis() + ".wav";
    }

    /** The volume (0-100) that a track plays at: its set volume times its gain, rounded. */
    public static int calculateVolume(int volume, float gain) {
        return Math.round(volume * gain);
    }

    /** A duration in milliseconds as "mm:ss" (or "hh:mm:ss"), e.g. 215400 gives "03:35". */
    public static String formatDuration(long durationMs) {
        return DateUtils2.formatDuration(durationMs);
    }

    /**
     * Loads the native media engine that the camera and capture schedulers drive. Its library is
     * not part of this build, so this throws UnsatisfiedLinkError, which the callers catch.
     */
    public static void loadLibrary() {
        System.loadLibrary("mediaengine");
    }
}
