package com.lorrenia.quasato.comment.input.model;

import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;

/**
 * The comment input was opened for the playing recording; trendLog is where it was played from.
 */
public class RecordingInputEvent {
    private final MediaItem mediaItem;
    public TweetTrendLogBean trendLog;

    public RecordingInputEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
