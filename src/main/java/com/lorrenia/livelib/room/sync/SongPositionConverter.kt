package com.lorrenia.livelib.room.sync

import com.lorrenia.livelib.room.lyric.LiveLyricState

/**
 * A viewer's stream position as the position in the host's song: the stream's timestamps run
 * ahead of the song's progress by the offset that the host's song notices tell.
 */
object SongPositionConverter {
    @JvmStatic
    fun toDisplayPosition(streamPosition: Long): Long = streamPosition - LiveLyricState.difference
}
