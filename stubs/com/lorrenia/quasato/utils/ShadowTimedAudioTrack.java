/*
 * Stand-in (stubs/) for the device's audio output: a Robolectric shadow of AudioTrack, registered for
 * the start's steps (StartRunner's @Config; the tests keep Robolectric's). Robolectric's own shadow counts every frame
 * written as played at once, so the player ends any recording as soon as it has read it; a device
 * plays the frames at their sample rate. This one does: the frames played are those that the clock
 * (SystemClock, which Robolectric's looper advances) has let through since play, never more than were
 * written.
 */
package com.lorrenia.quasato.utils;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowTimedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long played;
    private long countedUntil;

    @Override
    @Implementation
    protected void play() {
        super.play();
        countedUntil = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        played = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            played += (now - countedUntil) * track.getSampleRate() / 1000;
        }
        countedUntil = now;
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
