package com.lorrenia.quasato.general.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;

/**
 * The audio output mode that recording uses (sample rate, channels, buffer frames). It starts as
 * the mode the system reports.
 */
public class AudioInfoProvider {

    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    private static final int DEFAULT_CHANNELS = 2;

    private static volatile AudioInfoProvider instance;

    private int sampleRate;
    private int channelCount;
    private final int bufferSize;

    private AudioInfoProvider(SystemAudioInfo info) {
        sampleRate = info.getSampleRate();
        channelCount = info.getChannelCount();
        bufferSize = info.getBufferSize();
    }

    public static AudioInfoProvider get() {
        return getInstance();
    }

    public static AudioInfoProvider getInstance() {
        if (instance == null) {
            synchronized (AudioInfoProvider.class) {
                if (instance == null) {
                    instance = new AudioInfoProvider(getSystemAudioInfo());
                }
            }
        }
        return instance;
    }

    /**
     * The output's native sample rate and buffer size as the system reports them; the documented
     * defaults where it reports none.
     */
    public static SystemAudioInfo getSystemAudioInfo() {
        AudioManager manager = (AudioManager) App.INSTANCE.getSystemService(Context.AUDIO_SERVICE);
        int sampleRate = parse(manager == null ? null
                : manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE), DEFAULT_SAMPLE_RATE);
        int bufferSize = parse(manager == null ? null
                : manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER), DEFAULT_BUFFER_SIZE);
        return new SystemAudioInfo(sampleRate, DEFAULT_CHANNELS, bufferSize);
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The mode that recording uses now (the system's, or the one chosen since), as audio info. */
    public static SystemAudioInfo getAudioInfo() {
        AudioInfoProvider info = getInstance();
        return new SystemAudioInfo(info.sampleRate, info.channelCount, info.bufferSize);
    }

    /** Recording uses this sample rate from now on (the distortion tool's chosen mode). */
    public static void setSampleRate(int sampleRate) {
        getInstance().sampleRate = sampleRate;
    }

    /** Recording uses this channel count from now on (the distortion tool's chosen mode). */
    public static void setChannelCount(int channelCount) {
        getInstance().channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /** The mode that recording starts the audio engine with. */
    public static AudioInfoProvider getBestAudioInfo() {
        return getInstance();
    }

    /** The stream that recording plays through (the settings' one; music unless set). */
    public int getStreamType() {
        return RecordDataUtils.getInstance().getAudioStreamType();
    }

    /** The engine's adaptation type: the one the server gave, else 0 (none). */
    public int getDefaultAdaptationType() {
        return Math.max(0, RecordDataUtils.getInstance().getAudioAdaptationTypeFromServer());
    }

    /** The adaptation type with headphones plugged in: the server gives one type for both. */
    public int getPlugAdaptationType() {
        return getDefaultAdaptationType();
    }
}
