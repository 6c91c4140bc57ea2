package com.lorrenia.quasato.player.event;

/**
 * Sticky: the player's last state change (playWhenReady and the player's playback state), so a
 * page that subscribes late still draws the play status bar right.
 */
public class PlayerStatusEvent {
    public final boolean playWhenReady;
    public final int playbackState;

    public PlayerStatusEvent(boolean playWhenReady, int playbackState) {
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }
}
