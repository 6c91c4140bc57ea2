/*
 * Holds a media item and its trend log together; the constructor stores both references unchanged,
 * null included.
 */
package com.lorrenia.quasato.playdetail.adapter;

import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;

public class PlayTrendItem {
    public MediaItem playerItem;
    public TweetTrendLogBean trendLog;

    public PlayTrendItem(MediaItem item, TweetTrendLogBean log) {
        playerItem = item;
        trendLog = log;
    }
}
