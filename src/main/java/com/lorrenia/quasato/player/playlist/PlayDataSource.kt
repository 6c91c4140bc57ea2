package com.lorrenia.quasato.player.playlist

import com.lorrenia.quasato.player.PlayerConfig.PlaybackType
import com.lorrenia.quasato.player.PlayerController.PlaybackStopReason

/**
 * The play queue as the player reads it: the items, the selected one, and the moves to the
 * previous and next item.
 */
interface PlayDataSource : Iterable<MediaItem> {
    fun getCurrentSource(): String?
    fun setCurrentSource(source: String?)
    fun getCurrentUrl(): String?
    fun setCurrentUrl(currentUrl: String?)
    fun getPlayerMode(): PlaybackType
    fun setPlayerMode(mode: PlaybackType)
    fun getMediaCount(): Int
    fun getCurrentMedia(): MediaItem?
    fun getCurrentMediaPosition(): Int
    fun playAt(position: Int)
    fun isEmpty(): Boolean
    fun hasPlayableMedia(): Boolean
    fun getMediaAt(index: Int): MediaItem?
    fun hasMedia(): Boolean
    fun isAvailable(): Boolean
    fun addMedia(media: MediaItem)
    fun addMedias(medias: Collection<MediaItem>)
    fun removeMedia(media: MediaItem)
    fun setMedias(medias: Collection<MediaItem>)
    fun clear()
    fun getPreviousMedia(stop: PlaybackStopReason): MediaItem?
    fun getNextMedia(stop: PlaybackStopReason): MediaItem?
}
