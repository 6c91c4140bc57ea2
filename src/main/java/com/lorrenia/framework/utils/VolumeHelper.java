/*
 * Wraps AudioManager for one stream, STREAM_MUSIC unless changed, to read, set and step its volume
 * as a percentage. A percentage is the current index times 100 divided by the maximum, truncated.
 * Each step moves about offsetPercent points converted to a stream index, and adjustToPercent
 * repeats steps toward a target.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音量控制类
 */

public class VolumeHelper {

    private final String tag = "AudioManagerHelper";
    private final boolean enabled = true;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int flags = 0;
    private int offsetPercent = 2;
    private AudioManager audioManager;

    public VolumeHelper(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {

        return audioManager.getStreamMaxVolume(streamType);
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(streamType);
    }

    /** Sets the stream's volume (0 to getMaxVolume()), showing no panel. */
    public void setVolume(int volume) {
        audioManager.setStreamVolume(streamType, Math.max(0, Math.min(volume, getMaxVolume())), 0);
    }

    public int getVolumePercent() {

        // Integer division truncates: current 7 of max 15 gives 46; a maximum of 0 throws
        // ArithmeticException.
        return getCurrentVolume() * 100 / getMaxVolume();
    }

    public VolumeHelper setStreamType(int streamType) {
        this.streamType = streamType;
        return this;
    }

    public int adjustToPercent(int percent) {

        // A target of 0 or less changes nothing and returns the current percent.
        if (percent > 0) {
            int volumePercent = getVolumePercent();
            final boolean toAdjustUp = percent > volumePercent;
            int newPercent;
            while (true) {
                newPercent = toAdjustUp ? increaseVolume() : decreaseVolume();
                // The loop stops when a step leaves the percent unchanged (a limit is reached) or
                // meets or passes the target, so the result can overshoot by one step.
                if (volumePercent == newPercent
                        || (toAdjustUp && newPercent >= percent)
                        || (!toAdjustUp && newPercent <= percent)) {
                    break;
                }
                volumePercent = newPercent;
            }
        }
        return getVolumePercent();
    }

    public int increaseVolume() {

        // Example: max 15 at 46% gives ceil(48 × 15 × 0.01) = ceil(7.2) = 8.
        int vol = (int) Math.ceil((getVolumePercent() + offsetPercent) * getMaxVolume() * 0.01);
        if (vol <= 0) vol = 0;
        if (vol >= 100) vol = 100;
        audioManager.setStreamVolume(streamType, vol, flags);
        return getVolumePercent();
    }

    public int decreaseVolume() {
        // Example: max 15 at 46% gives floor(44 × 15 × 0.01) = floor(6.6) = 6.
        int vol = (int) Math.floor((getVolumePercent() - offsetPercent) * getMaxVolume() * 0.01);
        if (vol <= 0) vol = 0;
        if (vol >= 100) vol = 100;
        audioManager.setStreamVolume(streamType, vol, flags);
        return getVolumePercent();
    }
}
