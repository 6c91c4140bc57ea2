package com.lorrenia.quasato.util;

import android.content.Context;
import android.media.AudioManager;

import com.lorrenia.quasato.audio.SystemAudioInfo;

/**
 * Keeps what the system reports about its audio output, since asking AudioManager each time a
 * recording starts is slow; {@link #clearCache()} drops it when memory runs low.
 */
public class AudioUtils {

    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_BUFFER_SIZE = 256;

    private static volatile SystemAudioInfo systemAudioInfo;

    private AudioUtils() {
    }

    /** The output's sample rate, channel count (stereo) and buffer size, with common defaults. */
    public static SystemAudioInfo getSystemAudioInfo(Context context) {
        SystemAudioInfo info = systemAudioInfo;
        if (info == null) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int sampleRate = parse(audioManager == null ? null : audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE), DEFAULT_SAMPLE_RATE);
            int bufferSize = parse(audioManager == null ? null : audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER), DEFAULT_BUFFER_SIZE);
            info = new SystemAudioInfo(sampleRate, 2, bufferSize);
            systemAudioInfo = info;
        }
        return info;
    }

    public static void clearCache() {
        systemAudioInfo = null;
    }

    private static int parse(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            int parsed = Integer.parseInt(value.trim());
            return parsed > 0 ? parsed : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
