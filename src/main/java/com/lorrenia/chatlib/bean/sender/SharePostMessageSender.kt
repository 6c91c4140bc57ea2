/*
 * Maps a ChatShareBean onto the SharePostEntity content that BaseMessageSender.createMissive
 * sends; CustomShareMessageSender reuses it for its own shares.
 */
package com.lorrenia.chatlib.bean.sender

import com.lorrenia.chatlib.entity.SharePostEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import io.rong.imlib.model.Conversation

/**
 * A shared post: its owner, text and cover, opening at its share address.
 */
open class SharePostMessageSender(targetId: String?, conversationType: Conversation.ConversationType?,
                                  private val share: ChatShareBean)
    : BaseMessageSender(targetId, conversationType) {

    /**
     * A missing or non-numeric userId gives a null owner id; shareId uses recordingId only when
     * pictureId is null; isBlueV gives verified type 1, any other owner 0.
     */
    override fun createContent(): ContentEntity = SharePostEntity(
            ownerId = share.userId?.toLongOrNull(),
            ownerAvatar = share.avatar,
            ownerName = share.nickName,
            ownerVerifiedType = if (share.isBlueV) 1 else 0,
            shareId = share.pictureId ?: share.recordingId,
            shareDesc = share.post_desc,
            shareImageURL = share.coverUrl,
            shareActionLink = share.shareUrl,
            shareFeaturesIconType = share.type)
}
