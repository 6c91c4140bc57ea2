package com.lorrenia.quasato.online.bean

import com.lorrenia.quasato.general.bean.SongList
import com.quasato.app.model.GetUserSongResponse

/**
 * A song of the room's song list as cached: the song, its downloaded files' answer, and whether
 * that answer had been checked valid.
 */
class RoomSongBean(
        val song: SongList.Song,
        @JvmField val songFileInfo: GetUserSongResponse?,
        val validitySuccess: Boolean
) {
    fun getSongFileInfo(): GetUserSongResponse? = songFileInfo
}
