/*
 * Carries the outcome of one stretch of playback: the item and recording, how long it played, the
 * recording's length, and why it stopped. PlaylistStatTracker adds getDuration to a playlist total
 * and uses isEnded to decide when to report. PlayTrackReporter.trackFinish logs the duration and
 * length and maps the reason to a finish action.
 */
package com.lorrenia.quasato.player.event;

import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayItem;

public class PlaybackResult {
    private PlayItem playItem;
    private MediaItem recording;
    /**
     * Played time for this stretch. PlayTrackReporter passes it on as seconds to its daily
     * listen-time total.
     */
    private int duration;
    private int recordingLength;
    private PlayerController.PlaybackStopReason reason;

    public PlaybackResult(PlayItem playItem, MediaItem recording, int duration, int recordingLength, PlayerController.PlaybackStopReason reason) {
        this.playItem = playItem;
        this.recording = recording;
        this.duration = duration;
        this.recordingLength = recordingLength;
        this.reason = reason;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    public int getDuration() {
        return duration;
    }

    public int getRecordingLength() {
        return recordingLength;
    }

    public PlayerController.PlaybackStopReason getReason() {
        return reason;
    }

    /**
     * Only USER_STOP, ERROR and PLAY_LIST_END count as ended; AUTO, SWITCH and SCROLL_SWITCH do
     * not, so a playlist total keeps growing across those.
     */
    public boolean isEnded() {
        return isUserStopped() ||
                PlayerController.PlaybackStopReason.ERROR == reason ||
                PlayerController.PlaybackStopReason.PLAY_LIST_END == reason;
    }

    public boolean isUserStopped(){
        return PlayerController.PlaybackStopReason.USER_STOP == reason;
    }

}
