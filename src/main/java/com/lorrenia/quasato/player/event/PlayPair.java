/*
 * Pairs a PlayItem with a MediaItem recording, both fixed at construction. PlaylistStatTracker
 * receives it over the RxBus as its item-changed signal.
 */
package com.lorrenia.quasato.player.event;

import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayItem;

public class PlayPair {
    private PlayItem playItem;
    private MediaItem recording;

    public PlayPair(PlayItem playItem, MediaItem recording) {
        this.playItem = playItem;
        this.recording = recording;
    }

    public MediaItem getRecording() {
        return recording;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }
}
