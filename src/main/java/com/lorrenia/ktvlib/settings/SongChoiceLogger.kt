package com.lorrenia.ktvlib.settings

import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.ktvlib.data.KtvRoomState

/**
 * Logs the song that a user chose to sing in a room, with the room and the page it was chosen on.
 */
object SongChoiceLogger {
    @JvmStatic
    fun log(songId: String?, state: KtvRoomState, page: LogRecordBean) {
        val params = HashMap<String, Any?>()
        params["song_id"] = songId
        params["room_id"] = state.room?.id
        EventLogger.getInstance().logEvent(page.page, "choose_song", page.source, params)
    }
}
