package com.lorrenia.quasato.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.lorrenia.framework.App;

/**
 * The audio output that the system reports: sample rate, channel count and buffer size (frames).
 */
public class SystemAudioInfo {

    private final int sampleRate;
    private final int channelCount;
    private final int bufferSize;

    public SystemAudioInfo(int sampleRate, int channelCount, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The output buffer's latency in milliseconds (its size at the sample rate). */
    public int getOutputLatency() {
        return sampleRate > 0 ? bufferSize * 1000 / sampleRate : 0;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /** Whether the device declares low-latency audio (PackageManager.FEATURE_AUDIO_LOW_LATENCY). */
    public boolean isLowLatency() {
        return App.INSTANCE != null
                && App.INSTANCE.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    /** The device that the audio goes through now: 0 the speaker, 1 a wired headset, 2 a Bluetooth one. */
    @SuppressWarnings("deprecation")
    public int getAudioDeviceType() {
        AudioManager manager = App.INSTANCE == null ? null
                : (AudioManager) App.INSTANCE.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return 0;
        }
        if (manager.isWiredHeadsetOn()) {
            return 1;
        }
        return manager.isBluetoothA2dpOn() || manager.isBluetoothScoOn() ? 2 : 0;
    }

    @Override
    public String toString() {
        return "SystemAudioInfo{sampleRate=" + sampleRate + ", channelCount=" + channelCount
                + ", bufferSize=" + bufferSize + "}";
    }
}
