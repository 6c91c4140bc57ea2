package com.lorrenia.quasato.chat

import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.general.bean.Recordings

/**
 * Builds the chat messages that pages hand to the chat page.
 */
object ChatMessageFactory {

    /**
     * A recording as a chat message: its singer, cover, song, text and id; a collab invite is
     * type 2, any other recording type 1. None without a recording.
     */
    @JvmStatic
    fun fromRecording(recordings: Recordings?): ChatRecordingBean? {
        val recording = recordings?.recording ?: return null
        return ChatRecordingBean().apply {
            userId = recordings.user?.userID
            avatar = recordings.user?.avatar
            stageName = recordings.user?.stageName
            isVerified = recordings.user?.isBlueVerify == true
            verifiedInfoModel = recordings.user?.verifiedInfo
            coverUrl = recording.cover_image
            songName = recordings.song?.title
            shareDesc = recording.getRecordingDesc()
            recordingId = recording.id
            recordingType = if (recording.isCollabInvite()) 2 else 1
        }
    }
}
