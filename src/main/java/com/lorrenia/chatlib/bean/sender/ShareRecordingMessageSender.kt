/*
 * Maps a ChatRecordingBean onto the ShareRecordingEntity content that
 * BaseMessageSender.createMissive wraps into a missive for the conversation.
 */
package com.lorrenia.chatlib.bean.sender

import com.lorrenia.chatlib.entity.ShareRecordingEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import io.rong.imlib.model.Conversation

/**
 * A shared recording: its singer, song and cover.
 */
class ShareRecordingMessageSender(targetId: String?, conversationType: Conversation.ConversationType?,
                                  private val recording: ChatRecordingBean)
    : BaseMessageSender(targetId, conversationType) {

    /**
     * The owner name is the recording's stage name and ownerIsVerified passes through as it is; a
     * missing or non-numeric userId gives a null owner id rather than failing.
     */
    override fun createContent(): ContentEntity = ShareRecordingEntity(
            ownerId = recording.userId?.toLongOrNull(),
            ownerAvatar = recording.avatar,
            ownerName = recording.stageName,
            ownerIsVerified = recording.isVerified,
            recordingCover = recording.coverUrl,
            recordingName = recording.songName,
            recordingDesc = recording.shareDesc,
            recordingId = recording.recordingId)
}
