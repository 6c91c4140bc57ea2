/*
 * Holds one MediaItem recording in a public, mutable field.
 */
package com.lorrenia.quasato.player.event;

import com.lorrenia.quasato.player.playlist.MediaItem;

public class RecordingRef {
    public MediaItem recording;

    public RecordingRef(MediaItem recording) {
        this.recording = recording;
    }
}
