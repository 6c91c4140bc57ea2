/*
 * Pairs a stored recent-playlist row with the media object decoded from that row's JSON. The
 * repository always sets the entity, while the media bean is null when decoding failed.
 */
package com.lorrenia.quasato.playlist.db.bean;

import com.lorrenia.quasato.RecentPlaylistEntity;
import com.lorrenia.quasato.general.bean.Recordings;

/**
 * 播放列表bean.
 */

public class RecentPlaylistBean {
    private Recordings mediaBean;
    private RecentPlaylistEntity recentPlaylist;

    public Recordings getMediaBean() {
        return mediaBean;
    }

    public void setMediaBean(Recordings mediaBean) {
        this.mediaBean = mediaBean;
    }

    public RecentPlaylistEntity getRecentPlaylist() {
        return recentPlaylist;
    }

    public void setRecentPlaylist(RecentPlaylistEntity recentPlaylist) {
        this.recentPlaylist = recentPlaylist;
    }
}
