package com.lorrenia.quasato.online.bean

/**
 * The room's song list as cached between sessions.
 */
class RoomSongListBean(private val songList: List<RoomSongBean>?) {
    fun getSongList(): List<RoomSongBean>? = songList
}
