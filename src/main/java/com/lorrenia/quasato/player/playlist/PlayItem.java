package com.lorrenia.quasato.player.playlist;

import com.lorrenia.quasato.player.PlayerConfig;

/**
 * What the queue is playing from: the list's id (the config's source), its name (the config's
 * title) and its kind. PlayDataManager.playWith sets it; the stat tracker compares playlists by it.
 */
public class PlayItem {
    private final String playlistId;
    private final String playlistName;
    private final PlayerConfig.PlaybackType playbackType;

    public PlayItem(String playlistId, String playlistName, PlayerConfig.PlaybackType playbackType) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.playbackType = playbackType;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public PlayerConfig.PlaybackType getPlaybackType() {
        return playbackType;
    }
}
